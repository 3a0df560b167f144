/*
 * Models an axis-aligned ellipse with centre (cx, cy) and semi-axes a (horizontal) and b
 * (vertical). It is also a Polygon whose own points cache a first-quadrant outline as offsets from
 * the centre. build fills that cache lazily, and retrieve maps angle ranges onto it, mirrors them
 * into the other quadrants and appends them to a caller's polygon. Methods that change a or b set
 * npoints to 0 so the outline is rebuilt, while moving the centre keeps it. Angles are integer
 * degrees, counter-clockwise, with y up; screen y is found by subtracting.
 */
package com.gp.client.chart.pie;

import java.awt.Polygon;
import java.awt.Rectangle;

public final class MxPieOval extends Polygon {
	/**
	 * Degrees-to-radians factor.
	 */
	private final double PIOver180 = Math.PI / 180;
	private int cx;
	private int cy;
	private int a;
	private int b;
	/**
	 * Angle in degrees of atan(b / a), set by build. indexOf uses it to decide whether to search
	 * the outline by y or by x.
	 */
	private int mangle;
	/**
	 * 360-entry tables, one per whole degree, filled on first use.
	 */
	private static float[] cos;
	private static float[] sin;

	public MxPieOval() {
	}

	public MxPieOval(MxPieOval oval) {
		this.setOval(oval);
	}

	public MxPieOval(int centerX, int centerY, int major, int minor) {
		cx = centerX;
		cy = centerY;
		a = major;
		b = minor;
	}

	public int pointXAt(int angle) {
		return cx + (int) Math.round(a * Math.cos(angle * PIOver180));
	}

	public int pointYAt(int angle) {
		return cy - (int) Math.round(b * Math.sin(angle * PIOver180));
	}

	/**
	 * Same centre with new semi-axes. The result's outline cache starts empty.
	 */
	public MxPieOval scaled(int newA, int newB) {
		MxPieOval oval = new MxPieOval();
		oval.setBounds(cx - newA, cy - newB, newA << 1, newB << 1);
		return oval;
	}

	/**
	 * Scales y/x by a/b, so the result is the ellipse's parametric angle. Example: a 200, b 100,
	 * point 100 right and 50 up gives atan(1) = 45. Results run from -90 up to 270. A point on the
	 * vertical axis gives 90 above the centre and 270 otherwise.
	 */
	public int angleTo(int x, int y) {
		int _x = x - cx;
		int _y = cy - y;
		if (_x == 0) {
			return _y > 0 ? 90 : 270;
		}
		double angle = Math.atan((double) _y / _x * a / b);
		if (_x < 0) {
			angle += Math.PI;
		}
		return (int) Math.round(angle / PIOver180);
	}

	// Builds the first quadrant outline of the ellipse (midpoint algorithm), once per shape.
	private void build() {
		// A non-zero point count means the cache matches the current a and b.
		if (npoints != 0) {
			return;
		}

		int h = 0;
		int k = b;
		int km1 = a * a;
		int n = b * b;
		int d = n + km1 / 4 - b * km1;
		addPoint(0, b);
		// Region one adds one point per step of h, up to a²/√(a²+b²). Region two then adds one
		// point per step of k, down to 0. Index 0 is the top point (90 degrees) and the last index
		// is the rightmost (0 degrees).
		int x = (int) (km1 / Math.sqrt(km1 + n));
		mangle = (int) Math.round(Math.atan((double) b / a) / PIOver180);
		int gamma = 0;
		int kappa = km1 * k;
		while (h < x) {
			while (d > 0) {
				d -= kappa + kappa - km1;
				k--;
				kappa -= km1;
			}
			h++;
			gamma += n;
			d += gamma + gamma + n;
			addPoint(h, k);
		}
		while (k > 0) {
			while (d < 0) {
				d += gamma + gamma + n;
				h++;
				gamma += n;
			}
			k--;
			kappa -= km1;
			d -= kappa + kappa - km1;
			addPoint(h, k);
		}
	}

	/**
	 * Points on the outline count as inside. Long products avoid int overflow for large axes.
	 */
	public boolean contains(int x, int y) {
		long nx = x - cx;
		long ny = y - cy;
		long a2 = (long) a * a;
		long b2 = (long) b * b;
		// Ellipse test in long integer math.
		return (ny * ny * a2 + nx * nx * b2) <= a2 * b2;
	}

	public Rectangle getBounds() {
		return new Rectangle(cx - a, cy - b, a << 1, b << 1);
	}

	/**
	 * Maps an angle from 0 to 90 to an index in the cached outline; higher angles give lower
	 * indices. Below mangle it searches backward for the target y = b·sin, otherwise forward for
	 * the target x = a·cos. It interpolates across the run of points within the integer bracket
	 * and clamps the result to the valid range.
	 */
	private int indexOf(int angle) {
		build();
		int i = 0;
		if (angle == 0) {
			i = npoints - 1;
		} else if (angle == 90) {
			i = 0;
		} else if (angle < mangle) {
			float dx = b * sin(angle);
			int dxLow = (int) Math.ceil(dx);
			int dxHigh = (int) Math.floor(dx);
			int iLow = npoints - 1;
			for (; iLow >= 0 && ypoints[iLow] < dxHigh; iLow--) ;
			int iHigh = iLow;
			for (; iHigh >= 0 && ypoints[iHigh] <= dxLow; iHigh--) ;
			i = (int) ((iLow - iHigh) * (dx - dxHigh)) + iHigh;
		} else {
			float dy = a * cos(angle);
			int dyLow = (int) Math.ceil(dy);
			int dyHigh = (int) Math.floor(dy);
			int iLow = 0;
			for (; iLow < npoints && xpoints[iLow] < dyHigh; iLow++) ;
			int iHigh = iLow;
			for (; iHigh < npoints && xpoints[iHigh] <= dyLow; iHigh++) ;
			i = (int) ((iHigh - iLow) * (dy - dyHigh)) + iLow;
		}
		return Math.max(0, Math.min(npoints - 1, i));
	}

	/**
	 * Folds any angle into 0..359. For example, -30 becomes 330 and 725 becomes 5.
	 */
	public static int norm(int angle) {
		while (angle < 0) {
			angle += 360;
		}
		while (angle >= 360) {
			angle -= 360;
		}
		return angle;
	}

	public static int quadrant(int angle) {
		// For a normalized angle, gives 0..3; for example, 135 gives 1.
		return (angle / 90);
	}

	/**
	 * A zero sweep still runs retrieve once, so pg ends with exactly one outline point.
	 */
	public void coordsAt(Polygon pg, int angle) {
		pg.npoints = 0;
		retrieve(pg, angle, 0, 0, 0);
	}

	/**
	 * Splits the sweep (positive is counter-clockwise) into pieces that each stay within one
	 * quadrant. Each piece is mapped onto the first-quadrant cache by reflection and appended to
	 * pg, shifted by (dcx, dcy). Example: 60 with sweep 60 becomes 60..90, then 90..120, which is
	 * read as cache angles 60..90.
	 */
	public void retrieve(Polygon pg, int angle, int sweep, int dcx, int dcy) {
		int originalLength = pg.npoints;
		int originalAngle = angle;
		int originalSweep = sweep;
		build();
		int _cx = cx + dcx;
		int _cy = cy + dcy;
		do {
			int n = norm(angle);
			int quadrant;
			int partialSweep;
			if (sweep >= 0) {
				quadrant = n < 90 ? 0 : n < 180 ? 1 : n < 270 ? 2 : 3;
				partialSweep = Math.min(sweep, (quadrant + 1) * 90 - n);
			} else {
				if (n != 0) {
					// For clockwise sweeps a boundary angle belongs to the lower quadrant. For
					// example, 90 with sweep -30 stays in quadrant 0, and 0 is treated as 360 in
					// quadrant 3.
					quadrant = n <= 90 ? 0 : n <= 180 ? 1 : n <= 270 ? 2 : 3;
					partialSweep = Math.max(sweep, quadrant * 90 - n);
				} else {
					quadrant = 3;
					partialSweep = Math.max(sweep, -90);
					n = 360;
				}
			}
			switch (quadrant) {
				case 0: // I quadrant
					retrieve(pg, n, partialSweep, false, true, true, _cx, _cy);
					break;

				case 1: // II quadrant
					retrieve(pg, 180 - n - partialSweep, partialSweep, true, true, false, _cx, _cy);
					break;

				case 2: // III quadrant
					retrieve(pg, n - 180, partialSweep, true, false, true, _cx, _cy);
					break;

				case 3: // IV quadrant
					retrieve(pg, 360 - n - partialSweep, partialSweep, false, false, false, _cx, _cy);
					break;
			}
			angle = n + partialSweep;
			sweep -= partialSweep;
		} while (sweep != 0);
	}

	/**
	 * A negative sweep is turned into the same range swept forward, with the write order flipped.
	 * Index falls as the angle rises, so the copied run is end..start inclusive. The negate flags
	 * mirror offsets into the target quadrant.
	 */
	private void retrieve(Polygon pg, int angle, int sweep, boolean negateX, boolean negateY, boolean reverse, int _cx, int _cy) {
		if (sweep < 0) {
			angle += sweep;
			sweep = -sweep;
			reverse = !reverse;
		}
		int start = indexOf(angle);
		int end = indexOf(angle + sweep);
		int sliceLength = start - end + 1;
		pg.xpoints = ensureCapacity(pg.xpoints, pg.npoints, sliceLength);
		pg.ypoints = ensureCapacity(pg.ypoints, pg.npoints, sliceLength);
		if (reverse) {
			for (int i = 0, topindex = pg.npoints + sliceLength - 1; i < sliceLength; i++) {
				int xp = xpoints[end + i], yp = ypoints[end + i];
				pg.xpoints[topindex - i] = negateX ? (_cx - xp) : (_cx + xp);
				pg.ypoints[topindex - i] = negateY ? (_cy - yp) : (_cy + yp);
			}
		} else {
			for (int i = 0, ofs = pg.npoints; i < sliceLength; i++) {
				int xp = xpoints[end + i], yp = ypoints[end + i];
				pg.xpoints[ofs + i] = negateX ? (_cx - xp) : (_cx + xp);
				pg.ypoints[ofs + i] = negateY ? (_cy - yp) : (_cy + yp);
			}
		}
		pg.npoints += sliceLength;
	}

	/**
	 * Grows to exactly the needed size, keeping existing entries. The array is returned unchanged
	 * when it already has room.
	 */
	private static int[] ensureCapacity(int[] data, int dataLength, int addCapacity) {
		if (data.length - dataLength < addCapacity) {
			int[] newData = new int[dataLength + addCapacity];
			if (dataLength > 0) {
				System.arraycopy(data, 0, newData, 0, dataLength);
			}
			data = newData;
		}
		return data;
	}

	public void setBounds(int x, int y, int newWidth, int newHeight) {
		// Odd sizes round down, so width 101 gives a = 50 and a centre 50 px right of x.
		int a2 = newWidth >> 1;
		int b2 = newHeight >> 1;
		this.setOval(x + a2, y + b2, a2, b2);
	}

	public void setOval(MxPieOval oval) {
		this.setOval(oval.cx, oval.cy, oval.a, oval.b);
	}

	public void setOval(int centerX, int centerY, int aval, int bval) {
		// Unchanged values keep the cached outline.
		if (cx == centerX && cy == centerY && a == aval && b == bval) {
			return;
		}
		cx = centerX;
		cy = centerY;
		a = aval;
		b = bval;
		npoints = 0;
	}

	public MxPieOval transformed(double scaleX, double scaleY, int dx, int dy) {
		MxPieOval oval = new MxPieOval();
		oval.cx = this.cx + dx;
		oval.cy = this.cy + dy;
		// Builds a new oval with an empty outline cache and rounded semi-axes.
		oval.a = (int) Math.round(a * scaleX);
		oval.b = (int) Math.round(b * scaleY);
		return oval;
	}

	public void scaleBy(float scaleX, float scaleY) {
		a = Math.round(a * scaleX);
		b = Math.round(b * scaleY);
		npoints = 0;
	}

	public MxPieOval shrinked(int ashrink, int bshrink) {
		MxPieOval oval = new MxPieOval();
		oval.cx = this.cx;
		oval.cy = this.cy;
		// The cache starts empty. Shrinks past the axis length give negative semi-axes.
		oval.a = this.a - ashrink;
		oval.b = this.b - bshrink;
		return oval;
	}

	public MxPieOval translated(int dx, int dy) {
		// Returns this when there is no shift. Otherwise the copy shares the same point arrays,
		// since those hold centre-relative offsets.
		if (dx == 0 && dy == 0) {
			return this;
		}
		MxPieOval that = new MxPieOval();
		that.cx = this.cx + dx;
		that.cy = this.cy + dy;
		that.a = this.a;
		that.b = this.b;
		that.mangle = this.mangle;
		that.xpoints = this.xpoints;
		that.ypoints = this.ypoints;
		that.npoints = this.npoints;
		return that;
	}

	/**
	 * The stored points are centre-relative offsets, so only the centre moves to keep later
	 * retrieve calls consistent.
	 */
	public void translate(int dx, int dy) {
		cx += dx;
		cy += dy;
	}

	public void expand(int shiftA, int shiftB) {
		a += shiftA;
		b += shiftB;
		npoints = 0;
	}

	public int a() {
		return a;
	}

	public int b() {
		return b;
	}

	public int height() {
		return b << 1;
	}

	public int width() {
		return a << 1;
	}

	public int x() {
		return cx - a;
	}

	public int y() {
		return cy - b;
	}

	public int cx() {
		return cx;
	}

	public int cy() {
		return cy;
	}

	/**
	 * Fills the table once under a class lock. Any int angle works because it is normalized first.
	 */
	public static float sin(int angle) {
		if (sin == null) {
			synchronized (MxPieOval.class) {
				if (sin == null) {
					sin = new float[360];
					for (int i = 0; i < sin.length; i++) {
						sin[i] = (float) Math.sin(i * Math.PI / 180);
					}
					// Math.sin(Math.PI) is not exactly zero, so the axis entries are forced to 0.
					sin[0] = sin[180] = 0;
				}
			}
		}
		return sin[norm(angle)];
	}

	public static float cos(int angle) {
		if (cos == null) {
			synchronized (MxPieOval.class) {
				if (cos == null) {
					cos = new float[360];
					for (int i = 0; i < cos.length; i++) {
						cos[i] = (float) Math.cos(i * Math.PI / 180);
					}
					// Likewise, Math.cos at 90 and 270 degrees is not exactly zero, so those
					// entries are forced to 0.
					cos[90] = cos[270] = 0;
				}
			}
		}
		return cos[norm(angle)];
	}

}
