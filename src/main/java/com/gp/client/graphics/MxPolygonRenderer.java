package com.gp.client.graphics;

import java.awt.Polygon;

/**
 * Draws the filled faces of chart shapes with a line and a fill style. The d-coordinates of
 * drawParalel and drawBounded give the same face at the start of an animation, fill2 its start
 * fill, and dep tells whether the face is drawn.
 */
public abstract class MxPolygonRenderer {

    public abstract void drawRectangle(int x, int y, int width, int height, MxLineStyle line, MxFillStyle fill);

    /**
     * The parallelogram (x0,y0), (x1,y1), (x1+width,y1+height), (x0+width,y0+height), drawn as the
     * quadrilateral with those corners.
     */
    public void drawParalel(int x0, int y0, int x1, int y1, int width, int height, MxLineStyle line, MxFillStyle fill,
                            int dx0, int dy0, int dx1, int dy1, int dwidth, int dheight, MxFillStyle fill2, boolean dep) {
        // The corners go round the outline: the base edge forward, then the same edge moved by
        // (width,height) backwards. Example: (0,0), (10,0) and (0,5) give (0,0), (10,0), (10,5),
        // (0,5). Subclasses that only implement drawBounded get parallelograms through this.
        drawBounded(x0, y0, x1, y1, x1 + width, y1 + height, x0 + width, y0 + height, line, fill,
                    dx0, dy0, dx1, dy1, dx1 + dwidth, dy1 + dheight, dx0 + dwidth, dy0 + dheight, fill2, dep);
    }

    /**
     * The quadrilateral (x0,y0), (x1,y1), (x2,y2), (x3,y3).
     */
    public abstract void drawBounded(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, MxLineStyle line, MxFillStyle fill,
                                     int dx0, int dy0, int dx1, int dy1, int dx2, int dy2, int dx3, int dy3, MxFillStyle fill2, boolean dep);

    /**
     * The fan from the apex (x,y) over the points of path.
     */
    public abstract void drawPathVertex(int x, int y, Polygon path, MxLineStyle line, MxFillStyle fill);

    /**
     * The band between path and path moved by (dx,dy).
     */
    public abstract void drawPathParalel(Polygon path, int dx, int dy, MxLineStyle line, MxFillStyle fill);

    /**
     * The band between path0 and path1.
     */
    public abstract void drawPathBounded(Polygon path0, Polygon path1, MxLineStyle line, MxFillStyle fill);

    /**
     * The polygon, animated from the point (dx,dy).
     */
    public abstract void drawPolygon(Polygon polygon, MxLineStyle line, MxFillStyle fill, int dx, int dy);

    public abstract void drawPolygon(Polygon polygon, MxLineStyle line, MxFillStyle fill);
}
