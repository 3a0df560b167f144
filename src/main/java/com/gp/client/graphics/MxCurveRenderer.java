/*
 * Turns point lists, rounded rectangles, shapes and glyph outlines into drawing commands for a
 * subclass that owns the output. The absolute helpers line, curve and cubic turn their points into
 * relative lineTo, curveTo and cubicTo calls, measured from lastVx/lastVy, which moveTo sets and
 * each helper then advances. followCurve fits a smooth spline through a polygon using tangents
 * that thomas solves for. The nested quad and cubic variants convert between quadratic and cubic
 * segments, and getCurve uses a private renderer to capture the result as a GeneralPath.
 */
package com.gp.client.graphics;

import com.gp.client.awt.MxPolygon;
import com.gp.client.graphics.general.UGlyphBuilder;
import com.gp.client.graphics.general.fonts.USwingFontBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.GeneralPath;

public abstract class MxCurveRenderer {

	protected int lineWidth = 3, lineStroke = 0;

	public int morphX = 0, morphY = 0;

	public float morphW = 1f, morphH = 0;

	public void curve(final Polygon p) {
		drawCurve(p.xpoints, p.ypoints, p.npoints);
	}

	/**
	 * Moves to the first point itself and then calls draw. Two points give a straight line, three
	 * or more give a spline, and fewer than two draw nothing.
	 */
	public void drawCurve(final int xpoints[], final int ypoints[],
			final int npoints) {
		if (npoints < 2)
			return;
		moveTo(xpoints[0], ypoints[0]);
		if (npoints == 2)
			line(xpoints[1], ypoints[1]);
		else
			followCurve(xpoints, ypoints, npoints, false);
		draw();
	}

	public abstract void init(final Color outline, final Color fill,
			final int w);

	public abstract void init(final Color outline, final MxFillStyle fill,
			final int w);

	public abstract void init(final Color outline, final int w, final int stroke);

	public void moveTo(final float x, final float y) {
		lastVx = x;
		lastVy = y;
	}

	/**
	 * Arguments are offsets: lineTo is measured from the current point, and for curveTo/cubicTo
	 * each control point and the end point are measured from the point before it.
	 */
	public abstract void lineTo(final float rx, final float ry);

	public abstract void curveTo(final float rx1, final float ry1,
			final float rx2, final float ry2);

	public abstract void cubicTo(final float rx1, final float ry1,
			final float rx2, final float ry2, final float rx3, final float ry3);

	public abstract void close();

	public abstract void draw();

	public void setIsVisible(final boolean yes) {
		// do nothing
	}

	/**
	 * Absolute pen position used by every helper; the absolute wrappers refresh it through swap
	 * after each segment they emit.
	 */
	float lastVx, lastVy;

	/**
	 * Raises a quadratic with absolute control (x1,y1) and end (x2,y2) to a cubic. Example: from
	 * (0,0) with control (3,0) and end (3,3), this gives offsets (2,0),(1,1),(0,2), so the
	 * controls are (2,0) and (3,1) and the end is (3,3).
	 */
	protected void quadToCubic(final float x1, final float y1, final float x2,
			final float y2) {
		final float x = 2 * (x1 - lastVx) / 3;
		final float y = 2 * (y1 - lastVy) / 3;

		final float dx = (x2 - lastVx) / 3 + x;
		final float dy = (y2 - lastVy) / 3 + y;

		cubicTo(x, y, dx - x, dy - y, x2 - lastVx - dx, y2 - lastVy - dy);
	}

	protected final void cubicToQuad(final float x0, final float y0,
			final float x1, final float y1, final float x2, final float y2) {
		final float TOLERANCE = 0.5f;

		final float dx = -lastVx + (3 * x0) - (3 * x1) + x2;
		final float dy = -lastVy + (3 * y0) - (3 * y1) + y2;
		// The piece count grows with the cube root of the cubic's leading coefficient divided by
		// 10. A magnitude of 80 gives 2 pieces, and a straight cubic gives 1.
		final int segments = Math.max(1, (int) (Math.ceil(Math.pow(
				(Math.sqrt((dx * dx) + (dy * dy)) / (20.0 * TOLERANCE)), 0.333333))));
		final float step = 1f / (segments * 2);

		float x = lastVx;
		float y = lastVy;
		for (int i = 1; i <= segments; i++) {
			final float ox = x;
			final float oy = y;
			final float t = i * 2 * step;

			x = xAt(t, lastVx, x0, x1, x2);
			y = yAt(t, lastVy, y0, y1, y2);
			// The quadratic control is recovered from the cubic's point at the middle of each
			// piece, (4*mid - start - end)/2, so that each piece passes through that sample.
			final float px = ((4 * xAt(t - step, lastVx, x0, x1, x2)) - ox - x) / 2;
			final float py = ((4 * yAt(t - step, lastVy, y0, y1, y2)) - oy - y) / 2;

			// When the control sits within 0.05 of the chord midpoint on both axes, the piece is
			// emitted as a straight line instead.
			if (isMid(px, ox, x) && isMid(py, oy, y))
				lineTo(x - ox, y - oy);
			else
				curveTo(px - ox, py - oy, x - px, y - py);
		}
	}

	private final static boolean isMid(final float m, final float a,
			final float b) {
		return Math.abs((2 * m) - a - b) < .1;
	}

	/**
	 * Cubic Bezier at t in Horner form; t=0 returns x0 and t=1 returns x3.
	 */
	public final static float xAt(final float t, final float x0,
			final float x1, final float x2, final float x3) {
		return ((((-x0 + (3 * x1) - (3 * x2) + x3) * t + ((3 * x0) - (6 * x1) + (3 * x2))) * t
				+ ((-3 * x0) + (3 * x1))) * t) + x0;
	}

	public final static float yAt(final float t, final float y0,
			final float y1, final float y2, final float y3) {
		return ((((-y0 + (3 * y1) - (3 * y2) + y3) * t + ((3 * y0) - (6 * y1) + (3 * y2))) * t
				+ ((-3 * y0) + (3 * y1))) * t) + y0;
	}

	public void line(final float x, final float y) {
		lineTo(x - lastVx, y - lastVy);
		swap(x, y);
	}

	public void curve(final float x1, final float y1, final float x2,
			final float y2) {
		curveTo(x1 - lastVx, y1 - lastVy, x2 - x1, y2 - y1);
		swap(x2, y2);
	}

	public void cubic(final float x1, final float y1, final float x2,
			final float y2, final float x3, final float y3) {
		cubicTo(x1 - lastVx, y1 - lastVy, x2 - x1, y2 - y1, x3 - x2, y3 - y2);
		swap(x3, y3);
	}

	/**
	 * (x,y) is a point that the quadratic should pass through at t=0.5, and the control is solved
	 * from it. The end tangent 2*(end - control) is saved so that quadTail or cubic can continue
	 * smoothly.
	 */
	public void quadHead(final float x, final float y, final float xEnd,
			final float yEnd) {
		final float cx = ((4 * x) - lastVx - xEnd) / 2;
		final float cy = ((4 * y) - lastVy - yEnd) / 2;
		curveTo(cx - lastVx, cy - lastVy, xEnd - cx, yEnd - cy);
		x_prime = 2 * (xEnd - cx);
		y_prime = 2 * (yEnd - cy);
		swap(xEnd, yEnd);
	}

	private void swap(final float x, final float y) {
		lastVx = x;
		lastVy = y;
	}

	/**
	 * Mirrors the saved tangent to place the control, rounding half of it; a tangent of 5 becomes
	 * an offset of 3. If no quadHead or cubic came before, the tangent is 0 and the control equals
	 * the start point.
	 */
	public void quadTail(final float xEnd, final float yEnd) {
		final float cx = lastVx + Math.round(x_prime / 2);
		final float cy = lastVy + Math.round(y_prime / 2);
		curveTo(cx - lastVx, cy - lastVy, xEnd - cx, yEnd - cy);
		swap(xEnd, yEnd);
	}

	private float x_prime, y_prime;

	/**
	 * The first control continues the saved tangent (derivative divided by 3). The second is
	 * chosen by ctrl1 so that the curve passes through (x,y) at t=0.6, and its end tangent 3*(end
	 * - control2) is saved for the next call.
	 */
	public void cubic(final float x, final float y, final float xEnd,
			final float yEnd) {
		final float x1 = lastVx + (x_prime / 3), y1 = lastVy + (y_prime / 3);
		final float cx = ctrl1(lastVx, x1, x, xEnd, .6f), cy = ctrl1(lastVy,
				y1, y, yEnd, .6f);
		cubicTo(x1 - lastVx, y1 - lastVy, cx - x1, cy - y1, xEnd - cx, yEnd
				- cy);
		x_prime = 3 * (xEnd - cx);
		y_prime = 3 * (yEnd - cy);
		swap(xEnd, yEnd);
	}

	/**
	 * Solves the cubic Bezier equation at parameter v for the second control point, given the
	 * start point, the first control point, the target point ct and the end point dt.
	 */
	private final float ctrl1(final float cx, final float cx1, final float ct,
			final float dt, final float v) {

		final float ty = (1 - v) / v;

		return ((ct / 3) / (1 - v) / v / v) - (ty * ty * cx / 3) - (ty * cx1)
				- ((dt / 3) / ty);
	}

	/**
	 * The spline starts at the current pen position, not at x[0], so callers move to x[0] first,
	 * as drawCurve and getCurve do.
	 */
	public void followCurve(final int[] x, final int[] y, final int n,
			final boolean isLoop) {
		if (n < 2)
			return;
		if (n == 2)
			lineTo(x[1], y[1]);
		else {
			final float fx[] = thomas(x, n, isLoop), fy[] = thomas(y, n,
					isLoop);
			float vx1 = lastVx, lx = lastVx, vy1 = lastVy, ly = lastVy, fx1, fy1, fx2, fy2;

			for (int i = 0; i < n - 1; i++) {
				vx1 = lx;
				lx = x[i + 1];
				vy1 = ly;
				ly = y[i + 1];
				// Converts Hermite tangents to Bezier controls: each control sits one third of the
				// tangent away from its end point.
				fx1 = vx1 + fx[i] / 3;
				fy1 = vy1 + fy[i] / 3;
				fx2 = lx - (fx[i + 1] / 3);
				fy2 = ly - (fy[i + 1] / 3);
				cubicTo(fx1 - vx1, fy1 - vy1, fx2 - fx1, fy2 - fy1, lx - fx2,
						ly - fy2);
			}
			// The closing segment reuses the last and first tangents to return to the first point.
			if (isLoop) {
				vx1 = lx;
				lx = x[0];
				vy1 = ly;
				ly = y[0];
				fx1 = vx1 + fx[n - 1] / 3;
				fy1 = vy1 + fy[n - 1] / 3;
				fx2 = lx - (fx[0] / 3);
				fy2 = ly - (fy[0] / 3);
				cubicTo(fx1 - vx1, fy1 - vy1, fx2 - fx1, fy2 - fy1, lx - fx2,
						ly - fy2);
			}
			swap(lx, ly);
		}
	}

	/**
	 * Closed-form solution of the three-point tangent system. For x = {0,1,2}, the right-hand
	 * sides are 3, 3 and 6, and all three tangents come out as 1.
	 */
	private static float[] direct3(final int x[], final int n) {
		final float b10 = 3 * (x[1] - x[0]), b21 = 3 * (x[2] - x[1]), b20 = 3 * (x[2] - x[0]), fb[] = new float[3];

		fb[0] = (7 * b10 - (2 * b20) + b21) / 12;
		fb[2] = (7 * b21 - (2 * b20) + b10) / 12;
		fb[1] = ((2 * b20) - b10 - b21) / 6;
		return fb;
	}

	/**
	 * Solves the tridiagonal tangent system of a cubic spline: rows 2 1 / 1 4 1 / 1 2, with
	 * right-hand sides of three times the neighbour differences. For x = {0,1,2,3}, every returned
	 * tangent is 1.
	 */
	public static float[] thomas(final int x[], final int n,
			final boolean isLoop) {
		if (n == 3)
			return direct3(x, n);
		final float d[] = new float[n], h[] = new float[n], b[] = new float[n];

		b[0] = 3 * (x[1] - x[0]);
		b[n - 1] = 3 * (x[n - 1] - x[n - 2]);
		float end = 2;
		for (int i = 1; i < n - 1; i++)
			b[i] = 3 * (x[i + 1] - x[i - 1]);
		// For a loop, the end rows take wrapped differences and diagonal 4 instead of 2.
		if (isLoop) {
			b[0] = 3 * (x[1] - x[n - 1]);
			b[n - 1] = 3 * (x[0] - x[n - 2]);
			end = 4;
		}
		h[0] = b[0] / end;
		float di = end;
		// Forward sweep: d holds the eliminated multipliers and h the partially solved values. The
		// loop below then substitutes backwards from the last row.
		for (int i = 1; i < n; i++) {
			d[i] = 1 / di;
			di = ((i == n - 1) ? end : 4) - d[i];
			h[i] = (b[i] - h[i - 1]) / di;
		}
		for (int i = n - 2; i >= 0; i--)
			h[i] = h[i] - (d[i + 1] * h[i + 1]);
		return h;
	}

	/**
	 * For outputs that draw only quadratics, each cubic is split by cubicToQuad, and the pen is
	 * advanced here because the split does not move it.
	 */
	public abstract static class QuadCurveRenderer extends MxCurveRenderer {

		@Override
		public void cubicTo(final float rx1, final float ry1, final float rx2,
				final float ry2, final float rx3, final float ry3) {
			final float x1 = rx1 + lastVx, y1 = ry1 + lastVy, x2 = rx2 + x1, y2 = ry2
					+ y1, x = rx3 + x2, y = ry3 + y2;

			cubicToQuad(x1, y1, x2, y2, x, y);
			lastVx = x;
			lastVy = y;
		}
	}

	/**
	 * Output supports cubics only, so each quadratic is raised with quadToCubic; the absolute
	 * wrappers still update the pen afterwards through swap.
	 */
	public abstract static class CubicCurveRenderer extends MxCurveRenderer {

		@Override
		public final void curveTo(final float rx1, final float ry1,
				final float rx2, final float ry2) {
			final float x = rx1 + lastVx, y = ry1 + lastVy;
			quadToCubic(x, y, x + rx2, y + ry2);
		}
	}

	/**
	 * Returns null for fewer than two points. Two points give a line that is never closed, and
	 * isClosed applies only to spline paths.
	 */
	public static GeneralPath getCurve(final MxPolygon poly,
			final boolean isClosed) {
		if (poly.npoints <= 1)
			return null;
		final ShapeCurveRenderer sg = new ShapeCurveRenderer();
		sg.moveTo(poly.xpoints[0], poly.ypoints[0]);
		if (poly.npoints == 2)
			sg.line(poly.xpoints[1], poly.ypoints[1]);
		else {
			sg.followCurve(poly.xpoints, poly.ypoints, poly.npoints, false);
			if (isClosed)
				sg.close();
		}
		return sg.path;

	}

	private static class ShapeCurveRenderer extends CubicCurveRenderer {

		/**
		 * Current point of the captured path, kept apart from lastVx because followCurve emits
		 * several cubicTo calls without calling swap.
		 */
		private float thisX, thisY;

		private GeneralPath path;

		ShapeCurveRenderer() {
			path = new GeneralPath();
		}

		public void init(final Color outline, final Color fill, final int w) {
		}

		public void init(final Color outline, final MxFillStyle fill,
				final int w) {
		}

		public void init(final Color outline, final int w, final int stroke) {
		}

		@Override
		public void moveTo(final float rx, final float ry) {
			super.moveTo(rx, ry);
			// Each moveTo starts a fresh path, so one renderer captures only the last figure.
			path.reset();
			path.moveTo(thisX = rx, thisY = ry);
		}

		@Override
		public void lineTo(final float rx, final float ry) {
			final float x = thisX + rx, y = thisY + ry;
			path.lineTo(x, y);
			thisX = x;
			thisY = y;
		}

		@Override
		public void cubicTo(final float rx1, final float ry1, final float rx2,
				final float ry2, final float rx3, final float ry3) {
			final float x1 = rx1 + thisX, y1 = ry1 + thisY, x2 = rx2 + x1, y2 = ry2
					+ y1, x = rx3 + x2, y = ry3 + y2;
			path.curveTo(x1, y1, x2, y2, x, y);
			thisX = x;
			thisY = y;
		}

		@Override
		public void close() {
			path.closePath();
		}

		@Override
		public void draw() {
		}
	}

	private MxRoundRectRenderer roundRectRenderer;

	/**
	 * Traces the outer rounded rectangle, starting and ending on the bottom edge, and uses short
	 * curves with controls near each corner.
	 */
	public void drawThickOvalRect(final int x, final int y, final int w,
			final int h, final int thickness, final int arcSize) {

		moveTo(x + w - arcSize, y + h);
		curve(x + w - 2, y + h - 2, x + w, y + h - arcSize);
		line(x + w, y + arcSize);
		curve(x + w - 2, y + 1, x + w - arcSize, y);
		line(x + arcSize, y);
		curve(x + 1, y + 1, x, y + arcSize);
		line(x, y + h - arcSize);
		curve(x + 1, y + h - 2, x + arcSize, y + h);
		line(x + w - arcSize, y + h);
		// The inner outline runs in the opposite direction, so the winding numbers inside it
		// cancel and only the band of the given thickness encloses area.
		if (thickness > 0) {
			// Inset of the inner corner controls; a thickness of 7 gives 6.
			final float g1 = thickness / 1.4f + 1;
			line(x + w - arcSize - thickness, y + h - thickness);
			line(x + arcSize + thickness, y + h - thickness);
			curve(x + g1, y + h - g1, x + thickness, y + h - arcSize
					- thickness);
			line(x + thickness, y + arcSize + thickness);
			curve(x + g1, y + g1, x + arcSize + thickness, y + thickness);
			line(x + w - arcSize - thickness, y + thickness);
			curve(x + w - g1, y + g1, x + w - thickness,
					y + arcSize + thickness);
			line(x + w - thickness, y + h - arcSize - thickness);
			curve(x + w - g1 - 1, y + h - g1 - 1, x + w - arcSize - thickness,
					y + h - thickness);

		}

		close();
		draw();
	}

	public MxRoundRectRenderer getRoundRenderer() {
		if (roundRectRenderer == null)
			roundRectRenderer = new MxRoundRectRenderer(this);
		return roundRectRenderer;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(final int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setLineStroke(final int lineStroke) {
		this.lineStroke = lineStroke;
	}

	public void setMorhpPoint(final int x, final int y) {
		morphX = x;
		morphY = y;
	}

	public void setMorphRatio(final float wRatio, final float hRatio) {
		morphW = wRatio;
		morphH = hRatio;
	}

	private UGlyphBuilder.Outline glyphBuilder;

	/**
	 * The glyph outliner is created on first use and then shared by drawShape and drawText.
	 */
	public void drawShape(final Shape s, final float fontSize, final Color c) {
		if (glyphBuilder==null)
			glyphBuilder = new UGlyphBuilder.Outline(this);
		glyphBuilder.draw(s, c, 0, 0);
	}

	public void drawText(final char[] buffer, final int x, final int y,
			final Font f, final Color color) {
		if (glyphBuilder==null)
			glyphBuilder = new UGlyphBuilder.Outline(this);
		final GlyphVector gv = f
				.createGlyphVector(USwingFontBuilder.frc, buffer);
		for (int i = 0; i < buffer.length; i++)
			glyphBuilder.draw(gv.getGlyphOutline(i), color, x, y);
	}

}
