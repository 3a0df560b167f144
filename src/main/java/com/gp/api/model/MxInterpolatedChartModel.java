/*
 * Takes a snapshot of the target's values when constructed and replaces each NaN. Leading gaps
 * take the first known value, inner gaps are filled on a straight line, and trailing gaps repeat
 * the last known value. Labels are still read live from the target.
 */
package com.gp.api.model;

/**
*<b>MxInterpolatedChartModel</b>.<br>A decorator that fills in missing values.
@see MxChartModel
*/
public class MxInterpolatedChartModel extends MxChartModel {

	private double[][] rows;
	private final MxChartModel target;
	public MxInterpolatedChartModel(MxChartModel target) {
		this.target = target;

		final int colCount;
		rows = new double[target.getRowCount()][];
		colCount = target.getColCount();
		
		for (int i = 0; i < rows.length; i++) {
			final double[] row = new double[colCount];
			rows[i] = row;

            double prev = 0d, v = 0d;
            int j = 0;
			for (; j < colCount && Double.isNaN(prev = target.getValueAt(i, j)); j++) {
				// skip leading missing values
			}
			if (j == colCount) {
				continue;
			}
			// Indexes 0 to j get the first known value. A row with no known value was skipped
			// above and stays all zeros.
			for (int k = 0; k <= j; k++) {
				row[k] = prev;
			}
			for (;++j < colCount;) {
				final int last = j;
				for (; j < colCount && Double.isNaN(v = target.getValueAt(i, j)); j++) {
					// skip missing values up to the next known one
				}
				if (j == colCount) {
					v = prev;
				} else row[j] = v;
				// Dividing by the gap length plus one spreads the change evenly: 1, NaN, NaN, 4
				// gives step 1 and fills in 2 and 3.
				final double step = (v - prev) / (j - last + 1);
				for (int k = last; k < j; k++) {
					row[k] = prev += step;
				}
				prev = v;
			}
		}
	}
	public int getColCount() {
		return rows.length == 0
			? 0
			: rows[0].length;
	}
	public int getRowCount() {
		return rows.length;
	}
	public double valueAt(int rowIndex, int colIndex) {
		return rows[rowIndex][colIndex];
	}
	public String getColLabelAt(int index) {
		return target.getColLabelAt(index);
	}
	public String getRowLabelAt(int index) {
		return target.getRowLabelAt(index);
	}
}
