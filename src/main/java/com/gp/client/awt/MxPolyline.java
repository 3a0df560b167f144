/*
 * A list of points plus a stroke width used for hit testing. contains reports a hit when a point
 * lies near any segment, and translate moves every point in place.
 */
package com.gp.client.awt;

public class MxPolyline implements MxShape {

    public int[] xpoints;
    public int[] ypoints;
    public int npoints;
    public int width;

    public MxPolyline(int[] xpoints_, int[] ypoints_, int points_, int width) {
        xpoints = xpoints_;
        ypoints = ypoints_;
        npoints = points_;
    }

    public boolean contains(int x_, int y_) {
        for (int a = 1; a < npoints; a++) {
            int fx = xpoints[a - 1];
            int fy = ypoints[a - 1];

            int tx = xpoints[a];
            int ty = ypoints[a];

            // Only points inside a segment's bounding box, widened by the tolerance, are tested.
            int tol = width / 2 + 2;
            if (Math.min(fx, tx) - tol <= x_ && x_ <= Math.max(fx, tx) + tol && Math.min(fy, ty) - tol <= y_ && y_ <= Math.max(fy, ty) + tol) {
                int wx = tx - fx;
                int wy = ty - fy;

                int dx = x_ - fx;
                int dy = y_ - fy;

                float iproduct = dx * wx + dy * wy;
                float norm = wx * wx + wy * wy;

                // Uses the perpendicular distance to the segment's line. For the segment
                // (0,0)-(10,0) with width 2 and a tolerance of 3, the point (5,2) gives
                // sqrt(25+4-25) = 2 and is a hit, while (5,3) gives 3 and is not. A zero-length
                // segment makes norm 0, which yields NaN here and never a hit.
                if (Math.sqrt(dx * dx + dy * dy - (iproduct * iproduct) / norm) < (width / 2 + 2)) return true;
            }
        }
        return false;
    }

    public void translate(int dx, int dy) {
        for (int a = 0; a < npoints; a++) {
            xpoints[a] += dx;
            ypoints[a] += dy;
        }
    }



    public void drawAt(com.gp.client.graphics.MxGraphics g_, int x_, int y_,
                       com.gp.client.graphics.MxLineStyle linestyle_, com.gp.client.graphics.MxFillStyle fillstyle_, int width_, int height_) {
        throw new RuntimeException("does not implement");
    }
}
