/*
 * Font metrics bound to a font description, where two metrics are equal when their descriptions
 * are equal and their point sizes match.
 */
package com.gp.client.graphics.general;

import com.gp.client.graphics.general.fonts.UFontDescription;

import java.awt.Font;

public class UFontMetrics extends UScaledFontMetrics{

    public UFontMetrics(Font font, UFontDescription fontDescription){
        super(font, fontDescription);
        // A null AWT font already fails inside the superclass constructor, which reads its size;
        // this check adds the null-description case.
        if(fontDescription == null || font == null){
        	throw new NullPointerException("Font cannot be null");
        }
    }

    public boolean equals(Object obj){
    	if(this == obj){
    		return true;
    	}
    	if(!(obj instanceof UFontMetrics)){
    		return false;
    	}
    	return font.equals(((UFontMetrics)obj).font) && getSize() == ((UFontMetrics)obj).getSize();
    }
    
    public int hashCode(){
    	// Bitwise OR of description hash and size, consistent with equals because equal metrics
    	// share both values.
    	return font.hashCode() | getSize();
    }
    
    public UFontDescription getFontDescription(){
        // The constructor stores a UFontDescription in font, so the cast holds unless a subclass
        // replaces the field.
        return (UFontDescription)font;
    }
}
