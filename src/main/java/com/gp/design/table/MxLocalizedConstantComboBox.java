/*
 * Shows MxConstants choices by their localized text rather than their raw values, both in a combo
 * box and in table cells. getLocalString turns null into a shared default label and any other item
 * into its toLocalizedString. The list renderer and the table renderer pass that text on to the
 * standard Swing renderers, while the combo's items themselves stay as the constants.
 */
package com.gp.design.table;

import com.gp.MxResourceRepository;
import com.gp.api.styles.primitives.MxConstants;

import java.awt.AWTEvent;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MxLocalizedConstantComboBox extends JComboBox {

    /**
     * Resolved once when the class loads; ToStringRenderer reuses it for null values.
     */
    public static final String ObjectDefault = MxResourceRepository.getLocalString("%Object.Default", "<default>");

    public static Object getLocalString(Object item) {
        // Any non-null item must be an MxConstants, or the cast throws ClassCastException.
        return item == null ? ObjectDefault : ((MxConstants)item).toLocalizedString();
    }

    public MxLocalizedConstantComboBox(Class cls) {
        // The choices come from MxConstants for the class passed in.
        super(MxConstants.getChoices(cls));
        setRenderer(new ComboBoxRenderer());
        // Enables mouse events on the combo box itself, so processMouseEvent receives them even
        // when no listener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }


    private static class ComboBoxRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object item,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean hasFocus) {
            return super.getListCellRendererComponent(list, getLocalString(item), index, isSelected, hasFocus);
        }
    }

    public static class TableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, 
                                                       Object value, 
                                                       boolean isSelected, 
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
            return super.getTableCellRendererComponent(table, getLocalString(value), isSelected, hasFocus, row, column);
        }
    }
}
