/*
 * Draws single-line axis labels rotated by ANGLE: multiline text and alternate levels are switched
 * off. Both required sizes are the rotated box's projection, and the margin overrides reserve the
 * diagonal tail that runs past the axis ends. Each draw method translates to an anchor, rotates,
 * shifts along the rotated baseline, draws, then undoes each step in reverse order.
 */
package com.gp.client.text.axis;

import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

/**
 *
 * Text slant 45 degree.
 */
public class MxAxisTextRendererS extends MxAxisTextRenderer {
    
    private static final float SQRT2 = (float )Math.sqrt(2);
    private static final double ANGLE = 5.497787143782138;  //315 degrees

    public void setAlternateLevel(boolean bAlternateLevel) {
        //nop
    }

    public int requiredWidth() {
        // For example, text 60 wide and 12 high gives ceil(72 / 1.414) = 51.
        return (int) Math.ceil((rndr.requiredWidth() + rndr.requiredHeight()) /SQRT2);
    }

    public int requiredHeight() {
        return (int) Math.ceil((rndr.requiredWidth() + rndr.requiredHeight()) /SQRT2);
    }
    
    public final void setMultiline(boolean isMultiline) {
        rndr.setMultiline(false);
    }

    /**
     * Maximum height: a single line, the extent is ignored.
     */
    public void setExtent(int extent) {
        // Line height plus one allows only one row, whatever extent is given.
        rndr.setMaximumHeight(rndr.getLineHeight() + 1);
    }

    public int getFirstMarginH(int shift) {
        // A right axis reserves the whole tail plus 10 px before the first label, and a left axis
        // reserves it at the end; top and bottom keep the default half shift.
        return isRight() ? getTail() + 10 : (isLeft() ?  0 : super.getFirstMarginH(shift));
    }

    public int getFinalMarginH(int shift) {
        return isRight() ? 0 : (isLeft() ?  getTail() : super.getFinalMarginH(shift));
    }

    public int getFirstMarginW(int shift) {
       return Math.round((rndr.requiredWidth() + rndr.requiredHeight()/(float )2.0)/SQRT2); 
                //shift is ignored
    }

    public int getFinalMarginW(int shift) {
        return 0;
    }

    private int getTail() {
        return Math.round((rndr.requiredWidth() + rndr.requiredHeight()) /SQRT2);
    }

    protected void drawV(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        int tail = isLeft() ? rndr.requiredWidth() : rndr.getLineHeight()/2;

        rndr.setAlignV(1);
        rndr.setAlignH(0);

        x = isLeft() ? x + extent - (rndr.getLineHeight()/2) : x;
        y = y + (thickness/2 - ((rndr.getLineHeight()/2))/1);
        
        g.translate (x, y);
        g.rotate(ANGLE);
        // Moves the origin back by tail along the rotated baseline.
        g.translate(-tail, 0.0);
        draw(g, 0, 0, extent, rndr.getLineHeight(), color);
        g.translate(tail, 0.0);
        g.rotate(-ANGLE);
        // Undoing in reverse order restores the transform for the next label.
        g.translate (-x, -y);
    }

    protected void drawH(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignV(2);
        rndr.setAlignH(1);

        // Centres the one-line-thick rotated label within the extent.
        int ddx = (extent - rndr.getLineHeight())/2;
        x = x + ddx;

        // -----------------------------
        //rotate 45 deg.
        int len = rndr.getLineHeight();
        y = y - getLineHeight()/2;
                
        g.translate(x, y);
        g.rotate(ANGLE);
        g.translate(-thickness, 0.0);
        draw(g, 0, 0, thickness, len, color);
        g.translate(thickness, 0.0);
        g.rotate(-ANGLE);
        g.translate (-x, -y);
    }
}
