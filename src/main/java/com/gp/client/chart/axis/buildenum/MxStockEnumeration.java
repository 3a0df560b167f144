/*
 * Computes the range and draws stock-style columns, where all rows of one column form a single
 * glyph. init widens minY and maxY by every non-NaN value in rows clipped to the model's row
 * count. draw calls enumerateLevel once for rowFrom, and the per-column draw turns the column's
 * values into y positions in pos and passes them to drawStock.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

public class MxStockEnumeration extends MxEnumeration {

	public MxStockEnumeration(MxFrameChartStyle style, MxChartModel model, int rowFrom, int rowTo, MxChartAxis x,
			MxChartAxis y, int colFrom, MxGraphics g) {
		super(style, model, rowFrom, rowTo, x, y, colFrom, g);
		// One slot per row in the range, refilled by each per-column draw.
		pos = new int[rowTo - rowFrom];
	}

	@Override
	public void init() {
		int to = Math.min(rowTo, model.getRowCount());
		for (int col = colFrom; col < colTo; ++col)
			for (int row = rowFrom; row < to; ++row) {
				double val = model.valueAt(row, col);
				if (!Double.isNaN(val)) {
					minY = Math.min(val, minY);
					maxY = Math.max(val, maxY);
				}
			}
	}

	@Override
	protected void draw(MxGraphics g, MxShapeRenderer r, int z, int col, boolean print) {
		// Nothing is drawn when print is set.
		if (print)
			return;
		int last = Math.min(rowTo, model.getRowCount()) - rowFrom;
		for (int row = 0; row < last; ++row) {
			double val = model.valueAt(rowFrom + row, col);
			// NaN cells are stored as Integer.MAX_VALUE instead of a position.
			pos[row] = Double.isNaN(val) ? Integer.MAX_VALUE : getPositionY(val);
		}
		r.drawStock(g, model, getPositionX(col), pos, col, z, getDataLabel(rowFrom, col));
	}

	@Override
	public void checkCurve() {
	}

	@Override
	public void draw(MxGraphics g, MxShapeRenderer r, int lineLevel, boolean print) {
		enumerateLevel(g, r, rowFrom, lineLevel, 1, print);
	}

	@Override
	public void checkLines(int lineLevel) {
	}

	public void checkDataLabels(int z) {
	}

	private final int[] pos;
}
