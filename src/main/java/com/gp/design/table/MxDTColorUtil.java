/*
 * Edits and renders Color cells in a table, each class reusing one borderless GpColorField for
 * every cell it serves. The Editor loads the cell's Color and the table font into its field, and
 * ends the edit when the field fires an action. It then reads the result back from the field's
 * current color. The Renderer loads the field the same way but listens for nothing.
 */
package com.gp.design.table;

import com.gp.design.widget.color.GpColorField;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Color Editor
 *
 */
public class MxDTColorUtil {

    static public class Editor extends AbstractCellEditor implements TableCellEditor {
        private GpColorField field;

        //Default constructor
        public Editor() {
            field = new GpColorField();
            field.setBorder(null);
            // Any action from the field ends editing, and the override of fireEditingStopped below
            // also closes the field's popup.
            field.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireEditingStopped();
                }
            });
        }

        public Object getCellEditorValue() {
            return field.getColor();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            // Returning false leaves the table's row selection as it was when editing starts.
            return false;
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row, int column) {
            field.setFont(table.getFont());
            // The cast accepts only a Color or null; any other cell value throws
            // ClassCastException here.
            field.setColor((Color)value);
            return field;
        }

        protected void fireEditingStopped() {
            // Listeners are told the edit stopped first, and the popup is hidden only after they
            // have been notified.
            super.fireEditingStopped();
            field.hidePopup();
        }

    }

    static public class Renderer implements TableCellRenderer {
        private GpColorField field;

        //Default constructor
        public Renderer() {
            field = new GpColorField();
            field.setBorder(null);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column) {
            // The same cast rule as the editor holds: a non-Color value throws ClassCastException.
            Color stringValue = (Color)value;
            field.setFont(table.getFont());
            field.setColor(stringValue);
            return field;
        }
    }


}
