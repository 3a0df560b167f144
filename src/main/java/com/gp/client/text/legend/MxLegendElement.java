/*
 * Draws one legend entry: a small tag (a filled swatch or a marker) beside wrapped text from the
 * base renderer. The layout code sets the public top, left and width fields, and draw() offsets by
 * them, registers an optional click area, draws the tag in the horizontal margin and hands the
 * rest of the box to the base class. Margins are added to the sizes reported upward and taken off
 * the limits passed down, so the base renderer works with the text area alone. setFontMetrics must
 * run before sizing, since it sets the horizontal margin.
 */
package com.gp.client.text.legend;

import com.gp.api.styles.MxDecoratedTextStyle;
import com.gp.api.styles.MxMarkerStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.FontMetrics;

public class MxLegendElement extends MxTextRenderer {

	// Fields and constants

	public int top, left, width;

	private final String userAction;
	private final String userTarget;

	/**
	 * vMargin adds 2 px below the text; hMargin stays 0 until setFontMetrics sets it.
	 */
	private int vMargin = 2, hMargin;

	private MxFillStyle tagStyle;
	private MxMarkerStyle marker;
	private boolean markerHasLine = false;

	// Constructors

	public MxLegendElement(String userAction, String userTarget) {
		this.userAction = userAction;
		this.userTarget = userTarget;
	}

	// Implementaion

	public void setFontMetrics(FontMetrics fm) {
		// The margin holds a tag as wide as a 'W' plus 4 px on either side, so a 7 px 'W' gives
		// 15.
		hMargin = fm.charWidth('W') + 8;
		super.setFontMetrics(fm);
	}

	public void setMarkerHasLine(boolean markerHasLine) {
		this.markerHasLine = markerHasLine;
	}

	public int requiredWidth() {
		return super.requiredWidth() + hMargin;
	}

	public int requiredHeight() {
		return super.requiredHeight() + vMargin;
	}

	public void setMaximumWidth(int w) {
		// Clamped at zero so a column narrower than the margin never yields a negative text width.
		super.setMaximumWidth(Math.max(0, w - hMargin));
	}

	public void setMaximumHeight(int h) {
		super.setMaximumHeight(Math.max(0, h - vMargin));
	}

	public void setTagFillStyle(MxFillStyle tagStyle) {
		this.tagStyle = tagStyle;
	}

	public void setMarker(MxMarkerStyle marker) {
		this.marker = marker;
	}

	public void draw(MxGraphics gc, int left, int top, int h, Color primarySelColor) {
		setAlignV(MxStandardConstants.VAlignment.TOP);
		left += this.left;
		top += this.top;
		if (null != userAction) {
			gc.setUserAction(userAction, userTarget);
			// The transparent rectangle serves only as a hit area for the action, which is reset
			// to null straight afterwards so it covers just this rectangle.
			gc.fillRect(left, top, super.requiredWidth() + hMargin, super.requiredHeight(), MxDecoratedTextStyle.Transparent);
			gc.setUserAction(null, null);
		}
		int w = width;
		switch (getAlignH()) {
			// Case 1 puts the tag at the element's right edge and narrows the text; case 2 draws
			// no tag; any other value puts the tag 4 px in from the left and starts the text a
			// full hMargin to the right.
			case 1: {
				drawTag(gc, left + w - hMargin + 4, top + 1, hMargin - 8, gc.getFontMetrics().getAscent() - 1, h, primarySelColor);
				w -= hMargin;
				break;
			}
			case 2: {
				break;
			}
			default: {
				left += 4;
				drawTag(gc, left, top + 1, hMargin - 8, gc.getFontMetrics().getAscent() - 1, h, primarySelColor);
				left += hMargin - 4;
				break;
			}
		}
		super.draw(gc, left, top, w, super.requiredHeight(), primarySelColor);
	}

	protected void drawTag(MxGraphics gc, int xx, int yy, int w, int h, int w2, Color primarySelColor) {
		MxLineStyle sl = gc.getSolidLine();
		sl.color = primarySelColor;
		// The line colour is set before this check, so it changes even when no tag is drawn.
		if (null == tagStyle) return;
		MxFillStyle tagStyle = this.tagStyle;
		if (tagStyle.isGradient())
			tagStyle = getGradientFill(gc, (MxFillStyleGradient3) tagStyle);
		if (null != marker) {
			int mw = 4;
			// With markerHasLine, a 3 px high bar runs across the tag's middle behind the 4 px
			// marker centred on the tag.
			if (markerHasLine)
				gc.drawRect(xx, yy + h / 2 - 1, w, 3, null == sl ? null : sl.color, tagStyle.color);
			marker.getShape(mw).drawAt(gc, xx + w / 2, yy + h / 2,
					sl, new MxFillStyleSolid(tagStyle.color), xx + mw, yy + mw);
			return;
		}

		MxCurveRenderer cr = gc.getCurveRenderer();
		cr.init(sl.color, tagStyle.color, 1);
		// The outline starts 1 px inside, and each lineTo is an offset from the previous point, so
		// the traced rectangle is w-2 by h-2.
		cr.moveTo(xx + 1, yy + 1);
		cr.lineTo(0, h - 2);
		cr.lineTo(w - 2, 0);
		cr.lineTo(0, -h + 2);
		cr.close();
		cr.draw();

		if (!tagStyle.isGradient())
			return;
		final int r = tagStyle.color.getRed();
		final int g = tagStyle.color.getGreen();
		final int b = tagStyle.color.getBlue();
		final int a = tagStyle.color.getAlpha();
		int w0 = w;
		// Each pass insets by 1 px per side and fills with the gradient colour for that depth;
		// w=10 gives widths 8, 6 and 4, sampled at 5, 7 and 9 of 10, and stops once the width
		// falls to 3 or less.
		while (w > 3 && h > 3) {
			xx++;
			yy++;
			w -= 2;
			h -= 2;
			if (w <= 3)
				return;
			cr.init(null, ((MxFillStyleGradient) tagStyle).getGradientColor(w0 - w + 3, w0), 1);
			cr.moveTo(xx + 1, yy + 1);
			cr.lineTo(0, h - 1);
			cr.lineTo(w - 1, 0);
			cr.lineTo(0, -h + 1);
			cr.close();
			cr.draw();
		}
	}

	private MxFillStyle getGradientFill(MxGraphics gc, MxFillStyleGradient3 tagStyle) {
		// The fill from the graphics context is configured in place with this style's colour and
		// paint style, made vertical over the range 0 to 0.5.
		MxFillStyleGradient3 gradientFill = gc.getGradientFill();
		gradientFill.setFillColor(tagStyle.getFillColor());
		gradientFill.setPaintStyle(tagStyle.getPaintStyle());
		gradientFill.isVertical(true);
		gradientFill.setRange(0, 0.5f);
		return gradientFill;
	}


}
