/*
 * Holds the shared state of one font: style, metrics, name and parallel code and advance tables,
 * with glyph data left to subclasses through newGlyphs, hasGlyph and hasGlyphs. The builder the
 * subclass picks at construction does the work. indexOf asks it for a slot, getAdvance has it load
 * the glyph before reading the advance, and check delegates to it. Tables come from setNumGlyphs
 * or are taken from a Flash description by setFrom.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.image.graphics.flash.fonts.FFontDescription;

import java.awt.Font;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class UFontDescription implements UFontInterface {
	
	protected int[] codeTable;
	protected int[] advanceTable;

	private boolean isBold;
	private boolean isItalic;
	private int ascent;
	private int descent;
	private int leading;
	private String fontName;
	public int nGlyph;
	
	private final Map fontNameBytes = new HashMap();
	
	protected UFontBuilder builder;

	protected UFontDescription() {
	}
	
	public UFontDescription(Font fnt) {
		// newBuilder runs inside this constructor, before any subclass field initializers, and the
		// builder may already call setters on this object.
		builder = newBuilder(fnt);
	}
	
	public UFontDescription(FFontDescription fnt) {
		builder = newBuilder(fnt);
	}

	protected abstract UFontBuilder newBuilder(Font fnt);
	
	protected abstract UFontBuilder newBuilder(FFontDescription fnt);

	public void check() {
		builder.check();
	}
	

	/**
	 * A code with no slot falls back to slot 0, and any exception from loading or reading the
	 * advance yields width 0.
	 */
	public final int charWidth(char c) {
		int idx = indexOf(c);
		if (idx == -1) idx = 0;
		try {
    		return getAdvance(idx);
    	} catch (Exception e) {
    		return 0;
    	}
	}                
	
	/**
	 * A miss retries with the question-mark code, and if that is also missing, the builder's -1 is
	 * returned.
	 */
	public final int indexOf(int code) {
		int idx = builder.getIndexOf(code);
		if (idx == -1) {
			return builder.getIndexOf(63);  // question mark
		} else {
			return idx;
		}
	}

	public final int getAdvance(int idx) {
		builder.loadGlyph(idx);
		return advanceTable[idx];
	}
	
	public final void setAdvance(int idx, int advance) {
		advanceTable[idx] = advance;
	}
	
	public final int getCodeAt(int idx) {
		return codeTable[idx];
	}

	public final void setCodeAt(int idx, int c) {
		codeTable[idx] = c;
	}


	
	
	public boolean isBold() {
		return isBold;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public final int getAscent() {
		return ascent;
	}

	public final int getDescent() {
		return descent;
	}

	public final int getLeading() {
		return leading;
	}
	
	public final String getFontName() {
		return fontName;
	}
	
	/**
	 * Encoded names are cached per charset name under a lock on the map, so each charset is
	 * encoded once.
	 */
	public final byte[] getFontNameBytes(String charset) throws UnsupportedEncodingException {
		synchronized (fontNameBytes) {
			if (!fontNameBytes.containsKey(charset)) {
				fontNameBytes.put(charset, fontName.getBytes(charset));
			}
			return (byte[]) fontNameBytes.get(charset);
		}
	}
	
	
	
	public void setBold(boolean b) {
		isBold = b;
	}

	public void setItalic(boolean b) {
		isItalic = b;
	}
	
	

	public final void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public final void setDescent(int descent) {
		this.descent = descent;
	}

	public final void setLeading(int leading) {
		this.leading = leading;
	}
	
	public final void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	/**
	 * Returns the capacity of the tables, while size returns nGlyph, the count of codes recorded
	 * so far.
	 */
	public final int getNumGlyphs() {
		return advanceTable.length;
	}
	
	public final int size() {
		return nGlyph;
	}
	
	public abstract boolean hasGlyph(int idx);
	
	public abstract boolean hasGlyphs();
	
	protected abstract void  newGlyphs(int numGlyphs);
	
	/**
	 * Replaces both tables with zeroed arrays and resets nGlyph, discarding any recorded codes,
	 * before the subclass sizes its glyph storage.
	 */
	public final void setNumGlyphs(int numGlyphs) {
		codeTable = new int[numGlyphs];
		advanceTable = new int[numGlyphs];
		nGlyph = 0;
		newGlyphs(numGlyphs);
	}
	
	public final int getMaxAdvance() {
		int maxAdvance = 0;
		// Only the first nGlyph advances are scanned, so with nGlyph 0 the result is 0.
		for (int i = 0; i < nGlyph; i++) {
			maxAdvance = Math.max(advanceTable[i], maxAdvance);
		}
		return maxAdvance;
	}
	
	/**
	 * Takes the source's code and advance tables without changing nGlyph.
	 */
	public final void setFrom(FFontDescription srcFont) {
		codeTable = srcFont.getCodeTable();
		advanceTable = srcFont.getAdvanceTable();
		newGlyphs(srcFont.getNumGlyphs());
	}

	public abstract UFontInterface newFont();
	
	public final boolean isEmpty() {
		return false;
	}

	public void writeTo(UOutputStreamInterface outputStream) throws IOException {
		throw new RuntimeException("This description should not be written anywherer");
	}
}
