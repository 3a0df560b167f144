/*
 * Supplies chart values computed from the row and column indexes, so a chart of any size can be
 * shown without stored data. None of the values can be changed.
 */
package com.gp.api.model;

/**
*<b>MxSampleChartModel</b>.<br>A model filled with sample values.
@see MxChartModel
*/
public class MxSampleChartModel extends MxChartModel {

	private final int rowCount, colCount;
	public MxSampleChartModel(int rowCount, int colCount) {
		this.rowCount = rowCount;
		this.colCount = colCount;
	}
	public MxSampleChartModel() {
		this(5, 2);
	}
	public int getColCount() {
		return colCount;
	}
	public int getRowCount() {
		return rowCount;
	}
	public double valueAt(int rowIndex, int colIndex) {
        // Columns 0 to 5 grow linearly with the row; for example, column 1 at row 2 gives 200 +
        // 100 * 2 = 400.
        if (colIndex == 0) {
			return 100 + 50 * rowIndex;
		}
        if (colIndex == 1) {
			return 200 + 100 * rowIndex;
		}
        if (colIndex == 2) {
			return 100 + 150 * rowIndex;
        }
        if (colIndex == 3) {
            return 180 + 50 * rowIndex;
        }
        if (colIndex == 4) {
            return 200 + 50 * rowIndex;
        }
        if (colIndex == 5) {
            return 400 + 50 * rowIndex;
        }
		// Other columns draw a new whole number from 0 to 399 on every call, so repeated reads
		// differ.
		return (double)Math.round(Math.random() * 399);
	}
	public String getDescription(int row, int col) {
		return "desc at " + row + "," + col;
	}
	public String getColLabelAt(int index) {
		return "200" + index;
	}
	public String getRowLabelAt(int index) {
		return "Sample " + index + ":";
	}
}
