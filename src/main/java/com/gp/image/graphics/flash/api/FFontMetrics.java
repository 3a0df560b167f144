/*
 * Font metrics tied to an FFont and equal when the font id and size match. They turn text into an
 * FTextRecord holding a glyph slot and an advance for each character, and resolving text can add
 * glyphs to the font's subset.
 */
package com.gp.image.graphics.flash.api;

import com.gp.client.graphics.general.UScaledFontMetrics;

import java.awt.Font;

public class FFontMetrics extends UScaledFontMetrics {

	public int getId() {
		return ((FFont)font).getId();
	}

	public boolean equals(Object o) {
		if(o == this)
			return true;
		if(!(o instanceof FFontMetrics))
			return false;
		FFontMetrics fm= (FFontMetrics)o;
		return fm.getId() == getId() &&
				fm.getSize() == getSize();
	}

	public int hashCode() {
		// Equal metrics share id and size, so they also give the same OR of the two.
		return getId() | getSize();
	}

	public FFontMetrics(Font font, FFont f) {
		super(font, f);
		this.font= f;
	}

	public FTextRecord resolve(String s) {
		int len= s.length();
		FTextRecord tr=
				new FTextRecord(
						new int[len],
						new int[len]
				);
		for(int i= 0; i < len; i++) {
			int index= font.indexOf(s.charAt(i));
			tr.glyphs[i]= index;
			tr.advances[i]= getFlashAdvance(index);
		}
		return tr;
	}

	/**
	 * Reads len chars starting at s[ofs].
	 */
	public FTextRecord resolve(char[] s, int ofs, int len) {
		FTextRecord tr=
				new FTextRecord(
						new int[len],
						new int[len]
				);
		for(int i= 0; i < len; i++) {
			int index= font.indexOf(s[i + ofs]);
			tr.glyphs[i]= index;
			tr.advances[i]= getFlashAdvance(index);
		}
		return tr;
	}

}
