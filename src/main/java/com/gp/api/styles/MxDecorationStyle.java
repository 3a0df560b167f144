/*
 * Holds a decoration kind, fore and back colors and a width. backColor and width start null, and
 * both text forms come from the decoration kind alone.
 */
package com.gp.api.styles;

import java.awt.Color;

public class MxDecorationStyle extends MxStructure {

    public MxStandardConstants.Decoration style;
    public Color foreColor;
    public Color backColor;
    public Integer width;

    
    public MxDecorationStyle() {
        style = MxStandardConstants.Decoration.NONE;
        foreColor = Color.black;
        backColor = null;
        width = null;
    }
    
    public String toString() {
    	return style.toString(); 
    }
    
    public String toLocalizedString() {
    	return style.toLocalizedString();
    }


}
