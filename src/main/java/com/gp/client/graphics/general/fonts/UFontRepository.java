/*
 * The common contract of font repositories: subclasses resolve a name and style to an index and an
 * index to a description. The name-based getFont chains the two and returns null when the index is
 * -1.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.client.graphics.fonts.BFontDescription;
import com.gp.image.graphics.flash.fonts.FFontDescription;
import com.gp.image.graphics.svg.fonts.SFontDescription;

public abstract class UFontRepository {
	
    public abstract int getFontIndex(String fontName, boolean isBold, boolean isItalic);
	
	public abstract UFontDescription getFont(int fontIndex);
	
	public abstract int size();

	public final UFontDescription getFont(String fontName, boolean isBold, boolean isItalic) {
    	int fontIndex = getFontIndex(fontName, isBold, isItalic); 
        return fontIndex == -1 ? null : getFont(fontIndex);
	}

	/**
	 * The format tests look only at the description in slot 0.
	 */
	public boolean isSWF() {
		return getFont(0) instanceof FFontDescription;
	}
	
	public boolean isSVG() {
		return getFont(0) instanceof SFontDescription;
	}
	
	
	public boolean isAWT() {
		return getFont(0) instanceof BFontDescription;
	}
	
}
