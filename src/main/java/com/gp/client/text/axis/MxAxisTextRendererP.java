package com.gp.client.text.axis;

import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

/**
 *
 * Render string along axis center.
 */
public class MxAxisTextRendererP extends MxAxisTextRenderer {

    private int xExtent, yExtent;
    private float len;
    
    /**
     * Slant axis.
     */
    public void setSlant(int xExtent, int yExtent) {
        // The slant vector sets the rotation angle; len is its length, used to scale sizes between
        // the slanted and axis-aligned frames.
        this.xExtent = xExtent; this.yExtent = yExtent;
        this.len = (float )Math.sqrt(xExtent * xExtent + yExtent * yExtent);
    }
    
    /**
     * Required width of the slanted text.
     */
    public int requiredWidth() {
       // projected width of the rotated text box
        return Math.round(rndr.requiredWidth() * xExtent/len +
                          rndr.requiredHeight() * yExtent/len);
    }
    
    /**
     * Required height of the slanted text.
     */
    public int requiredHeight() {
        // Scales by len/xExtent; a vertical slant (xExtent 0) uses the text width unscaled instead.
        // For slant 3,4 (len 5) a 10 px height becomes about 17.
        float k = xExtent == 0 ? 1 : len/xExtent;
        float l = xExtent == 0 ? rndr.requiredWidth() : rndr.requiredHeight() * k;
        if (isTop() || isBottom()) {
            if (bAlternateLevel) {
                l += rndr.getLineHeight() * k;
            }
            l += margin * k;
        }

        return Math.round(l);
    }
    
    /**
     * Maximum width.
     */
    public void setExtent(int extent) {
        rndr.setMaximumWidth(extent);
    }

    protected void drawV(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignV(1);
        rndr.setAlignH(isLeft() ? 1
                                : 0); 
        
        // This local shadows the inherited margin, so the margin is not applied to vertical labels
        // here.
        int margin = 0;
        draw(g, false, x + margin, y, extent - margin, thickness, color);
    }
    
    protected void drawH(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {
        rndr.setAlignV(0);
        rndr.setAlignH(2);
        draw(g, bEven, x, y, extent, thickness, color);
    }

    /**
     * Draw axis title.
     */
    public void drawTitle(MxGraphics g, int x, int y, int h, Color color) {

        if (isBottom()) {
            y += margin;
        }

        //compute rotation
        double a = xExtent == 0 /* vertical line? */ ? Math.PI/2 : 
                    (yExtent == 0 ? 0 : Math.atan((double )yExtent/xExtent));
                    
        // -----------------------------
        //rotate
        g.translate(x + xExtent/2, y + yExtent/2);
        // Rotation is about the midpoint of the slant vector, so the title sits centred along the
        // slanted axis.
        g.rotate(a);

            // Shifts back by half the slant length to centre the title and down by h to clear the
            // axis; line 407 reverses both.
            g.translate(-((int )len/2), h /* margin */);
                draw(g, 0, 0, (int )len, rndr.requiredHeight(), color);
            g.translate((int )len/2, -h);

        //rotate back
        g.rotate(-a);
        // Every translate and rotate is undone in reverse order, so the graphics transform returns
        // to what the caller passed in.
        g.translate(-x - xExtent/2, -y - yExtent/2);
    }

    private void draw(MxGraphics g, boolean bEven, int x, int y, int extent, int thickness, Color color) {

        //compute rotation
        double a = xExtent == 0 /* vertical line? */ ? Math.PI/2 : 
                    (yExtent == 0 ? 0 : Math.atan((double )yExtent/xExtent));

        // -----------------------------

        int ddv = 0; 
        // Alternating levels apply only to top and bottom axes; ddv moves even labels one line
        // outward.
        if (isTop() || isBottom()) {
            if (bAlternateLevel && bEven) {
                ddv = (isTop() ? -getLineHeight() : getLineHeight());
            }
        }

        // Rotation pivots on the middle of the label box, so the box turns about the tick rather
        // than its corner.
        int off = extent >> 1;
        //rotate
        g.translate(x + off, y);
        g.rotate(a);
        g.translate(-x -off, -y);

        //draw
        g.translate(x, y + ddv);
            // The zero-based draw runs inside the rotated frame; the translations around it must
            // stay exactly paired.
            draw(g, 0, 0, extent, thickness, color);
        g.translate(-x, -y -ddv);

        //rotate back
        g.translate(x + off, y);
        g.rotate(-a);
        g.translate(-x -off, -y);
    }
}
