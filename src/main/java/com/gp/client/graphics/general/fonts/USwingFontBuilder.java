/*
 * Builds font descriptions from an AWT font rescaled to the environment's em size. The constructor
 * copies style, name, the rounded line metrics of "A" and the font's glyph count into the
 * description. getIndexOf then hands out slots in first-request order, and loadGlyph renders each
 * slot's character once, stores its rounded advance and passes its outline to the subclass.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.client.graphics.swing.MxGraphicsEnvironment;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;

/** 
 * Superclass for fonts taken from Swing environment<br>
 * This class defines setGlyph(int idx, Shape outline) method; implementation 
 * in subclasses should convert the outline to API-specific
 * representation.<br>
 */
public abstract class USwingFontBuilder extends UFontBuilder {
    
    /**
     * Identity transform, antialiased, without fractional metrics, shared by every builder.
     */
    public static final FontRenderContext frc = new FontRenderContext(null, true, false);
    
    private final Font font;
    
    public USwingFontBuilder(UFontDescription dsc, Font font) {
    	super(dsc);
    	this.font = font.getSize() == MxGraphicsEnvironment.EM_SIZE() ? font : font.deriveFont((float) MxGraphicsEnvironment.EM_SIZE());
    	dsc.setBold(this.font.isBold());
    	dsc.setItalic(this.font.isItalic());
    	dsc.setFontName(this.font.getName());

		System.currentTimeMillis();
		
		LineMetrics lm = this.font.getLineMetrics("A", frc);
		
		dsc.setAscent(Math.round(lm.getAscent()));
		dsc.setDescent(Math.round(lm.getDescent()));
		dsc.setLeading(Math.round(lm.getLeading()));
		dsc.setNumGlyphs(this.font.getNumGlyphs());
    }
    
    
    public void check() {
	}
    
    protected abstract void setGlyph(int idx, Shape outlne);
	
	public int getIndexOf(int code) {
		UFontDescription dsc = this.dsc;

		for (int k = 0; k < dsc.size(); k++) {
			 if (dsc.getCodeAt(k) == code) {
				 return k;
			 }
		 }

		 // The unlocked scan serves codes already recorded. The locked rescan keeps two threads
		 // from giving the same code two slots before it is appended at nGlyph.
		 synchronized (dsc.codeTable) {
			 for (int k = 0; k < dsc.size(); k++) {
				 if (dsc.getCodeAt(k) == code) {
					 return k;
				 }
			 }
			 
			 dsc.codeTable[dsc.nGlyph] = code;
			 return dsc.nGlyph++;
		 }
	}

	private final char[] onechar = new char[1];
	
	public void loadGlyph(int idx) {
		if (dsc.hasGlyph(idx)) return;

		// The lock also guards the shared onechar buffer.
		synchronized (this) {
			if (dsc.hasGlyph(idx)) return;
			
			onechar[0] = (char) dsc.getCodeAt(idx);
			GlyphVector gv = font.createGlyphVector(frc, onechar);
			dsc.setAdvance(idx, Math.round(gv.getGlyphMetrics(0).getAdvance()));
			setGlyph(idx, gv.getGlyphOutline(0));
		}
	}
	
	public void loadAllGlyphs() {
		// Visits chars 0 through 65534 that the font can display, giving each a slot and loading
		// it.
		for (char c = 0; c < 65535; c++) {
			if (font.canDisplay(c)) {
				loadGlyph(getIndexOf(c));
			}
		}
	}
}
