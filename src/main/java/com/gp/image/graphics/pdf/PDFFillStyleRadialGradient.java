package com.gp.image.graphics.pdf;

import java.awt.Color;

/**
 * A two-colour radial gradient, from colour b on the inner circle (ix, iy, ir) to colour a on the
 * outer circle (ex, ey, er). Centres are in page space (origin bottom left).
 */
public class PDFFillStyleRadialGradient extends PDFFillStyle {

	public Color a;
	public Color b;
	public float ix;
	public float iy;
	public float ir;
	public float ex;
	public float ey;
	public float er;

	int getAlpha() {
		// The alpha of b, the inner colour, is used for the whole fill.
		return b == null ? 255 : b.getAlpha();
	}

	/**
	 * The fields are set directly by the renderer, so the pattern is looked up on every write;
	 * equal gradients share one pattern.
	 */
	void write(PDFOutputStream os) {
		if (a == null || b == null)
			return;
		// b goes first as the colour at the inner circle; the centres are used as given, with no y
		// flip.
		writePattern(os, os.getPattern(b, a, ix, iy, ex, ey, ir, er));
		changed = false;
	}
}
