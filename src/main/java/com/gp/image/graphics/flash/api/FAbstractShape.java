/*
 * Builds shape outlines from move, line and curve primitives that subclasses encode, each carrying
 * two coordinate sets so a shape can differ between a first and a second state. _move takes an
 * absolute start for both sets, and _line and _curve take deltas for each set from the previous
 * point. Every public helper opens with a _move and then emits deltas, tracking the previous point
 * itself. The dashed helpers take alternating dash and gap lengths from getStrokeStep.
 */
package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.FFillStyle;
import com.gp.image.graphics.flash.FLineStyle;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.io.IOException;

public abstract class FAbstractShape extends FElement {
	
	public abstract void _init(int charid, FRectangle bounds) throws IOException;
	public abstract void _styles(FLineStyle l, FFillStyle f, AffineTransform m2) throws IOException;
	public abstract void _move(int x0, int y0, int x1, int y1) throws IOException;
	public abstract void _line(int x0, int y0, int x1, int y1) throws IOException;
	public abstract void _curve(int scx, int scy, int sax, int say, int ecx, int ecy, int eax, int eay) throws IOException;
	public abstract void _done(FOutputStream done) throws IOException;

	public final void _move(int x0, int y0) throws IOException { _move(x0, y0, x0, y0); }
	public final void _line(int x0, int y0) throws IOException { _line(x0, y0, x0, y0); }
	public final void _curve(int x0, int y0, int x1, int y1) throws IOException { _curve(x0, y0, x1, y1, x0, y0, x1, y1); }

	
	/**
	 * Each set's four deltas sum to zero, so both rectangles close on their start; (x, y) with
	 * size (dx, dy) is the first set and (x0, y0) with (dx0, dy0) the second.
	 */
	public	void _rect(int x, int y, int dx, int dy, int x0, int y0, int dx0, int dy0) throws IOException {
		_move(x, y, x0, y0);
		_line(dx, 0, dx0, 0);
		_line(0, dy, 0, dy0);
		_line(-dx, 0, -dx0, 0);
		_line(0, -dy, 0, -dy0);
	}
	/**
	 * When animated, x and y must hold 2*nb points, the first nb for the first set and the next nb
	 * for the second; otherwise both sets follow the first nb.
	 */
	public	void _poly(int x[], int y[], int nb, boolean animated) throws IOException {
		if (animated) _line(x, y, nb, nb, true);
		else _line(x, y, nb, 0, true);
	}
	/**
	 * Same point layout as _poly, but the path stays open.
	 */
	public	void _line(int x[], int y[], int nb, boolean animated) throws IOException {
		if (animated) _line(x, y, nb, nb, false);
		else _line(x, y, nb, 0, false);

	}
	/**
	 * The second set is the polygon shifted by (-x, -y), because the helper moves there once and
	 * then reuses every delta.
	 */
	public	void _poly(Polygon p, int x, int y) throws IOException {
		_line(p.xpoints, p.ypoints, p.npoints, x, y, true);
	}
	public	void _line(Polygon p, int x, int y) throws IOException {
		_line(p.xpoints, p.ypoints, p.npoints, x, y, false);
	}
	/**
	 * Draws a closed band: the polyline forward, the same polyline shifted by (width, height)
	 * walked backwards, then a step back to the start. With isUp, yEnd = 1 - height makes the
	 * second set's band one unit thick while its shifted edge lines up with the first set's; for
	 * height 10 the first step back has y delta 10 in the first set and 1 in the second.
	 */
	public	void _pathParalel(Polygon p, int width, int height, boolean isUp) throws IOException {
		int yEnd = 0;
		if (isUp)
			yEnd = 1-height;		

		_line(p.xpoints, p.ypoints, p.npoints, 0, yEnd, false);

		int x0 = p.xpoints[p.npoints-1] - width;
		int y0 = p.ypoints[p.npoints-1] - height;

		_back(p.xpoints, p.ypoints, p.npoints, x0, y0, x0, y0-yEnd);
		_line(-width, -height, -width, -height-yEnd);
	}
	/**
	 * Temporarily appends (width, height) to draw a closed outline through it, then decrements
	 * npoints so the caller's point count is unchanged.
	 */
	public	void _pathVertex(int width, int height, Polygon p) throws IOException {
		p.addPoint(width, height);
		_poly(p.xpoints, p.ypoints, p.npoints, false);
		p.npoints--;
	}

	/**
	 * Outlines the region between two polylines: pUp forward, a step to pDown's last point, pDown
	 * backwards, then a step to pUp's first point, with both sets identical.
	 */
	public	void _pathBounded(Polygon pUp, Polygon pDown) throws IOException {
		_line(pUp.xpoints, pUp.ypoints, pUp.npoints, 0, false);
		
		int x0 = pUp.xpoints[pUp.npoints-1];
		int y0 = pUp.ypoints[pUp.npoints-1];
		
		for (int i=pDown.npoints-1 ; i>=0 ; i--) {
			_line(pDown.xpoints[i] - x0, pDown.ypoints[i] - y0);
			x0 = pDown.xpoints[i];
			y0 = pDown.ypoints[i];
		}
		
		_line(pUp.xpoints[0] - x0, pUp.ypoints[0] - y0);
	}


	/**
	 * The first set follows the points, while the second runs straight from (x[0], y0) to
	 * (x[nb-1], y1), using the same x deltas with y interpolated.
	 */
	public void _animline(int x[], int y[], int nb, int y0, int y1) throws IOException {
		if (nb<=1) return;
		int x0 = x[0];
		int u0 = y[0];

		_move(x0, u0, x0, y0);

		int xdd = x[nb-1] - x0;
		int udd = y1 - y0;
		for (int i = 1; i < nb; i++) {
			int x1 = x[i];
			int u1 = y[i];
			int xd = x1 - x0;
			int ud = u1 - u0;

			int xa = xd;
			// Needs x[nb-1] != x[0] for the integer division; with x = {0, 10, 20}, y0 = 0 and y1
			// = 10, the first step gets ya = 10 * 10 / 20 = 5.
			int ya = xd * udd / xdd;

			_line(xa,ud, xa, ya);
			x0 = x1;
			u0 = u1;
		}
		
	}
	
	/**
	 * Dashed form of _animline: each segment is cut into steps sized by getStrokeStep and drawn on
	 * every other step, and each dash's second set starts on the straight line from y0 to y1.
	 */
	public	void _animline(int x[], int y[], int nb, int y0, int y1, int stroke, int len) throws IOException {
		if (nb<=1) return;
		float x0=0, u0=0;
		int xdd = x[nb-1] - x[0];
		int udd = y1 - y0;
		float xd=0, ud=0;
		int len1=0;
		float step0x=0, step0u=0;
		boolean canDraw = true;
		int step=0;
		int stepLen = getStrokeStep(step++, stroke, len);
		for (int i=0 ; i < nb-1 ; ) {
			if (len1==0) {
				x0 = x[i];
				u0 = y[i];
				xd = x[i+1] - x0;
				ud = y[i+1] - u0;
				len1 = Math.round((float)Math.sqrt(xd*xd + ud*ud));
				step0x = stepLen * xd / len1;
				step0u = stepLen * ud / len1;
			}
			
			if (canDraw) {
				_move(Math.round(x0), Math.round(u0), Math.round(x0), Math.round(y0 + (x0 - x[0]) * udd / xdd));

				// Takes whichever of the step and the remaining delta is smaller in magnitude, for
				// either sign, so a dash never passes the segment's end.
				int xd0 = Math.round(step0x >=0 == step0x < xd ? step0x : xd);
				int ud0 = Math.round(step0u >=0 == step0u < ud ? step0u : ud);
				int x1 = xd0;
				int ya = xd0 * udd / xdd;
				_line(xd0,ud0, x1, ya);
			}

			// Remainders under 4 units are not split further: the segment ends and the unused part
			// of the step carries into the next one with canDraw unchanged, so a dash or gap
			// continues round the corner.
			if (len1 - stepLen >= 4) {
				len1 -= stepLen;
				xd -= step0x;
				ud -= step0u;
				x0 += step0x;
				u0 += step0u;
				canDraw = !canDraw;
				stepLen = getStrokeStep(step++, stroke, len);
				step0x = stepLen * xd / len1;
				step0u = stepLen * ud / len1;
			} else {
				stepLen = Math.max(0, stepLen-len1);
				len1 = 0;
				i+=1;
			}
		}
	}
	
	/**
	 * Same dash walk as the dashed _animline, with both sets identical.
	 */
	public	void _line(int x[], int y[], int nb, int stroke, int len) throws IOException {
		if (nb<=1) return;
		float x0=0, u0=0;
		float xd=0, ud=0;
		int len1=0;
		float step0x=0, step0u=0;
		boolean canDraw = true;
		int step=0;
		int stepLen = getStrokeStep(step++, stroke, len);
		for (int i=0 ; i < nb-1 ; ) {
			if (len1==0) {
				x0 = x[i];
				u0 = y[i];
				xd = x[i+1] - x0;
				ud = y[i+1] - u0;
				len1 = Math.round((float)Math.sqrt(xd*xd + ud*ud));
				step0x = stepLen * xd / len1;
				step0u = stepLen * ud / len1;
			}
			
			if (canDraw) {
				int xOrg = Math.round(x0);
				int uOrg = Math.round(u0);
				_move(xOrg, uOrg, xOrg, uOrg);

				int xd0 = Math.round(step0x >=0 == step0x < xd ? step0x : xd);
				int ud0 = Math.round(step0u >=0 == step0u < ud ? step0u : ud);
				int x1 = xd0;
				int y1 = ud0;
				_line(xd0,ud0, x1, y1);
			}

			if (len1 - stepLen >= 4) {
				len1 -= stepLen;
				xd -= step0x;
				ud -= step0u;
				x0 += step0x;
				u0 += step0u;
				canDraw = !canDraw;
				stepLen = getStrokeStep(step++, stroke, len);
				step0x = stepLen * xd / len1;
				step0u = stepLen * ud / len1;
			} else {
				stepLen = Math.max(0, stepLen-len1);
				len1 = 0;
				i+=1;
			}
		}
	}

	/** Length of the given dash segment for the stroke type; solid strokes use len. */
	public static int getStrokeStep(int step, int stroke, int len) {
		// Step 0 is a dash and step advances together with canDraw, so even steps are dashes and
		// odd ones gaps. Stroke 1 gives equal dashes and gaps, stroke 2 gives 10-unit dashes, and
		// stroke 3 repeats long dash, gap, 10-unit dash, gap; len 5 gives max(20, 10) = 20.
		switch (stroke) {
		case 1: return Math.max(20, len*2);
		case 2: return (step&1)==1 ? Math.max(20, len*2) : 10;
		case 3: {
			switch (step&3) {
			case 0: return Math.max(20, len*2);
			case 1: return Math.max(20, len*2);
			case 2: return 10;
			case 3: return Math.max(20, len*2);
			}
		}
		}
		return len;
	}

	/**
	 * The second set starts at (x0, u0) and moves (1, 1) per segment, so it stays within nb - 1
	 * units of that point.
	 */
	public	void _animlineCenter(int x[], int y[], int nb, int x0, int u0) throws IOException {
		if (nb<=1) return;
		int xo = x[0];
		int yo = y[0];

		_move(xo, yo, x0, u0);

		for (int i = 1; i < nb; i++) {
			int x1 = x[i];
			int y1 = y[i];
			_line(x1 - xo,y1 - yo, 1, 1);
			xo = x1;
			yo = y1;
		}
	}

	/**
	 * Closed outline starting from the last point; every second-set delta is zero, so the whole
	 * polygon collapses to (x0, u0).
	 */
	public	void _animpolyCenter(int x[], int y[], int nb, int x0, int u0) throws IOException {
		if (nb<=1) return;
		int xo = x[nb-1];
		int yo = y[nb-1];

		_move(xo, yo, x0, u0);

		for (int i = 0; i < nb; i++) {
			int x1 = x[i];
			int y1 = y[i];
			_line(x1 - xo,y1 - yo, 0, 0);
			xo = x1;
			yo = y1;
		}
	}

	/**
	 * cj offsets the second set's points: 0 makes both sets follow the first nb points, while nb
	 * reads the second set from x[nb] to x[2nb-1]. The closing step is skipped when both sets
	 * already end at their start.
	 */
	private	void _line(int x[], int y[], int nb, int cj, boolean tancat) throws IOException {
		if (nb==0) return;
		int x0 = x[0];
		int y0 = y[0];

		int x1 = x[cj];
		int y1 = y[cj];
		_move(x0,y0,x1,y1);

		int xd, yd;
		if (cj==0) {
			for (int i=1 ; i < nb ; i++) {
				xd = x[i]-x0;
				yd = y[i]-y0;			
				_line(xd,yd, xd, yd);
				x0 = x[i];
				y0 = y[i];
			}
		} else {
			for (int i=1 ; i < nb ; i++) {
				_line(x[i] - x0, y[i] - y0, x[i+cj]-x1,y[i+cj]-y1);
				x0 = x[i];
				y0 = y[i];
				x1 = x[i+cj];
				y1 = y[i+cj];
			}
		}
		
		if (tancat) {
			xd = x[0]-x0;
			yd = y[0]-y0;			
			int xc = x[cj] - x[cj+nb-1];

			int yc = y[cj] - y[cj+nb-1];
			if (xd!=0 || yd!=0 || xc!=0|| yc!=0) _line(xd, yd, xc, yc);
		}
	}

	/**
	 * Both sets share every delta and differ only in their start, by (xi, yi).
	 */
	private	void _line(int x[], int y[], int nb, int xi, int yi, boolean tancat) throws IOException {
		if (nb==0) return;
		int x0 = x[0];
		int y0 = y[0];

		_move(x0, y0, x0-xi, y0-yi);

		int xd, yd;
		for (int i=1 ; i < nb ; i++) {
			xd = x[i]-x0;
			yd = y[i]-y0;			
			_line(xd,yd, xd, yd);
			x0 = x[i];
			y0 = y[i];
		}

		if (tancat && (x[0]!=x0 || y[0]!=y0)) {
			xd = x[0]-x0;
			yd = y[0]-y0;			
			_line(xd,yd,xd, yd);
		}
	}

	/**
	 * Walks the points from last to first; the first delta is measured from (x0, y0) in the first
	 * set and from (x1, y1) in the second, and later deltas are between consecutive points.
	 */
	private void _back(int x[], int y[], int nb, int x0, int y0, int x1, int y1) throws IOException {
		if (nb==0) return;
	
		for (int i=nb-1 ; i >= 0 ; i--) {
			_line(x[i] - x0, y[i] - y0, x[i]-x1,y[i]-y1);
			x0 = x1 = x[i];
			y0 = y1 = y[i];
		}
	}

	private static final double CTRL_NEAR = 0.8535;
	private static final double CTRL_FAR = 0.1465;
	private static final double CTRL_MID = 0.207;
	/**
	 * Eight curves trace an oval whose deltas sum to zero in each set, so it closes, and the
	 * second set is the same oval started from (xp, yp). For w = 100 the truncated values are
	 * wNear = 85, wFar = 14 and wMid = 20.
	 */
	public void _oval(int x0, int y0, int w, int h, int xp, int yp) throws IOException {
		int wNear = (int)(CTRL_NEAR * w);
		int wFar = (int)(CTRL_FAR * w);
		int wMid = (int)(CTRL_MID * w);
		int hNear = (int)(CTRL_NEAR * h);
		int hFar = (int)(CTRL_FAR * h);
		int hMid = (int)(CTRL_MID * h);

		_move(x0+wNear,y0+hNear, xp+wNear,yp+hNear);
		_curve(-wFar, hFar, -wMid, 0);
		_curve(-wMid, 0, -wFar,-hFar);
		_curve(-wFar,-hFar, 0, -hMid);
		_curve(0, -hMid, wFar, -hFar);
		_curve(wFar, -hFar, wMid, 0);
		_curve(wMid, 0, wFar, hFar);
		_curve(wFar, hFar, 0, hMid);
		_curve(0, hMid, -wFar, hFar);
	}
}
