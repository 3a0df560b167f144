package com.gp.client.chart.chart2d.statistic;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.text.NumberFormat;

/**
 * Timeline (control chart): the values of each series in column order, as a line with a mark on
 * every value, over the average of the series and its limits at one and two deviations. The
 * value axis has its ticks on whole deviations around the average of all values.
 */
public class ExTimelineChart extends ExImplementor {

	private static final String[] COLUMNS = { "Average", "Std. deviation", "Minimum", "Maximum", "Count" };

	private final int series;
	private final double[] average, deviation;
	private double lo, hi, allAverage, allDeviation;

	public ExTimelineChart(MxStatisticalChart chart) {
		super(chart);
		series = data.getRowCount();
		average = new double[series];
		deviation = new double[series];

		String[] rows = new String[series];
		double[] matrix = new double[series * COLUMNS.length];
		double[] all = new double[0];
		// lo and hi stay NaN until the first series that has a numeric value.
		lo = Double.NaN;
		hi = Double.NaN;
		for (int r = 0; r < series; r++) {
			double[] v = values(r);
			average[r] = mean(v);
			deviation[r] = stdDev(v);
			rows[r] = data.getRowLabelAt(r);
			int i = r * COLUMNS.length;
			matrix[i] = average[r];
			matrix[i + 1] = deviation[r];
			matrix[i + 2] = min(v);
			matrix[i + 3] = max(v);
			// Count is the number of numeric values, not the number of columns.
			matrix[i + 4] = v.length;
			if (v.length > 0) {
				// the control limits are shown too
				double l = Math.min(min(v), average[r] - 2 * deviation[r]);
				double h = Math.max(max(v), average[r] + 2 * deviation[r]);
				lo = Double.isNaN(lo) ? l : Math.min(lo, l);
				hi = Double.isNaN(hi) ? h : Math.max(hi, h);
			}
			all = join(all, v);
		}
		allAverage = mean(all);
		allDeviation = stdDev(all);
		if (Double.isNaN(lo)) {
			lo = 0;
			hi = 1;
		}
		model = newModel(rows, COLUMNS, matrix);
	}

	public void layout(MxGraphics g) throws MxLayoutFailedException {
		MxChartAxis x = newXAxis();
		// A date axis takes the column labels directly; any other type goes through the category
		// rules.
		if (style.xAxis.type == MxAxisStyle.ScaleType.DATETIME)
			x.initialize(data.getColLabels());
		else
			initCategories(x, data.getColLabels());
		newYAxis().initialize(lo, hi, allAverage, allDeviation, false);
	}

	/**
	 * Screen x of observation c.
	 */
	private int positionX(int c) {
		if (style.xAxis.type == MxAxisStyle.ScaleType.DATETIME)
			return chart.xAxis.getPositionX(c);
		return categoryX(c);
	}

	public void paint(MxGraphics g) {
		paintGrid(g, false, true);

		int cols = data.getColCount();
		// The grid is painted even when there is nothing else to paint.
		if (series == 0 || cols == 0)
			return;

		int left = bounds().x;
		int right = bounds().x + bounds().width;

		// average and limits first, so the data lines pass over them
		for (int r = 0; r < series; r++) {
			if (Double.isNaN(average[r]))
				continue;
			Color c = lineColor(r);
			int y = chart.yAxis.getPositionY(average[r]);
			g.drawLine(left, y, right, y, c);
			// With deviation 0, the limit lines would lie on the average line.
			if (deviation[r] > 0) {
				Color pale = new Color(c.getRed(), c.getGreen(), c.getBlue(), 128);
				for (int k = 1; k <= 2; k++) {
					paintDashed(g, left, right, chart.yAxis.getPositionY(average[r] + k * deviation[r]), pale);
					paintDashed(g, left, right, chart.yAxis.getPositionY(average[r] - k * deviation[r]), pale);
				}
			}
		}

		NumberFormat nf = style.yAxis.labelFormat.getNumberFormat();
		int m = Math.max(5, style.elements.markerSize);
		// These buffers are shared by all series and all runs; only the first n entries are drawn.
		int[] xs = new int[cols];
		int[] ys = new int[cols];
		for (int r = 0; r < series; r++) {
			// each value is read once, so the marks sit on the line
			double[] v = new double[cols];
			for (int c = 0; c < cols; c++)
				v[c] = data.valueAt(r, c);

			// the line breaks at missing values
			int n = 0;
			for (int c = 0; c < cols; c++) {
				// A NaN ends the current run. A run of a single point draws no line, only its
				// mark.
				if (Double.isNaN(v[c])) {
					if (n > 1)
						g.drawPolyline(xs, ys, n, lineColor(r));
					n = 0;
					continue;
				}
				xs[n] = positionX(c);
				ys[n] = chart.yAxis.getPositionY(v[c]);
				n++;
			}
			if (n > 1)
				g.drawPolyline(xs, ys, n, lineColor(r));

			for (int c = 0; c < cols; c++) {
				if (Double.isNaN(v[c]))
					continue;
				int x = positionX(c);
				int y = chart.yAxis.getPositionY(v[c]);
				g.setInteractive(style, data, r, c, nf, style.getTags(data, r, c, nf, "", ""));
				paintBox(g, x - m / 2, y - m / 2, m, m, r, c);
			}
		}
		// Every mark sets its own interactive region, so one reset after all series is enough.
		g.resetInteractive();
	}

	private static void paintDashed(MxGraphics g, int x0, int x1, int y, Color c) {
		// Dashes are 4 pixels long with 4 pixel gaps, and the last dash stops at x1.
		for (int x = x0; x < x1; x += 8)
			g.drawLine(x, y, Math.min(x + 4, x1), y, c);
	}
}
