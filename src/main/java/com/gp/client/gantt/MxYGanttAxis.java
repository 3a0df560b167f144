/*
 * Builds the category axis of a Gantt chart from the model's names, splitting each name on tabs
 * into columns so every row has the same column count. computeSize records each column's widest
 * cell and sums the row heights. paint then reuses those column widths, divides the given height
 * equally among the rows and draws the cells either from the left or mirrored from the right edge,
 * with row and column separators. paint overwrites height with the per-row height, which getHeight
 * and drawGrid then use.
 */
package com.gp.client.gantt;

import com.gp.api.model.MxGanttModel;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.util.List;

@SuppressWarnings("all")
final class MxYGanttAxis extends MxGanttAxis {

	private final String[][] items;
	private final int[] widths;
	private int maxHeight;
	
	protected MxYGanttAxis(MxGanttStyle style, MxGanttModel model) {
		super(style);
		final List<String>  values = model.getNames(); 
		this.items = new String[values.size()][];
		// The first pass counts tab-separated fields, so "A\tB\tC" counts 3, and the widest row
		// sets the column count.
		int maxCount = 1;
		for (int i = 0; i < values.size(); i++) {
			final String value = values.get(i);
			int count = 1;
			for (int pos = 0; pos < value.length(); pos++) {
				if (value.charAt(pos) == '\t') count++;
			}
			maxCount = Math.max(count, maxCount);
		}
		for (int i = 0; i < values.size(); i++) {
			final String value = values.get(i);
			// Rows with fewer fields leave their trailing columns null, and those are skipped when
			// measuring and drawing.
			this.items[i] = new String[maxCount];
			int newv, oldv = 0, j = 0;
			do {
				newv = value.indexOf('\t', oldv);
				this.items[i][j++] = newv == -1 ? value.substring(oldv) : value.substring(oldv, newv);
				// When indexOf returns -1, oldv becomes 0 and the loop ends; for example, "A\tB"
				// yields "A" and then "B".
				oldv = newv + 1;
			} while (oldv != 0);
		}
		
		this.widths = new int[maxCount];
	}

	protected void computeSize(MxGraphics g, MxTextRenderer renderer, int width, final int height) {
		setupRenderer(g, renderer, width);
		this.height = 0;
		this.width = 0;
		if (this.style.yAxis.isMultiline && items.length > 0) {
			// Each row is limited to an equal share of the height, at least 1 pixel.
			renderer.setMaximumHeight(Math.max(1, height / items.length));
		}
		for (int i = 0; i < items.length; i++) {
			int rowHeight = 0;
			for (int col = 0; col < items[i].length; col++) {
				if (items[i][col] != null) {
					renderer.setText(items[i][col]);
					renderer.compute();
					// Widths keep the widest cell of each column plus a one-pixel separator, and
					// paint lays out the columns with these values.
					widths[col] = Math.max(widths[col], renderer.requiredWidth() + 1);
					rowHeight = Math.max(rowHeight, renderer.requiredHeight());
				}
			}
			this.height += rowHeight + 1;
		}
		for (int i = 0; i < widths.length; this.width += widths[i++]); 
	}
	
	private void setupRenderer(MxGraphics g, MxTextRenderer renderer, int width) {
		g.setFont(this.style.yAxis.font != null ? this.style.yAxis.font : this.style.font);
		renderer.setMultiline(this.style.yAxis.isMultiline);
		renderer.setFontMetrics(g.getFontMetrics());
		renderer.setMaximumWidth(width);
	}
	
	protected void paint(MxGraphics g, MxTextRenderer renderer, int x, int y, int width, int height, boolean leftAligned) {
		final Color axis = style.foreground;
		
		setupRenderer(g, renderer, width);
		if (this.style.yAxis.isMultiline && items.length > 0) {
			renderer.setMaximumHeight(Math.max(1, this.height / items.length));
		}
		Color text = this.style.yAxis.foreground != null ? this.style.yAxis.foreground : this.style.foreground;
		
		final int startx = x;
		
		// Row height is truncated to an equal share, and maxHeight is the drawn extent. An empty
		// model has no drawn extent.
		this.maxHeight = (this.height = height / Math.max(1, items.length)) * items.length;
		if (this.style.yAxis.background != null) {
			g.fillRect(x, y, width, maxHeight, this.style.yAxis.background);
		}
		
		for (int i = 0; i < items.length; i++) {
			// For right alignment x starts at the right edge and each column's width is subtracted
			// before drawing, so the first column sits at the far right.
			x = leftAligned ? startx : width + 1 + startx;
			for (int col = 0; col < items[i].length; col++) {
				if (!leftAligned) {
					x -= widths[col];
				}
				if (items[i][col] != null) {
					renderer.setMaximumWidth(widths[col]);
					renderer.setText(items[i][col]);
					renderer.compute();
					// The one-pixel offset and the height reduced by two keep the text off the row
					// lines.
					renderer.draw(g, x, y + 1, widths[col], this.height - 2, text);
				}
				if (leftAligned) {
					x += widths[col];
				}
			}
			g.drawLine(startx, y, startx + width, y, axis);
			y += this.height;
		}
		// Column separators run from the bottom of the last row up by the drawn extent, one pixel
		// left of each inner boundary; a single column gets none.
		if (widths.length != 0) {
			final int top = this.height * items.length;
			if (leftAligned) {
				x = startx + widths[0];
				for (int i = 1; i < widths.length; x += widths[i++]) {
					g.drawLine(x - 1, y, x - 1, y - top, axis);
				}
			} else  {
				x = startx + width + 1 - widths[0];
				for (int i = 1; i < widths.length; x -= widths[i++]) {
					g.drawLine(x - 1, y, x - 1, y - top, axis);
				}
			}
		}
	}

	public int getHeight() {
		return height;
	}
	
	/**
	 * Draws the lines between rows, skipping the top, with the per-row height that paint stored.
	 */
	public void drawGrid(MxGraphics g, final Color color, int x, int y, int width){
		y += this.height;
		for(int i = 1; i < items.length; y += this.height, i++){
			g.drawLine(x, y, x + width - 1, y, color);
		}
	}

	public int maxHeight() {
		return maxHeight;
	}

}
