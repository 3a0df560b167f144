/*
 * A java.awt.Rectangle that can also be drawn as an MxShape, with helpers that flip, transpose,
 * grow and find the centre of the rectangle in place.
 */
package com.gp.client.awt;

import java.awt.Rectangle;

/**
  * Extends <code>java.awt.Rectangle</code> for false multiple inheritance.
  */

public class MxRectangle extends Rectangle implements MxShape {

    public MxRectangle() {
        super();
    }

    public MxRectangle(Rectangle r_) {
        super(r_);
    }

    public MxRectangle(int x_, int y_, int w_, int h_) {
        super(x_, y_, w_, h_);
    }

    /**
     * Moves x to the right edge and negates width; x = 10, width = 30 becomes x = 40, width = -30.
     */
    public MxRectangle reverseX() {
        x = x + width;
        width = -width;
        return this;
    }

    public MxRectangle reverseY() {
        y = y + height;
        height = -height;
        return this;
    }

    /**
     * Transposes the rectangle by swapping x with y and width with height.
     */
    public MxRectangle rotated() {
        int temp = x;
        x = y;
        y = temp;

        temp = width;
        width = height;
        height = temp;
        return this;
    }

    public void drawAt(com.gp.client.graphics.MxGraphics g_, int x_, int y_,
                            com.gp.client.graphics.MxLineStyle linestyle_, com.gp.client.graphics.MxFillStyle fillstyle_, int width_, int height_) {

        if (fillstyle_.isGradient()) {
            com.gp.client.graphics.MxFillStyleGradient gradientStyle = (com.gp.client.graphics.MxFillStyleGradient) fillstyle_;

            int inset = 0;
            // Draws one ring per pixel up to half the shorter side. For 40x20 that is 10 nested
            // rectangles, coloured with steps 2 through 20 out of 22.
            int ln = Math.min(width, height) / 2;

            // Draw gradient line.
            for (int a = 0; a < ln; a++) {
                g_.setSolidFill(gradientStyle.getGradientColor(a * 2 + 2, ln * 2 + 2));

                g_.drawRectangle(x + x_ + a + inset, y + y_ + a + inset, width - a * 2 - inset, height - a * 2 - inset
                          , linestyle_, g_.getSolidFill(), width_, height_);
                // Only the outer ring gets the line style; rings after the first are moved one
                // more pixel in.
                linestyle_ = null;
                inset = 1;
            }

        } else {
            g_.drawRectangle(x + x_, y + y_, width, height, linestyle_, fillstyle_, width_, height_);
        }
    }

    public void copyInto(MxRectangle a) {
        a.x = x;
        a.y = y;
        a.width = width;
        a.height = height;
    }

    /**
     * Overriding toString() for debug
     */
    public String toString() {
        return new StringBuffer().append("x: ").append(this.x).append(" y: ").append(this.y)
                .append(" w: ").append(this.width).append(" h: ").append(this.height).toString();
    }

    public int cx() {
        // Halving by shift rounds toward negative infinity, so a width of 5 puts the centre 2
        // pixels in.
        return x + (width >> 1);
    }

    public int cy() {
        return y + (height >> 1);
    }

    /**
     * Grows the rectangle by the gap on every side, so the width increases by twice gapx_;
     * negative gaps shrink it.
     */
    public void expand(int gapx_, int gapy_) {
        x -= gapx_;
        y -= gapy_;

        width += gapx_ << 1;
        height += gapy_ << 1;
    }
}
