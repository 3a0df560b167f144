/*
 * Renders cell values as plain label text, and its subclasses change only the text rule in
 * getString. The base rule shows null as the shared default label, structures and constants as
 * their localized strings, and anything else through toString. Null always shows empty text, and
 * XmlRegistryRenderer passes non-null values to XmlRegistry.
 */
package com.gp.design.table;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.xml.util.XmlRegistry;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ToStringRenderer extends JLabel implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Only the text is set; the selection and focus flags are ignored, so selected cells look
        // the same as others.
        setText(getString(value));
        return this;
    }

    public String getString(Object value) {
        // Null is tested first, so the instanceof branches and toString never see a null value.
        return value == null
                ? MxLocalizedConstantComboBox.ObjectDefault
                : value instanceof MxStructure
                ? ((MxStructure)value).toLocalizedString()
                : value instanceof MxConstants ? ((MxConstants)value).toLocalizedString()
                : getLocalizedString(value);
    }

    private String getLocalizedString(Object value) {
        // Other values use plain toString, with no lookup.
        return value.toString();
    }

    public static class Null extends ToStringRenderer {
        public String getString(Object value) {
            return "";
        }
    }

    public static final class XmlRegistryRenderer extends ToStringRenderer {
        public String getString(Object value) {
            return value == null ? MxLocalizedConstantComboBox.ObjectDefault : XmlRegistry.toString(value);
        }
    }
}
