package com.gp.client.text.axis;

import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

/**
 *
 * Render string along vertical axis.
 */
public class MxAxisTextRendererV extends MxAxisTextRenderer {

    /**
     * Required width.
     */
    public int requiredWidth() {
        // Text here is rotated, so the text height fills the width across a left or right axis and
        // the margin is added there only.
        boolean reqAxis = isLeft() || isRight();
        if (bAlternateLevel && reqAxis) {
            return rndr.requiredHeight() + rndr.getLineHeight() + margin;
        }
        return rndr.requiredHeight() + (reqAxis ? margin : 0);
    }
    
    /**
     * Required height.
     */
    public int requiredHeight() {
        return rndr.requiredWidth();
    }
    
    /**
     * Set height (maximum).
     */
    public void setExtent(int height) {
        rndr.setMaximumHeight(height);
    }

    protected void drawH(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignV(1);
        rndr.setAlignH(isTop() ? 0
                               : 1); 
        
        _draw(g, x, y, thickness, extent, color);
    }
    
    protected void drawV(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignV(isLeft() ? 0
                                : 2);
        rndr.setAlignH(2); 

        if (bAlternateLevel && bEven) {
            // Odd labels sit on the outer edge of the band; even labels move one line toward the
            // axis: right for a left axis, left otherwise.
            x += !isLeft() ? -1 * getLineHeight() : getLineHeight();
        }
        // The margin leaves the drawable extent and becomes an offset away from a right axis.
        extent = extent - margin;
        _draw(g, x + (isRight() ? margin : 0), y, thickness, extent, color);
    }

    private void _draw(MxGraphics g, int x, int y, int extent, int thickness, Color color) {
        g.translate(x, y);
        // Rotating by 270 degrees makes text read bottom to top; the shift by extent moves the box
        // back into view after the turn.
        g.rotate(3 * Math.PI/2);
        g.translate(-extent, 0.0);
        draw(g, 0, 0, extent, thickness, color);
        g.translate(extent, 0.0);
        g.rotate(-3 * Math.PI/2);
        g.translate (-x, -y);
    }
}
