package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.FFillStyle;
import com.gp.image.graphics.flash.FGraphics;
import com.gp.image.graphics.flash.FLineStyle;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.geom.AffineTransform;
import java.io.IOException;

/**
 * A DefineMorphShape shape. The start edges are the drawn shape, shown at ratio 0; the end edges,
 * shown at ratio 65535 where the animation begins, come from the second set of coordinates of
 * each drawing call.
 * <p>
 * flags: bit 0 (grow) animates the outline, otherwise the end edges repeat the start edges;
 * bit 1 (blur) fades in, making the end colors transparent.
 */
public class FMorphShape extends FShape {

	public int flags;

	private final FByteArrayOutputStream body = new FByteArrayOutputStream(1024);

	private boolean isGrow() {
		return (flags & 1) != 0;
	}

	private boolean isBlur() {
		return (flags & 2) != 0;
	}

	protected boolean isMorph() {
		return true;
	}

	public void _move(int x0, int y0, int x1, int y1) throws IOException {
		// Without grow, the end coordinates repeat the start ones, so the outline stays put.
		if (isGrow())
			super._move(x0, y0, x1, y1);
		else
			super._move(x0, y0, x0, y0);
	}

	public void _line(int x0, int y0, int x1, int y1) throws IOException {
		if (isGrow())
			super._line(x0, y0, x1, y1);
		else
			super._line(x0, y0, x0, y0);
	}

	public void _curve(int scx, int scy, int sax, int say, int ecx, int ecy, int eax, int eay) throws IOException {
		if (isGrow())
			super._curve(scx, scy, sax, say, ecx, ecy, eax, eay);
		else
			super._curve(scx, scy, sax, say, scx, scy, sax, say);
	}

	/** MORPHLINESTYLE */
	protected void writeLineStyle(FOutputStream os, FLineStyle l) throws IOException {
		// -1 keeps the end alpha, and 0 makes the end color transparent so the shape fades in.
		l.writeMorphTo(os, isBlur() ? 0 : -1);
	}

	/** MORPHFILLSTYLE; m2, when given, is the gradient matrix of the end state */
	protected void writeFillStyle(FOutputStream os, FFillStyle f, AffineTransform m2) throws IOException {
		f.writeMorphTo(os, m2, isBlur() ? 0 : -1);
	}

	/**
	 * Id, start and end bounds, the offset of the end edges counted from behind the offset field,
	 * the style arrays, then the start and the end edges.
	 */
	public void _done(FOutputStream out) throws IOException {
		int[] sides = fillSides();
		// The start bounds come first, right after the id written by init, followed by the end
		// bounds.
		os.writeRect(getShapeBounds(false));
		os.writeRect(getShapeBounds(true));

		// The buffer is reused across shapes, and it is collected apart from os because its length
		// must be written before it.
		body.reset();
		writeStyleArray(body, fills);
		writeStyleArray(body, lines);
		writeEdges(body, false, sides);

		// This length is the offset of the end edges, counted from just behind this UI32.
		os.writeUI32(body.getPosition());
		body.copyTo(os);
		// The end edges must follow the start edges directly.
		writeEdges(os, true, sides);
		done();
		writeTo(FGraphics.TAG_DEFINEMORPHSHAPE, out);
	}
}
