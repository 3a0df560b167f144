/*
 * Edits composite cell values through a popup dialog opened under the cell instead of editing
 * inline. The renderer doubles as the editing component, and any mouse event on it calls complete.
 * complete chooses a dialog from the configured class or the value's own class: color, font,
 * locale, indexed map, CData text, or else the supplied GpPanel in a generic dialog. It stores the
 * result in object and stops editing. getTableCellEditorComponent must run first, because it loads
 * object and clears done, which limits each edit session to one dialog.
 */
package com.gp.design.table;

import com.gp.api.styles.format.MxLocaleStyle;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.support.MxPatternFormatter;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.misc.GpPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A compact editor for Complex Objects
 *
 */

public class MxDesignTableWidgetEditor extends AbstractCellEditor
        implements TableCellEditor {

    /**
     * Must also be a JComponent, since the constructor casts it to add a mouse listener.
     */
    private final TableCellRenderer renderer;

    public TableCellRenderer getRenderer() { return renderer; }
    /**
     * With only a panel, the dialog is chosen at edit time from the runtime class of the cell's
     * value.
     */
    public MxDesignTableWidgetEditor(final GpPanel panel) {
        this(new ToStringRenderer(), panel);
    }

    /**
     * A fixed class is needed when the cell value may be null, since a null value has no class to
     * inspect.
     */
    public MxDesignTableWidgetEditor(final Class clazz) {
        this(new ToStringRenderer(), clazz);
    }

    public MxDesignTableWidgetEditor(TableCellRenderer renderer, GpPanel panel) {
        this(renderer, panel, null);
    }

    public MxDesignTableWidgetEditor(TableCellRenderer renderer, Class clazz) {
        this(renderer, null, clazz);
    }

    private MxDesignTableWidgetEditor(TableCellRenderer renderer, final GpPanel panel, final Class clazz) {
        this.renderer = renderer;
        ((JComponent)renderer).addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) { complete(e.getPoint(), clazz, panel); }
            public void mousePressed(MouseEvent e) { complete(e.getPoint(), clazz, panel); }
            public void mouseReleased(MouseEvent e) { complete(e.getPoint(), clazz, panel); }
            public void mouseEntered(MouseEvent e) { complete(e.getPoint(), clazz, panel); }
            public void mouseExited(MouseEvent e) { complete(e.getPoint(), clazz, panel); }
        });
    }

    private void complete(Point p, Class clazz, GpPanel panel) {
        // The repaint happens on every event, even after the session's dialog has already run.
        if (renderer instanceof JComponent) ((JComponent)renderer).repaint();
        final JComponent rndr = (JComponent) renderer;
        if (done) return;
        // done is set before the showing check, so when the renderer is off screen the session
        // ends with no dialog and editing does not stop.
        done = true;
        if (!rndr.isShowing()) return;
        Point loc = rndr.getLocationOnScreen();
        // The mouse position is replaced: the dialog opens at the renderer's lower-left corner on
        // screen.
        p.x = loc.x;
        p.y = loc.y + rndr.getHeight();

        if (clazz == null) {
            // Without a fixed class, a null value cannot choose a dialog and is reported as an
            // internal error.
            if (object == null) throw new NullPointerException("Internal: Class should be defined for nullable objects");
            clazz = object.getClass();
        }
        if (Color.class.isAssignableFrom(clazz)) {
            object = GpDialog.EditColor(rndr, (Color) object, p.x, p.y);
        } else if (Font.class.isAssignableFrom(clazz)) {
            object = GpDialog.EditFont(rndr, (Font) object, p.x, p.y);
        } else if (MxLocaleStyle.class.isAssignableFrom(clazz)) {
            // The locale dialog receives the style's Locale, or null, and its return value
            // replaces object directly.
            object = GpDialog.EditLocale(rndr, object == null ? null : ((MxLocaleStyle) object).getLocale(), p.x, p.y);
        } else if (MxIndexedMap.class.isAssignableFrom(clazz)) {
            // The call's result is not assigned, so object keeps the same map reference.
            GpDialog.EditIndexedMap(rndr, ((MxIndexedMap) object), p.x, p.y, true);
        } else if (MxText.CData.class.isAssignableFrom(clazz)) {
            // A null CData is replaced by a new one first, so the edited text always has a holder
            // to go into.
            if (object == null) object = new MxText.CData();
            ((MxText.CData) object).value = GpDialog.EditText(rndr, object.toString(), p.x, p.y, MxPatternFormatter.keywords);
        } else {
            // The panel's UI is refreshed before every display, so it follows any look-and-feel
            // change made since it was built.
            SwingUtilities.updateComponentTreeUI(panel);
            panel.setObject(object);
            // The panel's object is taken only when the dialog returns OK; otherwise the old
            // value stays.
            if ( GpDialog.Open(rndr,panel,"",GpDialog.OK+GpDialog.CANCEL+GpDialog.VERTICAL+GpDialog.UNDECORATED+GpDialog.MOVEABLE+GpDialog.SIZEABLE,p.x,p.y) == GpDialog.OK)
                object = panel.getObject();
        }
        // Editing stops after any dialog, cancelled or not; a cancelled edit returns the unchanged
        // object.
        fireEditingStopped();
    }

    private Object object;
    private boolean done;

    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public Object getCellEditorValue() {
        return object;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return false;
    }

    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    public void cancelCellEditing() {
        super.cancelCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected,
                                                 int row, int column) {
        object = value;
        // Clearing done re-arms complete for this new edit session.
        done = false;
        return renderer.getTableCellRendererComponent(table, object, isSelected,
                true, row, column);
    }

}
