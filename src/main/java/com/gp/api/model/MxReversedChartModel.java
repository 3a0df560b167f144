/*
 * Presents the target flipped across its diagonal. Counts, labels, selections, values and
 * descriptions are all read and written through to the target with row and column swapped, so no
 * data is copied.
 */
package com.gp.api.model;

/**
*<b>MxReversedChartModel</b><br>A decorator that returns the transposed model.
@see MxChartModel
*/
public class MxReversedChartModel extends MxChartModel {

	private final MxChartModel target;

	public MxReversedChartModel(MxChartModel target) {
		this.target = target;
	}

	public int getRowCount() {
		return target.getColCount();
	}
	public int getColCount() {
		return target.getRowCount();
	}

	/**
	 * Cell (r, c) here is cell (c, r) of the target, so a target with 2 rows and 3 columns reports
	 * 3 rows and 2 columns.
	 */
	public double valueAt(int rowIndex, int colIndex) {
		return target.valueAt(colIndex, rowIndex);
	}

	public String getColLabelAt(int index) {
		return target.getRowLabelAt(index);
	}
	public String getRowLabelAt(int index) {
		return target.getColLabelAt(index);
	}
	public int getRowSelection() {
		return target.getColSelection();
	}
	public void setRowSelection(int index) {
		target.setColSelection(index);
	}
	public int getColSelection() {
		return target.getRowSelection();
	}
	public void setColSelection(int index) {
		target.setRowSelection(index);
	}
	public MxChartModel getBaseModel() {
		return target.getBaseModel();
	}
	public void setRowLabelAt(int index, String value) {
		target.setColLabelAt(index, value);
	}
	public void setColLabelAt(int index, String value) {
		target.setRowLabelAt(index, value);
	}
	public void setValueAt(int rowIndex, int colIndex, double value) {
		target.setValueAt(colIndex, rowIndex, value);
	}
	public String getDescription(int row, int col) {
		return target.getDescription(col, row);
	}
	public void setDescription(int row, int col, String description) {
		target.setDescription(col, row, description);
	}

	/**
	 * Transposing this view returns the wrapped model itself rather than a second wrapper.
	 */
	public MxChartModel getTransposed() {
		return target;
	}

}
