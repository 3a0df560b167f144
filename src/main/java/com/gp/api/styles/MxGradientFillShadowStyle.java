/*
 * Adds a shadow offset, a shadow color and an outline color to the one- or two-color fill it
 * inherits. A shadow counts only when its offset is nonzero on either axis and a shadow color is
 * set, so the no-argument constructor yields no shadow.
 */
package com.gp.api.styles;

import java.awt.Color;

public class MxGradientFillShadowStyle extends MxGradientFillStyle {
    
	
    public int shadowOffsetX = 0;
    public int shadowOffsetY = 0;
	
    /**
     * Gives the x and y offsets the same value, so the full constructor can only make equal
     * offsets. Other offsets need the fields set directly.
     */
    private void shadowOffset(int offset) {
		shadowOffsetX = shadowOffsetY = offset;
    }
    
    public Color shadowColor = null;
    public Color outlineColor = null;

    public MxGradientFillShadowStyle() {
        super();
    }
    
    public MxGradientFillShadowStyle(Color minColor, Color maxColor, boolean isRadial, int shadowOffset, Color shadowColor) {
        super(minColor, maxColor, isRadial);
        shadowOffset(shadowOffset);
        this.shadowColor = shadowColor;
    }
        
    public boolean hasShadow() {
        return (shadowOffsetX != 0 || shadowOffsetY != 0) && shadowColor != null;
    }
    
}
