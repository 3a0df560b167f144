/*
 * Computes the value range and draws stacked series, where the rows of each column are piled on
 * one another. init widens minY and maxY by each column's positive and negative totals. draw sends
 * rows before firstNonShapeRow through enumerateShapes, which stacks positive values upward and
 * negative values downward from the renderer's zero line. The remaining rows go through
 * enumerateLevel, and the per-cell draw places each segment above the summed magnitudes of the
 * rows before it.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

public class MxStackedEnumeration extends MxEnumeration {
	/**
	 * When true, the column z order follows the x axis direction, and the last-segment test in
	 * drawShape also depends on the sign of the frame's xDepth.
	 */
	protected final boolean isXYReversed;

	public MxStackedEnumeration(MxFrameChartStyle style, MxChartModel model, int rowFrom, int rowTo, MxChartAxis x,
			MxChartAxis y, int colFrom, MxGraphics g, boolean isXYReversed) {
		super(style, model, rowFrom, rowTo, x, y, colFrom, g);
		this.isXYReversed = isXYReversed;
	}

	@Override
	public void init() {
		for (int col = colFrom; col < colTo; ++col) {
			// Positive and negative values are summed apart so both stack extremes reach the
			// range; values 3, -2, 5 give pv 8 and nv -2, so the range grows to include -2 and 8.
			double pv = 0, nv = 0;
			for (int row = rowFrom; row < rowTo; ++row) {
				double val = model.valueAt(row, col);
				if (!Double.isNaN(val))
					if (val > 0)
						pv += val;
					else
						nv += val;
			}
			// A zero total is skipped so a column with no values of that sign does not pull zero
			// into the range.
			if (nv != 0) {
				minY = Math.min(nv, minY);
				maxY = Math.max(nv, maxY);
			}
			if (pv != 0) {
				minY = Math.min(pv, minY);
				maxY = Math.max(pv, maxY);
			}
		}
		computeFirstNonShapeRow();
	}

	@Override
	public final void draw(MxGraphics g, MxShapeRenderer r, int lineLevel, boolean print) {
		if (firstNonShapeRow > rowFrom)// Draw 3D shapes (if they exist) first.
			enumerateShapes(g, r, lineLevel, firstNonShapeRow, print);
		for (int row = firstNonShapeRow; row < rowTo; ++row)
			enumerateLevel(g, r, row, lineLevel, 1, print);
	}

	protected double valueAt(int row, int col) {
		// Every value, negative or not, is stacked upward here by its magnitude on top of the
		// earlier rows.
		return Math.abs(model.valueAt(row, col)) + baseAt(row, col);
	}

	protected double baseAt(int row, int col) {
		double pv = 0;
		double nv = 0;
		for (int r = rowFrom; r < row; ++r) {
			double val = model.valueAt(r, col);
			if (!Double.isNaN(val) && val != 0)
				if (val > 0)
					pv += val;
				else
					nv += val;
		}
		// Subtracting the negative sum adds the magnitudes of all earlier rows regardless of sign:
		// earlier rows 3 and -2 give 3 - (-2) = 5.
		return pv - nv;
	}

	@Override
	protected void draw(MxGraphics g, MxShapeRenderer r, int row, int col, boolean print) {
		double low = baseAt(row, col);
		double val = model.valueAt(row, col);
		// A NaN cell calls close instead of drawing, breaking the run at this cell.
		if (Double.isNaN(val))
			r.close(g);
		else {
			double high = Math.abs(val);
			// The end flag falls on the final row (rowTo - 1) when the y axis is reversed and on
			// the first row otherwise.
			boolean end = yAxis.isReversed() ? row == rowTo - 1 : row == rowFrom;
			r.draw(g, model, getPositionX(col), getPositionY(low + high), getPositionY(low), end, col, row,
					row == rowFrom, getDataLabel(row, col), print);
		}
	}

	private final void enumerateShapes(final MxGraphics g, final MxShapeRenderer r, int lineLevel, int end,
			boolean print) {
		startLevel(r, lineLevel, 1);
		// Shape stacks grow from the renderer's zero line rather than from a model value.
		final int originY = r.getZeroY();
		// Ribbons, bars and 3d slices are drawn with Z order in the direction of the axis.
		if (isXYReversed ? !xAxis.isReversed() : isColReversed)
			for (int col = colTo - 1; col >= colFrom; --col)
				drawShape(g, r, originY, col, end, print);
		else
			for (int col = colFrom; col < colTo; ++col)
				drawShape(g, r, originY, col, end, print);
		r.close(g);
	}

	protected void drawShape(final MxGraphics g, final MxShapeRenderer r, int originY, int col, int end,
			boolean print) {
		int yn = originY, yp = originY;
		double hn = 0, hp = 0;
		// -1 means no positive (P) or negative (N) value was found; start and end hold the first
		// and last row of that sign.
		int endN = -1, startN = -1, endP = -1, startP = -1;
		for (int row = rowFrom; row < end; ++row) {
			double val = model.valueAt(row, col);
			if (!Double.isNaN(val) && val != 0)
				if (val > 0) {
					endP = row;
					if (startP == -1)
						startP = row;
				} else {
					endN = row;
					if (startN == -1)
						startN = row;
				}
		}
		int x = getPositionX(col);
		// Positives grow hp and each piece spans from the previous positive top yp to the new one;
		// negatives do the same downward with hn and yn.
		for (int row = rowFrom; row < end; ++row) {
			double val = model.valueAt(row, col);
			if (Double.isNaN(val) || val == 0)
				continue;
			r.setShape(model, row);
			boolean last;
			// With rows 2, -1, 3 and neither axis reversed, last is true only for row 1, the final
			// negative row; with the y axis reversed, only for row 2, the final positive row.
			if (isXYReversed)
				last = !yAxis.isReversed() == (style.frame.xDepth >= 0) ? (val > 0 ? row == endP : row == startN
						&& endP == -1) : (val < 0 ? row == endN : row == startP && endN == -1);
			else
				last = yAxis.isReversed() ? (val > 0 ? row == endP : row == startN && endP == -1)
						: (val < 0 ? row == endN : row == startP && endN == -1);
			if (val > 0) {
				final int y = getPositionY(hp += val);
				// The start flag is set on the first positive row only when it precedes every
				// negative row; the negative branch mirrors this.
				r.draw(g, model, x, y, yp, last, col, row, row == startP && (startN == -1 || row < startN),
						getDataLabel(row, col), print);
				yp = y;
			} else {
				final int y = getPositionY(hn += val);
				r.draw(g, model, x, y, yn, last, col, row, row == startN && (startP == -1 || row < startP),
						getDataLabel(row, col), print);
				yn = y;
			}
		}
	}
}
