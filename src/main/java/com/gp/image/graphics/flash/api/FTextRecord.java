package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.io.IOException;

/**
 * A run of glyphs: indexes into the font's glyph table, and advances in twips.
 */
public class FTextRecord {

	/**
	 * glyphs[i] and advances[i] describe the same glyph; writeTo indexes both arrays with the same
	 * i, so they should be the same length.
	 */
	public final int[] glyphs;
	public final int[] advances;

	public FTextRecord(int[] glyphs, int[] advances) {
		this.glyphs = glyphs;
		this.advances = advances;
	}

	/** sum of the advances */
	public int getWidth() {
		int w = 0;
		for (int i = 0; i < advances.length; i++)
			w += advances[i];
		return w;
	}

	/** bits needed by the largest glyph index */
	public int getGlyphBits() {
		int bits = 0;
		for (int i = 0; i < glyphs.length; i++)
			bits = Math.max(bits, FOutputStream.getUnsignedBitSize(glyphs[i]));
		return bits;
	}

	/** bits needed by the largest advance */
	public int getAdvanceBits() {
		int bits = 0;
		for (int i = 0; i < advances.length; i++)
			bits = Math.max(bits, FOutputStream.getSignedBitSize(advances[i]));
		return bits;
	}

	/** GLYPHCOUNT and the GLYPHENTRY fields of len glyphs from ofs, padded to a byte */
	public void writeTo(FOutputStream os, int ofs, int len, int glyphBits, int advanceBits) throws IOException {
		// GLYPHCOUNT is one byte, so len should be at most 255.
		os.writeUI8(len);
		for (int i = ofs; i < ofs + len; i++) {
			os.writeUBits(glyphs[i], glyphBits);
			os.writeSBits(advances[i], advanceBits);
		}
		os.flush();
	}
}
