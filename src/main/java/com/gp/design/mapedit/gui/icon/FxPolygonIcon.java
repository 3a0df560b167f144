/*
 * Small shapes kept as integer polygons, painted as icon glyphs. Each subclass's init clears the
 * shared Polygon p and rebuilds its points. Every draw, fill or paint call rebuilds the points,
 * shifts them to the target position, paints, and shifts them back, so p is left at its own
 * origin. FxPolygonButtonIcon wraps a shape as a button icon that is either filled or outlined.
 */
package com.gp.design.mapedit.gui.icon;

import com.gp.design.mapedit.gui.FxButtonIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

public abstract class FxPolygonIcon {

    public static final FxPolygonIcon SmallText = new LetterT(11, 11);
    public static final FxPolygonIcon LargeText = new LetterT(13, 13);
    public static final FxButtonIcon FontIcon = new FxPolygonButtonIcon(new LetterF(), true);
    public static final FxButtonIcon TextIcon = new FxPolygonButtonIcon(new LetterT(), true);
    protected final Polygon p = new Polygon();
    protected final int w; // font icon width
    protected final int h; // font icon height

    /**
     * This constructor builds the points at once. The no-argument one sets w and h to 0 and skips
     * init, so fixed-coordinate shapes such as the arrows are first built when painted.
     */
    protected FxPolygonIcon(int w, int h) {
        this.w = w;
        this.h = h;
        init();
    }

    protected FxPolygonIcon() {
        w = h = 0;
    }

    public void draw(Graphics g, int x, int y) {
        prepaint();
        p.translate(x, y);
        g.drawPolygon(p);
        p.translate(-x, -y);
    }

    public void fill(Graphics g, int x, int y) {
        prepaint();
        p.translate(x, y);
        g.fillPolygon(p);
        p.translate(-x, -y);
    }

    /**
     * The fill is painted before the outline so the outline stays on top, and the caller's colour
     * is restored afterwards.
     */
    public void paint(Graphics g, int x, int y, Color outline, Color fill) {
        prepaint();
        Color c = g.getColor();
        p.translate(x, y);
        g.setColor(fill);
        g.fillPolygon(p);
        g.setColor(outline);
        g.drawPolygon(p);
        p.translate(-x, -y);
        g.setColor(c);
    }

    /**
     * Rebuilds the points before every paint, so any earlier change to p is discarded.
     */
    private void prepaint() {
        init();
    }

    protected abstract void init();

    private static class FxPolygonButtonIcon extends FxButtonIcon {

        private final FxPolygonIcon icon;
        private final boolean doFill;

        public FxPolygonButtonIcon(FxPolygonIcon icon, boolean doFill) {
            this.icon = icon;
            this.doFill = doFill;
        }

        protected void paint(Component c, Graphics g, int x, int y, int w, int h) {
            if (doFill) {
                icon.fill(g, x, y);
            } else {
                icon.draw(g, x, y);
            }
        }
    }
    public static FxPolygonIcon LargeArrow = new FxPolygonIcon() {

        protected void init() {
            // Setting npoints to 0 empties the polygon in place, so the addPoint calls below start
            // from a clean list.
            p.npoints = 0;
            p.addPoint(0, 0);
            p.addPoint(0, 11);
            p.addPoint(3, 8);
            p.addPoint(8, 8);
        }
    };
    public static FxPolygonIcon SmallArrow = new FxPolygonIcon() {

        protected void init() {
            p.npoints = 0;
            p.addPoint(0, 0);
            p.addPoint(0, 10);
            p.addPoint(3, 7);
            p.addPoint(7, 7);
            // After it is built, the whole arrow moves by (4, 4); the tip at (0, 0) ends up at (4,
            // 4).
            p.translate(4, 4);
        }
    };

    public static class LetterF extends FxPolygonIcon {

        public LetterF(int w, int h) {
            super(w, h);
        }

        public LetterF() {
            super(13, 13);
        }

        /**
         * With w = h = 13, stemX is 4, p2 is 8 and h/2 is 6. The stem runs between x 4 and 6, the
         * top bar spans x 2 to 12 over rows 1 to 5, and the middle bar reaches x 9 over rows 6 to
         * 9.
         */
        protected void init() {
            p.npoints = 0;
            int stemX = w / 3;
            int p2 = w * 2 / 3;
            // stem
            p.addPoint(stemX - 2, h);
            p.addPoint(stemX, h - 2);
            p.addPoint(stemX, 3);
            // horizontal stroke
            p.addPoint(2, 3);
            p.addPoint(2, 1);
            p.addPoint(w - 1, 1);
            p.addPoint(w - 1, 5);
            p.addPoint(w - 4, 3);
            p.addPoint(stemX + 2, 3);
            p.addPoint(stemX + 2, h / 2);
            p.addPoint(p2 - 1, h / 2);
            p.addPoint(p2 + 1, h / 2 - 1);
            p.addPoint(p2 + 1, h / 2 + 3);
            p.addPoint(p2 - 1, h / 2 + 2);
            p.addPoint(stemX + 2, h / 2 + 2);
            p.addPoint(stemX + 2, h - 2);
            p.addPoint(stemX + 4, h);
        }
    }

    public static class LetterT extends FxPolygonIcon {

        public LetterT(int w, int h) {
            super(w, h);
        }

        public LetterT() {
            super(13, 13);
        }

        /**
         * With w = h = 13, the stem lies between x 6 and 8 and ends in a short slanted foot at h.
         * The top bar spans x 1 to 13 over rows 1 to 5. SmallText, at 11, centres the stem at 5
         * instead.
         */
        protected void init() {
            p.npoints = 0;
            // stem
            p.addPoint(w / 2 - 2, h);
            p.addPoint(w / 2, h - 2);
            p.addPoint(w / 2, 3);
            // horizontal
            p.addPoint(4, 3);
            p.addPoint(1, 5);
            p.addPoint(1, 1);
            p.addPoint(w, 1);
            p.addPoint(w, 5);
            p.addPoint(w - 3, 3);
            p.addPoint(w / 2 + 2, 3);
            p.addPoint(w / 2 + 2, h - 2);
            p.addPoint(w / 2 + 4, h);
        }
    }
}
