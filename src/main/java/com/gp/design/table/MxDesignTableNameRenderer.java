/*
 * Draws the name column of a tree-shaped design table as a small glyph followed by a label, both
 * indented by the row's depth. For model elements, update picks the font, capitalisation and glyph
 * from the element's type, and it stripes odd rows light blue. Other values show as plain text at
 * depth zero, with a coloured-bars glyph on row 0 only. The panel places its two children itself
 * in doLayout, using the row height as the unit for both indent and glyph size. The depth field
 * passes the level from update to doLayout, so it must be set before layout runs.
 */
package com.gp.design.table;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.design.table.model.MxDesignTableModel;
import com.gp.design.table.model.MxDesignTableModelElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MxDesignTableNameRenderer extends JPanel
        implements TableCellRenderer {

    private JLabel label = new JLabel();
    private Flag flag = new Flag();
    private static Color bluish = new Color(247, 247, 255);
    /**
     * One shared instance, created when the class loads.
     */
    public static MxDesignTableNameRenderer anInst = new MxDesignTableNameRenderer();

    /**
     * Indent level, counted in multiples of the component height.
     */
    private int depth;

    public MxDesignTableNameRenderer() {
        add(flag);
        add(label);
        setBackground(Color.white);
        // Null backgrounds make the glyph and label take on the panel's background, so row
        // striping shows through them.
        flag.setBackground(null);
        label.setBackground(null);
    }

    public MxDesignTableNameRenderer(JTable parent, int row) {
        this();
        // Reads column 0 of the model for this row, which must hold a MxDesignTableModelElement,
        // or the cast fails.
        update((MxDesignTableModelElement)parent.getModel().getValueAt(row, 0), parent, row);
    }

    public Component getTableCellRendererComponent(JTable comp, Object value, 
                                                   boolean isSelected, 
                                                   boolean hasFocus, 
                                                   int row, 
                                                   int column) {
        // Set first because both branches derive the label font from getFont().
        setFont(comp.getFont());
        if (value instanceof MxDesignTableModelElement) update((MxDesignTableModelElement)value, comp, row);
        else {
            label.setText(value.toString());
            depth = 0;
            label.setFont(getFont().deriveFont(Font.PLAIN));
            flag.setState((row==0) ? Flag.DOTS : Flag.NONE);
            }
        return this;
    }

    private void update(MxDesignTableModelElement element, JTable dt, int row) {
        // Depth is reduced by one, so an element of depth 1 sits flush left. Example: depth 3
        // stores 2, which places the glyph at x = 2 × height.
        depth = element.getDepth()-1;

        // Structures the model recognises get a bold, capitalised name and a plus or minus glyph
        // from isExpanded.
        if (((MxDesignTableModel) dt.getModel()).isStructure(element.getType())) {
            label.setFont(getFont().deriveFont(Font.BOLD));
            label.setText(toCapitalCase(element.getName()));
            flag.setState(
                element.isExpanded().booleanValue() ? Flag.MINUS : Flag.PLUS);

        } else if (MxStructure.class.isAssignableFrom(element.getType())
                 ||
                   MxIndexedMap.class.isAssignableFrom(element.getType())

                   ) {
            label.setFont(getFont().deriveFont(Font.BOLD));
            label.setText(toCapitalCase(element.getName()));
            flag.setState(Flag.NONE);
        } else {
            label.setFont(getFont().deriveFont(Font.PLAIN));
            label.setText(element.getName());
            flag.setState(Flag.NONE);
        }
        // Example: row 3 gives 3 & 1 = 1, so the row is bluish; row 4 gives 0, so it is white.
        setBackground(  (row & 1) == 1 ? bluish : Color.white );
        // Layout is redone for each row, because the depth and the text change from row to row.
        doLayout();
    }

    private String toCapitalCase(String s) {
        // s must be non-empty; an empty name throws StringIndexOutOfBoundsException at charAt(0).
        return new StringBuffer().append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).toString();
    }

    public void doLayout() {
        // Example: with height 20 and depth 2, the glyph fills x 40 to 60, and the label starts at
        // 40 + 30 = 70 with width getWidth() − 70.
        int x = depth * getHeight();
        flag.setBounds(x, 0, getHeight(), getHeight());
        label.setBounds(x + getHeight() * 3 / 2, 0, getWidth() - getHeight() * 3 / 2 - x, getHeight());
    }

    private static class Flag extends JComponent {
        private static int
                NONE = 0,
                PLUS = 1,
                MINUS = -1,
                DOTS = 2;

        /**
         * One of the four values above; NONE paints nothing.
         */
        private int state;

        public void paintComponent(Graphics g) {
            if (state == NONE) return;
            // An 8-pixel glyph, centred in the flag's bounds.
            int size = 8;
            int x = getWidth() / 2 - size / 2;
            int y = getHeight() / 2 - size / 2;
            Color prev = g.getColor();
            if (state == DOTS) {
                // Three red, green and blue bars of different heights make up the DOTS glyph,
                // framed by a light grey offset outline under one drawn in the original colour.
                g.setColor(Color.red);
                g.fillRect(x + 2, y + 2, 2, size - 3);
                g.setColor(Color.green);
                g.fillRect(x + 4, y + 4, 2, size - 5);
                g.setColor(Color.blue);
                g.fillRect(x + 6, y + 3, 2, size - 4);
                g.setColor(Color.lightGray);
                g.drawRoundRect(x + 1, y + 1, size + 1, size, 2, 2);
                g.setColor(prev);
                g.drawRoundRect(x, y, size + 1, size, 2, 2);
            } else {
                // A light grey copy drawn one pixel down and to the right acts as a shadow beneath
                // the outline drawn in the original colour.
                g.setColor(Color.lightGray);
                paintPM(g, x + 1, y + 1, size);
                g.setColor(prev);
                paintPM(g, x, y, size);
            }
        }

        private void paintPM(Graphics g, int x, int y, int size) {
            g.drawRect(x, y, size, size);
            // The horizontal bar is always drawn, and only PLUS adds the vertical one, so MINUS
            // shows as a dash.
            g.drawLine(x + 2, y + size / 2, x + size - 2, y + size / 2);
            if (state == PLUS)
                g.drawLine(x + size / 2, y + 2, x + size / 2, y + size - 2);
        }

        public void setState(int i) {
            state = i;
        }
    }
    
}
