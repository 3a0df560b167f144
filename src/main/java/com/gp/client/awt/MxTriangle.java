package com.gp.client.awt;

/**
  * Data structure representing a triangle.
  * It need to implement MxShape for drawing solid trianlges.
  */

public class MxTriangle implements MxShape {

    public int vx, vy;   // vertice
    public int x0, y0;  // first base corner
    public int x1, y1;  // second base corner

    public MxTriangle(int left,  int top, int width, int height) {
        x0 = left; y0 = top + height;
        // Points up. The apex is at the top centre and the base runs along the bottom edge.
        vx = left + (width >> 1); vy = top;
        x1 = left + width; y1 = top + height;
    }

    public void translate(int tx, int ty) {
        vx += tx; vy += ty;
        x0 += tx; y0 += ty;
        x1 += tx; y1 += ty;
    }

    public void drawAt(com.gp.client.graphics.MxGraphics g_, int x_, int y_,
                            com.gp.client.graphics.MxLineStyle linestyle_, com.gp.client.graphics.MxFillStyle fillstyle_, int width_, int height_) {

        g_.setFillStyle(fillstyle_);
        g_.setLineStyle(linestyle_);

        // Only vertical gradients are drawn, as nested triangles.

        if (fillstyle_.isGradient() && y0 == y1 && vy < y0) {
            com.gp.client.graphics.MxFillStyleGradient gradient = (com.gp.client.graphics.MxFillStyleGradient) fillstyle_;

            int north_mark = Math.min(x0, x1) + x_;
            int south_mark = Math.max(x0, x1) + x_;
            int defy = vy + y_;
            int sx = vx + x_;

            int ln = south_mark - north_mark;

            // Each pass narrows the base by one pixel on each side and moves the apex down one.
            // The colour steps from 0 toward ln.
            while (north_mark < south_mark) {
                g_.setSolidFill(gradient.getGradientColor(ln - (south_mark - north_mark), ln));
                g_.drawTriangle(sx, defy, north_mark, y0 + y_, south_mark, y1 + y_, width_, height_);

                // The outline is drawn only on the first, outermost triangle.
                g_.setLineStyle(null);

                ++north_mark;
                --south_mark;
                ++defy;
                ++height_;
                // Decreasing y_ raises the base by one pixel per pass. It also shifts later uses
                // of y_, which is a copy local to this method.
                --y_;
            }

        } else {

            g_.drawTriangle(vx + x_, vy + y_, x0 + x_, y0 + y_, x1 + x_, y1 + y_, width_, height_);

        }


    }

    public boolean contains(int x, int y) {
        return contains(x, y, vx, vy, x0, y0, x1, y1);
    }

    /**
      * Find out if a point is on a triangle. vx/vy/x0/y0 and vx/vy/x1/y1
      * define the vectors that mark the boundaries.
      *
      * @param x, y Point to be tested.
      * @param vx, vy, x0, y0, x1, y1 The three points that define the triangle. The first coordinate is used as the
      * reference point for vector computation.
      *
      * @return true if contained false if not.
      */
    public static boolean contains(int x, int y, int vx, int vy, int x0, int y0, int x1, int y1) {

        //  Use barycentric coordinate to determine which side the point is on
        int xx = x - vx, yy = y - vy;
        int wx0 = x0 - vx, wy0 = y0 - vy;
        int wx1 = x1 - vx, wy1 = y1 - vy;

        int k = wx1*wy0 - wx0*wy1;

        int n = yy*(wx1 - wx0) - xx*(wy1 - wy0);
        // A point on the line through the apex parallel to the base gives n = 0. That point counts
        // as outside, which also avoids a degenerate test.
        if (n == 0) return false;

        // Both bounds are multiplied by n instead of dividing. If n is negative, min and max swap
        // roles and the test rejects the point.
        int z0 = Math.min(wx0, wx1) * n;
        int z1 = Math.max(wx0, wx1) * n;
        int w0 = Math.min(wy0, wy1) * n;
        int w1 = Math.max(wy0, wy1) * n;

        int itemp = xx * k;
        if (z0 <= itemp && itemp <= z1) {
            itemp = yy * k;
            if (w0 <= itemp && itemp <= w1) {
                return k > n;
            }
        }

        return false;
    }
}
