/*
 * Lays out horizontal axis labels, letting the shared renderer measure and wrap them. Height adds
 * the margin on top and bottom axes, plus one line when levels alternate.
 */
package com.gp.client.text.axis;

import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

/**
 *
 * Horizontal axis text renderer.
 */
public final class MxAxisTextRendererH extends MxAxisTextRenderer {

    /**
     * Required width.
     */
    public int requiredWidth() {
        return rndr.requiredWidth();
    }
   
    
    /**
     * Required height.
     */
    public int requiredHeight() {
        if (bAlternateLevel && (isTop() || isBottom())) {
            return rndr.requiredHeight() + rndr.getLineHeight() + margin;
        }
        return rndr.requiredHeight() + (isTop() || isBottom() ? margin : 0);
    }
    
    /**
     * Maximum width.
     */
    public void setExtent(int extent) {
        rndr.setMaximumWidth(extent);
    }

    /**
     * Draw text
     */
    protected void drawH(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignH(2);

        if (bAlternateLevel && bEven) {
            // Even labels step one line away from the axis.
            y += (isTop() ? -1 : 1) * getLineHeight();
        }
        if (isBottom()) {
            y += margin;
        }
        // The thickness passed in is requiredHeight, which includes the margin, so the margin is
        // taken back out.
        draw(g, x, y, extent, thickness - margin, color);
    }

    /**
     * Draw text
     */
    protected void drawV(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignV(1);
        rndr.setAlignH(isLeft() ? 1 : 0); 
        draw(g, x, y, extent, thickness, color);
    }
}
