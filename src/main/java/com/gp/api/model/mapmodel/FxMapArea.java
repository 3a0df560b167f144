/*
 * A map leaf shaped as a polygon of float points, kept in one FxFloatPolygon that the editing,
 * hit-testing, drawing and optimizing methods read and replace. Point editing pairs two methods:
 * indexForInsertion finds the edge a position lies on, and insertPoint places a new point after
 * that edge's start vertex. Hit testing treats a single point as an exact match, two points as a
 * segment with tolerance 1, and more points as a filled polygon. optimize repeatedly drops
 * vertices that lie within 0.4 of the segment between their neighbours.
 */
package com.gp.api.model.mapmodel;

import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public final class FxMapArea extends FxMapLeaf {
    private FxFloatPolygon shape = new FxFloatPolygon();

    public boolean contains(float x, float y) {
        switch (shape.npoints) {
            case 0:
                return false;
            case 1:
                return shape.xpoints[0] == x && shape.ypoints[0] == y;
            case 2:
                // Two points enclose no area, so the segment test with tolerance 1 is used
                // instead.
                return contains(shape.xpoints[1], shape.ypoints[1], shape.xpoints[0], shape.ypoints[0], x, y, 1);
            default:
                return shape.contains(x, y);
        }
    }

    public void draw(MxGraphics g, Context top, boolean bSelection) {
        if (shape.npoints == 0) return;
        // When drawing a selection, or when a color is unset, the colors of the top context are
        // used.
        Color backColor = bSelection || this.backColor == null ? top.top().backColor : this.backColor;
        Color foreColor = bSelection || this.foreColor == null ? top.top().foreColor : this.foreColor;
        MxPolygon drawShape = shape.getRounded(1);

        // A missing or fully transparent outline falls back to the fill color; if that is also
        // null, no line is drawn.
        if (foreColor == null || foreColor.getAlpha() == 0) foreColor = backColor;
        MxFillStyleSolid fill = backColor != null ? g.getSolidFill$(backColor) : null;
        g.drawPolygon(drawShape, foreColor != null && foreColor.getAlpha() > 0 ? g.getSolidLine$(foreColor) : null, fill);
    }

    public Rectangle getBoundingBox() {
        MxRectangle r = new MxRectangle();
        // The box starts at the floored first point and grows by each later point rounded to the
        // nearest integer.
        r.x = (int) Math.floor(shape.xpoints[0]);
        r.y = (int) Math.floor(shape.ypoints[0]);

        for (int i = 1; i < shape.npoints; i++) r.add(Math.round(shape.xpoints[i]), Math.round(shape.ypoints[i]));
        return r;
    }

    public void scale(float xs, float ys) {
        shape.scale(xs, ys);
    }

    public void translate(float dx, float dy) {
        shape.translate(dx, dy);
    }

    public void addPoint(float x, float y) {
        shape.addPoint(x, y);
    }

    public void setPoint(int index, float x, float y) {
        shape.xpoints[index] = x;
        shape.ypoints[index] = y;
    }

    public float getX(int index) {
        return shape.xpoints[index];
    }

    public float getY(int index) {
        return shape.ypoints[index];
    }

    // ---------------------------------------------------------------------
    // Properties
    // ---------------------------------------------------------------------
    public int getPointCount() {
        return shape.npoints;
    }

    public void remPoint() {
        // The last point is dropped, but at least one point is kept.
        if (shape.npoints > 1) shape.npoints--;
    }

    public void removePoint(int index) {
        if (shape.npoints > index) {
            // Later points shift one slot left. An index at or beyond npoints changes nothing.
            System.arraycopy(shape.xpoints, index + 1, shape.xpoints, index, shape.npoints - index - 1);
            System.arraycopy(shape.ypoints, index + 1, shape.ypoints, index, shape.npoints - index - 1);
            shape.npoints--;
        }
    }

    public void insertPoint(int index, float x, float y) {
        // The new point goes after index, not at it, and an index at or past the last point
        // appends. For example, with [P0, P1, P2] and index 0, addPoint raises the count to 4, the
        // copy moves P1 and P2 to slots 2 and 3, and slot 1 gets the new point, giving [P0, new,
        // P1, P2].
        if (index >= shape.npoints - 1) addPoint(x, y);
        else {
            shape.addPoint(0, 0); // just to increase array
            System.arraycopy(shape.xpoints, index + 1, shape.xpoints, index + 2, shape.npoints - index - 2);
            System.arraycopy(shape.ypoints, index + 1, shape.ypoints, index + 2, shape.npoints - index - 2);
            shape.xpoints[index + 1] = x;
            shape.ypoints[index + 1] = y;
        }
    }

    public int findPoint(float x, float y, float tol) {
        // The halved tolerance is the half-width of a square around (x, y). For example, tol 4
        // matches a vertex whose rounded coordinates lie within 2 of the point. The first match in
        // point order wins.
        tol /= 2;
        for (int i = 0; i < shape.npoints; i++) {
            int xi = Math.round(shape.xpoints[i]);
            int yi = Math.round(shape.ypoints[i]);

            if (xi <= x + tol && xi >= x - tol && yi <= y + tol && yi >= y - tol) return i;
        }
        return -1;
    }

    public int indexForInsertion(float x, float y) {
        return indexForInsertion(x, y, 1);
    }

    /**
     * Returns the start index i of the first edge, from point i to point i + 1 with the last point
     * wrapping to the first, that passes within tol of (x, y); -1 if none does. Passing i to
     * insertPoint puts the new point on that edge.
     */
    public int indexForInsertion(float x, float y, float tol) {
        for (int i = 0; i < shape.npoints; i++) {
            if (contains(
                shape.xpoints[i],
                shape.ypoints[i],
                i == shape.npoints - 1 ? shape.xpoints[0] : shape.xpoints[i + 1],
                i == shape.npoints - 1 ? shape.ypoints[0] : shape.ypoints[i + 1],
                x,
                y,
                tol)) return i;
        }
        return -1;
    }

    // Distance of (x, y) from the line through (x1, y1) and (x2, y2), limited to the segment's bounds plus tolerance
    private boolean contains(float x1, float y1, float x2, float y2, float x, float y, float tolerance) {
        // The bounding box, widened by the tolerance, limits the test to the segment rather than
        // the infinite line.
        if (!(Math.min(x1, x2) - tolerance <= x && x <= Math.max(x1, x2) + tolerance)
            || !(y >= Math.min(y1, y2) - tolerance && y <= Math.max(y1, y2) + tolerance)) return false;
        float dist;
        // Horizontal and vertical segments are measured directly, which also avoids the divisions
        // by ch and vr below.
        if (y1 == y2) dist = Math.abs(y - y1);
        else if (x1 == x2) dist = Math.abs(x - x1);
        else {
            // The line is y = (vr / ch) x + d / ch, (x0, y0) is the foot of the perpendicular from
            // (x, y), and dist is its length. For example, segment (0,0)-(2,2) and point (2,0)
            // give ch = vr = 2 and d = 0, so x0 = 2 / 2 = 1, y0 = 1 and dist ≈ 1.414, which fails
            // tolerance 1.
            float ch = x2 - x1, vr = y2 - y1, d = x2 * y1 - x1 * y2;
            float x0 = (y + ch / vr * x - d / ch) / ((ch * ch + vr * vr) / ch / vr);
            float y0 = vr / ch * x0 + d / ch;
            dist = (float) Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0));
        }
        return dist < tolerance;
    }

    public FxFloatPolygon getShape() {
        return shape;
    }

    public void setShape(FxFloatPolygon shape) {
        this.shape = shape;
    }

    public FxMapElement copy() {
        FxMapArea copy = new FxMapArea();
        // Points are added one at a time, so the copy builds its own polygon instead of sharing
        // this one's arrays.
        for (int i = 0; i < shape.npoints; i++) copy.addPoint(shape.xpoints[i], shape.ypoints[i]);
        super.copyInto(copy);
        return copy;
    }

    public String toString() {
        return "{...}";
    }

    // ---------------------------------------------------------------------
    // Optimize
    // ---------------------------------------------------------------------
    public void optimize() {
        // A pass that removes vertices strictly lowers the count, and a pass that removes none, or
        // starts with at most 2 points, returns false, so the loop ends.
        while (optimize(.4f))
            ;
    }

    private boolean optimize(float tolerance) {
        if (shape.npoints <= 2) return false;

        FxFloatPolygon result = new FxFloatPolygon();

        // (x0, y0) is the last kept vertex; it starts as the final point, which precedes point 0
        // in the closed polygon. Vertex ps is dropped when it lies within tolerance of the segment
        // from that anchor to vertex ps + 1; otherwise it is kept and becomes the new anchor. For
        // example, in (0,0), (5,0), (10,0), (10,10), (0,10), the point (5,0) lies on the segment
        // from (0,0) to (10,0) and is dropped.
        int ps = 0;
        float x0 = shape.xpoints[shape.npoints - 1];
        float y0 = shape.ypoints[shape.npoints - 1];

        while (ps < shape.npoints - 1) {
            if (!contains(
                x0,
                y0,
                shape.xpoints[ps + 1],
                shape.ypoints[ps + 1],
                shape.xpoints[ps],
                shape.ypoints[ps],
                tolerance)) result.addPoint(x0 = shape.xpoints[ps], y0 = shape.ypoints[ps]);
            ps++;
        }

        // The final vertex is tested against the segment from the last kept vertex to the first
        // kept one, and it is kept whenever fewer than two points survived.
        if (result.npoints < 2
            || !contains(
                x0,
                y0,
                result.xpoints[0],
                result.ypoints[0],
                shape.xpoints[shape.npoints - 1],
                shape.ypoints[shape.npoints - 1],
                tolerance)) result.addPoint(shape.xpoints[shape.npoints - 1], shape.ypoints[shape.npoints - 1]);

        if (shape.npoints == result.npoints) return false;
        // The field now refers to a new polygon, so a polygon obtained earlier from getShape no
        // longer reflects this area.
        shape = result;
        return true;
    }
} // FxMapArea
