/*
 * Read-write view of a contiguous band of another chart model's rows, from rowFrom inclusive to
 * rowTo exclusive, with all columns. Each row-based call adds rowFrom before delegating to the
 * target. Column calls, selections and the base model pass straight through, so state is shared
 * with the target.
 */
package com.gp.api.model;

public final class MxClippedChartModel extends MxChartModel{

    protected final MxChartModel target;
    private final int rowFrom;
    private final int rowTo;
    
    public MxClippedChartModel(MxChartModel target, int rowFrom, int rowTo) {
        this.target = target;
        this.rowFrom = rowFrom;
        // A rowTo of -1 is resolved to the target's row count here, once, so rows added to the
        // target later are not included.
        this.rowTo = rowTo == -1 ? target.getRowCount() : rowTo;
    }

    public final double valueAt(int row, int col) {
        return target.valueAt(rowFrom + row, col);
    }
    
    public String getDescription(int row, int col){
        return target.getDescription(rowFrom + row, col);
    }
    
    public void setDescription(int row, int col, String value){
        target.setDescription(rowFrom + row, col, value);
    }

    public final String getColLabelAt(int col) {
        return target.getColLabelAt(col);
    }

    public final String getRowLabelAt(int row) {
        return target.getRowLabelAt(rowFrom + row);
    }

    public int getColCount() {
        return target.getColCount();
    }
    
    public int getRowCount() {
        // E.g. rowFrom 2 and rowTo 5 give 3 rows, and view row 0 reads target row 2.
        return rowTo - rowFrom;
    }

    public int getRowSelection() {
        return target.getRowSelection();
    }

    public void setRowSelection(int rowSelection) {
        target.setRowSelection(rowSelection);
    }

    public int getColSelection() {
        return target.getColSelection();
    }

    public void setColSelection(int colSelection) {
        target.setColSelection(colSelection);
    }

    public MxChartModel getBaseModel() {
        return target.getBaseModel();
    }
    
    public void setRowLabelAt(int row, String value) {
        target.setRowLabelAt(rowFrom + row, value);
    }

    public void setColLabelAt(int col, String value) {
        target.setColLabelAt(col, value);
    }

    public void setValueAt(int row, int col, double value) {
        target.setValueAt(rowFrom + row, col, value);
    }

    /**
     * Exposes the offset, so callers can map a view row back to the target's index.
     */
    public int getFirstRowIndex() {
        return rowFrom;    
    }
    
}
