/*
 * Fits a least squares line to each series and keeps its slope and intercept for painting, with
 * the correlation and the count of points, in the statistics model. The constructor also gathers
 * the x and y ranges of all the points, which layout hands to the axes. Paint then draws each
 * point as a marker, followed by the series' line cut to the range of the value axis.
 */
package com.gp.client.chart.chart2d.statistic;

import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.text.NumberFormat;

/**
 * Linear regression: a scatter of the observations with their least squares line. With several
 * rows the first row holds the x values and every further row is a series of y values; a single
 * row is plotted against the observation number (1..n).
 */
public class ExRegressionChart extends ExImplementor {

	private static final String[] COLUMNS = { "Slope", "Intercept", "Correlation", "Count" };

	/** first row of y values */
	private final int first;
	private final double[] slope, intercept;
	private double xLo, xHi, yLo, yHi;

	public ExRegressionChart(MxStatisticalChart chart) {
		super(chart);
		first = data.getRowCount() > 1 ? 1 : 0;
		int series = Math.max(0, data.getRowCount() - first);
		slope = new double[series];
		intercept = new double[series];

		String[] rows = new String[series];
		double[] matrix = new double[series * COLUMNS.length];
		// NaN means no point has been seen yet, so the first point sets each bound.
		xLo = xHi = yLo = yHi = Double.NaN;

		for (int s = 0; s < series; s++) {
			int r = first + s;
			rows[s] = data.getRowLabelAt(r);
			int n = 0;
			double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
			for (int c = 0; c < data.getColCount(); c++) {
				double x = x(c);
				double y = data.valueAt(r, c);
				// A point needs both its x and its y to count toward the fit.
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;
				n++;
				sx += x;
				sy += y;
				sxx += x * x;
				syy += y * y;
				sxy += x * y;
				xLo = Double.isNaN(xLo) ? x : Math.min(xLo, x);
				xHi = Double.isNaN(xHi) ? x : Math.max(xHi, x);
				yLo = Double.isNaN(yLo) ? y : Math.min(yLo, y);
				yHi = Double.isNaN(yHi) ? y : Math.max(yHi, y);
			}
			// For (1,2), (2,4), (3,6): n=3, sx=6, sy=12, sxx=14, sxy=28, so dx=6,
			// slope=(84-72)/6=2 and intercept=(12-12)/3=0.
			double dx = n * sxx - sx * sx;
			double dy = n * syy - sy * sy;
			// dx is 0 when all x values are equal; the slope stays NaN and paint draws no line for
			// the series.
			if (n >= 2 && dx != 0) {
				slope[s] = (n * sxy - sx * sy) / dx;
				intercept[s] = (sy - slope[s] * sx) / n;
			} else {
				slope[s] = Double.NaN;
				intercept[s] = Double.NaN;
			}
			int i = s * COLUMNS.length;
			matrix[i] = slope[s];
			matrix[i + 1] = intercept[s];
			// Constant y values make dy 0, so the correlation is NaN while the slope can still be
			// 0.
			matrix[i + 2] = (n >= 2 && dx > 0 && dy > 0) ? (n * sxy - sx * sy) / Math.sqrt(dx * dy) : Double.NaN;
			matrix[i + 3] = n;
		}
		// With no usable point at all, unit ranges still give the axes something to initialize
		// with.
		if (Double.isNaN(xLo)) {
			xLo = yLo = 0;
			xHi = yHi = 1;
		}
		model = newModel(rows, COLUMNS, matrix);
	}

	/**
	 * x value of observation c.
	 */
	private double x(int c) {
		return first == 0 ? c + 1 : data.valueAt(0, c);
	}

	/**
	 * When row 0 holds the x values it gets no entry; the entries keep their data row index so
	 * their colours match the markers.
	 */
	public MxLegendElement[] getLegendElements() {
		if (slope.length == 0)
			return null;
		MxLegendElement[] r = new MxLegendElement[slope.length];
		for (int s = 0; s < r.length; s++)
			r[s] = newLegendElement(data.getRowLabelAt(first + s), first + s);
		return r;
	}

	public void layout(MxGraphics g) throws MxLayoutFailedException {
		newXAxis().initialize(xLo, xHi, null);
		newYAxis().initialize(yLo, yHi, null);
	}

	public void paint(MxGraphics g) {
		paintGrid(g, true, true);

		NumberFormat nf = style.yAxis.labelFormat.getNumberFormat();
		int m = Math.max(5, style.elements.markerSize);
		double x0 = chart.xAxis.getRange().min();
		double x1 = chart.xAxis.getRange().max();

		for (int s = 0; s < slope.length; s++) {
			int r = first + s;
			for (int c = 0; c < data.getColCount(); c++) {
				double x = x(c);
				double y = data.valueAt(r, c);
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;
				int px = chart.xAxis.getPositionX(x);
				int py = chart.yAxis.getPositionY(y);
				g.setInteractive(style, data, r, c, nf, style.getTags(data, r, c, nf, "", ""));
				paintBox(g, px - m / 2, py - m / 2, m, m, r, c);
			}
			// The interaction set for the last marker ends before the line is drawn.
			g.resetInteractive();

			if (Double.isNaN(slope[s]))
				continue;
			// The line is cut where it leaves the value range, since positions are clamped.
			double a = x0, b = x1;
			double ya = intercept[s] + slope[s] * a;
			double yb = intercept[s] + slope[s] * b;
			double y0 = chart.yAxis.getRange().min(), y1 = chart.yAxis.getRange().max();
			if (slope[s] != 0) {
				double xAtMin = (y0 - intercept[s]) / slope[s];
				double xAtMax = (y1 - intercept[s]) / slope[s];
				// Slope 2, intercept 0, y range 0..10, x range 0..10: y reaches 0 at x=0 and 10 at
				// x=5, so the line runs from x=0 to x=5.
				double enter = Math.max(a, Math.min(xAtMin, xAtMax));
				double leave = Math.min(b, Math.max(xAtMin, xAtMax));
				if (enter > leave)
					continue;
				a = enter;
				b = leave;
				ya = intercept[s] + slope[s] * a;
				yb = intercept[s] + slope[s] * b;
			} else if (ya < y0 || ya > y1) {
				continue;
			}
			int xa = chart.xAxis.getPositionX(a), xb = chart.xAxis.getPositionX(b);
			int pa = chart.yAxis.getPositionY(ya), pb = chart.yAxis.getPositionY(yb);
			g.drawLine(xa, pa, xb, pb, lineColor(r));
			// The second line, one pixel lower, makes the line two pixels thick.
			g.drawLine(xa, pa + 1, xb, pb + 1, lineColor(r));
		}
	}
}
