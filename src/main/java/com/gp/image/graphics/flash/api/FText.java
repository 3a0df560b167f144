package com.gp.image.graphics.flash.api;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Vector;

/**
 * A DefineText2 block. Runs of text are collected with their style changes and encoded by done,
 * once the bit sizes of glyph indexes and advances are known.
 */
public class FText extends FElement {

	public AffineTransform matrix;

	private final Vector styles = new Vector();	// FTextStyle of each run
	private final Vector runs = new Vector();	// FTextRecord of each run

	private FFontMetrics font, lastFont;
	private Color color, lastColor;
	private int x, y;

	// extent of the runs in twips
	private int minX, minY, maxX, maxY;

	public void init(int id, FRectangle bounds, AffineTransform matrix) throws IOException {
		init(id, bounds);
		// The matrix is copied so the caller's later changes do not reach the text, and a null
		// matrix becomes the identity.
		this.matrix = matrix == null ? new AffineTransform() : new AffineTransform(matrix);
		styles.removeAllElements();
		runs.removeAllElements();
		font = lastFont = null;
		color = lastColor = null;
		x = y = 0;
		// A minimum above the maximum marks that no run has been added yet.
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
	}

	public void setFont(FFontMetrics font) {
		this.font = font;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** x of the next run in twips */
	public void setX(int x) {
		this.x = x;
	}

	/** baseline of the next run in twips */
	public void setY(int y) {
		this.y = y;
	}

	public void text(String s) throws IOException {
		if (font == null || s == null || s.length() == 0) return;
		add(font.resolve(s));
	}

	public void text(char[] data, int offset, int length) throws IOException {
		if (font == null || length <= 0) return;
		add(font.resolve(data, offset, length));
	}

	/**
	 * A run starts at the current x and y; font and color are repeated only when they change.
	 */
	private void add(FTextRecord run) {
		FTextStyle style = new FTextStyle();
		// The first run always carries its font and color.
		if (lastFont == null || !lastFont.equals(font)) {
			style.f = font;
			lastFont = font;
		}
		// A null color is written as black.
		Color c = color == null ? Color.black : color;
		if (lastColor == null || !lastColor.equals(c)) {
			style.c = c;
			lastColor = c;
		}
		style.x = Integer.valueOf(x);
		style.y = Integer.valueOf(y);
		styles.addElement(style);
		runs.addElement(run);

		int w = run.getWidth();
		minX = Math.min(minX, Math.min(x, x + w));
		maxX = Math.max(maxX, Math.max(x, x + w));
		// Ascent and descent are in pixels, so they are multiplied by 20 to get twips.
		minY = Math.min(minY, y - font.getAscent() * 20);
		maxY = Math.max(maxY, y + font.getDescent() * 20);
		// The next run follows on at x plus the width unless setX moves it.
		x += w;
		touch();
	}

	/**
	 * Bounds, matrix, bit sizes, the text records (at most 255 glyphs each) and the end flag.
	 */
	public void done() throws IOException {
		FRectangle r = new FRectangle();
		if (minX <= maxX) {
			r.minX = minX;
			r.minY = minY;
			r.maxX = maxX;
			r.maxY = maxY;
		} else if (bounds != null) {
			// With no runs, the bounds given to init are used, or an empty rectangle when there
			// are none.
			r = bounds;
		}
		os.writeRect(r);

		// offsets are 16 bit: a block reaching beyond them is moved by the matrix to its middle
		int ox = 0, oy = 0;
		if (minX <= maxX) {
			// Each end is halved before adding to avoid int overflow, and the result is rounded to
			// whole pixels. For example, 10000 to 50000 moves by 30000, giving -20000 to 20000.
			if (minX < Short.MIN_VALUE || maxX > Short.MAX_VALUE) ox = (minX / 2 + maxX / 2) / 20 * 20;
			if (minY < Short.MIN_VALUE || maxY > Short.MAX_VALUE) oy = (minY / 2 + maxY / 2) / 20 * 20;
		}
		if (ox != 0 || oy != 0) {
			AffineTransform m = new AffineTransform(matrix);
			// Matrix translation is in pixels, so the twips are divided by 20.
			m.translate(ox / 20.0, oy / 20.0);
			os.writeMatrix(m);
			for (int i = 0; i < styles.size(); i++) {
				FTextStyle style = (FTextStyle) styles.elementAt(i);
				style.x = Integer.valueOf(style.x.intValue() - ox);
				style.y = Integer.valueOf(style.y.intValue() - oy);
			}
		} else {
			os.writeMatrix(matrix);
		}

		// At least one bit is used even for empty runs.
		int glyphBits = 1, advanceBits = 1;
		for (int i = 0; i < runs.size(); i++) {
			FTextRecord run = (FTextRecord) runs.elementAt(i);
			glyphBits = Math.max(glyphBits, run.getGlyphBits());
			advanceBits = Math.max(advanceBits, run.getAdvanceBits());
		}
		os.writeUI8(glyphBits);
		os.writeUI8(advanceBits);

		for (int i = 0; i < runs.size(); i++) {
			FTextRecord run = (FTextRecord) runs.elementAt(i);
			FTextStyle style = (FTextStyle) styles.elementAt(i);
			int n = run.glyphs.length;
			// The glyph count is a UI8, so 600 glyphs are written as 255, 255 and 90.
			for (int ofs = 0; ofs < n; ofs += 255) {
				// a continuation record only carries the glyphs
				if (ofs == 0) style.writeTo(os);
				else os.writeUI8(0x80);
				run.writeTo(os, ofs, Math.min(255, n - ofs), glyphBits, advanceBits);
			}
		}
		// A zero byte ends the text records.
		os.writeUI8(0);
		// Flushes the body and returns the state to 0, so the next text needs a new init.
		super.done();
	}
}
