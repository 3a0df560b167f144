package com.gp.client.awt;

/**
 * A polygon with float coordinates, laid out like <code>java.awt.Polygon</code>: the arrays may be
 * longer than npoints, and only the first npoints entries are points.
 */
public class FxFloatPolygon {

    public int npoints;
    public float[] xpoints;
    public float[] ypoints;

    public FxFloatPolygon() {
        xpoints = new float[4];
        ypoints = new float[4];
    }

    /**
     * Uses the arrays as they are, without copying; both must hold at least npoints_ entries.
     */
    public FxFloatPolygon(float[] xpoints_, float[] ypoints_, int npoints_) {
        // A null array fails here with a NullPointerException when its length is read.
        if (npoints_ < 0) throw new NegativeArraySizeException("npoints < 0");
        if (npoints_ > xpoints_.length || npoints_ > ypoints_.length) throw new IndexOutOfBoundsException("npoints > length");
        xpoints = xpoints_;
        ypoints = ypoints_;
        npoints = npoints_;
    }

    public FxFloatPolygon addPoint(float x, float y) {
        // Both arrays grow together when either one is full. A zero count still grows to 4, and 4
        // points grow to 8.
        if (npoints >= xpoints.length || npoints >= ypoints.length) {
            // Doubles the room, as java.awt.Polygon does.
            int length = Math.max(4, npoints * 2);
            float[] temp = new float[length];
            // Only the first npoints entries are points, so nothing past them is copied.
            System.arraycopy(xpoints, 0, temp, 0, npoints);
            xpoints = temp;
            temp = new float[length];
            System.arraycopy(ypoints, 0, temp, 0, npoints);
            ypoints = temp;
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
        // Returns this so that calls can be chained.
        return this;
    }

    /**
     * Empties the polygon but keeps the arrays for reuse.
     */
    public void reset() {
        // Old entries past npoints stay in the arrays but are never read.
        npoints = 0;
    }

    public void translate(float dx, float dy) {
        for (int a = 0; a < npoints; a++) {
            xpoints[a] += dx;
            ypoints[a] += dy;
        }
    }

    /**
     * Scales every point about the origin.
     */
    public void scale(float sx, float sy) {
        for (int a = 0; a < npoints; a++) {
            xpoints[a] *= sx;
            ypoints[a] *= sy;
        }
    }

    /**
     * Even-odd test: counts the edges crossed by a ray from (x, y) towards positive x.
     */
    public boolean contains(float x, float y) {
        // Two points or fewer enclose no area.
        if (npoints <= 2) return false;
        boolean inside = false;
        // Starting from the last vertex makes the first pass test the closing edge.
        float lastx = xpoints[npoints - 1];
        float lasty = ypoints[npoints - 1];
        for (int a = 0; a < npoints; a++) {
            float curx = xpoints[a];
            float cury = ypoints[a];
            // Half-open in y, so a vertex on the ray is counted once.
            if ((cury > y) != (lasty > y)) {
                // The condition above makes lasty differ from cury, so the division cannot be by
                // zero. For the edge (0,0)-(10,10) at y = 4, crossx is 4.
                float crossx = curx + (y - cury) * (lastx - curx) / (lasty - cury);
                // A point exactly on the crossing does not flip the state.
                if (x < crossx) inside = !inside;
            }
            lastx = curx;
            lasty = cury;
        }
        return inside;
    }

    /**
     * Returns an integer copy with every coordinate rounded to the nearest multiple of unit. A
     * point that rounds onto the previous one is dropped.
     */
    public MxPolygon getRounded(int unit) {
        // Units below 1 are treated as 1, which also keeps the division below from dividing by
        // zero.
        if (unit < 1) unit = 1;
        MxPolygon result = new MxPolygon(npoints);
        for (int a = 0; a < npoints; a++) {
            // Each coordinate snaps to the nearest multiple of unit. With unit 5, 12.4 gives
            // round(2.48) * 5 = 10, and 12.5 gives round(2.5) * 5 = 15.
            int x = Math.round(xpoints[a] / unit) * unit;
            int y = Math.round(ypoints[a] / unit) * unit;
            // Only consecutive duplicates are dropped, so the first and last points may still
            // coincide.
            if (result.npoints == 0 || result.xpoints[result.npoints - 1] != x || result.ypoints[result.npoints - 1] != y)
                result.addPoint(x, y);
        }
        return result;
    }
}
