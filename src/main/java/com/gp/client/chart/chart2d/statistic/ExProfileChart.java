package com.gp.client.chart.chart2d.statistic;

import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;

import java.text.NumberFormat;

/**
 * Profile: one box per series along the x axis. The whisker runs from the smallest to the
 * largest value, the box from one deviation below to one deviation above the average, and a bar
 * marks the average. The value axis has its ticks on these five values of all the data.
 */
public class ExProfileChart extends ExImplementor {

	private static final String[] COLUMNS = { "Minimum", "Average - deviation", "Average", "Average + deviation", "Maximum" };

	private final int series;
	private final double[][] box;
	private double lo, hi, allAverage, allDeviation;

	public ExProfileChart(MxStatisticalChart chart) {
		super(chart);
		series = data.getRowCount();
		// box[r] holds minimum, average - deviation, average, average + deviation and maximum, in
		// the order of COLUMNS.
		box = new double[series][];

		String[] rows = new String[series];
		double[] matrix = new double[series * COLUMNS.length];
		double[] all = new double[0];
		for (int r = 0; r < series; r++) {
			double[] v = values(r);
			double a = mean(v);
			double s = stdDev(v);
			// A series with no numeric value gets NaN for its average, minimum and maximum and a
			// deviation of 0. Paint skips it.
			box[r] = new double[] { min(v), a - s, a, a + s, max(v) };
			rows[r] = data.getRowLabelAt(r);
			System.arraycopy(box[r], 0, matrix, r * COLUMNS.length, COLUMNS.length);
			all = join(all, v);
		}
		allAverage = mean(all);
		allDeviation = stdDev(all);
		lo = min(all);
		hi = max(all);
		// the boxes may reach past the data
		for (int r = 0; r < series; r++) {
			if (Double.isNaN(box[r][2]))
				continue;
			lo = Math.min(lo, box[r][1]);
			hi = Math.max(hi, box[r][3]);
		}
		// lo is still NaN only when no series has a numeric value, so the axis falls back to 0..1.
		if (Double.isNaN(lo)) {
			lo = 0;
			hi = 1;
		}
		model = newModel(rows, COLUMNS, matrix);
	}

	public void layout(MxGraphics g) throws MxLayoutFailedException {
		newCategoryXAxis(data.getRowLabels());
		newYAxis().initialize(lo, hi, allAverage, allDeviation, true);
	}

	public void paint(MxGraphics g) {
		paintGrid(g, false, true);

		NumberFormat nf = style.yAxis.labelFormat.getNumberFormat();
		int slot = categoryWidth(series);
		// the box takes half of its slot
		int w = Math.max(3, slot / 2);

		for (int r = 0; r < series; r++) {
			if (Double.isNaN(box[r][2]))
				continue;
			int cx = categoryX(r);
			int yMin = chart.yAxis.getPositionY(box[r][0]);
			int yLow = chart.yAxis.getPositionY(box[r][1]);
			int yAvg = chart.yAxis.getPositionY(box[r][2]);
			int yHigh = chart.yAxis.getPositionY(box[r][3]);
			int yMax = chart.yAxis.getPositionY(box[r][4]);

			// whisker with caps
			g.drawLine(cx, yMin, cx, yMax, style.foreground);
			g.drawLine(cx - w / 4, yMin, cx + w / 4, yMin, style.foreground);
			g.drawLine(cx - w / 4, yMax, cx + w / 4, yMax, style.foreground);

			// The box is tagged with the average (column 2) of the statistics model, not with a
			// data cell.
			g.setInteractive(style, model, r, 2, nf, style.getTags(model, r, 2, nf, "", ""));
			// getPositionY may order the low and high ends either way, so the box starts at the
			// smaller screen y.
			paintBox(g, cx - w / 2, Math.min(yLow, yHigh), w, Math.abs(yLow - yHigh), r, 0);
			g.resetInteractive();

			// average bar, a little wider than the box
			g.drawLine(cx - w / 2 - 2, yAvg, cx + w / 2 + 2, yAvg, style.foreground);
			g.drawLine(cx - w / 2 - 2, yAvg + 1, cx + w / 2 + 2, yAvg + 1, style.foreground);
		}
	}
}
