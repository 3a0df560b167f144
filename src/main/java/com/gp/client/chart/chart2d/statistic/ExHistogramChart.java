package com.gp.client.chart.chart2d.statistic;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

import java.text.NumberFormat;

/**
 * Histogram: the values of each series are counted in classes of equal width, drawn as bars
 * (side by side for several series), with the normal distribution of the same average and
 * deviation drawn over them. The grid style gives the classes: automatic (Sturges' rule on the
 * number of values) or one unit wide.
 */
public class ExHistogramChart extends ExImplementor {

	/** at most this many classes */
	private static final int MAX_CLASSES = 1000;

	private final int series;
	private int classes;
	private double start, width;
	private final int[][] counts;
	private final double[] average, deviation;
	private final int[] size;
	private int maxCount;

	/** x range: data range, and the widened range of a sigma axis */
	private double lo, hi, allAverage, allDeviation;

	public ExHistogramChart(MxStatisticalChart chart) {
		super(chart);

		series = data.getRowCount();
		average = new double[series];
		deviation = new double[series];
		size = new int[series];

		double[][] v = new double[series][];
		// All values joined give the overall average and deviation a sigma axis is built on.
		double[] all = new double[0];
		// NaN marks no value seen yet; with no values anywhere the range becomes 0..1.
		lo = Double.NaN;
		hi = Double.NaN;
		int most = 0;
		for (int r = 0; r < series; r++) {
			v[r] = values(r);
			average[r] = mean(v[r]);
			deviation[r] = stdDev(v[r]);
			size[r] = v[r].length;
			most = Math.max(most, v[r].length);
			if (v[r].length > 0) {
				lo = Double.isNaN(lo) ? min(v[r]) : Math.min(lo, min(v[r]));
				hi = Double.isNaN(hi) ? max(v[r]) : Math.max(hi, max(v[r]));
			}
			all = join(all, v[r]);
		}
		allAverage = mean(all);
		allDeviation = stdDev(all);
		if (Double.isNaN(lo)) {
			lo = 0;
			hi = 1;
		}

		makeClasses(most);

		counts = new int[series][classes];
		for (int r = 0; r < series; r++) {
			for (int i = 0; i < v[r].length; i++) {
				// Example: start 0, width 2.5, four classes: the top value 10 gives k 4, clamped
				// to 3.
				int k = (int) Math.floor((v[r][i] - start) / width);
				// the top edge belongs to the last class
				k = Math.max(0, Math.min(classes - 1, k));
				counts[r][k]++;
				// The tallest bar sets the y axis top.
				maxCount = Math.max(maxCount, counts[r][k]);
			}
		}

		String[] rows = new String[series];
		double[] matrix = new double[series * classes];
		for (int r = 0; r < series; r++) {
			rows[r] = data.getRowLabelAt(r);
			for (int k = 0; k < classes; k++)
				matrix[r * classes + k] = counts[r][k];
		}
		model = newModel(rows, classLabels(), matrix);
	}

	/**
	 * Unit classes start at the integer below the smallest value; automatic ones split the data
	 * range into ceil(log2(n)) + 1 classes.
	 */
	private void makeClasses(int n) {
		if (style.gridStyle.isUnit()) {
			width = 1;
			start = Math.floor(lo);
			// Example: data 2.3..7.8 gives classes 2..7, six of them.
			classes = (int) Math.min(MAX_CLASSES, Math.floor(hi) - start + 1);
		} else {
			// Example: 100 values, log2 about 6.64, give 7 + 1 = 8 classes; fewer than 2 give 1.
			classes = n < 2 ? 1 : (int) Math.ceil(Math.log(n) / Math.log(2)) + 1;
			classes = Math.min(classes, MAX_CLASSES);
			start = lo;
			// All values equal gives width 1, so the division into classes cannot be by zero.
			width = (hi > lo) ? (hi - lo) / classes : 1;
		}
		// At least one class, so counts, labels and the matrix have a column.
		classes = Math.max(1, classes);
	}

	/**
	 * Unit classes are named by their value, others by their centre.
	 */
	private String[] classLabels() {
		NumberFormat nf = style.xAxis.labelFormat.getNumberFormat();
		String[] r = new String[classes];
		for (int k = 0; k < classes; k++) {
			double x = start + k * width;
			r[k] = nf.format(style.gridStyle.isUnit() ? x : x + width / 2);
		}
		return r;
	}

	public void layout(MxGraphics g) throws MxLayoutFailedException {
		MxChartAxis x = newXAxis();
		if (style.xAxis.type == MxAxisStyle.ScaleType.CATEGORY) {
			x.initialize(classLabels());
		} else {
			// value axis with ticks on whole deviations from the average
			x.initialize(start, start + classes * width, allAverage, allDeviation, false);
		}
		// room for the peaks of the fitted curves too
		double top = maxCount;
		for (int r = 0; r < series; r++)
			if (size[r] >= 2 && deviation[r] > 0)
				top = Math.max(top, size[r] * width / (deviation[r] * Math.sqrt(2 * Math.PI)));
		newYAxis().initialize(0, Math.max(1, top), null);
	}

	/**
	 * Screen x of the left edge of class k (k == classes gives the right edge of the last one).
	 */
	private int edge(int k) {
		if (style.xAxis.type == MxAxisStyle.ScaleType.CATEGORY) {
			int w = chart.xAxis.sizeAt(0);
			// Centre plus the rest of the width, so odd widths close without a gap: width 7 spans
			// centre - 3 to centre + 4.
			if (k == classes)
				return chart.xAxis.getPositionX(classes - 1) + w - w / 2;
			return chart.xAxis.getPositionX(k) - w / 2;
		}
		// On a value axis the class edge is placed by its value.
		return chart.xAxis.getPositionX(start + k * width);
	}

	public void paint(MxGraphics g) {
		paintGrid(g, style.xAxis.type != MxAxisStyle.ScaleType.CATEGORY, true);

		if (series == 0)
			return;

		// Bars rise from the y position of zero.
		int base = chart.yAxis.getPositionY(0.0);
		NumberFormat nf = style.yAxis.labelFormat.getNumberFormat();

		for (int k = 0; k < classes; k++) {
			int x0 = edge(k);
			int x1 = edge(k + 1);
			// Edges may come in either order; abs and min give a positive width.
			int w = Math.abs(x1 - x0);
			int left = Math.min(x0, x1);
			for (int r = 0; r < series; r++) {
				if (counts[r][k] == 0)
					continue;
				// several series share the class side by side
				int bx = left + w * r / series;
				int bw = Math.max(1, left + w * (r + 1) / series - bx);
				int top = chart.yAxis.getPositionY((double) counts[r][k]);
				g.setInteractive(style, model, r, k, nf, style.getTags(model, r, k, nf, "", ""));
				// min and abs give a positive height whichever way the y axis points.
				paintBox(g, bx, Math.min(top, base), bw, Math.abs(base - top), r, k);
			}
		}
		g.resetInteractive();

		paintNormalCurves(g);
	}

	/**
	 * Expected counts of a normal distribution of each series: n * class width * density.
	 */
	private void paintNormalCurves(MxGraphics g) {
		int x0 = edge(0);
		int x1 = edge(classes);
		// One sample every two pixels, at least 2 steps.
		int steps = Math.max(2, Math.abs(x1 - x0) / 2);
		double from = start, to = start + classes * width;

		for (int r = 0; r < series; r++) {
			double sd = deviation[r];
			// Fewer than 2 values or no spread give no curve, as in the axis top above.
			if (size[r] < 2 || !(sd > 0))
				continue;
			int[] xs = new int[steps + 1];
			int[] ys = new int[steps + 1];
			for (int i = 0; i <= steps; i++) {
				double x = from + (to - from) * i / steps;
				double z = (x - average[r]) / sd;
				double expected = size[r] * width * Math.exp(-z * z / 2) / (sd * Math.sqrt(2 * Math.PI));
				xs[i] = x0 + (x1 - x0) * i / steps;
				ys[i] = chart.yAxis.getPositionY(expected);
			}
			g.drawPolyline(xs, ys, xs.length, lineColor(series + r));
		}
	}
}
