package com.gp.client.chart.chart2d.statistic;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxStatisticalChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Base of the statistical chart kinds. The statistics are computed when the implementor is
 * built, into {@link #model}, which the chart table shows; layout creates and initializes the
 * axes of the owning chart (which then lays them out and places them), paint draws the data
 * inside the chart bounds.
 * <p>
 * The rows of the chart model are the series, its columns the observations.
 */
public abstract class ExImplementor {

	/** dash length of the axis ticks */
	protected static final int DASH = 4;

	protected final MxStatisticalChart chart;
	protected final MxStatisticalChartStyle style;
	protected final MxChartModel data;

	/** the statistics of the data, shown by the table */
	public MxChartModel model;

	/** set when the x axis shows categories by label */
	protected boolean isCategoryX;

	protected ExImplementor(MxStatisticalChart chart) {
		this.chart = chart;
		// The style of the chart has to be a MxStatisticalChartStyle; any other style fails here
		// with a ClassCastException.
		this.style = (MxStatisticalChartStyle) chart.getStyle();
		this.data = chart.getModel();
	}

	/**
	 * Creates and initializes the axes of the chart.
	 */
	public abstract void layout(MxGraphics g) throws MxLayoutFailedException;

	/**
	 * Paints the data; the axes are laid out and placed by then.
	 */
	public abstract void paint(MxGraphics g);

	/**
	 * One entry per series, coloured like its elements.
	 */
	public MxLegendElement[] getLegendElements() {
		// A model without rows gives no legend (null), not an empty array.
		if (data.getRowCount() == 0)
			return null;
		MxLegendElement[] r = new MxLegendElement[data.getRowCount()];
		for (int i = 0; i < r.length; i++)
			r[i] = newLegendElement(data.getRowLabelAt(i), i);
		return r;
	}

	protected MxLegendElement newLegendElement(String text, int series) {
		MxLegendElement e = new MxLegendElement(
			style.getUserAction(data, series, -1, null),
			style.getUserTarget(data, series, -1));
		e.setText(text);
		e.setTagFillStyle(style.getFillStyle(series, 0));
		return e;
	}

	// ---------------------------------------------------------------- statistics

	/**
	 * @return the values of a series that are numbers, in column order
	 */
	protected final double[] values(int row) {
		int n = 0;
		// The buffer has room for every column. NaN and infinite values are dropped, so n can be
		// smaller. For example, columns 3, NaN, 5 give {3, 5}.
		double[] tmp = new double[data.getColCount()];
		for (int c = 0; c < tmp.length; c++) {
			double v = data.valueAt(row, c);
			if (!Double.isNaN(v) && !Double.isInfinite(v))
				tmp[n++] = v;
		}
		double[] r = new double[n];
		System.arraycopy(tmp, 0, r, 0, n);
		return r;
	}

	/**
	 * @return the values of a followed by those of b
	 */
	protected static double[] join(double[] a, double[] b) {
		double[] r = new double[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	protected static double mean(double[] v) {
		if (v.length == 0)
			return Double.NaN;
		double s = 0;
		for (int i = 0; i < v.length; i++)
			s += v[i];
		return s / v.length;
	}

	/**
	 * Sample standard deviation (n - 1); 0 for fewer than two values.
	 */
	protected static double stdDev(double[] v) {
		// Example: {2, 4} has mean 3 and squared deviations 1 + 1, so the result is sqrt(2 / 1) =
		// 1.414.
		if (v.length < 2)
			return 0;
		double m = mean(v);
		double s = 0;
		for (int i = 0; i < v.length; i++)
			s += (v[i] - m) * (v[i] - m);
		return Math.sqrt(s / (v.length - 1));
	}

	protected static double min(double[] v) {
		// Starts at NaN, so an empty array gives NaN. After that, the first value replaces it.
		double r = Double.NaN;
		for (int i = 0; i < v.length; i++)
			if (Double.isNaN(r) || v[i] < r)
				r = v[i];
		return r;
	}

	protected static double max(double[] v) {
		double r = Double.NaN;
		for (int i = 0; i < v.length; i++)
			if (Double.isNaN(r) || v[i] > r)
				r = v[i];
		return r;
	}

	/**
	 * Builds the statistics model from row labels, column labels and values row by row.
	 */
	protected static MxChartModel newModel(String[] rows, String[] cols, double[] matrix) {
		ArrayList r = new ArrayList();
		for (int i = 0; i < rows.length; i++)
			r.add(rows[i]);
		ArrayList c = new ArrayList();
		for (int i = 0; i < cols.length; i++)
			c.add(cols[i]);
		return new MxStandardChartModel(r, c, matrix);
	}

	// ---------------------------------------------------------------- axes

	/**
	 * Bottom x axis of the chart; reversal as in the style.
	 */
	protected final MxChartAxis newXAxis() {
		chart.xAxis = new MxChartAxis(style.xAxis, style.foreground, 3, style.xAxis.isReversed, DASH);
		return chart.xAxis;
	}

	/**
	 * Left y axis of the chart. Its origin is the top of the plot, so the axis is reversed unless
	 * the style reverses it.
	 */
	protected final MxChartAxis newYAxis() {
		chart.yAxis = new MxChartAxis(style.yAxis, style.foreground, 0, !style.yAxis.isReversed, DASH);
		return chart.yAxis;
	}

	/**
	 * A category axis shows the labels; any other axis type numbers the categories 1..n.
	 */
	protected final void initCategories(MxChartAxis axis, String[] labels) {
		// categoryX and categoryWidth read this flag, so it must be set before paint.
		isCategoryX = style.xAxis.type == MxAxisStyle.ScaleType.CATEGORY;
		if (isCategoryX)
			axis.initialize(labels);
		else
			axis.initialize(1, Math.max(1, labels.length), null);
	}

	/**
	 * Bottom x axis that shows the labels as categories whatever the axis type of the style.
	 */
	protected final MxChartAxis newCategoryXAxis(String[] labels) {
		MxAxisStyle categories = (MxAxisStyle) style.xAxis.copy();
		categories.type = MxAxisStyle.ScaleType.CATEGORY;
		categories.isBucketed = true;
		chart.xAxis = new MxChartAxis(categories, style.foreground, 3, categories.isReversed, DASH);
		chart.xAxis.initialize(labels);
		isCategoryX = true;
		return chart.xAxis;
	}

	/**
	 * Screen x of the centre of category i of the x axis.
	 */
	protected final int categoryX(int i) {
		if (isCategoryX)
			return chart.xAxis.getPositionX(i);
		// On a numeric axis, category i sits at value i + 1.
		return chart.xAxis.getPositionX((double) (i + 1));
	}

	/**
	 * Width of one category slot of the x axis, in pixels.
	 */
	protected final int categoryWidth(int count) {
		// On a numeric axis, a slot is the distance between values 1 and 2. If the axis gives no
		// positive size, the extent is shared among count slots. The result is at least 1 pixel.
		int w;
		if (isCategoryX)
			w = chart.xAxis.sizeAt(0);
		else
			w = Math.abs(chart.xAxis.getPositionX(2.0) - chart.xAxis.getPositionX(1.0));
		if (w <= 0)
			w = chart.xAxis.getExtentX() / Math.max(1, count);
		return Math.max(1, w);
	}

	// ---------------------------------------------------------------- painting

	protected final MxRectangle bounds() {
		return chart.getBounds();
	}

	/**
	 * Grid lines at the labels of the axes, in a pale foreground.
	 */
	protected final void paintGrid(MxGraphics g, boolean vertical, boolean horizontal) {
		MxRectangle b = bounds();
		Color c = gridColor();
		if (horizontal && chart.yAxis != null && style.yAxis.isVisible) {
			for (int i = 0; i < chart.yAxis.getLabelCount(); i++) {
				int y = chart.yAxis.getLabelPositionY(i);
				g.drawLine(b.x, y, b.x + b.width, y, c);
			}
		}
		if (vertical && chart.xAxis != null && style.xAxis.isVisible) {
			for (int i = 0; i < chart.xAxis.getLabelCount(); i++) {
				int x = chart.xAxis.getLabelPositionX(i);
				g.drawLine(x, b.y, x, b.y + b.height, c);
			}
		}
	}

	protected final Color gridColor() {
		Color f = style.foreground == null ? Color.black : style.foreground;
		// Alpha 48 of 255 keeps the grid faint behind the data.
		return new Color(f.getRed(), f.getGreen(), f.getBlue(), 48);
	}

	/**
	 * Colour of the derived lines (fitted curve, regression line, limits) of a series.
	 */
	protected final Color lineColor(int series) {
		Color c = style.getColorAt(series);
		return c == null ? style.foreground : c;
	}

	/**
	 * A filled box with the element outline and, if the style asks for it, a shadow.
	 */
	protected final void paintBox(MxGraphics g, int x, int y, int w, int h, int series, int col) {
		// A negative size is turned into a positive one from the other corner. For example, x 10
		// with w -4 becomes x 6 with w 4.
		if (w < 0) {
			x += w;
			w = -w;
		}
		if (h < 0) {
			y += h;
			h = -h;
		}
		if (style.elements.drawShadow)
			g.drawRectangle(x + 3, y + 3, w, h, null, new MxFillStyleSolid(new Color(0, 0, 0, 48)));
		// an outline would hide the fill of very narrow boxes
		g.drawRectangle(x, y, w, h, w < 3 ? null : style.getLineStyle(), style.getFillStyle(series, col));
	}
}
