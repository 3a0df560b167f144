package com.gp.client.text.axis;

import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 *
 * Render axis text.
 */
public abstract class MxAxisTextRenderer {

    /**
     * Gap between the axis line and the labels, added by subclasses into the required size on the
     * axes they lay out across.
     */
    protected int margin = 0;
    
    /**
     * Text renderer.
     */
    protected MxTextRenderer rndr = new MxTextRenderer();

    /**
     * Axis placement.
     */
    private int placement;
    
    /**
     * Antialiasing.
     */
    private boolean isAntialiasing = false;
    
    /**
     * Alternate level.
     */
    protected boolean bAlternateLevel = false; 

    /**
     * Required width.
     */
    public abstract int requiredWidth();
    
    /**
     * Required height.
     */
    public abstract int requiredHeight();
    
    /**
     * Number of lines.
     */
    public final int requiredLines() {
        return rndr.requiredLines();
    }
    
    /**
     * Draw text for a vertical axis.
     */
    protected abstract void drawV(MxGraphics g, boolean bEven, int x, int y, int height, int width, Color color);
    
    /**
     * Draw text for a horizontal axis.
     */
    protected abstract void drawH(MxGraphics g, boolean bEven, int x, int y, int height, int width, Color color);
    
    /**
     * Set maximum extent.
     */
    public abstract void setExtent(int extent);

    /**
     * Set extent to wrap text. 
     */
    public final void setMaximumWidth(int maximumWidth) {
        rndr.setMaximumWidth(maximumWidth);
    }

    /**
     * Multiline text.
     */
    public void setMultiline(boolean isMultiline) {
        rndr.setMultiline(isMultiline);
    }

    /**
     * Set text.
     */
    public final void setText(char[] title) {
        rndr.setText(title);
    }
    
    /**
     * Compute text chunks. (words)
     */
    public final void compute() {
        rndr.compute();
    }
    
    /**
     * Set FontMetrics to measure text with.
     */
    public final void setFontMetrics(FontMetrics fontmetrics) {
        rndr.setFontMetrics(fontmetrics);
    }

    /**
     * Set horizontal alignment.
     */
    public final void setAlignH(int alignH) {
        rndr.setAlignH(alignH);
    }
    
    /**
     * Set vertical alignment.
     */
    public final void setAlignV(int alignV) {
        rndr.setAlignV(alignV);
    }
    
    /**
     * Get line height.
     */
    public final int getLineHeight() {
        return rndr.getLineHeight();
    }
    
    /**
     * Alternate label levels. Only applies to single line text.
     */
    public void setAlternateLevel(boolean alt) {
        // Alternating levels are refused for multiline text, so the flag is only as current as the
        // multiline setting at the time of this call; set multiline first.
        bAlternateLevel = !rndr.isMultiline() && alt;
    }
    
    
    /**
     * Set the slant of the axis line. Ignored by default.
     */
    public void setSlant(int slantX, int slantY) {
        // nop
    }
    
    /**
     * Get computed first margin for axis and string width is given.
     * 
     * Override to change.
     */
    public int getFirstMarginH(int shift) {
        // The default splits the overhang evenly, so an odd shift such as 7 gives 3 on each side
        // and loses one pixel.
        return shift >> 1;
    }
    
    /**
     * Get computed final margin for axis and string width is given. 
     * 
     * Override to change.
     */
    public int getFinalMarginH(int shift) {
        return shift >> 1;
    }
   
      /**
     * Get computed first margin for axis and string width is given.
     * 
     * Override to change.
     */
    public int getFirstMarginW(int shift) {
        return shift >> 1;
    }
    
    /**
     * Get computed final margin for axis and string width is given. 
     * 
     * Override to change.
     */
    public int getFinalMarginW(int shift) {
        return shift >> 1;
    }
    
   /**
     * Placement: 0 left, 1 top, 2 right, 3 bottom.
    */
    public void setPlacement(int place) {
        // Any value other than 0 to 3 makes all four isX tests false, and draw then takes the
        // vertical branch.
        placement = place;
    }
   
    /**
     * Is axis left.
    */
    protected boolean isLeft() {
        return placement == 0;
    }
    
    /**
     * Is axis right.
    */
    protected boolean isRight() {
        return placement == 2;
    }
    
    /**
     * Is axis bottom.
    */
    protected boolean isBottom() {
        return placement == 3;
    }
    
    /**
     * Is axis top.
     */
    protected boolean isTop() {
        return placement == 1;
    }
        
    /**
     * Draw text along computed extent. 
     */
    public final void draw(MxGraphics g, boolean bEven, int x, int y, int extent, Color color) {
        // The anchor x, y is the tick position on the axis; the label box is centred on it along
        // the axis, so an extent of 100 at x 400 starts the box at x 350.
        if (isTop() || isBottom()) {
            // A top axis grows upward, so the box starts requiredHeight above the anchor; a bottom
            // axis grows downward from it.
            int y2 = isTop() ? y - requiredHeight() : y;
            drawH(g, bEven, x - extent / 2, y2, extent, requiredHeight(), color);
        } else {
            // Left and right mirror the top/bottom rule: a left axis places the box to the left of
            // the anchor.
            int x2 = isLeft() ? x - requiredWidth() : x;
            drawV(g, bEven, x2, y - extent / 2, requiredWidth(), extent, color);
        }
    }
    
    /**
     * Get FontMetrics.
     */
    public FontMetrics getFontMetrics() {
        return rndr.getFontMetrics();
    }

    /**
     * Draw string.
     */
    protected void draw(MxGraphics g, int x, int y, int height, int width, Color color) {
        // The antialiasing flag is pushed to the shared renderer on every draw, so it always
        // matches this axis at paint time.
        rndr.setAntialiased(isAntialiasing);
        rndr.draw(g, x, y, height, width, color);
    }

    /**
     * Antialiasing.
     */
    public void isAntialiasing(boolean is) {
        isAntialiasing = is;
    }

    public int getMargin() {
        return margin;
    }
    
    public void setMargin(int zMargin) {
        this.margin = zMargin;
    }
}
