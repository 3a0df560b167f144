/*
 * Lays out and paints one straight gauge axis: layout measures the title and labels, then reduces
 * the given region to a zero-thickness line stored in outerRect. paint draws the title, major
 * ticks with labels, minor ticks and limit bands along that line. Hands are drawn later through
 * paintHand, as a bar or a pointer. Every paint method reads outerRect, textHeight and upSize, so
 * layout must run before any of them, and each drawing step resets the renderer's font and text
 * before measuring or drawing.
 */
package com.gp.client.gauge;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.api.styles.support.MxPatternFormatter;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Font;

public class MxGaugeLinearAxis extends MxGaugeAxis
{
	/**
	 * Picks the vertical branches in layout and drawing; false takes the horizontal path.
	 */
	private boolean isVertical = false;
	/**
	 * Sizes measured by layout and read by the paint methods; upSize and dnSize are the space kept
	 * above and below the line for limits and labels.
	 */
	private int textHeight = 0, textWidth = 0,
	titleWidth = 0, titleHeight = 0,
	upSize = 0, dnSize = 0;
	/**
	 * Zero height when horizontal and zero width when vertical, so x and width give the usable
	 * span and y the line itself.
	 */
	private final MxRectangle outerRect = new MxRectangle();

	public MxGaugeLinearAxis(MxGaugeChartStyle.AxisStyle style, Color c, Font f, double min, double max)
	{
		super(style, c, f, min, max);
	}

	public void layout(MxGraphics g, int x, int y, int width, int height)
	{
		// nx0 and nxn keep the widths of the first and last labels, which may overhang the ends of
		// the line.
		int nx0 = 0, nxn = 0,
		tickLength = axisStyle.majorTick.width;
		// A null or empty title leaves titleWidth and titleHeight as they were.
		if (axisStyle.title.text.value != null && axisStyle.title.text.value.length() != 0)
		{
			g.setFont( axisStyle.title.font == null ? font : axisStyle.title.font );
			textRenderer.setFontMetrics(g.getFontMetrics());
			textRenderer.setMaximumWidth(width);
			textRenderer.setText(axisStyle.title.text.value);
			textRenderer.compute();
			titleWidth  = textRenderer.requiredWidth();
			titleHeight = textRenderer.requiredHeight();

		}
		// compute text size, as it is independent of actual
		// parallel and perpendicular axis layout direction;
		if (axisStyle.labelPlacement != MxDialChartStyle.DialAxisLabelStyle.HIDDEN)
		{
			g.setFont(font);
			textRenderer.setFontMetrics(g.getFontMetrics());

			// textWidth and textHeight keep the largest size over all labels, not the last one.
			for (int i = 0; i < labelArray.length; i++)
			{
				textRenderer.setText(labelArray[i]);
				textRenderer.compute();

				if (i == 0)
					nx0 = textRenderer.requiredWidth();

				if (i == labelArray.length - 1)
					nxn = textRenderer.requiredWidth();

				textWidth  = Math.max(textWidth,  textRenderer.requiredWidth());
				textHeight = Math.max(textHeight, textRenderer.requiredHeight());
			}
		}
		// The horizontal case keeps half of each end label inside the region. With width 200, nx0
		// 30, nxn 40, tickLength 4 and angleMargin 5, the margins are 20 and 25 and the line is
		// 155 wide. isReversed swaps which label sits at which end.
		if (!isVertical)
		{
			int marginX0 = Math.max( (axisStyle.isReversed ? nxn : nx0) / 2, tickLength) + axisStyle.angleMargin,
			marginXn = Math.max( (axisStyle.isReversed ? nx0 : nxn) / 2, tickLength) + axisStyle.angleMargin;

			upSize = 0;
			dnSize = 0;

			// The limit band gets the limit margin only when it has a width, so an axis without
			// limits reserves nothing for it.
			int requiredLimitWidth = getLimitWidth();
			if (requiredLimitWidth != 0)
				requiredLimitWidth += axisStyle.limitMargin;
			// Placement 0 reserves space below the line, 1 above it, and any other value reserves
			// none.
			switch (axisStyle.limitPlacement.value())
			{
				case 0:  dnSize += requiredLimitWidth;  break;
				case 1:  upSize += requiredLimitWidth;  break;
				default:                                break;
			}
			switch (axisStyle.labelPlacement.value())
			{
				case 1:  dnSize += textHeight + axisStyle.labelMargin;  break;
				case 2:  upSize += textHeight + axisStyle.labelMargin;  break;
				default:                                                break;
			}
			// The line sits at the vertical middle, pushed by half of the reserved space: height
			// 100, upSize 10, titleHeight 12 and dnSize 20 put it at y + 51.
			outerRect.setBounds( x + marginX0, y + (height / 2) + (upSize + titleHeight - dnSize) / 2,
						width - marginX0 - marginXn, 0);
		}
		else
			outerRect.setBounds(x + width / 2, y, 0, height);
	}

   protected void paintHandLabel(MxGraphics graphics, MxGaugeChartStyle.HandStyle handStyle, MxChartModel model, int row, int col)
   {
   }

	/**
	 * The order of steps sets the stacking: ticks cover the title, and limit bands cover the
	 * ticks.
	 */
	public void paint(MxGraphics g)
	{
		if (!axisStyle.isVisible)
			return;

		// The title draws only for a non-zero axis size, even when title text is set.
		if (axisStyle.size != 0)
			paintTitle(g);
		paintMajor(g);
		paintMinor(g);

		for (int i = 0; i < axisStyle.limits.size(); i++)
		{
			if (isVertical)
				paintLimitY(g, (MxGaugeChartStyle.Limit)axisStyle.limits.valueAt(i));
			else
				paintLimitX(g, (MxGaugeChartStyle.Limit)axisStyle.limits.valueAt(i));
		}
	}

	private void paintTitle(MxGraphics g)
	{
		if (axisStyle.title.text.value != null && axisStyle.title.text.value.length() != 0)
		{
			g.setFont( axisStyle.title.font == null ? font : axisStyle.title.font );
			textRenderer.setFontMetrics(g.getFontMetrics());
			textRenderer.setMaximumWidth(outerRect.width);
			textRenderer.setText(axisStyle.title.text.value);
			textRenderer.compute();
			// The title box ends just above the major ticks and the space kept for labels above
			// the line.
			textRenderer.draw(g, outerRect.x, outerRect.y - axisStyle.majorTick.length - upSize - titleHeight,  getLabelColor(axisStyle.title.foreColor));
		}
	}

	public void paintHand(MxGraphics g, MxGaugeChartStyle.HandStyle hand, MxChartModel model, int row, int col)
	{
		// A NaN value draws no hand, and the annotation is skipped with it.
		double value = model.valueAt(row, col);
		if (Double.isNaN(value))
			return;

		// A null annotation gives null text to the pointer polygon.
		String s = (hand.annotation.value == null)
		         ? null
		         : new MxPatternFormatter(null).expand(hand.annotation.value, model, row, col, axisStyle.labelFormat.getNumberFormat(), "", "");

		if (hand.type == MxDialChartStyle.HandType.DOT)
			paintHandContinuous(g, hand, value);
		else
			paintHandDiscrete(g, hand, new MxHandPolygon(hand, s), value);
	}

	private void paintHandDiscrete(MxGraphics g, MxGaugeChartStyle.HandStyle style, MxHandPolygon polygon, double value)
	{
		// With tailSize 3 and a major tick length of 10, l1 is 13: Inner starts at ya+13 with span
		// -23, Outer at ya-13 with span +23, and Ticks and Text use a span of 13 only.
		int xh = getAxisPositionX(value),
		    ya = outerRect.y,
		    w2 = style.width,
		    l1 = style.tailSize + axisStyle.majorTick.length;

		// Inner and Outer span the full tick length plus the tail, from one side across the
		// line. Ticks and Text stay on one side only. Any other value draws nothing.
		switch (style.placement.value())
		{
			case MxGaugeChartStyle.HandPlacement.Inner:  polygon.paint(g, xh,  ya + l1,  w2, -(l1 + axisStyle.majorTick.length));  break;
			case MxGaugeChartStyle.HandPlacement.Outer:  polygon.paint(g, xh,  ya - l1,  w2,  (l1 + axisStyle.majorTick.length));  break;
			case MxGaugeChartStyle.HandPlacement.Ticks:  polygon.paint(g, xh,  ya - l1,  w2,  l1);                                 break;
			case MxGaugeChartStyle.HandPlacement.Text:   polygon.paint(g, xh,  ya + l1,  w2, -l1);                                 break;
		}
	}

	private void paintHandContinuous(MxGraphics g, MxGaugeChartStyle.HandStyle style, double value)
	{
		// The bar runs from the range minimum to the value, so it grows leftward when the axis is
		// reversed. It is centred on the line with a thickness of style.width.
		int xh = getAxisPositionX(value),
		    x0 = getAxisPositionX(range.min),
		    yc = outerRect.y - style.width / 2;

		// The shadow is drawn first, at the negated shadow offsets, so the bar is painted over it.
		if (style.paint.hasShadow())
			g.drawBounded(-style.paint.shadowOffsetX + x0, -style.paint.shadowOffsetY + (yc + style.width),
			              -style.paint.shadowOffsetX + x0, -style.paint.shadowOffsetY + yc,
			              -style.paint.shadowOffsetX + xh, -style.paint.shadowOffsetY + yc,
			              -style.paint.shadowOffsetX + xh, -style.paint.shadowOffsetY + (yc + style.width), null,
			               g.getSolidFill$(style.paint.shadowColor),
			              -style.paint.shadowOffsetX + x0, -style.paint.shadowOffsetY + (yc + style.width),
			              -style.paint.shadowOffsetX + x0, -style.paint.shadowOffsetY + yc,
			              -style.paint.shadowOffsetX + x0, -style.paint.shadowOffsetY + yc,
			              -style.paint.shadowOffsetX + x0, -style.paint.shadowOffsetY + (yc + style.width), null, true);

		g.drawBounded(x0, yc + style.width,
		                 x0, yc,
		                 xh,          yc,
			              xh,          yc + style.width, (style.paint.outlineColor == null) ? null : g.getSolidLine$(style.paint.outlineColor), style.paint.getFillStyle(),
			              x0, yc + style.width,
			              x0, yc,
			              x0, yc,
			              x0, yc + style.width, null, true);
	}

	private void paintLimitY(MxGraphics g, MxGaugeChartStyle.Limit limit)
	{
	}

	private void paintLimitX(MxGraphics g, MxGaugeChartStyle.Limit limit)
	{
		// The band spans minValue to maxValue. Its thickness changes from minWidth at the first
		// end to maxWidth at the other, and dy sets whether it grows down (1) or up (-1).
		int x0 = getAxisPositionX(limit.minValue),
		    xn = getAxisPositionX(limit.maxValue);
		boolean bInside = axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE;
		// With any placement other than 0 or 1, the band starts half a major tick below the line
		// and grows upward.
		int y0 = outerRect.y + axisStyle.majorTick.length / 2,
			 dy = -1;

		switch (axisStyle.limitPlacement.value())
		{
			case 0:  y0 =  outerRect.y + axisStyle.majorTick.length + axisStyle.limitMargin;
			                         // Labels not placed OUTSIDE sit below the line, so a band
			                         // below it is moved further down by the label height and
			                         // margin.
			                         if (!bInside)
											y0 += textHeight + axisStyle.labelMargin;
			                         dy = 1;                          break;
			case 1:  y0 =  outerRect.y - axisStyle.majorTick.length - axisStyle.limitMargin;
			                         if (bInside)
											y0 -= textHeight + axisStyle.labelMargin;
											break;
		}

		if (limit.paint.hasShadow())
			g.drawBounded(x0 - limit.paint.shadowOffsetX, y0 - limit.paint.shadowOffsetY,
			                 x0 - limit.paint.shadowOffsetX, y0 + (dy * limit.minWidth) - limit.paint.shadowOffsetY,
			                 xn - limit.paint.shadowOffsetX, y0 + (dy * limit.maxWidth) - limit.paint.shadowOffsetY,
			                 xn - limit.paint.shadowOffsetX, y0 - limit.paint.shadowOffsetY, null,
			                 g.getSolidFill$(limit.paint.shadowColor), 0, 0, 0, 0, 0, 0, 0, 0, null, true);

		g.drawBounded(x0, y0,
		                 x0, y0 + (dy * limit.minWidth),
		                 xn, y0 + (dy * limit.maxWidth),
		                 xn, y0, (limit.paint.outlineColor == null) ? null : g.getSolidLine$(limit.paint.outlineColor), limit.paint.getFillStyle(),
			              0, 0, 0, 0, 0, 0, 0, 0, null, true);

		String s = MxTextRenderer.unescape(limit.text);
		if (s != null && s.length() != 0)
		{
			g.setFont( limit.textFont == null ? font : limit.textFont );
			textRenderer.setFontMetrics(g.getFontMetrics());
			textRenderer.setText(s);
			textRenderer.compute();
			// The text is centred between the band's ends, under y0 when the band grows down and
			// over it otherwise.
			textRenderer.draw(g, (x0 + xn - textRenderer.requiredWidth()) / 2,
			                     y0 + (((dy == 1) ? 0 : -textRenderer.requiredHeight())),
			                     getLabelColor(limit.textColor));
		}
	}

	private void paintMinor(MxGraphics g)
	{
		if (axisStyle.minorTick.length <= 0)
			return;

		// Each gap between major ticks is cut into five parts with four minor ticks. A 200-wide
		// line with 5 labels gives inc 10 and ticks at 10–40, 60–90 and so on. The jump at each
		// fifth step skips the major tick.
		float pos = (float)(isVertical ? outerRect.height : outerRect.width) / Math.max(labelArray.length - 1, 1) / 5,
		      inc = pos;
		// dx moves each minor tick across the line by the length difference: negated for placement
		// 0, zero for placement 2, and unchanged otherwise.
		int   dx = axisStyle.minorTick.length - axisStyle.majorTick.length;

		switch (axisStyle.minorTickPlacement.value())
		{
			case 0:  dx = -dx;  break;
			case 2:  dx =  0;   break;
			default:            break;
		}

		// One label or none draws no minor ticks; the max(…, 1) above only guards the division.
		for (int i = 0; i < labelArray.length - 1; i++)  {
			for (int j = 0; j < 4; j++) {
				marker(g, axisStyle.minorTick, pos, -axisStyle.minorTick.length, dx, null);
				pos += inc;
			}
			pos += inc;
		}
	}

	private void paintMajor(MxGraphics g)
	{
		g.setFont(font);
		textRenderer.setFontMetrics(g.getFontMetrics());
		textRenderer.setMultiline(axisStyle.labelStyle.isMultiline);

		// Major ticks fall on both ends and evenly between them: 5 labels on a 200-wide line give
		// positions 0, 50, 100, 150 and 200.
		float pos = 0,
		      inc = (float)(isVertical ? outerRect.height : outerRect.width) / Math.max(labelArray.length - 1, 1);

		for (int i = 0; i < labelArray.length; i++) {
			// Reversed axes read the labels from the end, so the label order follows the value
			// mapping. HIDDEN draws ticks without text.
			marker(g, axisStyle.majorTick, pos, -axisStyle.majorTick.length, 0,
				(axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.HIDDEN)
						? null
				      : (axisStyle.isReversed
						? labelArray[labelArray.length - 1 - i]
						: labelArray[i]));
			pos += inc;
		}
	}

	private void marker(MxGraphics g, MxGaugeChartStyle.TickStyle tick, float pos, int l1, int dx, char[] text)
	{
		int   sw	     = tick.width;
		// rx, ry is the tick base. xT, yT and xC, yC lie l1 away on either side of it, and since
		// callers pass a negative l1, T lands below the line and C above it.
		float rx	     = isVertical ? outerRect.x : outerRect.x + pos,
		      ry	     = isVertical ? outerRect.y + pos : outerRect.y + dx,
		      xT      = (isVertical ? l1 : 0)      + rx,
		      yT      = (isVertical ? 0  : -l1)    + ry,
		      xC      = (isVertical ? -l1 : 0)     + rx,
		      yC      = (isVertical ? 0  : l1)     + ry;

		// Circle and block ticks are drawn at the base point; any other shape goes through the
		// point-based marker with negated shadow offsets.
		if (tick.shape == MxDialChartStyle.DialAxisMarkerStyle.CIRCLE)
			drawCircle(tick, g, rx, ry, 0, 0);
		else if (tick.shape == MxDialChartStyle.DialAxisMarkerStyle.BLOCK)
			drawBlock(g, tick, rx, ry, 0, 0);
		else
		{
			marker(g, tick, sw,
			           (isVertical ? 0.0F : -sw), (isVertical ? -sw : 0.0F),
			           xT, yT, xC, yC, rx, ry, -tick.paint.shadowOffsetX, -tick.paint.shadowOffsetY);
		}
		if (text != null)
		{
			// OUTSIDE labels go above the tick, at C minus the text height and label margin. Any
			// other placement puts them below T.
			boolean bInside = (axisStyle.labelPlacement == MxDialChartStyle.DialAxisLabelStyle.OUTSIDE);

			textRenderer.setText(text);
			textRenderer.compute();
			if (isVertical)
				textRenderer.draw(g, Math.round(pos), outerRect.y, outerRect.width, outerRect.height, getLabelColor(null));
			else
				textRenderer.draw(g, Math.round(xT) - textRenderer.requiredWidth() / 2,
					          bInside ? Math.round(yC) - textRenderer.requiredHeight() - axisStyle.labelMargin
										 : Math.round(yT) + axisStyle.labelMargin, getLabelColor(null));
		}
	}

	/**
	 * This maps a value linearly onto the line: range.min goes to outerRect.x and the maximum to
	 * the right end, or the other way round when the axis is reversed. A zero range would divide
	 * by zero.
	 */
	private int getAxisPositionX(double val)         {  double f = (val - range.min) / range.range();  return outerRect.x + (int)Math.round( (axisStyle.isReversed ? 1 - f : f) * outerRect.width   );  }
	/**
	 * Unlike the X mapping, this ignores isReversed: the range minimum maps to outerRect.y and the
	 * maximum to the bottom edge.
	 */
	private int getAxisPositionY(double val)         {  return outerRect.y + (int)Math.round( (val - range.min) / range.range() * outerRect.height  );  }
}
