package com.gp.client.awt;

/**
 * A line through two integer points, used to interpolate edges and to test on which side of an
 * edge a point lies.
 */
public class MxLine {

    public int x0, y0;
    public int x1, y1;

    public MxLine() {
    }

    public MxLine(int x0_, int y0_, int x1_, int y1_) {
        set(x0_, y0_, x1_, y1_);
    }

    public void set(int x0_, int y0_, int x1_, int y1_) {
        x0 = x0_;
        y0 = y0_;
        x1 = x1_;
        y1 = y1_;
    }

    /**
     * Returns the y of the line at x, rounded to the nearest pixel. A vertical line gives y0.
     */
    public int at(int x) {
        // A vertical line would divide by zero, so it answers y0 instead.
        if (x1 == x0) return y0;
        // The float cast comes before the multiply, keeping the fraction and avoiding int
        // overflow. For the line (0,0)-(3,1), at(2) = round(0.667) = 1.
        return y0 + Math.round((float) (x - x0) * (y1 - y0) / (x1 - x0));
    }

    /**
     * Moves the line perpendicular to itself so that it passes through (x, y); its direction and
     * length stay the same. A line of zero length is moved onto the point.
     */
    public void passThrough(int x, int y) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int tx, ty;
        if (dx == 0 && dy == 0) {
            tx = x - x0;
            ty = y - y0;
        } else {
            // Removes the part of (x - x0, y - y0) along the line, leaving the normal offset.
            float t = (float) ((x - x0) * dx + (y - y0) * dy) / (dx * dx + dy * dy);
            // Rounding means the moved line may miss (x, y) by up to half a pixel on each axis.
            tx = Math.round(x - x0 - t * dx);
            ty = Math.round(y - y0 - t * dy);
        }
        x0 += tx;
        y0 += ty;
        x1 += tx;
        y1 += ty;
    }

    /**
     * Tells on which side of the line from (x0, y0) to (x1, y1) the point (x, y) lies: 1 for a
     * positive cross product (x1 - x0, y1 - y0) x (x - x0, y - y0), -1 for a negative one and 0
     * when the three points are on one line.
     */
    public static int compare(int x0, int y0, int x1, int y1, int x, int y) {
        // The long products keep large coordinates from overflowing int. For the line
        // (0,0)-(10,0), the point (5,3) gives 10 * 3 = 30, so the result is 1.
        long cross = (long) (x1 - x0) * (y - y0) - (long) (y1 - y0) * (x - x0);
        return cross > 0 ? 1 : cross < 0 ? -1 : 0;
    }
}
