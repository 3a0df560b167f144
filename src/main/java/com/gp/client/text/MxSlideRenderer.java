package com.gp.client.text;

import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * Lays the entries of a slide out as a bullet list that fills the whole slide: one entry per
 * line, in as few columns as fit the height limit, with the free height spread evenly between
 * the lines when drawn.
 */
public class MxSlideRenderer implements MxRendererInterface {

	private final MxLegendElement[] elements;

	private int maxWidth;
	private int maxHeight;
	private int gap;

	private int columns = 1;
	private int rows;
	private int[] colWidths = new int[0];
	private int[] rowHeights = new int[0];
	private int requiredWidth;
	private int requiredHeight;

	public MxSlideRenderer(MxLegendElement[] elements, MxChartStyle style) {
		this.elements = elements;
		for (int i = 0; i < elements.length; i++) {
			elements[i].setAntialiased(style.legend.isAntialiased);
		}
	}

	public void setMultiline(boolean multiline) {
		for (int i = 0; i < elements.length; i++) {
			elements[i].setMultiline(multiline);
		}
	}

	public void setFontMetrics(FontMetrics fm) {
		// Columns are kept apart by two 'W' widths.
		gap = fm.charWidth('W') * 2;
		for (int i = 0; i < elements.length; i++) {
			elements[i].setFontMetrics(fm);
		}
	}

	/**
	 * Clears the height limit, like the other renderers.
	 */
	public void setMaximumWidth(int width) {
		maxWidth = Math.max(0, width);
		// The height limit is cleared here, as the interface requires. setMaximumHeight must
		// therefore be called afterwards.
		maxHeight = 0;
	}

	public void setMaximumHeight(int height) {
		maxHeight = Math.max(0, height);
	}

	/**
	 * Without a height limit the entries go one per line in a single column. With one, the
	 * fewest columns whose height fits are taken; if none fits, the lowest layout wins.
	 */
	public void compute() {
		requiredWidth = requiredHeight = 0;
		if (elements.length == 0) {
			columns = 1;
			rows = 0;
			return;
		}

		doLayout(1);
		// A single column is kept when there is no height limit or its height fits; its width is
		// not checked.
		if (maxHeight == 0 || requiredHeight <= maxHeight)
			return;

		int best = 1;
		int bestHeight = requiredHeight;
		for (int cols = 2; cols <= elements.length; cols++) {
			doLayout(cols);
			// More than one column must fit both limits. The first that fits is kept, which means
			// the fewest columns.
			if (requiredHeight <= maxHeight && requiredWidth <= maxWidth) {
				return;
			}
			if (requiredHeight < bestHeight) {
				best = cols;
				bestHeight = requiredHeight;
			}
		}
		// The loop left the last tried layout in place, so the best one is laid out again.
		doLayout(best);
	}

	/**
	 * Fills the columns top to bottom, left to right.
	 */
	private void doLayout(int cols) {
		columns = cols;
		// Rows are rounded up; for example 7 entries in 3 columns give 3 rows, with entries 0 to 2
		// in the first column and entry 6 alone in the last.
		rows = (elements.length + cols - 1) / cols;
		colWidths = new int[cols];
		rowHeights = new int[rows];

		// Each column gets an equal share of the width minus the gaps; for example 300 wide, gap
		// 20, 3 columns gives 86.
		int colWidth = Math.max(0, (maxWidth - gap * (cols - 1)) / cols);
		for (int i = 0; i < elements.length; i++) {
			int row = i % rows;
			int col = i / rows;
			elements[i].setMaximumWidth(colWidth);
			elements[i].compute();
			colWidths[col] = Math.max(colWidths[col], elements[i].requiredWidth());
			rowHeights[row] = Math.max(rowHeights[row], elements[i].requiredHeight());
		}

		requiredWidth = gap * (cols - 1);
		for (int c = 0; c < cols; c++)
			requiredWidth += colWidths[c];
		requiredHeight = 0;
		for (int r = 0; r < rows; r++)
			requiredHeight += rowHeights[r];
	}

	public int requiredWidth() {
		return requiredWidth;
	}

	public int requiredHeight() {
		return requiredHeight;
	}

	/**
	 * The block is centred across the box; the height left over is spread evenly above, between
	 * and below the lines, so the entries fill the slide.
	 */
	public void draw(MxGraphics g, int x, int y, int width, int height, Color color) {
		if (elements.length == 0 || rows == 0)
			return;

		int extra = Math.max(0, height - requiredHeight);
		// For example 53 spare pixels over 4 rows give 10 between lines, plus 3 left over.
		int space = extra / (rows + 1);

		int left = x + Math.max(0, (width - requiredWidth) / 2);

		for (int c = 0, i = 0; c < columns; c++) {
			// The remainder of the division is split, half of it above the first line.
			int top = y + space + (extra - space * (rows + 1)) / 2;
			// The last column may hold fewer entries than there are rows.
			for (int r = 0; r < rows && i < elements.length; r++, i++) {
				MxLegendElement e = elements[i];
				e.left = 0;
				e.top = 0;
				// Every entry in a column gets that column's width, so they line up.
				e.width = colWidths[c];
				e.draw(g, left, top, rowHeights[r], color);
				top += rowHeights[r] + space;
			}
			left += colWidths[c] + gap;
		}
	}
}
