/*
 * A java.awt.Polygon used as a reusable point buffer: shapes are built with append or the static
 * factories, then changed in place by translate, shear, rotateDeg, revesrse and reset. shear and
 * rotateDeg call invalidate() to drop the cached bounds. translate shifts the cached bounds
 * together with the points instead. scaledToBy alone leaves the polygon untouched and returns a
 * new one.
 */
package com.gp.client.awt;

import com.gp.client.chart.pie.MxPieOval;

import java.awt.Polygon;
import java.awt.Shape;

/**
  * A polygon that remains as an instance. Mainly used as a buffer for serial computation.
  */

public class MxPolygon extends Polygon implements MxShape {

    public MxPolygon() { super(); }

    public MxPolygon(int[] a, int[] b, int c) { super(a, b, c); }
    /**
     * Copies nPoint points starting at offset_ into new exact-size arrays, so later edits do not
     * affect p.
     */
    public MxPolygon(Polygon p, int offset_, int nPoint) {
        xpoints = new int[nPoint];
        ypoints = new int[nPoint];
        System.arraycopy(p.xpoints, offset_, xpoints, 0, nPoint);
        System.arraycopy(p.ypoints, offset_, ypoints, 0, nPoint);
        npoints = nPoint;
    }

    /**
     * Preallocates the arrays while npoints stays 0; addPoint fills them and grows them past this
     * size when needed.
     */
    public MxPolygon(int init_capacity) {
        xpoints = new int[init_capacity];
        ypoints = new int[init_capacity];
    }

    public MxPolygon append(int x, int y) {
        addPoint(x, y);
        return this;
    }

    /**
     * Rounds to the nearest pixel, so (2.5f, -2.5f) is stored as (3, -2).
     */
    public MxPolygon append(float x, float y) {
        addPoint(Math.round(x), Math.round(y));
        return this;
    }

    public void line(java.awt.Graphics g) {
        g.drawPolyline(xpoints, ypoints, npoints);
    }

    public void fill(com.gp.client.graphics.MxGraphics g, java.awt.Color fill) {
        g.fillPolygon(xpoints, ypoints, npoints, fill);
    }

    public void line(com.gp.client.graphics.MxGraphics g, java.awt.Color color) {
        g.drawPolyline(xpoints, ypoints, npoints, color);
    }

    public Shape asCurve(boolean close) {
        return com.gp.client.graphics.MxCurveRenderer.getCurve(this, close);
    }

    public void drawAt(com.gp.client.graphics.MxGraphics g_, int x_, int y_,
                            com.gp.client.graphics.MxLineStyle linestyle_, com.gp.client.graphics.MxFillStyle fillstyle_, int width_, int height_) {
        // Shifts the points only for the draw and then shifts them back, so the stored coordinates
        // are unchanged afterward.
        translate(x_, y_);
        g_.drawPolygon(this, linestyle_, fillstyle_, width_, height_);
        translate(-x_, -y_);
    }

    public void translate(int tx, int ty) {
        for (int a = 0; a < npoints; a++) {
            xpoints[a] += tx;
            ypoints[a] += ty;
        }
        if (bounds != null)
            bounds.translate(tx, ty);
    }

    /**
     * Each point is sheared from its original x and y, which are held in locals; shear(0.5f, 0)
     * turns (10, 20) into (20, 20).
     */
    public void shear(float x_, float y_) {
        for (int a = 0; a < npoints; a++) {
            int x = xpoints[a];
            int y = ypoints[a];
            xpoints[a] = Math.round(x + x_ * y);
            ypoints[a] = Math.round(y + y_ * x);
        }
        invalidate();
    }

    public void rotateRad(double rad, int cx, int cy) {
        // Truncates to whole degrees toward zero, so 0.5 rad becomes 28.
        rotateDeg((int) (rad / Math.PI * 180), cx, cy);
    }

    public void rotateDeg(int deg, int cx, int cy) {
        // The values are scaled by 1024 and truncated to int so the loop can use integer
        // arithmetic.
        int cos = (int) (MxPieOval.cos(deg) * 1024);
        int sin = (int) (MxPieOval.sin(deg) * 1024);

        for (int a = 0; a < npoints; a++) {

            int x = xpoints[a] - cx;
            int y = ypoints[a] - cy;

            int x_ = x * cos + y * sin;
            int y_ = -x * sin + y * cos;

            // The right shift divides by 1024 again, rounding toward negative infinity before the
            // point is moved back from the centre.
            xpoints[a] = (x_ >> 10) + cx;
            ypoints[a] = (y_ >> 10) + cy;
        }
        invalidate();
    }

    /**
     * Builds a new polygon scaled about (cx, cy) and drops points that round onto the previous
     * one; with ratio 0.1, (0,0) and (3,0) about (0,0) both give (0,0), and only one is kept.
     */
    public MxPolygon scaledToBy(int cx, int cy, float ratio) {
        MxPolygon newPolygon = new MxPolygon();

        for (int a = 0; a < npoints; a++) {
            int x = Math.round((xpoints[a] - cx) * ratio) + cx;
            int y = Math.round((ypoints[a] - cy) * ratio) + cy;

            if (a == 0 || newPolygon.xpoints[newPolygon.npoints - 1] != x || newPolygon.ypoints[newPolygon.npoints - 1] != y)
                newPolygon.append(x, y);
        }
        return newPolygon;
    }

    /**
     * The four corners are the midpoints of the top, right, bottom and left edges of the
     * rectangle, in that order.
     */
    public static MxShape newDiamond(int x, int y, int w, int h) {
        MxPolygon newPolygon = new MxPolygon();
        newPolygon.addPoint(x + w / 2, y);
        newPolygon.addPoint(x + w, y + h / 2);
        newPolygon.addPoint(x + w / 2, y + h);
        newPolygon.addPoint(x, y + h / 2);
        return newPolygon;
    }

    public static MxShape newCross(int x, int y, int w, int h, boolean skirt) {
        // Arms are built from quarter sizes: for w = 40, w_ is 10 and w2_ is 20, so the outer
        // points reach the rectangle's sides. skirt puts the inner notches one quarter size from
        // the centre instead of 1 pixel.
        int w_ = w >> 2;
        int h_ = h >> 2;
        int w2_ = w_ << 1;
        int h2_ = h_ << 1;
        int x_ = x + (w >> 1);
        int y_ = y + (h >> 1);

        int d0_x = skirt ? w_ : 1;
        int d0_y = skirt ? h_ : 1;

        return new MxPolygon()
                .append(x_ - w2_, y_ - h_).append(x_ - w_, y_ - h2_).append(x_, y_ - d0_y)
                .append(x_ + w_, y_ - h2_).append(x_ + w2_, y_ - h_).append(x_ + d0_x, y_)

                .append(x_ + w2_, y_ + h_).append(x_ + w_, y_ + h2_).append(x_, y_ + d0_y)
                .append(x_ - w_, y_ + h2_).append(x_ - w2_, y_ + h_).append(x_ - d0_x, y_);
    }

    /**
     * Traces 12 points where each arm ends in a flat edge of half the span, centred on one side of
     * the rectangle; skirt moves the inner corners out from about 1 pixel to a quarter size.
     */
    public static MxShape newStar(int x, int y, int w, int h, boolean skirt) {
        int w_ = w >> 2;
        int h_ = h >> 2;
        int w2_ = w_ << 1;
        int h2_ = h_ << 1;
        int x_ = x + (w >> 1);
        int y_ = y + (h >> 1);

        int d0_x = skirt ? w_ : 1;
        int d0_y = skirt ? h_ : 1;

        return new MxPolygon()
                .append(x_ - w_, y_ - h2_).append(x_ + w_, y_ - h2_).append(x_ + d0_x, y_ - d0_x)
                .append(x_ + w2_, y_ - h_).append(x_ + w2_, y_ + h_).append(x_ + d0_x, y_ + d0_x)

                .append(x_ + w_, y_ + h2_).append(x_ - w_, y_ + h2_).append(x_ - d0_x, y_ + d0_y)
                .append(x_ - w2_, y_ + h_).append(x_ - w2_, y_ - h_).append(x_ - d0_x, y_ - d0_x);
    }

    /**
     * Swaps points from both ends toward the middle, so with an odd count the middle point stays
     * where it is.
     */
    public void revesrse() {
        int l = npoints >> 1;
        int temp;

        for (int a = 0; a < l; a++) {
            int b = npoints - a - 1;
            temp = xpoints[a];
            xpoints[a] = xpoints[b];
            xpoints[b] = temp;

            temp = ypoints[a];
            ypoints[a] = ypoints[b];
            ypoints[b] = temp;
        }
    }

    /**
     * Keeps the arrays so the buffer can be filled again without reallocating.
     */
    public void reset() {
        npoints = 0;
    }
}
