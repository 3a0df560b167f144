package com.gp.client.graphics;

import java.awt.Polygon;

/**
 * Polygon renderer for graphics whose gradients take three colour stops (lower, middle, upper):
 * it fits each gradient fill to the face being drawn and hands the face to the graphics.
 * <p>
 * A vertical gradient changes colour along x (along the base edge of parallelograms and the first
 * edge of quadrilaterals); any other gradient changes along y (along the sides).
 */
public class MxGradient3PolygonRenderer extends MxPolygonRenderer {

    /**
     * Line and fill styles are set on this graphics before every draw call.
     */
    protected final MxGraphics g;

    public MxGradient3PolygonRenderer(MxGraphics g) {
        this.g = g;
    }

    public void drawRectangle(int x, int y, int width, int height, MxLineStyle line, MxFillStyle fill) {
        // Vertical: the start line is the left edge and the colour changes towards the right edge.
        // Otherwise the start line is the top edge and the colour changes downwards.
        if (isGradient(fill)) {
            if (fill.isVertical())
                setFrame(fill, x, y, x, y + height, x + width, y);
            else
                setFrame(fill, x, y, x + width, y, x, y + height);
        }
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawRect(x, y, width, height);
    }

    public void drawParalel(int x0, int y0, int x1, int y1, int width, int height, MxLineStyle line, MxFillStyle fill,
                            int dx0, int dy0, int dx1, int dy1, int dwidth, int dheight, MxFillStyle fill2, boolean dep) {
        // The animation start face gets its own fitted fill; null and non-gradient fills pass
        // through unchanged.
        fitParalel(fill, x0, y0, x1, y1, width, height);
        fitParalel(fill2, dx0, dy0, dx1, dy1, dwidth, dheight);
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawParalel(x0, y0, x1, y1, width, height, dx0, dy0, dx1, dy1, dwidth, dheight, fill2, dep);
    }

    public void drawBounded(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, MxLineStyle line, MxFillStyle fill,
                            int dx0, int dy0, int dx1, int dy1, int dx2, int dy2, int dx3, int dy3, MxFillStyle fill2, boolean dep) {
        fitBounded(fill, x0, y0, x1, y1, x3, y3);
        fitBounded(fill2, dx0, dy0, dx1, dy1, dx3, dy3);
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawBounded(x0, y0, x1, y1, x2, y2, x3, y3, dx0, dy0, dx1, dy1, dx2, dy2, dx3, dy3, fill2, dep);
    }

    public void drawPathVertex(int x, int y, Polygon path, MxLineStyle line, MxFillStyle fill) {
        if (isGradient(fill)) {
            int[] box = bounds(path, 0, 0, null);
            // The frame covers the path and the apex together.
            setFrame(fill, Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y));
        }
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawPathVertex(x, y, path);
    }

    public void drawPathParalel(Polygon path, int dx, int dy, MxLineStyle line, MxFillStyle fill) {
        if (isGradient(fill))
            setFrame(fill, bounds(path, dx, dy, null));
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawPathParalel(path, dx, dy);
    }

    public void drawPathBounded(Polygon path0, Polygon path1, MxLineStyle line, MxFillStyle fill) {
        if (isGradient(fill))
            setFrame(fill, bounds(path0, 0, 0, path1));
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawPathBounded(path0, path1);
    }

    public void drawPolygon(Polygon polygon, MxLineStyle line, MxFillStyle fill, int dx, int dy) {
        if (isGradient(fill))
            setFrame(fill, bounds(polygon, 0, 0, null));
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawPolygon(polygon, dx, dy);
    }

    public void drawPolygon(Polygon polygon, MxLineStyle line, MxFillStyle fill) {
        if (isGradient(fill))
            setFrame(fill, bounds(polygon, 0, 0, null));
        g.setLineStyle(line);
        g.setFillStyle(fill);
        g.drawPolygon(polygon);
    }

    protected static boolean isGradient(MxFillStyle fill) {
        // A null fill counts as no gradient.
        return fill != null && fill.isGradient();
    }

    /**
     * A vertical gradient runs along the base edge (x0,y0)-(x1,y1), any other along (width,height).
     */
    protected static void fitParalel(MxFillStyle fill, int x0, int y0, int x1, int y1, int width, int height) {
        if (!isGradient(fill)) return;
        if (fill.isVertical())
            setFrame(fill, x0, y0, x0 + width, y0 + height, x1, y1);
        else
            setFrame(fill, x0, y0, x1, y1, x0 + width, y0 + height);
    }

    /**
     * A vertical gradient runs along the edge (x0,y0)-(x1,y1), any other along (x0,y0)-(x3,y3).
     */
    protected static void fitBounded(MxFillStyle fill, int x0, int y0, int x1, int y1, int x3, int y3) {
        if (!isGradient(fill)) return;
        if (fill.isVertical())
            setFrame(fill, x0, y0, x3, y3, x1, y1);
        else
            setFrame(fill, x0, y0, x1, y1, x3, y3);
    }

    /**
     * Fits the gradient to the box {left, top, right, bottom}.
     */
    protected static void setFrame(MxFillStyle fill, int[] box) {
        setFrame(fill, box[0], box[1], box[2], box[3]);
    }

    protected static void setFrame(MxFillStyle fill, int left, int top, int right, int bottom) {
        // Vertical: the start line runs down the left side and the gradient ends at the right.
        // Otherwise the start line runs along the top and the gradient ends at the bottom.
        if (fill.isVertical())
            setFrame(fill, left, top, left, bottom, right, top);
        else
            setFrame(fill, left, top, right, top, left, bottom);
    }

    /**
     * The gradient starts on the line through (vx,vy) and (ax,ay), with the lower colour, and ends
     * on the parallel line through (bx,by), with the upper colour. A frame with no extent is widened
     * to one pixel, so the paint never has two equal end points.
     */
    protected static void setFrame(MxFillStyle fill, int vx, int vy, int ax, int ay, int bx, int by) {
        // Example: a zero-size box at (10,20) gives b = (10,21), then a = (9,20), a one-pixel
        // gradient downwards.
        if (bx == vx && by == vy) {
            // If the start line has extent in y, b moves one pixel in x; otherwise it moves in y.
            if (ay != vy) bx++;
            else by++;
        }
        if (ax == vx && ay == vy) {
            // No line direction given: take the normal of the gradient direction.
            ax = vx - (by - vy);
            ay = vy + (bx - vx);
        }
        ((MxFillStyleGradient) fill).setTransform(vx, vy, ax, ay, bx, by, (ax + bx) / 2f, (ay + by) / 2f);
    }

    /**
     * Box {left, top, right, bottom} of path, of path moved by (dx,dy), and of other when given.
     */
    protected static int[] bounds(Polygon path, int dx, int dy, Polygon other) {
        // An inverted box, so the first point replaces every bound.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        add(box, path, 0, 0);
        // With no offset the second pass adds nothing new.
        add(box, path, dx, dy);
        if (other != null) add(box, other, 0, 0);
        // Without any point the bounds stay inverted; a zero box stands in.
        if (box[0] > box[2]) box[0] = box[1] = box[2] = box[3] = 0;
        return box;
    }

    private static void add(int[] box, Polygon path, int dx, int dy) {
        for (int i = 0; i < path.npoints; i++) {
            int x = path.xpoints[i] + dx;
            int y = path.ypoints[i] + dy;
            if (x < box[0]) box[0] = x;
            if (y < box[1]) box[1] = y;
            if (x > box[2]) box[2] = x;
            if (y > box[3]) box[3] = y;
        }
    }
}
