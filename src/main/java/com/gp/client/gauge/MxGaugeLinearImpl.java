/*
 * Drives a linear gauge: it creates MxGaugeLinearAxis instances and gives each a layout region
 * inside the bounds, leaving the edge padding. It then paints the dial, the hands and the axes.
 * Hands are drawn in two passes: DOT bars before the axes, so ticks and labels sit on them, and
 * pointer hands after, so they stay on top. Each hand column picks its axis from the model's
 * second row.
 */
package com.gp.client.gauge;

import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

public class MxGaugeLinearImpl extends MxGaugeImpl
{
	/**
	 * Selects one shared region for all axes instead of stacked slots.
	 */
	private boolean isVertical = false;
	/**
	 * Used both as the dial corner radius and as extra inner padding.
	 */
	private int     radius     = 0;

	public MxGaugeLinearImpl(MxGaugeChart chart)
	{
		super(chart);
	}

	protected MxGaugeAxis newAxis(MxGaugeChartStyle.AxisStyle axisStyle, double min, double max)
	{
		// A null axis style falls back to the chart's default axis style.
		return new MxGaugeLinearAxis(axisStyle == null ? style.axisStyle : axisStyle, style.foreground, style.font, min, max);
	}

	public void paint(MxGraphics g)
	{
		paintDial(g, radius);

		paintHand(g, true);

		paintAxes(g);

		paintHand(g, false);
	}

	public void layout(MxGraphics g) throws MxLayoutFailedException
	{
		// The padding keeps axes clear of both edge rings and the rounded corners.
		int padding = style.edgeStyle.outerSize +
		              style.edgeStyle.innerSize  +
		              radius;

		// The empty check also keeps the slot division below from dividing by zero.
		if (axis.length != 0)
		{
			if (isVertical)
			{
				for (int i = 0; i < axis.length; i++)
					((MxGaugeLinearAxis)axis[i]).layout(g,
					             bounds.x      + padding, // x
					             bounds.y      + padding, // y
					             bounds.width  - padding * 2, // width
					             bounds.height - padding * 2); // height
			}
			else
			{
				// laying out a horizontal gauge /////////////////////////////// *
				int slotHeight = (bounds.height - padding * 2) / axis.length;

				// x, y, width, height identify a region in which a standalone
				// axis is laid-out.
				//
				for (int i = 0; i < axis.length; i++)
					((MxGaugeLinearAxis)axis[i]).layout(g,
					             bounds.x      + padding, // x
					             bounds.y      + padding + slotHeight * i, // y
					             bounds.width  - padding * 2, // width
					             slotHeight); // height
			}
		}
	}

	protected void paintDial(MxGraphics g, int radius)
	{
		// paint background ////////////////////////////////////////////////// *
		//
		MxFillStyle fill = style.dialStyle.paint.getFillStyle();
		MxLineStyle line = (style.dialStyle.paint.outlineColor == null) ? null : g.getSolidLine$(style.dialStyle.paint.outlineColor);
		// The background goes first, so both edge rings are drawn over it, the inner ring before
		// the outer one.
		MxGaugeDecoration.fillRoundedRect(g, bounds, radius,
									                        -1,     line, fill);

		// paint edge //////////////////////////////////////////////////////// *
		//
		if (style.edgeStyle.innerSize > 0)
			MxGaugeDecoration.fillRoundedRect(g, bounds, radius,
								style.edgeStyle.outerSize + style.edgeStyle.innerSize,
								g.getSolidLine$(style.edgeStyle.inner.outlineColor), style.edgeStyle.inner.getFillStyle());

		if (style.edgeStyle.outerSize > 0)
			MxGaugeDecoration.fillRoundedRect(g, bounds, radius,
								style.edgeStyle.outerSize,
								g.getSolidLine$(style.edgeStyle.outer.outlineColor), style.edgeStyle.outer.getFillStyle());
	}

	// the last parameter tells whether to draw continuous (DOT) hands ('true')
	// or discrete hands, so the drawing code stays in one place.
	private void paintHand(MxGraphics g, boolean bContinuous)
	{
		// ready "morph" support //////////////////////////////////////////// *
		//
		g.setMovieStyle(style.movie);
		// The morph style is reset to NONE at the end of each pass, so later drawing is not
		// morphed.
		g.setMorphStyle(style.morph.morph);
		g.setMorphStage(style.morph.stage);

		// paint hand /////////////////////////////////////////////////////// *
		//
		for (int j = 0; j < model.getColCount(); j++)
		{
			// A column without its own hand style uses the chart's default hand style.
			MxGaugeChartStyle.HandStyle handStyle = (MxGaugeChartStyle.HandStyle)style.handStyles.get(j);
			handStyle = (handStyle == null) ? style.handStyle : handStyle;

			// skip the hand if it does not fall in the current pass
			if ((handStyle.type == MxDialChartStyle.HandType.DOT) != bContinuous)
				continue;

			// Row 1 chooses the axis, and the hand value itself is read from row 0 by the axis. A
			// model with one row or none, or a NaN, uses the first axis.
			double value = ( model.getRowCount() <= 1 ? 0 : model.getValueAt (1, j));
			if (Double.isNaN( value ))
				value = 0;

			// The row 1 value is truncated and clamped to the axis range: 2.7 with two axes picks
			// axis 1, and -3 picks axis 0.
			int whichAxis = Math.min(axis.length - 1,  (int)Math.max( 0d, value ));
			axis[whichAxis].paintHand(g, handStyle, model, 0, j);
		}
		g.setMorphStyle (MxMorphStyle.MorphStyle.NONE);
	}
}
