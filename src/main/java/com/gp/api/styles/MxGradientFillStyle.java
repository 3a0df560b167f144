/*
 * Holds one or two colors, a radial flag and an angle, and turns them into a fill for drawing.
 * getFillStyle picks the kind of fill according to which colors are set.
 */
package com.gp.api.styles;

import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient2;
import com.gp.client.graphics.MxFillStyleSolid;

import java.awt.Color;

public class MxGradientFillStyle extends MxStructure {

    public Color minColor;
    public Color maxColor;
    public boolean isRadial;
    public int angle;
    
    public MxGradientFillStyle() {
        minColor = null;
        maxColor = null;
        isRadial = false;
        angle = 0;
    }
    
    public MxGradientFillStyle(Color minColor) {
        this();
        this.minColor = minColor;
    }
    
    public MxGradientFillStyle(Color minColor, Color maxColor, boolean isRadial) {
        this();
        this.minColor = minColor;
        this.maxColor = maxColor;
        this.isRadial = isRadial;        
    }
        
    /**
     * Both colors give a two-color gradient that carries isRadial and angle. Only minColor gives a
     * solid fill. maxColor without minColor, or no colors at all, gives null, so callers must
     * handle a missing fill.
     */
    public MxFillStyle getFillStyle() {
        if (maxColor != null && minColor != null) {
            MxFillStyleGradient2 style = new MxFillStyleGradient2(minColor, maxColor);
            style.setRadial(isRadial);
            style.setAngle(angle);
            return style;
        } else if (minColor != null) {
            return new MxFillStyleSolid(minColor);
        } else {
            return null;
        }
    }

}
