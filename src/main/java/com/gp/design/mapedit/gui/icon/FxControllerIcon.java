/*
 * Paints small editing-mode glyphs chosen by an integer type and builds four static cursors from
 * them when the class loads. Types 0 and 2 fill a large arrow and overlay a resize rectangle or a
 * four-way cross. Every other type draws a small plus sign at the top left and then a glyph: type
 * 1 an offset arrow, 3 a small T, 4 a picture frame and 5 a tree. Any other type draws the plus
 * sign alone.
 */
package com.gp.design.mapedit.gui.icon;

import com.gp.design.mapedit.gui.FxButtonIcon;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;

public class FxControllerIcon extends FxButtonIcon {

    /**
     * Each cursor is built from a new icon of the given type, passing a Point and a name to
     * newCursor.
     */
    public static final Cursor AREA_MODIFY =
            new FxControllerIcon(2).
            newCursor(new Point(0, 0), "areaInsert");
    public static final Cursor AREA_APPEND =
            new FxControllerIcon(1).
            newCursor(new Point(1, 1), "areaAppend");
    public static final Cursor TEXT_APPEND =
            new FxControllerIcon(3).
            newCursor(new Point(1, 1), "textAppend");
    public static final Cursor PICT_APPEND =
            new FxControllerIcon(4).
            newCursor(new Point(1, 1), "pictAppend");
    private final int type;

    public FxControllerIcon(int type) {
        this.type = type;
    }

    protected void paint(Component c, Graphics g, int x, int y, int w, int h) {
        // Only types 0 and 2 share the arrow base.
        if (type == 0 || type == 2) {
            FxPolygonIcon.LargeArrow.fill(g, x, y);
        }
        switch (type) {
            case 0:
                RECT(g, x + 6, y + 6);
                break;
            case 2:
                NSWE(g, x + 6, y + 6);
                break;
            // Types 1, 3, 4, 5 and any unknown type reach this branch, so each of them gets the
            // plus sign.
            default:
                SIGN(g, x, y);
                switch (type) {
                    case 1:
                        FxPolygonIcon.LargeArrow.fill(g, x + 3, y + 3);
                        break;
                    case 3:
                        FxPolygonIcon.SmallText.fill(g, x + 2, y + 2);
                        break;
                    case 4:
                        // The picture glyph is a 10×10 rounded frame with a small circle near its
                        // top and a line across it 6 pixels down.
                        g.drawRoundRect(x + 3, y + 3, 10, 10, 4, 4);
                        g.drawOval(x + 9, y + 5, 2, 2);
                        g.drawLine(x + 3, y + 9, x + 13, y + 9);
                        break;
                    case 5:
                        TREE(g, x + 2, y + 2);
                        break;
                    default:
                        break;
                }
        } // switch
    } // paint

    /**
     * Moves one pixel left, then outlines a 6×4 rectangle and fills a 3×3 square over each corner.
     * Called from paint with x+6, the rectangle starts at x+5.
     */
    private void RECT(Graphics g, int x, int y) {
        --x;
        g.drawRect(x, y + 4, 6, 4);
        g.fillRect(x - 1, y + 3, 3, 3);
        g.fillRect(x + 5, y + 3, 3, 3);
        g.fillRect(x - 1, y + 7, 3, 3);
        g.fillRect(x + 5, y + 7, 3, 3);
    }

    /**
     * A box at the top with a trunk running from y+1 down to y+10. Two branches leave the trunk at
     * y+6 and y+10, each ending in a box.
     */
    private void TREE(Graphics g, int x, int y) {
        g.drawRect(x + 1, y + 1, 4, 2);
        g.drawLine(x + 1, y + 1, x + 1, y + 10);
        // branch #1
        g.drawLine(x + 1, y + 6, x + 3, y + 6);
        g.drawRect(x + 3, y + 5, 4, 2);
        // branch #2
        g.drawLine(x + 1, y + 10, x + 3, y + 10);
        g.drawRect(x + 3, y + 9, 4, 2);
    }

    /**
     * A 9-pixel cross centred at (x+4, y+4), with a 3-pixel bar across each arm near its tip.
     */
    private void NSWE(Graphics g, int x, int y) {
        g.drawLine(x, y + 4, x + 8, y + 4);
        g.drawLine(x + 4, y, x + 4, y + 8);

        g.drawLine(x + 3, y + 1, x + 5, y + 1);
        g.drawLine(x + 3, y + 7, x + 5, y + 7);

        g.drawLine(x + 1, y + 3, x + 1, y + 5);
        g.drawLine(x + 7, y + 3, x + 7, y + 5);
    }

    private void PICT(Graphics g, int x, int y) {
        g.drawRect(x + 2, y + 3, 6, 5);
        g.drawLine(x + 4, y + 5, x + 6, y + 5);
    }

    /**
     * A 3×3 plus sign centred at (x+1, y+1).
     */
    private void SIGN(Graphics g, int x, int y) {
        g.drawLine(x, y + 1, x + 2, y + 1);
        g.drawLine(x + 1, y, x + 1, y + 2);
    }
}
