/*
 * Wraps a title, legend or slide renderer with border, padding, placement and alignment. The
 * static factories take colours, spacing and insets from the style, using the widget or chart
 * foreground when the element's own foreground is null. layout must run before paint or the size
 * getters, because it computes the content, the box position and the insets that the box takes
 * from the given bounds. paint draws the border and then the content inside the border insets and
 * padding.
 */
package com.gp.client.text;

import com.gp.api.styles.MxDecorationStyle;
import com.gp.api.styles.MxInsetStyle;
import com.gp.api.styles.MxLegendStyle;
import com.gp.api.styles.MxStandardConstants.HAlignment;
import com.gp.api.styles.MxStandardConstants.Placement;
import com.gp.api.styles.MxStandardConstants.VAlignment;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Color;
import java.awt.FontMetrics;

public class MxElementDecorationRenderer {

	public static MxElementDecorationRenderer getTitleRenderer(
			MxWidgetStyle widgetStyle) {
		MxTextRenderer textRndr = new MxTextRenderer();
		textRndr.setAntialiased(widgetStyle.title.isAntialiased);
		textRndr.setAlignH(widgetStyle.title.halign);
		textRndr.setAlignV(VAlignment.MIDDLE);
		textRndr
				.setText(MxTextRenderer.unescape(widgetStyle.title.text.toString()));
		textRndr.setMultiline(widgetStyle.title.isMultiline);
		return new MxElementDecorationRenderer(widgetStyle.title.decoration,
				widgetStyle.title.placement, textRndr,
				widgetStyle.title.foreground == null ? widgetStyle.foreground
						: widgetStyle.title.foreground,
				widgetStyle.title.background, widgetStyle.title.spacing,
				widgetStyle.title.halign, widgetStyle.title.valign,
				widgetStyle.title.insets);
	}

	/**
	 * Returns null when there are no legend elements, so callers must allow for a missing
	 * renderer.
	 */
	public static MxElementDecorationRenderer newLegendRenderer(
			MxLegendStyle legendStyle, MxLegendElement[] legend, Color foreground) {
		if (legend == null)
			return null;

		MxLegendRenderer rndr = new MxLegendRenderer(legend, legendStyle.equalCols,
				legendStyle.allowSpan);
		rndr.setAntialiased(legendStyle.isAntialiased);
		rndr.setMultiline(legendStyle.isMultiline);
		return new MxElementDecorationRenderer(legendStyle.decoration,
				legendStyle.placement, rndr,
				legendStyle.foreground == null ? foreground
						: legendStyle.foreground, legendStyle.background,
				legendStyle.spacing, legendStyle.halign, legendStyle.valign,
				legendStyle.insets);
	}

	/**
	 * Unlike the other two factories, this one passes no inset style, so getWidth and getHeight
	 * add no extra margin.
	 */
	public static MxElementDecorationRenderer newSlideRenderer(
			MxChartStyle chartStyle, MxLegendElement[] elements) {
		if (elements == null)
			return null;

		MxSlideRenderer rndr = new MxSlideRenderer(elements, chartStyle);
		rndr.setMultiline(chartStyle.legend.isMultiline);
		return new MxElementDecorationRenderer(chartStyle.legend.decoration,
				chartStyle.legend.placement, rndr,
				chartStyle.legend.foreground == null ? chartStyle.foreground
						: chartStyle.legend.foreground,
				chartStyle.legend.background, chartStyle.legend.spacing,
				chartStyle.legend.halign, chartStyle.legend.valign, null);
	}

	private final MxDecorationRenderer borderRndr;
	private final MxInsets insets = new MxInsets();
	private final MxInsetStyle insetStyle;

	private final MxDecorationStyle decoration;
	private final Placement placement;
	private final MxRendererInterface rndr;
	protected final Color foreground;
	protected final Color background;
	/**
	 * hextra and vextra are the border's horizontal and vertical insets, fixed when the object is
	 * built.
	 */
	private final int hextra;
	private final int vextra;
	private final int space;

	private int x;
	private int y;
	private int width;
	private int height;
	private HAlignment hAlign;
	private VAlignment vAlign;
	/**
	 * Padding set on each layout call from the font: extraH is one line height and extraW is two
	 * widths of 'W'; paint places half of each on either side of the content.
	 */
	private int extraH;
	private int extraW;

	private MxElementDecorationRenderer(MxDecorationStyle decoration,
			Placement placement, MxRendererInterface rndr, Color foreground,
			Color background, int space, HAlignment hAlign, VAlignment vAlign,
			MxInsetStyle insetStyle) {
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.decoration = decoration;
		this.placement = placement;
		this.foreground = foreground;
		this.background = background;
		this.rndr = rndr;

		this.borderRndr = new MxDecorationRenderer(this.decoration.style, this.decoration.width);
		this.hextra = this.borderRndr.insetsWidth();
		this.vextra = this.borderRndr.insetsHeight();
		this.space = space;
		this.insetStyle = insetStyle;
	}

	public void layout(FontMetrics rfxFont, MxRectangle bounds,
			int minimumWidth, int minimumHeight) {
		this.rndr.setFontMetrics(rfxFont);
		insets.clear();
		this.extraW = rfxFont.charWidth('W') * 2;
		this.extraH = rfxFont.getHeight();

		// The content may use the bounds width minus the border and padding. Vertical placements
		// then either limit the width to the caller's minimum width, when only that is given, or
		// cap the height as well.
		this.rndr.setMaximumWidth(bounds.width - this.hextra - this.extraW);
		if (this.placement.isVertical()) {
			if ((minimumWidth != 0) && (minimumHeight == 0))
				this.rndr.setMaximumWidth(minimumWidth - this.hextra
						- this.extraW);
			else
				this.rndr
						.setMaximumHeight(bounds.height - this.vextra
								- this.extraH);
		}
		this.rndr.compute();

		this.x = 0;
		this.y = 0;
		// The box is clamped to the bounds and then grown to the caller's minimums, so a nonzero
		// minimum can make it bigger than the bounds.
		this.width = Math.min(bounds.width, this.requiredWidth() + this.extraW);
		this.height = Math.min(bounds.height, this.requiredHeight()
				+ this.extraH);

		width = Math.max(this.width, minimumWidth);
		height = Math.max(this.height, minimumHeight);

		// Placement: 0 top, 1 bottom, 2 left, 3 right
		switch (this.placement.value()) {
		case 1:
			// Bottom: move to the lower edge, then align horizontally like top
			this.y = bounds.height - this.height;
		case 0:
			// The x position starts at 0, the left edge; hAlign 1 moves it to the right edge and 2
			// centres it, e.g. a box 100 wide in a band 300 wide gets x = 100.
			switch (this.hAlign.value()) {
			case 1:
				this.x = bounds.width - this.width;
				break;
			case 2:
				this.x = (bounds.width - this.width) / 2;
				break;
			}
			break;
		case 3:
			// Right: move to the right edge, then align vertically like left
			this.x = bounds.width - this.width;
		case 2:
			// The y position starts at 0, the top edge; vAlign 1 centres it and 2 moves it to the
			// bottom edge.
			switch (this.vAlign.value()) {
			case 1:
				this.y = (bounds.height - this.height) / 2;
				break;
			case 2:
				this.y = bounds.height - this.height;
				break;
			}
			break;
		}
		// The positions so far are relative to the bounds; this makes them absolute.
		this.x += bounds.x;
		this.y += bounds.y;

		// Only the side the decoration sits on gets an inset, sized from getHeight or getWidth so
		// that it includes spacing and inset margins.
		switch (this.placement.value()) {
		case 0:
			insets.top = getHeight();
			break;
		case 1:
			insets.bottom = getHeight();
			break;
		case 2:
			insets.left = getWidth();
			break;
		case 3:
			insets.right = this.getWidth();
			break;
		}

		// Only the drawing position moves by the inset style; the width and height stay the same.
		if (this.insetStyle != null) {
			x += this.insetStyle.left;
			y += this.insetStyle.top;
		}

	}

	/**
	 * Example: width 80, space 4 and inset style left 2 and right 3 give 80 + 4 + 1 + 5 = 90.
	 */
	public int getWidth() {
		return this.width + space + 1
				+ (this.insetStyle == null ? 0 : this.insetStyle.left
						+ this.insetStyle.right);
	}

	public int getHeight() {
		return this.height + space + 1
				+ (this.insetStyle == null ? 0 : this.insetStyle.top
						+ this.insetStyle.bottom);
	}

	public void paint(MxGraphics g) {
		this.borderRndr
				.paint(g, this.x, this.y, this.width, this.height,
						this.decoration.foreColor == null ? this.foreground
								: this.decoration.foreColor, null,
						this.decoration.backColor == null ? this.background
								: this.decoration.backColor);
		// The content area is the box minus the border insets and the padding, with its origin
		// moved by the border's left and top insets plus half the padding.
		this.rndr.draw(g, this.x + this.borderRndr.insets.left + this.extraW / 2,
				this.y + this.borderRndr.insets.top + this.extraH / 2, this.width
						- this.hextra - this.extraW, this.height - this.vextra
						- this.extraH, this.foreground);
	}

	public MxInsets getInsets() {
		return this.insets;
	}

	public int requiredWidth() {
		return this.rndr.requiredWidth() + this.hextra;
	}

	public int requiredHeight() {
		return this.rndr.requiredHeight() + this.vextra;
	}

	public void sethAlign(HAlignment align) {
		this.hAlign = align;
	}

	public void setvAlign(VAlignment align) {
		this.vAlign = align;
	}

	/**
	 * Width or height with padding added, so the values depend on the font given to the last
	 * layout call.
	 */
	public int getFullRequiredWidth() {
		return this.requiredWidth() + this.extraW;
	}

	public int getFullRequiredHeight() {
		return this.requiredHeight() + this.extraH;
	}

	/**
	 * MxDecorationLayout uses this to choose which side it sizes to fit when splitting the band.
	 */
	public boolean isLegendDecoration() {
		return this.rndr instanceof MxLegendRenderer;
	}

}
