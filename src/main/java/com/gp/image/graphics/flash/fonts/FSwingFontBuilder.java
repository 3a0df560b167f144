package com.gp.image.graphics.flash.fonts;

import com.gp.client.graphics.general.fonts.USwingFontBuilder;

import java.awt.Font;
import java.awt.Shape;

/**
 *	Builds a Flash font for us from a Java font using Swing
 */
public class FSwingFontBuilder extends USwingFontBuilder {
	
	private FGlyphBuilder builder;

	/**
	 *	Create our builder
	 * @param dsc the font description
	 * @param font to use
	 */
	public FSwingFontBuilder(FFontDescription dsc, Font font) {
		super(dsc, font);
		builder = new FGlyphBuilder();
	}
	
	/**
	 *	Store the encoded glyph for a shape
	 */
	protected void setGlyph(int i, Shape p) {
		((FFontDescription)dsc).glyphs[i] = builder.getBytes(p);
	}

	/**
	 *	Load all glyphs if requested
	 */
	public void check(boolean all) {
		// Glyphs are made from the AWT font when needed, so only a full load asks for any work.
		if (all) loadAllGlyphs();
	}
}
