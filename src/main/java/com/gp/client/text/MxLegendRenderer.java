/*
 * Shows an array of legend elements as a grid through an MxLegendLayout, choosing its column count
 * in compute. setMaximumWidth clears any height limit, so a caller sets the width first and then,
 * if needed, the height. compute minimises height when no height limit is set and minimises width
 * otherwise. draw centres the computed layout inside the space it is given.
 */
package com.gp.client.text;

import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;
import com.gp.client.text.legend.MxLegendLayout;

import java.awt.Color;
import java.awt.FontMetrics;

public class MxLegendRenderer implements MxRendererInterface {

	private final MxLegendElement[] rdrs;
	private int maxHeight;
	private int maxWidth;
	private final MxLegendLayout layout;

	public MxLegendRenderer(MxLegendElement[] rdrs, boolean equalCols, boolean allowSpan) {
		this.rdrs = rdrs;
		this.layout = new MxLegendLayout(this.rdrs);
		this.layout.bAllowSpan = allowSpan;
		this.layout.bEqualCols = equalCols;
	}

	public int requiredWidth() {
		return this.layout.requiredWidth;
	}

	public int requiredHeight() {
		// Two extra pixels are added to the layout's height.
		return this.layout.requiredHeight + 2;
	}

	public void setFontMetrics(FontMetrics rfxFont) {
		for (int i = 0; i < this.rdrs.length; i++) {
			this.rdrs[i].setFontMetrics(rfxFont);
		}
	}

	public void setMultiline(boolean multiline) {
		for (int i = 0; i < this.rdrs.length; i++) {
			this.rdrs[i].setMultiline(multiline);
		}
	}

	public void setAntialiased(boolean antialiased) {
		for (int i = 0; i < this.rdrs.length; i++) {
			this.rdrs[i].setAntialiased(antialiased);
		}
	}

	public void draw(MxGraphics g, int x, int y, int width, int height, Color c) {
		int c_yadj = g.getFontMetrics().getHeight() / 2;
		// The offsets centre the layout, e.g. width 200 and required width 150 give wadj = 25;
		// every element gets the same origin and its own index.
		int wadj = (width - layout.requiredWidth) / 2;
		int hadj = (height - layout.requiredHeight) / 2;
		int xx = x + wadj;
		int yy = y + hadj;
		boolean fits = true;
		for (int i = 0; i < rdrs.length; i++) {
			if (fits) {
				rdrs[i].draw(g, xx, yy, i, c);
			}
		}
	}

	/**
	 * An empty legend does no layout at all, so the layout keeps whatever size it had.
	 */
	public void compute() {
		if (rdrs.length == 0) {
			return;
		}
		if (maxHeight == 0) {
			minimizeHeight();
		}
		else {
			minimizeWidth();
		}
	}

	// Picks the column count with the smallest width that still fits the maximum height
	private void minimizeWidth() {
		// Caps columns at the maximum width while searching for the narrowest layout within
		// the height limit.
		layout.maxWidth = maxWidth;
		// Starts from one column. If that layout is invalid the method returns at once and leaves
		// it in place.
		int best = 1;
		layout.doLayout(1);
		if (!layout.isValid()) {
			return;
		}
		// If one column is already too tall, the first later column count that fits is taken
		// whatever its width; after that only narrower fitting layouts replace it, and if none
		// fits, one column stays.
		boolean fits = layout.requiredHeight <= maxHeight;
		int wmin = layout.requiredWidth;
		for (int cols = 2; cols <= rdrs.length; cols++) {
			layout.doLayout(cols);
			if (layout.isValid() && (layout.requiredHeight <= maxHeight)) {
				if (!fits || (layout.requiredWidth < wmin)) {
					wmin = layout.requiredWidth;
					best = cols;
					fits = true;
				}
			}
		}
		layout.doLayout(best);
	}

	// Picks the valid column count with the smallest height
	private void minimizeHeight() {
		layout.maxWidth = maxWidth;
		// Example: heights 60, 40 and 40 for 1, 2 and 3 columns, all valid, pick 2, because only a
		// strictly lower height replaces the best; an invalid single column gives way to the first
		// valid count.
		int best = 1;
		layout.doLayout(1);
		int hmin = layout.requiredHeight;
		boolean good = layout.isValid();
		for (int cols = 2; cols <= rdrs.length; cols++) {
			layout.doLayout(cols);
			if (layout.isValid() && (!good || (layout.requiredHeight < hmin))) {
				hmin = layout.requiredHeight;
				best = cols;
				good = true;
			}
		}
		// The best count is laid out again so the layout's fields match the chosen column count
		// and not the last one tried.
		layout.doLayout(best);
	}

	/**
	 * A negative width is stored as 0, and the height limit is reset, so compute will minimise
	 * height unless setMaximumHeight follows.
	 */
	public void setMaximumWidth(int maxwidth) {
		this.maxWidth = Math.max(0, maxwidth);
		this.maxHeight = 0;
	}

	public void setMaximumHeight(int maxheight) {
		this.maxHeight = maxheight;
	}

}
