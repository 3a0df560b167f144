package com.gp.client.graphics.fonts;

import com.gp.client.graphics.general.UGlyphParser;

/**
 * Converts a Glyph described as a set of Line Segments
 * and Quadratic Bezier Curves (as in TrueType font format)
 * into a VectorGlyph. Generally should not be used directly,
 * and will be called by a GlyphParser
 */
public final class BFontVectorizer extends UGlyphParser {
	/**
	 * Max number of points in a Glyph
	 * Larger glyphs greater than this should be skipped
	 */
	static final public int MAX_POINTS = 4096;
	/**
	 * Max coutours in a Glyph
	 * Larger glyphs greater than this should be skipped
	 */
	static final public int MAX_SHAPES = 64;

	// Internal Storage for Points
	@SuppressWarnings("unused")
	int xpoints[];
	@SuppressWarnings("unused")
	int ypoints[];
	@SuppressWarnings("unused")
	int npoints;
	// Indexes of the start of each contour
	@SuppressWarnings("unused")
	int ishapes[];
	// bounding boxes
	@SuppressWarnings("unused")
	int boxes[];
	@SuppressWarnings("unused")
	int nshapes;

	private int scaleBy;
	public char cdef;

	public BFontVectorizer() {
		xpoints = new int[MAX_POINTS];
		ypoints = new int[MAX_POINTS];
		npoints = 0;

		ishapes = new int[MAX_SHAPES];
		boxes = new int[MAX_SHAPES * 4];
		nshapes = 0;
	}

	public void init(char cdef, int scaleBy) {
		this.cdef = cdef;
		this.scaleBy = scaleBy;
		/*
		 *  The precision is 3 * 16, shifted up by the scale factor
		 */
		precision = 3 << 3 + scaleBy;
		precision <<= 1;
	}


	public synchronized BVectorGlyph getGlyph(BGlyphParser gp, char cdef, byte[] data, int scale, boolean delayParsing) {
		init(cdef, scale);
		gp.process(cdef, data);
		return new BVectorGlyph(this, delayParsing);
	}

	public void init() {
		npoints = 0;
		nshapes = 0;
	}

	public void done() {

		for (int i = 0; i < nshapes; i++) {
			int start = ishapes[i];
			// The last contour ends at npoints, as there is no following start index.
			int end = i == nshapes - 1 ? npoints : ishapes[i + 1];
			int left = Integer.MAX_VALUE;
			int top = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			int bottom = Integer.MIN_VALUE;
			int shift = scaleBy + 4;
			for (int j = start; j < end; j++) {
				// Coordinates are stored in the arrays scaled up by 16 and by the scale factor;
				// this shift drops both in place, so done() must run only once per glyph.
				int u = xpoints[j] >>= shift;
				if (left > u)
					left = u;
				if (right < u)
					right = u;
				int v = ypoints[j] >>= shift;
				if (top > v)
					top = v;
				if (bottom < v)
					bottom = v;
			}
			boxes[i * 4 + 0] = left;
			boxes[i * 4 + 1] = top;
			boxes[i * 4 + 2] = right;
			boxes[i * 4 + 3] = bottom;
		}
	}


	public void move(int x, int y) {
		if (nshapes == MAX_SHAPES)
			overflow();
		if (npoints == MAX_POINTS)
			overflow();
		ishapes[nshapes++] = npoints;
		// Points are kept with 4 extra fraction bits so that curve subdivision keeps sub-unit
		// precision.
		xpoints[npoints] = x << 4;
		ypoints[npoints] = y << 4;
		npoints++;
	}

	public void line(int dx, int dy) {
		if (npoints == MAX_POINTS)
			overflow();
		// Relative moves need a previous point, so move() must be called before any line, hline,
		// vline or curve.
		xpoints[npoints] = xpoints[npoints - 1] + (dx << 4);
		ypoints[npoints] = ypoints[npoints - 1] + (dy << 4);
		// The branch index is found before npoints grows, so the new point does not match itself.
		int bshape = bshape(xpoints[npoints], ypoints[npoints]);
		npoints++;
		cshape(bshape);
	}

	public void lineTo(int x, int y) {
		if (npoints == MAX_POINTS)
			overflow();
		xpoints[npoints] = x << 4;
		ypoints[npoints] = y << 4;
		int bshape = bshape(xpoints[npoints], ypoints[npoints]);
		npoints++;
		cshape(bshape);
	}

	public void hline(int dx) {
		if (npoints == MAX_POINTS)
			overflow();
		xpoints[npoints] = xpoints[npoints - 1] + (dx << 4);
		ypoints[npoints] = ypoints[npoints - 1];
		int bshape = bshape(xpoints[npoints], ypoints[npoints]);
		npoints++;
		cshape(bshape);

	}

	public void vline(int dy) {
		if (npoints == MAX_POINTS)
			overflow();
		xpoints[npoints] = xpoints[npoints - 1];
		ypoints[npoints] = ypoints[npoints - 1] + (dy << 4);
		int bshape = bshape(xpoints[npoints], ypoints[npoints]);
		npoints++;
		cshape(bshape);
	}

	public void curve(int dcx, int dcy, int dx, int dy) {
		int depth = 0;
		dx += dcx;
		dy += dcy;

		int x0 = xpoints[npoints - 1];
		int y0 = ypoints[npoints - 1];
		int top = npoints - 1;
		int bot = MAX_POINTS - 1;

		int cx = dcx << 4;
		int cy = dcy << 4;
		int ex = dx << 4;
		int ey = dy << 4;
		/* Mark the rest as unused */
		for (int i = npoints; i < MAX_POINTS - 1; i++) {
			xpoints[i] = Integer.MAX_VALUE;
		}
		// The end point goes in the last slot, so it sorts after every subdivided point when the
		// array is packed.
		xpoints[MAX_POINTS - 1] = x0 + ex;
		ypoints[MAX_POINTS - 1] = y0 + ey;
		int bshape = bshape(xpoints[MAX_POINTS - 1], ypoints[MAX_POINTS - 1]);

		push(x0, y0, x0 + cx, y0 + cy, x0 + ex, y0 + ey, top, bot, depth);
		while (!empty()) {
			depth = pull();
			bot = pull();
			top = pull();

			ey = pull();
			ex = pull();

			cy = pull();
			cx = pull();

			y0 = pull();
			x0 = pull();

			// Each pending segment owns the free indexes between top and bot; its midpoint index
			// keeps the points in curve order.
			int i = bot + top >> 1;
			// check if no more divides can be done
			if (i == top)
				continue;
			if (i == bot)
				continue;
			if (equals(x0, cx) && equals(y0, cy))
				continue;
			if (equals(ex, cx) && equals(ey, cy))
				continue;
			// these are temps for divides
			int bbx1 = x0 + (cx - x0 >> 2);
			int bby1 = y0 + (cy - y0 >> 2);
			int bbx2 = cx + (ex - cx >> 2);
			int bby2 = cy + (ey - cy >> 2);
			cx = bbx1 + (bbx2 - bbx1 >> 2);
			cy = bby1 + (bby2 - bby1 >> 2);

			xpoints[i] = cx;
			ypoints[i] = cy;

			// If the stack of 32 entries is full, that half is not divided further, which only
			// lowers smoothness.
			if (!full())
				push(x0, y0, bbx1, bby1, cx, cy, top, i, depth + 1);
			if (!full())
				push(cx, cy, bbx2, bby2, ex, ey, i, bot, depth + 1);
		}
		// now compress array
		while (npoints < MAX_POINTS && xpoints[npoints] != Integer.MAX_VALUE)
			npoints++;
		for (int i = npoints; i < MAX_POINTS; i++) {
			if (xpoints[i] != Integer.MAX_VALUE) {
				xpoints[npoints] = xpoints[i];
				ypoints[npoints] = ypoints[i];
				npoints++;
			}
		}
		cshape(bshape);
	}

	private int[] stack = new int[32 * 9];
	private int counter = 0;
	private int precision;

	private void push(
		int a1,
		int b1,
		int a2,
		int b2,
		int a3,
		int b3,
		int t,
		int b,
		int depth) {
		stack[counter++] = a1;
		stack[counter++] = b1;
		stack[counter++] = a2;
		stack[counter++] = b2;
		stack[counter++] = a3;
		stack[counter++] = b3;
		stack[counter++] = t;
		stack[counter++] = b;
		stack[counter++] = depth;
	}

	private int pull() {
		return stack[--counter];
	}

	private boolean empty() {
		return counter == 0;
	}

	private boolean full() {
		return counter == stack.length;
	}

	private void overflow() {
		throw new BOverflowException();
	}

	private final boolean equals(int a, int b) {
		return (a > b ? a - b : b - a) < precision;
	}


	/** return index of vertex to branch to, or -1 if not found */
	private int bshape(int x, int y) {
		// Points within roughly 2 << (4 + scaleBy) of an earlier point in the same contour count
		// as a revisit; for scaleBy 0 the tolerance is 31.
		int epilson = (2 << 4 + scaleBy) - 1;
		int i = ishapes[nshapes - 1];
		int j;
		// The contour's own start point is excluded, since returning to it just closes the
		// contour.
		for (j = npoints - 1; j > i; j--) {
			if (Math.abs(xpoints[j] - x) < epilson)
				if (Math.abs(ypoints[j] - y) < epilson)
					return j;
		}
		return -1;
	}

	/** close shape and possible branch */
	private void cshape(int branch) {
		// Don't make empty shapes or leafs
		if (branch == -1 || npoints - branch <= 3)
			return;
		int t = ishapes[nshapes - 1];
		// new start
		int ts = t + npoints - branch + 1;
		int bs = branch + ts - t;
		// move the top down
		System.arraycopy(xpoints, t, xpoints, ts, npoints - t);
		System.arraycopy(xpoints, bs, xpoints, t, npoints - branch);
		System.arraycopy(ypoints, t, ypoints, ts, npoints - t);
		System.arraycopy(ypoints, bs, ypoints, t, npoints - branch);
		npoints++;
		// close the last shape
		xpoints[ts - 1] = xpoints[t];
		ypoints[ts - 1] = ypoints[t];
		npoints++;
		// start a new shape
		ishapes[nshapes++] = ts;
		// move to this new place
		xpoints[npoints] = xpoints[npoints - 3 + ts - t];
		ypoints[npoints] = ypoints[npoints - 3 + ts - t];
		npoints++;
	}

}
