/*
 * Parses glyph data through the inherited load, forwards each move, line and curve to a shared
 * BFontVectorizer, then finishes it into a BVectorGlyph. If the vectorizer's limits overflow, the
 * data is loaded once more with tracing on so every command is printed, and a second overflow is
 * rethrown.
 */
package com.gp.client.graphics.fonts;

import com.gp.client.graphics.general.UGlyphParser;

import java.io.IOException;

public class BGlyphParser extends UGlyphParser {

	private final BFontVectorizer fv;
	private final int scaleBy;

	public BGlyphParser(BFontVectorizer fv, int scaleBy) {
		this.fv = fv;
		this.scaleBy = scaleBy;
	}


	public BVectorGlyph process(char cdef, byte[] data) {
		fv.init(cdef, scaleBy);
		if (bTrace)
			trace("\nLoading: " + cdef);
		fv.init();
		try {
			load(data);
		} catch (IOException e) {
		} catch (BOverflowException e1) {
			// bTrace is static, so switching it on here affects every BGlyphParser instance.
			bTrace = true;
			setCdef(cdef);
			// Points from the failed pass are cleared so the retry starts from an empty glyph.
			fv.init();
			try {
				load(data);
			} catch (IOException e2) {
			} catch (BOverflowException e3) {
				// The exception leaves tagged with the character that overflowed.
				e3.cdef = cdef;
				throw e3;
			}
		}
		fv.done();
		return new BVectorGlyph(fv, true);
	}


	public void move(int x, int y) {
		if (bTrace)
			trace("moveTo " + x + "," + y);
		fv.move(x, y);
	}

	public void line(int x, int y) {
		if (bTrace)
			trace("lineTo " + x + "," + y);
		// fv.line adds these values to the previous point, so they are offsets, not absolute
		// positions.
		fv.line(x, y);
	}

	public void vline(int y) {
		if (bTrace)
			trace("vline " + y);
		fv.vline(y);
	}

	public void hline(int x) {
		if (bTrace)
			trace("hline " + x);
		fv.hline(x);
	}

	public void curve(int x1, int y1, int x2, int y2) {
		if (bTrace)
			trace("curve " + x1 + "," + y1 + "," + x2 + "," + y2);
		fv.curve(x1, y1, x2, y2);
	}

	private static boolean bTrace = false;

	private void trace(String s) {
		System.out.println("WC3D: " + fv.npoints + "/" + fv.nshapes + " " + s);
	}
}
