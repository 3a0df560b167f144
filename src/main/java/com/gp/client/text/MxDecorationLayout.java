/*
 * Lays out two decoration renderers side by side in one band, a top-left one and a bottom-right
 * one, each on its own copy of the band. layoutTogetherH lays both out at full width and stops
 * there if their combined widths fit. Otherwise it shrinks both to their minimum widths and, if
 * width is left over, tries several splits of it, keeping the one with the lowest height. acceptH
 * then lays both out with one shared height and writes the remaining band back into bounds.
 */
package com.gp.client.text;

import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;

import java.awt.FontMetrics;

public class MxDecorationLayout {

	private final MxRectangle bounds;
	private final MxElementDecorationRenderer tl;
	private final MxElementDecorationRenderer br;
	private final FontMetrics tlFont;
	private final FontMetrics brFont;

	private MxInsets tlInsets;
	private MxInsets brInsets;

	/**
	 * Working rectangles, each copied from bounds, so they can be resized apart from each other;
	 * bounds itself changes only at the end of acceptH.
	 */
	private final MxRectangle tlRect;
	private final MxRectangle brRect;

	public MxDecorationLayout(MxRectangle bounds, MxElementDecorationRenderer top,
			MxElementDecorationRenderer bottom, FontMetrics topFont,
			FontMetrics bottomFont) {
		this.bounds = bounds;
		this.tl = top;
		this.br = bottom;
		this.tlFont = topFont;
		this.brFont = bottomFont;
		this.tlRect = new MxRectangle(bounds);
		this.brRect = new MxRectangle(bounds);
	}

	public void layoutTogetherH() {
		this.layout();
		int wr0 = this.tl.getFullRequiredWidth() + this.br.getFullRequiredWidth();
		if (wr0 <= bounds.width) {
			this.acceptH();
			return;
		}

		// Calculate with minimum
		this.tlRect.width = this.brRect.width = 0;
		// With both widths at zero, each renderer computes its narrowest layout, so wr1 is the
		// width left over after both minima.
		this.layout();
		
		int wr1 = bounds.width - (this.tl.getFullRequiredWidth() + this.br
				.getFullRequiredWidth());

		if (wr1 <= 0) {
			acceptH();
			return;
		}

		// rt1 and rb1 keep the minimum widths so the winning split can be rebuilt after the loop
		// has changed both rectangles.
		int rt1 = this.tlRect.width = this.tl.getFullRequiredWidth();
		int rb1 = this.brRect.width = this.br.getFullRequiredWidth();
		int hmin = 0;
		this.tlRect.width += wr1;
		int best = 0;

		// Shift the spare width from left to right in steps, keeping the lowest height
		int step = 10;
		// Example: with wr1 = 25 the trials use i = 0, 10 and 20, moving 10 pixels from the left
		// rectangle to the right one each time; a tie in height keeps the earlier split, because
		// the test is strictly less than.
		for (int i = 0; i < wr1; i += step) {
			this.brRect.x = bounds.width - this.brRect.width;

			this.layout();
			int h = Math.max(this.tl.getFullRequiredHeight(), this.br
					.getFullRequiredHeight());
			if (i == 0 || h < hmin) {
				best = i;
				hmin = h;
			}

			this.tlRect.width -= step;
			this.brRect.width += step;
		}

		// Rebuilds the best split: the left side keeps the spare width minus best and the right
		// side gains best.
		this.tlRect.width = rt1 + wr1 - best;
		this.brRect.width = rb1 + best;
		this.brRect.x = bounds.width - this.brRect.width;
		this.layout();

		this.acceptH();
	}

	private void acceptH() {
		int height = Math.max(this.tl.getFullRequiredHeight(), this.br
				.getFullRequiredHeight());

		// Whichever side was not sized to its own needs gets the rest of the band, and that width
		// is passed to it as its minimum width, wl or wr.
		int wl = 0, wr = 0;
		if (this.tl.isLegendDecoration()) {
			this.tlRect.width = this.tl.getFullRequiredWidth();
			wr = this.brRect.width = this.bounds.width - this.tlRect.width;
		} else {
			this.brRect.width = this.br.getFullRequiredWidth();
			wl = this.tlRect.width = this.bounds.width - this.brRect.width;
		}

		this.brRect.x = this.bounds.x + this.bounds.width - this.brRect.width;

		this.tl.layout(this.tlFont, this.tlRect, wl, height);
		this.tlInsets = this.tl.getInsets();
		this.br.layout(this.brFont, this.brRect, wr, height);
		this.brInsets = this.br.getInsets();

		this.tlInsets.inset(this.tlRect);
		this.brInsets.inset(this.brRect);

		// The band shrinks to the part left by both decorations: the smaller remaining height and
		// the lower top.
		this.bounds.height = Math.min(this.tlRect.height, this.brRect.height);
		this.bounds.y = Math.max(this.tlRect.y, this.brRect.y);
	}

	private void layout() {
		this.tl.layout(this.tlFont, this.tlRect, 0, 0);
		this.tlInsets = this.tl.getInsets();
		this.br.layout(this.brFont, this.brRect, 0, 0);
		this.brInsets = this.br.getInsets();
	}

}
