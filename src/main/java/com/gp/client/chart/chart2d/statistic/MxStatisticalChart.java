/*
 * Chooses one of four chart implementors from the style's type value and hands it the chart
 * layout, the plotting and the legend. layout sets the style font, lets the implementor lay out,
 * then fits the axes around the plot area. The axes are fitted by shrinking the shared bounds
 * rectangle, and paint later draws inside those bounds. Painting clips the implementor to the
 * bounds, then draws the frame lines and whichever of the four axis fields are set.
 */
package com.gp.client.chart.chart2d.statistic;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxStatisticalChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.chart.chart2d.MxChart2d;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

/**
 * The <code>MxStatisticalChart</code> class represents statistical chart. <p>
 * 
 * 
 * 
 */
public final class MxStatisticalChart extends MxChart2d {

	// axis
	public MxChartAxis xAxis;
	public MxChartAxis xAxis2;
	public MxChartAxis yAxis;
	public MxChartAxis yAxis2;

	private ExImplementor impl;

	/**
	 * Constructs statistical chart with the specified parameters
	 * 
	 * @param style
	 *            the chart style.
	 * @param model
	 *            the chart model.
	 */
	public MxStatisticalChart(MxStatisticalChartStyle style, MxChartModel model) {
		super(style, model);

		// Type values 0 to 3 select the histogram, timeline, profile and regression implementors
		// in that order; any other value assigns no implementor.
		switch (style.type.value()) {
		case 0:
			impl = new ExHistogramChart(this);
			break;

		case 1:
			impl = new ExTimelineChart(this);
			break;

		case 2:
			impl = new ExProfileChart(this);
			break;

		case 3:
			impl = new ExRegressionChart(this);
			break;
		}
	}

	public void layout(MxGraphics g) throws MxLayoutFailedException {

		// The font is set before the implementor lays out so that any text it measures uses the
		// chart font.
		g.setFont(style.font);

		impl.layout(g);

		// Axes are fitted only after the implementor's layout, and layoutAxes does nothing unless
		// xAxis and yAxis are both non-null by then.
		layoutAxes(g);
	}

	public void paint(MxGraphics g) {

		// The clip keeps the implementor's drawing inside the plot area; it is cleared before the
		// frame and the axes, which may draw outside it.
		g.setClipRect(bounds);
		impl.paint(g);
		g.setClipRect(null);

		MxStatisticalChartStyle style = (MxStatisticalChartStyle) this.style;

		// axis delimiting the surface
		if (style.xAxis.drawLine) {
			// The x-axis flag draws the top and bottom edges of the plot area, and the y-axis flag
			// draws the left and right edges.
			g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - 1, bounds.y, style.foreground);
			g.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width - 1, bounds.y + bounds.height, style.foreground);
		}

		if (style.yAxis.drawLine) {
			g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1, style.foreground);
			g.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1, style.foreground);
		}

		if (xAxis != null) {
			xAxis.paint(g);
		}
		if (yAxis != null) {
			yAxis.paint(g);
		}
		if (xAxis2 != null) {
			xAxis2.paint(g);
		}
		if (yAxis2 != null) {
			yAxis2.paint(g);
		}

	}

	protected MxRectangle getBounds() {
		return bounds;
	}

	private void layoutAxes(MxGraphics g) throws MxLayoutFailedException {

		if (xAxis == null || yAxis == null)
			return;

		g.setFont(style.font);

		MxInsets info = new MxInsets(0, 0, 0, 0);
		MxInsets insets = new MxInsets(0, 0, 0, 0);
		// repeat so the axes can adapt to the space taken by each other
		final int PASS = 3;
		// Each pass lays every axis out in the space left by the insets gathered so far, so a
		// wider y axis can shorten the x axis and the reverse.
		for (int i = 0; i < PASS; i++) {
			xAxis.layoutX(g, bounds.width - insets.left - insets.right, 0, info);
			insets.inject(info);

			if (xAxis2 != null) {
				xAxis2.layoutX(g, bounds.width - insets.left - insets.right, 0, info);
				insets.inject(info);
			}

			yAxis.layoutY(g, bounds.height - insets.top - insets.bottom, info);
			insets.inject(info);
			if (yAxis2 != null) {
				yAxis2.layoutY(g, bounds.height - insets.top - insets.bottom, info);
				insets.inject(info);
			}
		}

		// Shrinks bounds by the gathered insets, and the two main axes are then laid out once more
		// at the final plot size.
		insets.inset(bounds);

		xAxis.layoutX(g, bounds.width, 0, info);
		yAxis.layoutY(g, bounds.height, info);

		// The x axis starts at the bottom-left corner, the y axis and second x axis at the
		// top-left, and the second y axis at the top-right.
		xAxis.setOrigin(bounds.x, bounds.y + bounds.height);// it's bottom-job
															// for x axis
		yAxis.setOrigin(bounds.x, bounds.y);
		if (xAxis2 != null)
			xAxis2.setOrigin(bounds.x, bounds.y);
		if (yAxis2 != null)
			yAxis2.setOrigin(bounds.x + bounds.width, bounds.y);
	}

	/**
	 * Returns specific legend for this chart.
	 * 
	 * @return specific legend
	 */
	public MxLegendElement[] getLegendElements() {
		return impl.getLegendElements();
	}

	public MxChartModel getTableModel() {
		// The model comes from the implementor rather than from the model passed to the
		// constructor.
		return impl.model;
	}

}
