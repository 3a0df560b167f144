package com.gp.client.graphics;

import com.gp.client.awt.MxPolygon;

import java.awt.Polygon;

/**
 * Polygon renderer for graphics whose gradients run between two colours only. A shading whose
 * range crosses the midpoint, where its colour turns back, is drawn as two faces: the face is cut
 * where the gradient reaches the midpoint and each part gets its own two-colour half of the range.
 * The outline is drawn over both parts afterwards.
 */
public class MxGradient2PolygonRenderer extends MxGradient3PolygonRenderer {

    public MxGradient2PolygonRenderer(MxGraphics g) {
        super(g);
    }

    public void drawRectangle(int x, int y, int width, int height, MxLineStyle line, MxFillStyle fill) {
        // Fills that do not turn back go to the three-stop renderer unchanged.
        if (!isBent(fill)) {
            super.drawRectangle(x, y, width, height, line, fill);
            return;
        }
        if (fill.isVertical())
            setFrame(fill, x, y, x, y + height, x + width, y);
        else
            setFrame(fill, x, y, x + width, y, x, y + height);
        fillHalves(fill, new int[]{x, x + width, x + width, x}, new int[]{y, y, y + height, y + height}, 4);
        // The outline is drawn with no fill, so the halves are not painted over again.
        if (line != null)
            super.drawRectangle(x, y, width, height, line, null);
    }

    public void drawParalel(int x0, int y0, int x1, int y1, int width, int height, MxLineStyle line, MxFillStyle fill,
                            int dx0, int dy0, int dx1, int dy1, int dwidth, int dheight, MxFillStyle fill2, boolean dep) {
        if (!isBent(fill)) {
            super.drawParalel(x0, y0, x1, y1, width, height, line, fill, dx0, dy0, dx1, dy1, dwidth, dheight, fill2, dep);
            return;
        }
        // For a bent fill, only the final face is drawn: the animation start coordinates and fill2
        // are not used.
        if (!dep) return;
        fitParalel(fill, x0, y0, x1, y1, width, height);
        fillHalves(fill, new int[]{x0, x1, x1 + width, x0 + width}, new int[]{y0, y1, y1 + height, y0 + height}, 4);
        if (line != null)
            super.drawParalel(x0, y0, x1, y1, width, height, line, null, dx0, dy0, dx1, dy1, dwidth, dheight, null, dep);
    }

    public void drawBounded(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, MxLineStyle line, MxFillStyle fill,
                            int dx0, int dy0, int dx1, int dy1, int dx2, int dy2, int dx3, int dy3, MxFillStyle fill2, boolean dep) {
        if (!isBent(fill)) {
            super.drawBounded(x0, y0, x1, y1, x2, y2, x3, y3, line, fill, dx0, dy0, dx1, dy1, dx2, dy2, dx3, dy3, fill2, dep);
            return;
        }
        if (!dep) return;
        fitBounded(fill, x0, y0, x1, y1, x3, y3);
        fillHalves(fill, new int[]{x0, x1, x2, x3}, new int[]{y0, y1, y2, y3}, 4);
        if (line != null)
            super.drawBounded(x0, y0, x1, y1, x2, y2, x3, y3, line, null, dx0, dy0, dx1, dy1, dx2, dy2, dx3, dy3, null, dep);
    }

    public void drawPathVertex(int x, int y, Polygon path, MxLineStyle line, MxFillStyle fill) {
        if (!isBent(fill)) {
            super.drawPathVertex(x, y, path, line, fill);
            return;
        }
        int[] box = bounds(path, 0, 0, null);
        setFrame(fill, Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y));
        // The path followed by the apex; the polygon closes back to the path's first point.
        MxPolygon outline = new MxPolygon(path, 0, path.npoints).append(x, y);
        fillHalves(fill, outline.xpoints, outline.ypoints, outline.npoints);
        if (line != null)
            super.drawPathVertex(x, y, path, line, null);
    }

    public void drawPathParalel(Polygon path, int dx, int dy, MxLineStyle line, MxFillStyle fill) {
        if (!isBent(fill)) {
            super.drawPathParalel(path, dx, dy, line, fill);
            return;
        }
        setFrame(fill, bounds(path, dx, dy, null));
        // The path forwards, then the moved path backwards.
        MxPolygon outline = new MxPolygon(path.npoints * 2);
        for (int i = 0; i < path.npoints; i++)
            outline.append(path.xpoints[i], path.ypoints[i]);
        for (int i = path.npoints - 1; i >= 0; i--)
            outline.append(path.xpoints[i] + dx, path.ypoints[i] + dy);
        fillHalves(fill, outline.xpoints, outline.ypoints, outline.npoints);
        if (line != null)
            super.drawPathParalel(path, dx, dy, line, null);
    }

    public void drawPathBounded(Polygon path0, Polygon path1, MxLineStyle line, MxFillStyle fill) {
        if (!isBent(fill)) {
            super.drawPathBounded(path0, path1, line, fill);
            return;
        }
        setFrame(fill, bounds(path0, 0, 0, path1));
        MxPolygon outline = new MxPolygon(path0.npoints + path1.npoints);
        for (int i = 0; i < path0.npoints; i++)
            outline.append(path0.xpoints[i], path0.ypoints[i]);
        for (int i = path1.npoints - 1; i >= 0; i--)
            outline.append(path1.xpoints[i], path1.ypoints[i]);
        fillHalves(fill, outline.xpoints, outline.ypoints, outline.npoints);
        // The outline is only drawn when both paths have points.
        if (line != null && path0.npoints > 0 && path1.npoints > 0)
            super.drawPathBounded(path0, path1, line, null);
    }

    public void drawPolygon(Polygon polygon, MxLineStyle line, MxFillStyle fill, int dx, int dy) {
        if (!isBent(fill)) {
            super.drawPolygon(polygon, line, fill, dx, dy);
            return;
        }
        setFrame(fill, bounds(polygon, 0, 0, null));
        fillHalves(fill, polygon.xpoints, polygon.ypoints, polygon.npoints);
        if (line != null)
            super.drawPolygon(polygon, line, null, dx, dy);
    }

    public void drawPolygon(Polygon polygon, MxLineStyle line, MxFillStyle fill) {
        if (!isBent(fill)) {
            super.drawPolygon(polygon, line, fill);
            return;
        }
        setFrame(fill, bounds(polygon, 0, 0, null));
        fillHalves(fill, polygon.xpoints, polygon.ypoints, polygon.npoints);
        if (line != null)
            super.drawPolygon(polygon, line, null);
    }

    /**
     * True for a gradient whose colour range turns back at the midpoint.
     */
    private static boolean isBent(MxFillStyle fill) {
        // Equal bounds leave no range to split, and fillHalves divides by their difference.
        return isGradient(fill) && !fill.isStraight() && fill.getLBound() != fill.getUBound();
    }

    /**
     * Fills the face (xs,ys) with fill, already fitted to the face, in two parts: from the start of
     * the gradient to the midpoint of its range, and from there to the end. The fill gets its range,
     * angle and frame back afterwards.
     */
    private void fillHalves(MxFillStyle fill, int[] xs, int[] ys, int n) {
        // Fewer than three points enclose no area.
        if (n < 3) return;
        MxFillStyleGradient gradient = (MxFillStyleGradient) fill;
        float lower = fill.getLBound();
        float upper = fill.getUBound();
        int angle = gradient.getAngle();
        float vx = gradient.getX0(), vy = gradient.getY0();
        float tx = gradient.getX1(), ty = gradient.getY1();
        float dx = tx - vx, dy = ty - vy;
        // Where the range passes the midpoint, as a fraction of the way from v to t.
        float t = (0.5f - lower) / (upper - lower);
        float sx = vx + t * dx, sy = vy + t * dy;

        // No line while filling, so the cut between the halves does not show as an edge.
        g.setLineStyle(null);
        gradient.setAngle(0);
        // Range, frame and angle are put back in the finally block, so the fill leaves unchanged
        // even if drawing throws.
        try {
            // Side -1 is the part towards v, which gets the lower half of the range.
            MxPolygon half = clip(xs, ys, n, sx, sy, dx, dy, -1);
            if (half.npoints > 2) {
                fill.setRange(lower, 0.5f);
                // The start line passes through v along the normal (-dy, dx) of the gradient
                // direction; the last pair is the centre between v and s.
                gradient.setTransform(vx, vy, vx - dy, vy + dx, sx, sy, (vx + sx) / 2, (vy + sy) / 2);
                g.setFillStyle(fill);
                g.drawPolygon(half.xpoints, half.ypoints, half.npoints, false);
            }
            half = clip(xs, ys, n, sx, sy, dx, dy, 1);
            if (half.npoints > 2) {
                fill.setRange(0.5f, upper);
                gradient.setTransform(sx, sy, sx - dy, sy + dx, tx, ty, (sx + tx) / 2, (sy + ty) / 2);
                g.setFillStyle(fill);
                g.drawPolygon(half.xpoints, half.ypoints, half.npoints, false);
            }
        } finally {
            fill.setRange(lower, upper);
            gradient.setTransform(vx, vy, vx - dy, vy + dx, tx, ty, (vx + tx) / 2, (vy + ty) / 2);
            gradient.setAngle(angle);
        }
    }

    /**
     * Cuts the polygon (xs,ys) by the line through (sx,sy) normal to (dx,dy) and returns the part
     * on the side side of it: -1 towards the start of (dx,dy), 1 towards its end.
     */
    private static MxPolygon clip(int[] xs, int[] ys, int n, float sx, float sy, float dx, float dy, int side) {
        MxPolygon result = new MxPolygon(n + 2);
        // Starting from the last vertex makes the loop also check the closing edge.
        int px = xs[n - 1], py = ys[n - 1];
        // Distance from the cut, scaled by the length of (dx,dy); side flips its sign, so the kept
        // part is always non-negative.
        float pd = side * ((px - sx) * dx + (py - sy) * dy);
        for (int i = 0; i < n; i++) {
            int cx = xs[i], cy = ys[i];
            float cd = side * ((cx - sx) * dx + (cy - sy) * dy);
            // A vertex exactly on the cut counts as kept, so it is added once and no crossing is
            // made for it.
            if ((cd >= 0) != (pd >= 0)) {
                // The edge crosses the cut: add the crossing point.
                float k = pd / (pd - cd);
                result.append(px + k * (cx - px), py + k * (cy - py));
            }
            if (cd >= 0) result.append(cx, cy);
            px = cx;
            py = cy;
            pd = cd;
        }
        return result;
    }
}
