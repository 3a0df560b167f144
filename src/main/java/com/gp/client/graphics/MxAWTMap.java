/*
 * Receives shape outlines together with their graphics context and leaves it to subclasses to
 * store polylines, polygons, rectangles and ovals. A general path is first reduced to a polygon,
 * which then goes to the subclass through addPolygon.
 */
package com.gp.client.graphics;

import com.gp.api.styles.MxPopupStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.graphics.swing.MxAWTGraphics;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public abstract class MxAWTMap {

	public abstract void addPolyline(final MxAWTGraphics g,
			final int[] xpoints, final int[] ypoints, final int npoints, final int strokeWidth);

	public abstract void addPolygon(final MxAWTGraphics g, final int[] xpoints,
			final int[] ypoints, final int npoints);

	public abstract void addRectangle(final MxAWTGraphics g, final int gx,
			final int gy, final int gw, final int gh);

	public abstract void addOval(final int x, final int y, final int w,
			final int h, MxAWTGraphics g);

	public abstract void reset();

	/**
	 * True when the context's popup is not disabled or a user action is set; length() is never
	 * negative, so any non-null action counts, even an empty one.
	 */
	protected boolean hasContents(final MxAWTGraphics g) {
		return ( g.getPopup().getShowOn() != MxPopupStyle.Popup.DISABLED || (g
				.getUserAction() != null && g.getUserAction().length() >= 0));

	}

	/**
	 * Every subpath goes into the same polygon of rounded integer points, and a curve segment adds
	 * only the first point its iterator reports.
	 */
	public void addPath(final MxAWTGraphics g, final GeneralPath p) {
		final float c[] = new float[6];
		int j = 0, k = 0;
		final MxPolygon p1 = new MxPolygon();
		for (final PathIterator i = p.getPathIterator(null); !i.isDone(); i
				.next()) {
			switch (i.currentSegment(c)) {
			// A close segment reports no coordinates, so c still holds the last point of the
			// previous segment, and j and k hold the subpath start.
			case PathIterator.SEG_CLOSE:
				// close back to the start point unless the path already ends there
				if (Math.round(c[0]) != j || Math.round(c[1]) != k)
					p1.addPoint(j, k);
				break;
			// There is no break here on purpose: the move point is saved as the subpath start and
			// then falls through to be added like any other point.
			case PathIterator.SEG_MOVETO:
				j = Math.round(c[0]);
				k = Math.round(c[1]);
			default:
				p1.addPoint(Math.round(c[0]), Math.round(c[1]));
				break;
			}
		}

		addPolygon(g, p1.xpoints, p1.ypoints, p1.npoints);

	}

}
