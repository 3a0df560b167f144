package com.gp.client.graphics.general.fonts;

import com.gp.client.graphics.general.UOutputStreamInterface;

import java.io.IOException;

/**
 * Common view of a font for measuring text and writing it out.
 */
public interface UFontInterface {
	
	public String getFontName();
	public boolean isBold();
	public boolean isItalic();
	/**
	 * Descriptions always report false; UFont is empty until a glyph is used.
	 */
	public boolean isEmpty(); 
	
	public int getAscent();
	public int getDescent();
	public int getLeading();
	
	public int getMaxAdvance();
	public int charWidth(char c);
	
    /**
     * Returns table index corresponding to given character code<br>
     * This index can be used in getAdvance() method
     *  
     * @param code - character code
     * @return index to the glyph tables
     */
	public int indexOf(int code);
	
	/**
	 * Return advance (width) of nth character in table
     * @param idx index to table
	 */
	public int getAdvance(final int idx);
	
	/**
	 * Writes this font to the given stream
	 */
	public void writeTo(UOutputStreamInterface interf) throws IOException;
	
}
