package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.FFillStyle;
import com.gp.image.graphics.flash.FLineStyle;
import com.gp.image.graphics.flash.FGraphics;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * A DefineShape3 shape. Styles and path records are collected in twips and encoded on _done,
 * when the style arrays and the bit sizes of the style indices are known.
 */
public class FShape extends FAbstractShape {

	// record kinds, each followed by its values
	private static final int STYLE = 0;	// line index, fill index
	/**
	 * A move stores absolute start and end positions, while lines and curves store deltas from the
	 * pen.
	 */
	private static final int MOVE = 1;	// start x, y, end x, y (absolute)
	private static final int LINE = 2;	// start dx, dy, end dx, dy
	private static final int CURVE = 3;	// start control dx, dy, anchor dx, dy, then the same for the end

	// largest delta of an edge field: 4 bits of size allow at most 17 bits
	private static final int MAX_EDGE_BITS = 17;
	/**
	 * 65535 needs 17 signed bits, so a piece of at most this size always fits an edge field.
	 */
	private static final int MAX_DELTA = 65535;

	/**
	 * Records are packed flat, each kind followed by its values, and size() must agree with what
	 * add and _curve write.
	 */
	private int[] rec = new int[256];
	private int nrec;

	protected final Vector fills = new Vector();
	protected final Vector lines = new Vector();
	/**
	 * The raw width in twips, used to widen the bounds.
	 */
	private int maxLineWidth;

	private final FByteArrayOutputStream styleStream = new FByteArrayOutputStream(64);

	public void _init(int charid, FRectangle bounds) throws IOException {
		init(charid, bounds);
		nrec = 0;
		fills.removeAllElements();
		lines.removeAllElements();
		maxLineWidth = 0;
	}

	/**
	 * Each call starts a new style group; an index of 0 means no line or no fill.
	 */
	public void _styles(FLineStyle l, FFillStyle f, AffineTransform m2) throws IOException {
		int li = 0, fi = 0;
		if (l != null) {
			// Styles are compared by their encoded bytes, so equal styles share one index.
			styleStream.reset();
			writeLineStyle(styleStream, l);
			li = indexOf(lines, styleStream.getContents());
			maxLineWidth = Math.max(maxLineWidth, l.width);
		}
		if (f != null) {
			styleStream.reset();
			writeFillStyle(styleStream, f, m2);
			fi = indexOf(fills, styleStream.getContents());
		}
		add(STYLE, li, fi);
	}

	/** LINESTYLE of this kind of shape */
	protected void writeLineStyle(FOutputStream os, FLineStyle l) throws IOException {
		l.writeTo(os);
	}

	/** FILLSTYLE of this kind of shape; m2 is used by morph shapes only */
	protected void writeFillStyle(FOutputStream os, FFillStyle f, AffineTransform m2) throws IOException {
		f.writeTo(os);
	}

	// 1-based index of an encoded style, added when new
	private static int indexOf(Vector styles, byte[] style) {
		for (int i = 0; i < styles.size(); i++)
			if (Arrays.equals((byte[]) styles.elementAt(i), style))
				return i + 1;
		styles.addElement(style);
		return styles.size();
	}

	public void _move(int x0, int y0, int x1, int y1) throws IOException {
		add(MOVE, x0, y0, x1, y1);
		touch();
	}

	public void _line(int x0, int y0, int x1, int y1) throws IOException {
		add(LINE, x0, y0, x1, y1);
		touch();
	}

	public void _curve(int scx, int scy, int sax, int say, int ecx, int ecy, int eax, int eay) throws IOException {
		// A curve carries eight values, more than the add helpers take.
		ensure(9);
		rec[nrec++] = CURVE;
		rec[nrec++] = scx;
		rec[nrec++] = scy;
		rec[nrec++] = sax;
		rec[nrec++] = say;
		rec[nrec++] = ecx;
		rec[nrec++] = ecy;
		rec[nrec++] = eax;
		rec[nrec++] = eay;
		touch();
	}

	public void _done(FOutputStream out) throws IOException {
		int[] sides = fillSides();
		os.writeRect(getShapeBounds(false));
		writeStyleArray(os, fills);
		writeStyleArray(os, lines);
		writeEdges(os, false, sides);
		done();
		writeTo(FGraphics.TAG_DEFINESHAPE3, out);
	}

	/** true when the end edges are written too */
	protected boolean isMorph() {
		return false;
	}

	/** count (0xFF and a UI16 when larger) followed by the encoded styles */
	protected static void writeStyleArray(FOutputStream os, Vector styles) throws IOException {
		int n = styles.size();
		// 0xFF is the escape value, so 255 styles already use the long form, writing 0xFF and then
		// 255 as a UI16.
		if (n >= 0xFF) {
			os.writeUI8(0xFF);
			os.writeUI16(n);
		} else {
			os.writeUI8(n);
		}
		for (int i = 0; i < n; i++)
			os.write((byte[]) styles.elementAt(i));
	}

	private void add(int kind, int a, int b) {
		ensure(3);
		rec[nrec++] = kind;
		rec[nrec++] = a;
		rec[nrec++] = b;
	}

	private void add(int kind, int a, int b, int c, int d) {
		ensure(5);
		rec[nrec++] = kind;
		rec[nrec++] = a;
		rec[nrec++] = b;
		rec[nrec++] = c;
		rec[nrec++] = d;
	}

	private void ensure(int n) {
		if (nrec + n > rec.length) {
			// Growing at least twofold keeps repeated appends cheap.
			int[] r = new int[Math.max(rec.length * 2, nrec + n)];
			System.arraycopy(rec, 0, r, 0, nrec);
			rec = r;
		}
	}

	/**
	 * This size must match the record layout, or every walk over rec loses its step.
	 */
	private static int size(int kind) {
		switch (kind) {
		case STYLE: return 3;
		case CURVE: return 9;
		default: return 5;
		}
	}

	/**
	 * Which side of the edges each style group fills: 1 (right) when its outlines run clockwise on
	 * screen, else 0 (left). The summed signed area of a group decides, so holes drawn the other
	 * way round stay holes.
	 */
	protected int[] fillSides() {
		// Edges before the first STYLE record belong to no group (g is -1) and set no side.
		int groups = 0;
		for (int i = 0; i < nrec; i += size(rec[i]))
			if (rec[i] == STYLE) groups++;
		int[] sides = new int[groups];
		int g = -1;
		double area = 0;
		// Longs keep the coordinate products from overflowing int.
		long x = 0, y = 0, x0 = 0, y0 = 0;
		for (int i = 0; i < nrec; i += size(rec[i])) {
			switch (rec[i]) {
			case STYLE:
			case MOVE:
				// The closing edge of the previous subpath is added before a new group records its
				// side. For example, (0,0) (10,0) (10,10) (0,10) sums to 200, which is clockwise
				// on screen since y grows downward.
				area += x * y0 - x0 * y; // closes the subpath
				if (rec[i] == MOVE) {
					x = rec[i + 1];
					y = rec[i + 2];
				} else {
					if (g >= 0) sides[g] = area > 0 ? 1 : 0;
					g++;
					// Each group's winding is judged on its own.
					area = 0;
				}
				x0 = x;
				y0 = y;
				break;
			case LINE: {
				long x1 = x + rec[i + 1], y1 = y + rec[i + 2];
				area += x * y1 - x1 * y;
				x = x1;
				y = y1;
				break;
			}
			case CURVE: {
				long cx = x + rec[i + 1], cy = y + rec[i + 2];
				long x1 = cx + rec[i + 3], y1 = cy + rec[i + 4];
				// exact for a quadratic segment: 2/3 of the control polygon plus 1/3 of the chord
				area += (2.0 * (x * cy - cx * y) + 2.0 * (cx * y1 - x1 * cy) + (x * y1 - x1 * y)) / 3.0;
				x = x1;
				y = y1;
				break;
			}
			}
		}
		// Closes the last subpath and sets the side of the last group.
		area += x * y0 - x0 * y;
		if (g >= 0) sides[g] = area > 0 ? 1 : 0;
		return sides;
	}

	/**
	 * Bounds of the start or end edges, widened by half the widest line; the bounds given to init
	 * when there are no edges.
	 */
	protected FRectangle getShapeBounds(boolean end) {
		// End values sit 2 further for moves and lines and 4 further for curves.
		int o = end ? 2 : 0, oc = end ? 4 : 0;
		long x = 0, y = 0;
		long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
		for (int i = 0; i < nrec; i += size(rec[i])) {
			switch (rec[i]) {
			case MOVE:
				x = rec[i + 1 + o];
				y = rec[i + 2 + o];
				break;
			case LINE:
			case CURVE:
				// A point counts only when an edge leaves it, so a trailing move does not widen
				// the bounds.
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				if (rec[i] == LINE) {
					x += rec[i + 1 + o];
					y += rec[i + 2 + o];
				} else {
					x += rec[i + 1 + oc];
					y += rec[i + 2 + oc];
					// The control point is included; a quadratic curve lies inside its control
					// polygon, so the bounds cover it.
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
					x += rec[i + 3 + oc];
					y += rec[i + 4 + oc];
				}
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				break;
			}
		}
		FRectangle r = new FRectangle();
		// With no edges, the bounds given to init are used, or an empty rectangle when there are
		// none.
		if (minX > maxX) {
			if (bounds != null) {
				r.minX = bounds.minX;
				r.minY = bounds.minY;
				r.maxX = bounds.maxX;
				r.maxY = bounds.maxY;
			}
			return r;
		}
		// Half the widest line, rounded up; a width of 25 widens each side by 13.
		int m = (maxLineWidth + 1) / 2;
		r.minX = (int) (minX - m);
		r.minY = (int) (minY - m);
		r.maxX = (int) (maxX + m);
		r.maxY = (int) (maxY + m);
		return r;
	}

	/**
	 * Writes the SHAPE with the start or the end edges. The end edges carry only the moves, since
	 * a morph shape keeps its styles with the start edges. Every style change also moves the pen,
	 * so start and end records always pair up.
	 */
	protected void writeEdges(FOutputStream os, boolean end, int[] sides) throws IOException {
		// The end edges carry no style indices, so their fields get 0 bits.
		int fillBits = end ? 0 : FOutputStream.getUnsignedBitSize(fills.size());
		int lineBits = end ? 0 : FOutputStream.getUnsignedBitSize(lines.size());
		boolean morph = isMorph();
		// Aligns to a byte before the 4-bit size fields.
		os.flush();
		os.writeUBits(fillBits, 4);
		os.writeUBits(lineBits, 4);

		int o = end ? 2 : 0, oc = end ? 4 : 0;
		int x = 0, y = 0; // pen
		int g = -1;
		boolean pending = false;
		int line = 0, fill0 = 0, fill1 = 0;
		for (int i = 0; i < nrec; i += size(rec[i])) {
			switch (rec[i]) {
			case STYLE:
				g++;
				pending = true;
				line = rec[i + 1];
				// The group's fill goes to fill style 0 (left) or 1 (right) by its winding, and
				// the other side stays 0, meaning no fill.
				fill0 = sides[g] == 0 ? rec[i + 2] : 0;
				fill1 = sides[g] == 1 ? rec[i + 2] : 0;
				break;
			case MOVE:
				x = rec[i + 1 + o];
				y = rec[i + 2 + o];
				// Every move writes a style change record, and that record carries styles only
				// when a STYLE record came before it.
				writeStyleChange(os, pending, fill0, fill1, line, x, y, fillBits, lineBits);
				pending = false;
				break;
			case LINE: {
				int sdx = rec[i + 1], sdy = rec[i + 2], edx = rec[i + 3], edy = rec[i + 4];
				// a null edge draws nothing, unless it has to pair with a morphing one
				if (sdx == 0 && sdy == 0 && (!morph || (edx == 0 && edy == 0)))
					break;
				// A style set without a following move is applied at the current pen position.
				if (pending) {
					writeStyleChange(os, true, fill0, fill1, line, x, y, fillBits, lineBits);
					pending = false;
				}
				// The start and end variants split into the same number of pieces so their records
				// pair up; for example, a delta of 100000 makes 2 pieces.
				int n = Math.max(pieces(sdx, sdy), morph ? pieces(edx, edy) : 1);
				int dx = end ? edx : sdx, dy = end ? edy : sdy;
				for (int k = 0; k < n; k++)
					writeLine(os, part(dx, k, n), part(dy, k, n));
				x += dx;
				y += dy;
				break;
			}
			case CURVE:
				if (pending) {
					writeStyleChange(os, true, fill0, fill1, line, x, y, fillBits, lineBits);
					pending = false;
				}
				// Outside a morph, the end values repeat the start ones, so the halving depends on
				// the start curve alone.
				writeCurve(os, end,
						rec[i + 1], rec[i + 2], rec[i + 3], rec[i + 4],
						morph ? rec[i + 5] : rec[i + 1], morph ? rec[i + 6] : rec[i + 2],
						morph ? rec[i + 7] : rec[i + 3], morph ? rec[i + 8] : rec[i + 4]);
				// The pen follows the variant being written.
				x += rec[i + 1 + oc] + rec[i + 3 + oc];
				y += rec[i + 2 + oc] + rec[i + 4 + oc];
				break;
			}
		}
		// Six zero bits form a non-edge record with no flags, which ends the shape.
		os.writeUBits(0, 6); // end of shape
		os.flush();
	}

	private static void writeStyleChange(FOutputStream os, boolean styles, int fill0, int fill1, int line,
			int x, int y, int fillBits, int lineBits) throws IOException {
		// Indices are only written when their field is wider than 0 bits.
		boolean hasLine = styles && lineBits > 0;
		boolean hasFill = styles && fillBits > 0;
		os.writeUBits(0, 1); // style change record
		os.writeUBits(0, 1); // no new styles
		os.writeUBits(hasLine ? 1 : 0, 1);
		os.writeUBits(hasFill ? 1 : 0, 1); // fill style 1
		os.writeUBits(hasFill ? 1 : 0, 1); // fill style 0
		os.writeUBits(1, 1); // move to
		// Both coordinates share one width, stored in 5 bits.
		int nBits = Math.max(FOutputStream.getSignedBitSize(x), FOutputStream.getSignedBitSize(y));
		os.writeUBits(nBits, 5);
		os.writeSBits(x, nBits);
		os.writeSBits(y, nBits);
		if (hasFill) {
			os.writeUBits(fill0, fillBits);
			os.writeUBits(fill1, fillBits);
		}
		if (hasLine)
			os.writeUBits(line, lineBits);
	}

	private static void writeLine(FOutputStream os, int dx, int dy) throws IOException {
		// At least 2 bits, because the field stores nBits - 2.
		int nBits = Math.max(2, Math.max(FOutputStream.getSignedBitSize(dx), FOutputStream.getSignedBitSize(dy)));
		os.writeUBits(1, 1); // edge
		os.writeUBits(1, 1); // straight
		os.writeUBits(nBits - 2, 4);
		// Horizontal and vertical lines save one coordinate.
		if (dx != 0 && dy != 0) {
			os.writeUBits(1, 1); // general line
			os.writeSBits(dx, nBits);
			os.writeSBits(dy, nBits);
		} else if (dx == 0) {
			os.writeUBits(0, 1);
			os.writeUBits(1, 1); // vertical
			os.writeSBits(dy, nBits);
		} else {
			os.writeUBits(0, 1);
			os.writeUBits(0, 1); // horizontal
			os.writeSBits(dx, nBits);
		}
	}

	/**
	 * Writes the start or the end variant of a curve; a curve too long for the edge fields is
	 * halved, both variants alike, until it fits.
	 */
	private static void writeCurve(FOutputStream os, boolean end, int scx, int scy, int sax, int say,
			int ecx, int ecy, int eax, int eay) throws IOException {
		// Both variants are halved together so the start and end record counts still match.
		if (!fits(scx, scy, sax, say) || !fits(ecx, ecy, eax, eay)) {
			int[] s = split(scx, scy, sax, say);
			int[] e = split(ecx, ecy, eax, eay);
			writeCurve(os, end, s[0], s[1], s[2], s[3], e[0], e[1], e[2], e[3]);
			writeCurve(os, end, s[4], s[5], s[6], s[7], e[4], e[5], e[6], e[7]);
			return;
		}
		int cx = end ? ecx : scx, cy = end ? ecy : scy, ax = end ? eax : sax, ay = end ? eay : say;
		int nBits = Math.max(2, Math.max(
				Math.max(FOutputStream.getSignedBitSize(cx), FOutputStream.getSignedBitSize(cy)),
				Math.max(FOutputStream.getSignedBitSize(ax), FOutputStream.getSignedBitSize(ay))));
		os.writeUBits(1, 1); // edge
		os.writeUBits(0, 1); // curved
		os.writeUBits(nBits - 2, 4);
		os.writeSBits(cx, nBits);
		os.writeSBits(cy, nBits);
		os.writeSBits(ax, nBits);
		os.writeSBits(ay, nBits);
	}

	private static boolean fits(int a, int b, int c, int d) {
		return FOutputStream.getSignedBitSize(a) <= MAX_EDGE_BITS && FOutputStream.getSignedBitSize(b) <= MAX_EDGE_BITS
				&& FOutputStream.getSignedBitSize(c) <= MAX_EDGE_BITS && FOutputStream.getSignedBitSize(d) <= MAX_EDGE_BITS;
	}

	// the two halves of a quadratic curve given as control and anchor deltas from its start
	private static int[] split(int cx, int cy, int ax, int ay) {
		// Long avoids overflow when the two deltas are summed.
		long px = (long) cx + ax, py = (long) cy + ay; // end point
		// The halves come from rounded absolute points, so their deltas add up exactly; c=4 and
		// a=4 give deltas 2, 2, 2, 2.
		long q1x = Math.round(cx / 2.0), q1y = Math.round(cy / 2.0);
		long mx = Math.round((2.0 * cx + px) / 4.0), my = Math.round((2.0 * cy + py) / 4.0);
		long r1x = Math.round((cx + px) / 2.0), r1y = Math.round((cy + py) / 2.0);
		return new int[] {
				(int) q1x, (int) q1y, (int) (mx - q1x), (int) (my - q1y),
				(int) (r1x - mx), (int) (r1y - my), (int) (px - r1x), (int) (py - r1y) };
	}

	// number of pieces a line needs so that each fits the edge fields
	private static int pieces(int dx, int dy) {
		// For example, a delta of 200000 makes 4 pieces of 50000 each.
		long d = Math.max(Math.abs((long) dx), Math.abs((long) dy));
		return (int) Math.max(1, (d + MAX_DELTA - 1) / MAX_DELTA);
	}

	// the k-th of n parts of d; the parts add up to d
	private static int part(int d, int k, int n) {
		// floorDiv keeps the sum exact even for negative d; d=10 and n=3 give 3, 3 and 4.
		return (int) (Math.floorDiv((long) d * (k + 1), n) - Math.floorDiv((long) d * k, n));
	}
}
