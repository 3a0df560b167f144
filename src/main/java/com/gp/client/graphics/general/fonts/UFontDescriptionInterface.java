/*
 * Declares the style, metric, name and glyph-table operations of a font description.
 * UFontDescription offers each of them as a public method, though it implements only
 * UFontInterface.
 */
package com.gp.client.graphics.general.fonts;

public interface UFontDescriptionInterface {
	public boolean isBold();
	public boolean isItalic();
	public void setBold(boolean b);
	public void setItalic(boolean b);

	public int getAscent();
	public int getDescent();
	public int getLeading();
	public void setAscent(int ascent);
	public void setDescent(int descent);
	public void setLeading(int leading);

	public String getFontName();
	public void setFontName(String fontName);
	public int getMaxAdvance();
	
	public int charWidth(char c);
	
	/**
	 * indexOf yields the slot that getAdvance, setAdvance and getCodeAt take.
	 */
	public int indexOf(int code);
	public int getAdvance(int idx);
	public void setAdvance(int idx, int advance);
	
	public int getNumGlyphs();
	public void setNumGlyphs(int numGlyphs);
	public int getCodeAt(final int idx);
	public void check();
	public boolean hasGlyphs();
	public boolean hasGlyph(int idx);

	public UFontInterface newFont();
}
