/*
 * Fills a font description from an archived Flash font. The constructor copies style, name,
 * metrics, glyph count and the advance table from the target. Code lookups go straight to the
 * target, and each glyph's shape bytes are fetched from the target once and passed to the
 * subclass's setGlyph.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.image.graphics.flash.fonts.FFontDescription;

public abstract class UArchiveFontBuilder extends UFontBuilder {

	protected final FFontDescription target;
	
	public UArchiveFontBuilder(UFontDescription dsc, FFontDescription target) {
		super(dsc);
		this.target = target;

		dsc.setBold(target.isBold());
		dsc.setItalic(target.isItalic());
		dsc.setFontName(target.getFontName());

		check();
		
		dsc.setAscent(target.getAscent());
		dsc.setDescent(target.getDescent());
		dsc.setLeading(target.getLeading());
		dsc.setNumGlyphs(target.getNumGlyphs());
		dsc.advanceTable = target.advanceTable;
	}
	
	protected abstract void setGlyph(int idx, byte[] shape);
	
	public final int getIndexOf(int code) {
		return target.indexOf(code);
	}
	
	public final void check() {
		if (dsc.hasGlyphs()) return;

		// The locked retest keeps two threads from both running target.check and setFrom.
		synchronized (dsc) {
			if (dsc.hasGlyphs()) return;
			target.check();
			dsc.setFrom(target);
		}
	}

	public final void loadGlyph(int idx) {
		if (dsc.hasGlyph(idx)) return;

		synchronized (this) {
			if (dsc.hasGlyph(idx)) return;
			setGlyph(idx, target.getGlyph(idx));
		}
	}
	
}
