package com.gp.client.awt;

import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

/**
 * A figure that can be drawn at an offset and hit-tested, like a marker or an image-map region.
 */
public interface MxShape {

    /**
     * Draws the shape moved by (x_, y_); (width_, height_) is the point the shape grows from when
     * the graphics animates it.
     */
    void drawAt(MxGraphics g_, int x_, int y_, MxLineStyle linestyle_, MxFillStyle fillstyle_, int width_, int height_);

    boolean contains(int x, int y);

    void translate(int dx, int dy);

    /**
     * Moves the shape by distance pixels in the direction of angle, in degrees counter-clockwise
     * from the positive x axis, with y pointing down on screen.
     */
    default void translateRadialDistance(int angle, float distance) {
        // The sine is negated because screen y grows downward, so angles between 0 and 180 move
        // the shape up.
        translate(Math.round(MxPieOval.cos(angle) * distance), Math.round(-MxPieOval.sin(angle) * distance));
    }
}
