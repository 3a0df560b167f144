/*
 * Edits and renders integer cells with one borderless GpIntegerField shared by both roles. A
 * cell's value goes into the field as text, and the edited number is read back through getInteger.
 */
package com.gp.design.table;

import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MxDesignTableIntegerEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private GpIntegerField text;
    public MxDesignTableIntegerEditor() {
        super();
        text = new GpIntegerField(0);
        text.setBorder(null);
    }

    public Object getCellEditorValue() {
        // The result is boxed from the number the field reports, not from its raw text.
        return new Integer(text.getInteger());
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        // Unlike the other editors in this package, starting an edit here also selects the cell.
        return true;
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected,
                                                 int row, int column) {
        // A null cell value throws NullPointerException from toString, so every cell must hold a
        // value.
        text.setText(value.toString());
        return text;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                                                   boolean hasFocus, int row, int column) {
        // Uses the same field instance as the editor, loaded the same way.
        text.setText(value.toString());
        return text;
    }
}
