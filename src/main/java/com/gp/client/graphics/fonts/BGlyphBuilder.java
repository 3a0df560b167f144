/*
 * Feeds a Shape outline, walked by the inherited build, into a BFontVectorizer and wraps the
 * result in a BVectorGlyph; coordinates are scaled and rounded, and quadratics become the relative
 * offsets that curve expects.
 */
package com.gp.client.graphics.fonts;

import com.gp.client.graphics.general.UGlyphBuilder;

import java.awt.Shape;

public class BGlyphBuilder extends UGlyphBuilder {
	private final BFontVectorizer fv;
	private float scale;
	private int lastX, lastY, thisX, thisY;
	private final int scaleBy;

	public BGlyphBuilder(BFontVectorizer fv, int scaleBy) {
		this.fv = fv;
		this.scaleBy = scaleBy;
	}

	public BVectorGlyph process(char cdef, Shape glyph, float scale) {
		this.scale = scale;
		fv.init(cdef, scaleBy);
		build(glyph);
		return new BVectorGlyph(fv, true);
	}

	protected void init() {
		fv.init();
	}

	protected void move(float x, float y) {
		shift(x, y);
		fv.move(thisX, thisY);
	}

	protected void line(float x, float y) {
		shift(x, y);
		fv.lineTo(thisX, thisY);
	}

	protected void quadratic(float x1, float y1, float x2, float y2) {
		shift(x2,y2);
		int u1 = scaled(x1) - lastX;
		int v1 = scaled(y1) - lastY;
		
		// u2 is measured from the control point because curve adds the control offset back in:
		// last 10, control 14, end 20 gives u1 4, u2 6, and 10+4+6 is 20.
		int u2 = thisX - lastX - u1;
		int v2 = thisY - lastY - v1;
		fv.curve(u1, v1, u2, v2);
	}

	protected void close() {
	}

	protected void finish() {
		fv.done();
	}

	private int scaled(float value) {
		return Math.round(value * scale);
	}

	private void shift(float x, float y) {
		lastX = thisX;
		thisX = scaled(x);

		lastY = thisY;
		thisY = scaled(y);
	}
	
}
