/*
 * Makes a table cell open the gallery of the MxDesignPanel that contains it, in place of editing a
 * value. The editing component is a name renderer owned by the editor, and any mouse event on it
 * calls complete. complete walks up the parent chain to the nearest MxDesignPanel, shows its
 * gallery once per edit session and stops editing. The edit produces no value.
 */
package com.gp.design.table;

import com.gp.api.swing.designer.MxDesignPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor that opens the gallery of the enclosing design panel.
 *
 */

public class MxGalleryCellEditor extends AbstractCellEditor
        implements TableCellEditor {

    /**
     * A shared instance; every table that uses it shares one renderer and one done flag.
     */
    public static final MxGalleryCellEditor Default = new MxGalleryCellEditor();

    public MxGalleryCellEditor() {
        rndr.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) { complete(); }
            public void mousePressed(MouseEvent e) { complete(); }
            public void mouseReleased(MouseEvent e) { complete(); }
            public void mouseEntered(MouseEvent e) { complete(); }
            public void mouseExited(MouseEvent e) { complete(); }
        });
    }

    /**
     * JTable passes this null to setValueAt when editing stops, so the model must accept null for
     * this cell.
     */
    public Object getCellEditorValue() { return null; }
    public Component getTableCellEditorComponent(final JTable table,
                                                 Object value, 
                                                 boolean isSelected, 
                                                 int row, int column) {
        done = false;
        return rndr.getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    private void complete() {
        Component rndr;
        // If no MxDesignPanel ancestor exists, the method returns before setting done, so a later
        // mouse event can try again.
        for (rndr = this.rndr; ; rndr=rndr.getParent()) {
            if (rndr == null) return;
            if (rndr instanceof MxDesignPanel) break;
        }
        if (done) return;
        done = true;
        if (!rndr.isShowing()) return;
        ((MxDesignPanel)rndr).showGallery();
        fireEditingStopped();
    }

    private boolean done;

    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return false;
    }

    /**
     * Field initialisers run before the constructor body, so rndr exists when the constructor adds
     * its listener.
     */
    private final MxDesignTableNameRenderer rndr = new MxDesignTableNameRenderer();

}
