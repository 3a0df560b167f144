/*
 * Edits resource reference cells as path text in a button field, with a file chooser for picking
 * the path. The Editor owns one Renderer, which serves as its editing component and also holds the
 * text that becomes the result. getTableCellEditorComponent records the cell's class and table,
 * and the button's action opens a shared file chooser and writes the chosen path back.
 * getCellEditorValue wraps that text in an MxMapRef when a map reference was edited, and in an
 * MxResourceRef otherwise.
 */
package com.gp.design.table;

import com.gp.api.styles.chart.MxMapStyle;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.widget.misc.GpButtonField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Resource Editor
 *
 */
public class MxDTResourceUtils {

    static public class Editor extends AbstractCellEditor
            implements TableCellEditor, ActionListener {

        /**
         * Holds a Renderer, a GpButtonField subclass, so the GpButtonField casts in this class
         * succeed.
         */
        private TableCellRenderer renderer  = new Renderer();
        /**
         * Set at the start of each edit; it decides both the type of the result and the file
         * filters offered.
         */
        private Class             editedClass;
        /**
         * Static, so every Editor shares one chooser, created on first use.
         */
        private static DxFileChooser fc;
        /**
         * Assigned when editing starts; actionPerformed uses its top-level window as the chooser's
         * owner.
         */
        private JTable            parent;

        public Object getCellEditorValue() {
            GpButtonField editor = (GpButtonField) renderer;
            String resName  = editor.getText();
            // The check compares classes exactly, so only a value whose class is MxMapRef itself
            // yields an MxMapRef. Example: editing an MxMapRef named "a" and keeping the text
            // gives new MxMapRef("a").
            return editedClass ==
                MxMapStyle.MxMapRef.class ?
                    new MxMapStyle.MxMapRef(resName) :
                        new MxResourceRef(resName);
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return false;
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row, int column) {
            // null values are edited as plain resource references
            editedClass = value == null
                ? MxResourceRef.class
                : value.getClass();
            // The table is saved in parent inside the argument list, before the renderer is
            // configured.
            return renderer.getTableCellRendererComponent(
                   parent = table,
                   value,
                   isSelected,
                   true,
                   row, column);
        }

        //Default constructor
        public Editor() {
            ((GpButtonField)renderer).addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            String text = ((GpButtonField) renderer).getText();
            // The first call fetches the default chooser; later calls refresh its UI so it follows
            // any look-and-feel change made since.
            if (fc==null) fc = DxFileChooser.getDefaultInstance();
            else SwingUtilities.updateComponentTreeUI(fc);
            MxFileFilter[] filters = editedClass == MxMapStyle.MxMapRef.class ?
                MxFileFilter.MapFilter : MxFileFilter.ImageFilters;
            // Empty or null text opens the chooser with no preset file; otherwise the current text
            // is passed as the starting file.
            File sel = fc.getFileToAccept(parent.getTopLevelAncestor(), filters,
                                               text == null || text.length() == 0 ? null : new File(text));
            // A null result, such as when the chooser is closed without a file, keeps the old
            // text; editing stops in both cases.
            if (sel != null) {
                ((GpButtonField)renderer).setText(sel.getPath());
            }
            fireEditingStopped();
        }

    }

    static public class Renderer extends GpButtonField implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column) {
            // Null shows as empty text, so an untouched null cell comes back as a reference with
            // an empty name.
            super.setText(value == null ? "" : value.toString());
            return this;
        }
    }
}
