/*
 * Font metrics that scale a font interface's em-space measures to the point size of an AWT font,
 * rounding each result to an int. The scale is the point size divided by
 * MxGraphicsEnvironment.EM_SIZE() and is set once at construction through setFontSize.
 */
package com.gp.client.graphics.general;

import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;

import java.awt.Font;
import java.awt.FontMetrics;

public abstract class UScaledFontMetrics extends FontMetrics {
    private int size;

    protected UFontInterface font;

    private float scale;
    
    public UScaledFontMetrics(Font awtFont, UFontInterface fontdesc) {
    	super(awtFont);
        font = fontdesc;
        setFontSize(awtFont.getSize());        
    }

    /**
     * Stores the point size with its scale, which every metric below multiplies by.
     */
    protected void setFontSize(int size) {
        float s = (float)size / MxGraphicsEnvironment.EM_SIZE();
        this.scale = s;
        this.size = size;
    }
    
    public final int getSize() {
        return size;
    }    
    
    public final int getAscent() {
        return Math.round(font.getAscent() * scale);
    }

    public final int getDescent() {
        return Math.round(font.getDescent() * scale);
    }

    public final int getLeading() {
        return Math.round(font.getLeading() * scale);
    }

    public final int getMaxAdvance() {
        return Math.round(font.getMaxAdvance() * scale);
    }

    public final int charWidth(char ch){
        return Math.round(font.charWidth(ch) * scale);
    }

    /**
     * Sums the len chars from data[off] unscaled and rounds once at the end, so per-character
     * rounding errors do not add up; stringWidth works the same way.
     */
    public final int charsWidth(char[] data, int off, int len){
        int width = 0;
        for (int i = 0; i < len; i++) {
            width += font.charWidth(data[i + off]);
        }       
        return Math.round(width * scale);
    }

    public final int stringWidth(String str){
        int width = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            width += font.charWidth(str.charAt(i));
        }       
        return Math.round(width * scale);
    }

    /**
     * Scaled advance times 20, i.e. in twips, twentieths of a unit as SWF measures them.
     */
    protected int getFlashAdvance(int ch){
        return Math.round(font.getAdvance(ch) * 20 * scale);
    }

    public final float getScale(){
        return scale;
    }
}
