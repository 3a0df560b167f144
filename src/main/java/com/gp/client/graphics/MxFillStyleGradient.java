/*
 * Abstract gradient fill that keeps a start point v, two edge points p0 and p1 and a center, and
 * turns them into a linear GradientPaint or an AffineTransform. The rectangle, four-point and band
 * setters all end in _setTransform, rotating the points about the center first when angle is
 * nonzero. _setTransform also clears the cached end point, which compute rebuilds lazily for
 * getPaint, getX1 and getY1. Subclasses supply the lower, middle and upper colors.
 */
package com.gp.client.graphics;

import com.gp.client.chart.pie.MxPieOval;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

public abstract class MxFillStyleGradient extends MxFillStyle {

    private static final double PIOVER180 = Math.PI / 180;

    /**
     * The bounds default to the full 0..1 range; MxFillStyleGradient3 overrides them with its
     * quantized range.
     */
    public float getLBound() {
        return 0;
    }

    public float getUBound() {
        return 1;
    }

    public abstract Color getUpperColor();

    public abstract Color getMiddleColor();

    public abstract Color getLowerColor();

    public abstract Color getGradientColor(int index, int size);

    public final boolean isGradient() {
        return true;
    }

    protected boolean isVertical;

    public final boolean isVertical() {
        return isVertical;
    }

    public final void isVertical(boolean value) {
        isVertical = value;
    }

    protected boolean isRadial = true;

    /**
     * Rotation used by both point-setting setTransform overloads through MxPieOval.cos and sin; at
     * its default of zero, points are stored unrotated.
     */
    protected int angle;

    public final boolean isSolid() {
        return false;
    }

    private float vx, vy;

    /**
     * Color stays constant along the direction from v to p0, and the gradient runs across it.
     */
    private float x0, y0;

    /**
     * p1 sets how far the gradient reaches from v.
     */
    private float x1, y1;

    private float cx, cy;

    /**
     * Cached gradient end point; NaN means it is stale and compute must rebuild it.
     */
    private float tx, ty;

    public boolean isRadial() {
        return isRadial;
    }

    public int getAngle() {
        return angle;
    }

    public void setRadial(boolean r) {
        isRadial = r;
    }

    public final void setTransform(
            float vx, float vy,
            float x0, float y0,
            float x1, float y1,
            float cx, float cy
    ) {
        if (angle == 0) {
            _setTransform(vx, vy, x0, y0, x1, y1, cx, cy);
        } else {
        float cos = MxPieOval.cos(angle);
        float sin = MxPieOval.sin(angle);
        // Each of v, p0 and p1 is rotated about the center with the matrix [cos -sin; sin cos];
        // the center itself is passed on unchanged.
        float dx = vx - cx;
        float dy = vy - cy;
        float nvx = cx + cos * dx - sin * dy;
        float nvy = cy + sin * dx + cos * dy;
        dx = x0 - cx;
        dy = y0 - cy;
        float nx0 = cx + cos * dx - sin * dy;
        float ny0 = cy + sin * dx + cos * dy;
        dx = x1 - cx;
        dy = y1 - cy;
        float nx1 = cx + cos * dx - sin * dy;
        float ny1 = cy + sin * dx + cos * dy;
        _setTransform(nvx, nvy, nx0, ny0, nx1, ny1, cx, cy);
        }
    }

    private void _setTransform(
        float vx, float vy,
        float x0, float y0,
        float x1, float y1,
        float cx, float cy
    ) {
        this.vx = vx;
        this.vy = vy;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.cx = cx;
        this.cy = cy;
        // Without this reset, getPaint and getX1/getY1 would keep an end point computed from the
        // previous points.
        tx = ty = Float.NaN;
    }

    public final void setTransform(float x, float y, float width, float height) {
        if (angle == 0) {
            // v is the top-left corner, p0 the bottom-left and p1 the top-right, so the gradient
            // runs left to right: for (0, 0, 10, 20) compute yields the end point (10, 0).
            _setTransform(x, y, x, y + height, x + width, y, x + width / 2, y + height / 2);
        }
        else {
        // Halved sizes are offsets from the center, and the three corners below are the rotated
        // top-left, bottom-left and top-right; with cos 1 and sin 0 they reduce to the unrotated
        // case.
        width /= 2;
        height /= 2;
        float cos = MxPieOval.cos(angle);
        float sin = MxPieOval.sin(angle);
        float dw = cos * width;
        float dh = -sin * height;
        float nvx = x + width - dw - dh;
        float nvy = y + height - sin * width - cos * height;
        float dh_= -dh;
        float nx0 = x + width - dw - dh_;
        float ny0 = y + height - sin * width + cos * height;
        float dx1 = dw;
        float dy1 = sin * width;
        float nx1 = x + width + dx1 - dh;
        float ny1 = y + height + dy1 - cos * height;
        _setTransform(nvx, nvy, nx0, ny0, nx1, ny1, x + width, y + height);
        }
    }

    public final Paint getPaint() {
        // Must run before the paint is built so tx and ty are not NaN; colors go from lower at v
        // to upper at the end point.
        compute();
        return new GradientPaint(vx, vy, getLowerColor(), tx, ty, getUpperColor());
    }

    public final void setTransform(AffineTransform xform, float scale, boolean force) {
        // Maps the unit x axis to (p1 - v)/scale and the unit y axis to (p0 - v)/scale; the
        // translation, the center when force is set and v otherwise, is not divided by scale.
        xform.setTransform(
            (x1 - vx) / scale, (y1 - vy) / scale,
            (x0 - vx) / scale, (y0 - vy) / scale,
            force ? cx : vx, force ? cy : vy
        );
    }

    // Gradient end point: where the line through (x1, y1) parallel to (x0 - vx, y0 - vy)
    // crosses the perpendicular through (vx, vy).
    private void compute() {
        if (!Float.isNaN(tx)) return;
        float dx0 = x0 - vx;
        float dy0 = y0 - vy;
        float rr = dx0 * dx0 + dy0 * dy0;
        // When p0 coincides with v there is no direction, so the end point falls back to v.
        if (dx0 == 0 && dy0 == 0) {
            tx = vx;
            ty = vy;
        }
        else {
            // q fixes the perpendicular through v (t·d0 = q) and c the parallel through p1
            // (cross(d0, t) = c); solving both gives tx, and ty is taken from whichever equation
            // avoids dividing by a zero dx0.
            float q = vx * dx0 + vy * dy0;
            float c = dx0 * y1 - x1 * dy0;
            tx = (dx0 * q - dy0 * c) / rr;
            ty = dx0 == 0 ? (-dx0 * tx + q) / dy0 : (dy0 * tx + c) / dx0;
        }
    }

    public float getX0() {
        return vx;
    }

    public float getY0() {
        return vy;
    }

    public float getX1() {
        compute();
        return tx;
    }

    public float getY1() {
        compute();
        return ty;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBandTransform(int x, int y, int width, int height, int startAngle, int length) {
        setBandTransformRad(x, y, width, height, (float)(startAngle * PIOVER180), (float)(length * PIOVER180));
    }

    /**
     * (u0, v0) and (u1, v1) are the arc's start and end offsets on an ellipse with radii width and
     * height, with sine negated because screen y grows downward. Each center passed on is the
     * centroid of the triangle formed by (x, y) and the two ends.
     */
    public void setBandTransformRad(int x, int y, int width, int height, float startRad, float incRad) {
        float u0 = (float)Math.cos(startRad) * width;
        float v0 = -(float)Math.sin(startRad) * height;
        float u1 = (float)Math.cos(startRad + incRad) * width;
        float v1 = -(float)Math.sin(startRad + incRad) * height;
        // The int casts truncate toward zero, so each test means under 1 in magnitude. Ends that
        // cancel lie opposite each other: start 0, length 180 and radii 10 give (10, 0) and (-10,
        // ~0), so v is (x+10, y), p0 is (x+10, y-10) and p1 is (x-10, y).
        if ((int)(u0 + u1) == 0 && (int)(v0 + v1) == 0) {
            if ((int)(v0) == 0) {
                // For ends on the horizontal axis, p0 is offset by the full height, upward for a
                // positive increment and downward otherwise.
                setTransform(x + u0, y, x + u0, y - (incRad > 0 ? height : -height), x + u1, y, x, y);
            }
            else if ((int)(u0) == 0) {
                setTransform(x, y + v0, x + width, y + v0, x, y + v1, x, y);
            }
            else {
                setTransform(x + u0, y + v0, x + (v1 - v0), y + (u1 - u0), x + u1, y + v1, x, y);
            }
        }
        else if ((int)(u0 - u1) == 0) {
            setTransform(x, y + v0, x + u0, y + v0, x + u1, y + v1, x + (u0 + u1)/3, y + (v0 + v1)/3);
        }
        else if ((int)(v0 - v1) == 0) {
            setTransform(x + u0, y, x + u0, y + v0, x + u1, y + v1, x + (u0 + u1)/3, y + (v0 + v1)/3);
        }
        else {
            // In the general case, v is the center shifted by half of start minus end.
            setTransform(x + u0/2 - u1/2, y + v0/2 - v1/2, x + u0, y + v0, x + u1, y + v1, x + (u0 + u1)/3, y + (v0 + v1)/3);
        }
    }
}
