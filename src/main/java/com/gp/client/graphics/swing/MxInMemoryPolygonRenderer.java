/*
 * Fills and outlines rectangles, polygons, parallelograms, quadrilaterals and bands built from
 * polylines on an MxGraphics. Each public draw method sends a solid or gradient fill style to the
 * matching protected fill overload, and a style that is neither is not filled. When a line style
 * is given, the shape is then outlined in its colour. Gradient fills are built from many thin
 * lines, triangles or quads, each coloured by getGradientColor(index, count), and straight edges
 * are stepped with Bresenham-style integer error terms. The xpoints/ypoints buffers are shared
 * scratch space for all fills, so interleaved calls on one instance would overwrite each other's
 * vertices.
 */
package com.gp.client.graphics.swing;

import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.MxPolygonRenderer;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;

public class MxInMemoryPolygonRenderer extends MxPolygonRenderer {
	/**
	 * Four-entry scratch vertex buffers, enough for one triangle or quad. Every fill that uses
	 * them overwrites them, and the gradient fillBounded relies on entries 0 and 1 still holding
	 * the previous strip's end points between steps.
	 */
	protected int xpoints[], ypoints[];
	private final MxGraphics g;

	/**
	 * Allocates the scratch buffers once, so the fills don't allocate per call; g receives every
	 * drawing call.
	 */
	public MxInMemoryPolygonRenderer(MxGraphics g) {
		xpoints = new int[4];
		ypoints = new int[4];
		this.g = g;
	}

	public void drawRectangle(int x, int y, int width, int height,
			MxLineStyle lineStyle, MxFillStyle fillStyle) {
		// The fill is drawn before the outline so the outline ends up on top of it.
		if (fillStyle != null) {
			if (fillStyle.isSolid())
				fillRect(x, y, width, height, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				fillRect(x, y, width, height, (MxFillStyleGradient) fillStyle);
		}
		if (lineStyle != null)
			g.drawRect(x, y, width, height, lineStyle.color);
	}

	public void drawPolygon(Polygon polygon, MxLineStyle lineStyle,
			MxFillStyle fillStyle, int x0, int y0) {
		if (fillStyle != null) {
			if (fillStyle.isSolid())
				fillPolygon(polygon, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				fillPolygon(polygon, (MxFillStyleGradient) fillStyle);
		}
		if (lineStyle != null)
			g.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints,
					lineStyle.color);
	}

	public void drawPolygon(Polygon polygon, MxLineStyle lineStyle,
			MxFillStyle fillStyle) {
		if (fillStyle != null) {
			if (fillStyle.isSolid())
				fillPolygon(polygon, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				fillPolygon(polygon, (MxFillStyleGradient) fillStyle);
		}
		if (lineStyle != null)
			g.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints,
					lineStyle.color);
	}

	public void drawSegment(int start_vx, int start_vy, int end_vx, int end_vy,
			int begin_lx, int begin_ly, int end_lx, int end_ly,
			MxLineStyle lineStyle, MxFillStyle fillStyle) {
	}

	public void drawParalel(int start_vx, int start_vy, int end_vx, int end_vy,
			int begin_lx, int begin_ly, MxLineStyle lineStyle,
			MxFillStyle fillStyle, int end_lx, int end_ly, int begin_rx,
			int begin_ry, int middlevx, int middlevy, int mx, int my,
			MxFillStyle borderStyle, boolean type_arrow) {
		// The last else belongs to isVertical(). A vertical gradient walks the start→end side with
		// strips offset by begin_l. Otherwise the walk runs from start to start+begin_l with
		// strips offset by end−start, so the colour changes across the other pair of sides.
		if (fillStyle != null)
			if (fillStyle.isSolid())
				fillParalel(start_vx, start_vy, end_vx, end_vy, begin_lx,
						begin_ly, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				if (fillStyle.isVertical())
					fillParalel(start_vx, start_vy, end_vx, end_vy, begin_lx,
							begin_ly, (MxFillStyleGradient) fillStyle);
				else
					fillParalel(start_vx, start_vy, start_vx + begin_lx,
							start_vy + begin_ly, end_vx - start_vx, end_vy
									- start_vy, (MxFillStyleGradient) fillStyle);
		// Outlines the parallelogram with corners start, end, end+begin_l and start+begin_l.
		if (lineStyle != null) {
			g.drawLine(start_vx, start_vy, end_vx, end_vy, lineStyle.color);
			g.drawLine(start_vx, start_vy, start_vx + begin_lx, start_vy
					+ begin_ly, lineStyle.color);
			g.drawLine(end_vx, end_vy, end_vx + begin_lx, end_vy + begin_ly,
					lineStyle.color);
			g.drawLine(start_vx + begin_lx, start_vy + begin_ly, end_vx
					+ begin_lx, end_vy + begin_ly, lineStyle.color);
		}
	}

	public void drawBounded(int start_vx, int start_vy, int end_vx, int end_vy,
			int begin_lx, int begin_ly, int end_lx, int end_ly,
			MxLineStyle lineStyle, MxFillStyle fillStyle, int begin_rx,
			int begin_ry, int end_rx, int end_ry, int middlevx, int middlevy,
			int mx, int my, MxFillStyle borderStyle, boolean type_arrow) {
		// For a gradient, the non-vertical call makes fillBounded walk the sides start→end_l and
		// end→begin_l. The vertical call swaps end_v and end_l, so it walks start→end and
		// end_l→begin_l instead.
		if (fillStyle != null)
			if (fillStyle.isSolid())
				fillBounded(start_vx, start_vy, end_vx, end_vy, begin_lx,
						begin_ly, end_lx, end_ly, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				if (!fillStyle.isVertical())
					fillBounded(start_vx, start_vy, end_vx, end_vy, begin_lx,
							begin_ly, end_lx, end_ly,
							(MxFillStyleGradient) fillStyle);
				else
					fillBounded(start_vx, start_vy, end_lx, end_ly, begin_lx,
							begin_ly, end_vx, end_vy,
							(MxFillStyleGradient) fillStyle);
		// The outline visits start, end_v, begin_l, end_l and returns to start, the same corner
		// order the solid fill uses.
		if (lineStyle != null) {
			g.drawLine(start_vx, start_vy, end_vx, end_vy, lineStyle.color);
			g.drawLine(end_vx, end_vy, begin_lx, begin_ly, lineStyle.color);
			g.drawLine(begin_lx, begin_ly, end_lx, end_ly, lineStyle.color);
			g.drawLine(start_vx, start_vy, end_lx, end_ly, lineStyle.color);
		}
	}

	public void drawPathVertex(int vx, int vy, Polygon poly,
			MxLineStyle lineStyle, MxFillStyle fillStyle) {
		if (fillStyle != null)
			if (fillStyle.isSolid())
				fillPathVertex(vx, vy, poly, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				fillPathVertex(vx, vy, poly, (MxFillStyleGradient) fillStyle);
		// Requiring npoints > 0 keeps an empty path from drawing a zero-length line from the
		// vertex to itself.
		if (lineStyle != null && poly.npoints > 0) {
			int x1 = vx;
			int y1 = vy;
			// Walks the points backwards so the outline runs vertex → last point → … → first
			// point, and the line after the loop closes it back to the vertex. With points A, B it
			// draws vertex→B, B→A, A→vertex.
			for (int i = poly.npoints - 1; i >= 0; i--) {
				g.drawLine(x1, y1, poly.xpoints[i], poly.ypoints[i],
						lineStyle.color);
				x1 = poly.xpoints[i];
				y1 = poly.ypoints[i];
			}
			g.drawLine(vx, vy, x1, y1, lineStyle.color);
		}
	}

	public void drawPathParalel(Polygon poly, int dx, int dy,
			MxLineStyle lineStyle, MxFillStyle fillStyle) {
		if (fillStyle != null)
			if (fillStyle.isSolid())
				fillPathParalel(poly, dx, dy, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				fillPathParalel(poly, dx, dy, (MxFillStyleGradient) fillStyle);
		// Outlines the band between the polyline and its copy shifted by (dx, dy), with end caps
		// joining the first points and the last points.
		if (lineStyle != null && poly.npoints > 0) {
			g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints,
					lineStyle.color);
			// The polygon is shifted for the second polyline and shifted back straight away. The
			// end-cap lines below read the original coordinates and add dx, dy themselves.
			poly.translate(dx, dy);
			g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints,
					lineStyle.color);
			poly.translate(-dx, -dy);
			g.drawLine(poly.xpoints[0], poly.ypoints[0], poly.xpoints[0] + dx,
					poly.ypoints[0] + dy, lineStyle.color);
			g.drawLine(poly.xpoints[poly.npoints - 1],
					poly.ypoints[poly.npoints - 1],
					poly.xpoints[poly.npoints - 1] + dx,
					poly.ypoints[poly.npoints - 1] + dy, lineStyle.color);
		}

	}

	public void drawPathBounded(Polygon poly, Polygon poly1,
			MxLineStyle lineStyle, MxFillStyle fillStyle) {
		if (fillStyle != null)
			if (fillStyle.isSolid())
				fillPathBounded(poly, poly1, (MxFillStyleSolid) fillStyle);
			else if (fillStyle.isGradient())
				fillPathBounded(poly, poly1, (MxFillStyleGradient) fillStyle);
		// Both polylines need at least one point, because the joining lines read index 0 and
		// npoints−1 of each.
		if (lineStyle != null && poly.npoints > 0 && poly1.npoints > 0) {
			g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints,
					lineStyle.color);
			g.drawPolyline(poly1.xpoints, poly1.ypoints, poly1.npoints,
					lineStyle.color);
			g.drawLine(poly.xpoints[0], poly.ypoints[0], poly1.xpoints[0],
					poly1.ypoints[0], lineStyle.color);
			g.drawLine(poly.xpoints[poly.npoints - 1],
					poly.ypoints[poly.npoints - 1],
					poly1.xpoints[poly1.npoints - 1],
					poly1.ypoints[poly1.npoints - 1], lineStyle.color);
		}
	}

	/**
	 * Fills the triangle (x1,y1), (x0,y0), (x2,y2) through the scratch buffers.
	 */
	protected void fillVertex(int x1, int y1, int x0, int y0, int x2, int y2,
			MxFillStyleSolid fillStyle) {
		xpoints[0] = x1;
		xpoints[1] = x0;
		xpoints[2] = x2;
		ypoints[0] = y1;
		ypoints[1] = y0;
		ypoints[2] = y2;
		g.fillPolygon(xpoints, ypoints, 3, fillStyle.getFillColor());
	}

	protected final void fillRect(int x, int y, int w, int h,
			MxFillStyleSolid fillStyle) {
		g.fillRect(x, y, w, h, fillStyle.getFillColor());
	}

	/**
	 * Corner order is (x1,y1), (x2,y2), (x2+dx,y2+dy), (x1+dx,y1+dy), which goes round the
	 * parallelogram without crossing.
	 */
	protected void fillParalel(int x1, int y1, int x2, int y2, int dx, int dy,
			MxFillStyleSolid fillStyle) {
		xpoints[0] = x1;
		xpoints[1] = x2;
		xpoints[2] = x2 + dx;
		xpoints[3] = x1 + dx;
		ypoints[0] = y1;
		ypoints[1] = y2;
		ypoints[2] = y2 + dy;
		ypoints[3] = y1 + dy;
		g.fillPolygon(xpoints, ypoints, 4, fillStyle.getFillColor());
	}

	protected void fillPolygon(Polygon poly, MxFillStyleSolid fillStyle) {
		g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints,
				fillStyle.getFillColor());
	}

	protected void fillBounded(int x1, int y1, int x2, int y2, int x3, int y3,
			int x4, int y4, MxFillStyleSolid fillStyle) {
		xpoints[0] = x1;
		xpoints[1] = x2;
		xpoints[2] = x3;
		xpoints[3] = x4;
		ypoints[0] = y1;
		ypoints[1] = y2;
		ypoints[2] = y3;
		ypoints[3] = y4;
		g.fillPolygon(xpoints, ypoints, 4, fillStyle.getFillColor());
	}

	/**
	 * Appends the vertex, fills the closed shape, then drops the vertex again by decrementing
	 * npoints. addPoint may give the polygon larger arrays, and the vertex value stays in the
	 * array just past npoints.
	 */
	protected void fillPathVertex(int x, int y, Polygon poly,
			MxFillStyleSolid fillStyle) {
		poly.addPoint(x, y);
		g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints,
				fillStyle.getFillColor());
		poly.npoints--;
	}

	protected void fillPathParalel(Polygon poly, int dx, int dy,
			MxFillStyleSolid fillStyle) {
		// buildPathParalel writes the shifted copy into indices npoints..2·npoints−1 without
		// changing npoints, so the fill passes npoints << 1. With P0,P1,P2 the ring is
		// P0,P1,P2,P2+d,P1+d,P0+d.
		buildPathParalel(poly, dx, dy);
		g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints << 1,
				fillStyle.getFillColor());
	}

	protected void fillPathBounded(Polygon poly, Polygon poly1,
			MxFillStyleSolid fillStyle) {
		// After the swap, poly has at least as many points as poly1, and poly's arrays are the
		// ones grown to hold the combined ring.
		if (poly.npoints < poly1.npoints) {
			Polygon p = poly;
			poly = poly1;
			poly1 = p;
		}
		buildPathBound(poly, poly1);
		g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints + poly1.npoints,
				fillStyle.getFillColor());
	}

	// Appends the path shifted by (dx, dy) in reverse order after the original points.
	protected void buildPathParalel(Polygon poly, int dx, int dy) {
		int lenght = poly.npoints << 1;
		// The grown arrays must be stored back into the polygon, because ensure may return a new
		// array.
		poly.xpoints = ensure(poly.xpoints, lenght, poly.npoints);
		poly.ypoints = ensure(poly.ypoints, lenght, poly.npoints);
		for (int index = 0; index < poly.npoints; index++) {
			// Index lenght−1−index mirrors the order, so the last original point is followed by
			// its own shifted copy, which keeps the ring from crossing itself.
			poly.xpoints[lenght - 1 - index] = poly.xpoints[index] + dx;
			poly.ypoints[lenght - 1 - index] = poly.ypoints[index] + dy;
		}
	}

	// Appends the points of poly1 in reverse order after the points of poly.
	protected void buildPathBound(Polygon poly, Polygon poly1) {
		int length = poly.npoints + poly1.npoints;
		poly.xpoints = ensure(poly.xpoints, length, poly.npoints);
		poly.ypoints = ensure(poly.ypoints, length, poly.npoints);
		for (int i = 0; i < poly1.npoints; i++) {
			poly.xpoints[length - i - 1] = poly1.xpoints[i];
			poly.ypoints[length - i - 1] = poly1.ypoints[i];
		}
	}

	/**
	 * Returns src itself when it already holds new_length entries. Otherwise it returns a new
	 * array with the first length entries copied and the rest zero.
	 */
	private static int[] ensure(int[] src, int new_length, int length) {
		if (src.length < new_length) {
			int[] buffer = new int[new_length];
			System.arraycopy(src, 0, buffer, 0, length);
			src = buffer;
		}
		return src;
	}

	/**
	 * Fills a triangle with apex (x1,y1) by stepping along the base edge (x0,y0)→(x2,y2), so the
	 * colour changes along the base.
	 */
	protected void fillVertex(int x1, int y1, int x0, int y0, int x2, int y2,
			MxFillStyleGradient fillStyle) {
		int dy = y2 - y0;
		int dx = x2 - x0;
		// s1x is the y step sign and s2x the x step sign; d1 and d2 below are 2·|dy| and 2·|dx|.
		int s1x = 1;
		if (dy < 0) {
			dy = -dy;
			s1x = -1;
		}
		int s2x = 1;
		if (dx < 0) {
			dx = -dx;
			s2x = -1;
		}
		int d1 = dy << 1;
		int d2 = dx << 1;
		// For a base with no x extent, one line runs from each base pixel to the apex. The index
		// count−|y2−y0|−1 rises from 0 at the start to count−1 at the end pixel, which the call
		// after the loop draws. A single-point base gives one line with index 0.
		if (d2 == 0) {
			int count = Math.abs(y2 - y0) + 1;
			for (; y0 != y2; y0 += s1x)
				g.drawLine(x0, y0, x1, y1, fillStyle.getGradientColor(count
						- Math.abs(y2 - y0) - 1, count));
			g.drawLine(x0, y0, x1, y1, fillStyle.getGradientColor(count
					- Math.abs(y2 - y0) - 1, count));
		} else if (d1 == 0) {
			int count = Math.abs(x2 - x0) + 1;
			for (; x0 != x2; x0 += s2x)
				g.drawLine(x0, y0, x1, y1, fillStyle.getGradientColor(count
						- Math.abs(x2 - x0) - 1, count));
			g.drawLine(x0, y0, x1, y1, fillStyle.getGradientColor(count
					- Math.abs(x2 - x0) - 1, count));
		} else {
			// Entry 2 stays at the apex. On each step the previous base pixel moves to entry 0 and
			// the new one goes into entry 1, giving a thin triangle per step.
			xpoints[1] = x0;
			ypoints[1] = y0;
			xpoints[2] = x1;
			ypoints[2] = y1;
			// For a base from (0,0) to (4,2): d2=8, d1=4, p=0. The steps reach (1,1), (2,1),
			// (3,2), (4,2) with colour indices 1 to 4 of count 5.
			if (d2 > d1) {
				int count = Math.abs(x2 - x0) + 1;
				int p = d1 - (d2 >> 1);
				while (x0 != x2) {
					xpoints[0] = xpoints[1];
					ypoints[0] = ypoints[1];
					if (p >= 0) {
						y0 += s1x;
						p -= d2;
					}
					x0 += s2x;
					p += d1;
					xpoints[1] = x0;
					ypoints[1] = y0;
					g.fillPolygon(xpoints, ypoints, 3, fillStyle
							.getGradientColor(count - Math.abs(x2 - x0) - 1,
									count));
				}
			} else {
				int count = Math.abs(y2 - y0) + 1;
				int p = d2 - (d1 >> 1);
				while (y0 != y2) {
					xpoints[0] = xpoints[1];
					ypoints[0] = ypoints[1];
					if (p >= 0) {
						x0 += s2x;
						p -= d1;
					}
					y0 += s1x;
					p += d2;
					xpoints[1] = x0;
					ypoints[1] = y0;
					g.fillPolygon(xpoints, ypoints, 3, fillStyle
							.getGradientColor(count - Math.abs(y2 - y0) - 1,
									count));
				}
			}
		}
	}

	/**
	 * A vertical style draws w one-pixel columns, so the colour changes with x; otherwise it draws
	 * h rows and the colour changes with y. A width or height of zero or less draws nothing.
	 */
	protected final void fillRect(int x, int y, int w, int h,
			MxFillStyleGradient fillStyle) {
		if (fillStyle.isVertical()) {
			int y2 = y + h;
			for (int i = 0; i < w; i++) {
				g.drawLine(x, y, x, y2, fillStyle.getGradientColor(i, w));
				x++;
			}
		} else {
			int x2 = x + w;
			for (int i = 0; i < h; i++) {
				g.drawLine(x, y, x2, y, fillStyle.getGradientColor(i, h));
				y++;
			}
		}
	}

	// Steps along both side edges (x0,y0)->(x3,y3) and (x1,y1)->(x2,y2) with
	// Bresenham walkers and fills one quad strip per step.
	protected void fillBounded(int x0, int y0, int x1, int y1, int x2, int y2,
			int x3, int y3, MxFillStyleGradient fillStyle) {
		// The left edge runs (x0,y0)→(x3,y3) and the right edge (x1,y1)→(x2,y2); the d values are
		// the deltas along each edge.
		int dx2 = x3 - x0;
		int dx1 = x2 - x1;
		int dy2 = y3 - y0;
		int dy1 = y2 - y1;
		// If either side edge has zero length the shape is a triangle, handed to fillVertex with
		// the point-like edge as apex.
		if (dx1 == 0 && dy1 == 0) {
			fillVertex(x1, y1, x0, y0, x3, y3, fillStyle);
			return;
		}
		if (dx2 == 0 && dy2 == 0) {
			fillVertex(x0, y0, x1, y1, x2, y2, fillStyle);
			return;
		}
		// Equal edge vectors make a parallelogram, filled by walking the left edge with strips
		// offset by (x1−x0, y1−y0).
		if (dx1 == dx2 && dy1 == dy2) {
			fillParalel(x0, y0, x3, y3, x1 - x0, y1 - y0, fillStyle);
			return;
		}
		int sx_right = 1;
		int sx_left = 1;
		int sy_right = 1;
		int sy_left = 1;
		if (dx2 < 0) {
			dx2 = -dx2;
			sx_left = -1;
		}
		if (dx1 < 0) {
			dx1 = -dx1;
			sx_right = -1;
		}
		if (dy2 < 0) {
			dy2 = -dy2;
			sy_left = -1;
		}
		if (dy1 < 0) {
			dy1 = -dy1;
			sy_right = -1;
		}
		// d2 and d4 are the doubled |dy| and |dx| of the left edge, and d1 and d3 those of the
		// right edge. error_out is used when the left edge is y-major and error_out_orientation
		// when it is x-major; the right edge has the same pair.
		int d2 = dy2 << 1;
		int d1 = dy1 << 1;
		int d4 = dx2 << 1;
		int d3 = dx1 << 1;
		int x_out = x0;
		int x_in = x1;
		int y_out = y0;
		int y_in = y1;
		int error_out = d4 - (d2 >> 1);
		int error_out_orientation = d2 - (d4 >> 1);
		int error_in = d3 - (d1 >> 1);
		int error_in_orientation = d1 - (d3 >> 1);
		boolean stop_out = false;
		boolean stop_in = false;
		// max_left and max_right are the doubled major-axis lengths. The orientation counters let
		// the longer edge take several steps inside its do-while for each step of the shorter
		// edge.
		int max_left = Math.max(d4, d2);
		int max_right = Math.max(d1, d3);
		int min_max = Math.min(Math.abs(max_left), Math.abs(max_right));
		int orientation_in = max_left - (max_right >> 1);
		int orientation = max_right - (max_left >> 1);
		int count = 0;
		// max is the gradient count. With major lengths 4 and 2 (max_left 8, max_right 4):
		// min_max=4, max=4/2+1=3, plus one because the lengths differ, giving 4.
		int max = (min_max >> 1) + 1;
		if (max_left != max_right)
			max++;
		xpoints[0] = x0;
		ypoints[0] = y0;
		xpoints[1] = x1;
		ypoints[1] = y1;
		// Runs until both walkers reach their end coordinate on their major axis. A walker that
		// has stopped stays in place while the other goes on, so the later strips narrow to
		// triangles.
		while (!stop_out || !stop_in) {
			if (!stop_out) {
				if (d4 == 0 && d2 == 0)
					stop_out = true;
				else {
					do {
						if (d4 <= d2) {
							if (error_out >= 0) {
								x_out += sx_left;
								error_out -= d2;
							}
							y_out += sy_left;
							error_out += d4;
							stop_out = y_out == y3;
						} else {
							if (error_out_orientation >= 0) {
								y_out += sy_left;
								error_out_orientation -= d4;
							}
							x_out += sx_left;
							error_out_orientation += d2;
							stop_out = x_out == x3;
						}
						// Only the longer edge repeats the step; when the left edge is not longer,
						// it takes exactly one step per iteration.
						if (stop_out || max_left <= max_right)
							break;
						orientation += max_right;
					} while (orientation < 0);
				}
				orientation -= max_left;
			}
			if (!stop_in) {
				if (d1 == 0 && d3 == 0)
					stop_in = true;
				else {
					do {
						if (d3 <= d1) {
							if (error_in >= 0) {
								x_in += sx_right;
								error_in -= d1;
							}
							y_in += sy_right;
							error_in += d3;
							stop_in = y_in == y2;
						} else {
							if (error_in_orientation >= 0) {
								y_in += sy_right;
								error_in_orientation -= d3;
							}
							x_in += sx_right;
							error_in_orientation += d1;
							stop_in = x_in == x2;
						}
						if (stop_in || max_left >= max_right)
							break;
						orientation_in += max_left;
					} while (orientation_in < 0);
				}
				orientation_in -= max_right;
			}
			// The quad is previous left end, previous right end, new right end, new left end,
			// filled with the colour for this iteration's count.
			xpoints[2] = x_in;
			ypoints[2] = y_in;
			xpoints[3] = x_out;
			ypoints[3] = y_out;
			Color color = fillStyle.getGradientColor(count, max);
			g.fillPolygon(xpoints, ypoints, 4, color);
			// The new ends become the old ends for the next strip.
			xpoints[0] = xpoints[3];
			ypoints[0] = ypoints[3];
			xpoints[1] = xpoints[2];
			ypoints[1] = ypoints[2];
			count++;
		}
		// If the walkers stopped short of the exact corners, one last strip is filled and outlined
		// up to (x2,y2) and (x3,y3).
		if (xpoints[2] != x2 || ypoints[2] != y2 || xpoints[3] != x3
				|| ypoints[3] != y3) {
			xpoints[2] = x2;
			ypoints[2] = y2;
			xpoints[3] = x3;
			ypoints[3] = y3;
			Color color = fillStyle.getGradientColor(count, max);
			g.fillPolygon(xpoints, ypoints, 4, color);
			g.drawPolygon(xpoints, ypoints, 4, color);
		}
	}

	/**
	 * Walks the edge (x0,y0)→(x1,y1) and pairs each pixel with its copy offset by (dx, dy).
	 * sx_left holds the y step sign and sx_right the x step sign.
	 */
	protected void fillParalel(int x0, int y0, int x1, int y1, int dx, int dy,
			MxFillStyleGradient fillStyle) {
		int dy_ = y1 - y0;
		int dx_ = x1 - x0;
		int sx_left = 1;
		int sx_right = 1;
		if (dy_ < 0) {
			dy_ = -dy_;
			sx_left = -1;
		}
		if (dx_ < 0) {
			dx_ = -dx_;
			sx_right = -1;
		}
		int d2 = dy_ << 1;
		int d1 = dx_ << 1;
		// On an axis-aligned edge, each pixel gets one line to its offset copy, with colour
		// indices from 0 up to count−1 at (x1,y1).
		if (d1 == 0) {
			int count = Math.abs(y1 - y0) + 1;
			for (; y0 != y1; y0 += sx_left)
				g.drawLine(x0, y0, x0 + dx, y0 + dy, fillStyle.getGradientColor(
						count - Math.abs(y1 - y0) - 1, count));
			g.drawLine(x0, y0, x0 + dx, y0 + dy, fillStyle.getGradientColor(
					count - Math.abs(y1 - y0) - 1, count));
		} else if (d2 == 0) {
			int count = Math.abs(x1 - x0) + 1;
			for (; x0 != x1; x0 += sx_right)
				g.drawLine(x0, y0, x0 + dx, y0 + dy, fillStyle.getGradientColor(
						count - Math.abs(x1 - x0) - 1, count));
			g.drawLine(x0, y0, x0 + dx, y0 + dy, fillStyle.getGradientColor(
					count - Math.abs(x1 - x0) - 1, count));
		} else {
			// Entries 3 and 2 hold the current edge pixel and its offset. Each step moves them to
			// entries 0 and 1 first, so the quad is previous, previous+offset, current+offset,
			// current.
			xpoints[3] = x0;
			ypoints[3] = y0;
			xpoints[2] = x0 + dx;
			ypoints[2] = y0 + dy;
			if (d1 > d2) {
				int count = Math.abs(x1 - x0) + 1;
				int p = d2 - (d1 >> 1);
				while (x0 != x1) {
					xpoints[0] = xpoints[3];
					ypoints[0] = ypoints[3];
					xpoints[1] = xpoints[2];
					ypoints[1] = ypoints[2];
					if (p >= 0) {
						y0 += sx_left;
						p -= d1;
					}
					x0 += sx_right;
					p += d2;
					xpoints[3] = x0;
					ypoints[3] = y0;
					xpoints[2] = x0 + dx;
					ypoints[2] = y0 + dy;
					g.fillPolygon(xpoints, ypoints, 4, fillStyle
							.getGradientColor(count - Math.abs(x1 - x0) - 1,
									count));
				}
			} else {
				int count = Math.abs(y1 - y0) + 1;
				int p = d1 - (d2 >> 1);
				while (y0 != y1) {
					xpoints[0] = xpoints[3];
					ypoints[0] = ypoints[3];
					xpoints[1] = xpoints[2];
					ypoints[1] = ypoints[2];
					if (p >= 0) {
						x0 += sx_right;
						p -= d2;
					}
					y0 += sx_left;
					p += d1;
					xpoints[3] = x0;
					ypoints[3] = y0;
					xpoints[2] = x0 + dx;
					ypoints[2] = y0 + dy;
					g.fillPolygon(xpoints, ypoints, 4, fillStyle
							.getGradientColor(count - Math.abs(y1 - y0) - 1,
									count));
				}
			}
		}
	}

	/**
	 * Scans the bounding box one column (vertical) or one row at a time, using Polygon.contains to
	 * find runs of inside pixels. Each run is drawn as one line in that column's or row's colour,
	 * so the cost is one contains test per pixel of the box.
	 */
	protected void fillPolygon(Polygon poly, MxFillStyleGradient fillStyle) {
		Rectangle bounds = poly.getBounds();
		int i;
		int j;
		Color color;
		if (fillStyle.isVertical()) {
			for (i = 0; i <= bounds.width; i++) {
				color = fillStyle.getGradientColor(i, bounds.width + 1);
				j = 0;
				// Runs are only searched at offsets below bounds.height; reaching that offset
				// while still outside ends the column.
				while (j <= bounds.height) {
					while (j < bounds.height
							&& !poly.contains(bounds.x + i, bounds.y + j))
						j++;
					if (j == bounds.height)
						break;
					int j1 = j;
					while (j1 < bounds.height
							&& poly.contains(bounds.x + i, bounds.y + j1))
						j1++;
					// j1 stopped at the first pixel outside the polygon, so stepping back gives
					// the last inside pixel of the run.
					j1--;
					g.drawLine(bounds.x + i, bounds.y + j, bounds.x + i, bounds.y
							+ j1, color);
					j = j1 + 1;
				}
			}
		} else {
			for (j = 0; j <= bounds.height; j++) {
				color = fillStyle.getGradientColor(j, bounds.height + 1);
				i = 0;
				while (i <= bounds.width) {
					while (i < bounds.width
							&& !poly.contains(bounds.x + i, bounds.y + j))
						i++;
					if (i == bounds.width)
						break;
					int i1 = i;
					while (i1 < bounds.width
							&& poly.contains(bounds.x + i1, bounds.y + j))
						i1++;
					i1--;
					g.drawLine(bounds.x + i, bounds.y + j, bounds.x + i1, bounds.y
							+ j, color);
					i = i1 + 1;
				}
			}
		}
	}

	/**
	 * Fans triangles from the fixed vertex in entry 2 over each path segment, colouring segment
	 * i−1 out of npoints−1. With fewer than two points nothing is drawn.
	 */
	protected void fillPathVertex(int x, int y, Polygon poly,
			MxFillStyleGradient fillStyle) {
		xpoints[2] = x;
		ypoints[2] = y;
		for (int i = 1; i < poly.npoints; i++) {
			xpoints[0] = poly.xpoints[i - 1];
			ypoints[0] = poly.ypoints[i - 1];
			xpoints[1] = poly.xpoints[i];
			ypoints[1] = poly.ypoints[i];
			g.fillPolygon(xpoints, ypoints, 3, fillStyle.getGradientColor(i - 1,
							poly.npoints - 1));
		}
	}

	protected void fillPathParalel(Polygon poly, int dx, int dy,
			MxFillStyleGradient fillStyle) {
		if (poly.npoints == 0 || (dx == 0 && dy == 0))
			return;
		// A vertical style fills one quad per segment between the segment and its shifted copy,
		// with the colour changing from segment to segment.
		if (fillStyle.isVertical()) {
			for (int i = 1; i < poly.npoints; i++) {
				xpoints[0] = poly.xpoints[i - 1];
				ypoints[0] = poly.ypoints[i - 1];
				xpoints[1] = poly.xpoints[i];
				ypoints[1] = poly.ypoints[i];
				xpoints[2] = poly.xpoints[i] + dx;
				ypoints[2] = poly.ypoints[i] + dy;
				xpoints[3] = poly.xpoints[i - 1] + dx;
				ypoints[3] = poly.ypoints[i - 1] + dy;
				g.fillPolygon(xpoints, ypoints, 4, fillStyle.getGradientColor(i - 1,
								poly.npoints - 1));
			}
		} else if (dy != 0) {
			// Sweeps a one-pixel-high band down to dy, outlining it at each step.
			int length = poly.npoints << 1;
			// Builds a band one pixel high, then outlines it while moving it one pixel per pass.
			// For dy=3 there are two passes with indices 0 and 1, then the final outline with
			// index 2 of 3, after the ring has moved 2 pixels.
			int step = dy > 0 ? 1 : -1;
			buildPathParalel(poly, 0, step);
			for (int i = step; i != dy; i += step) {
				g.drawPolygon(poly.xpoints, poly.ypoints, length, fillStyle.getGradientColor(
						Math.abs(i - step), Math.abs(dy)));
				for (int j = 0; j < length; j++)
					poly.ypoints[j] += step;
			}
			g.drawPolygon(poly.xpoints, poly.ypoints, length, fillStyle.getGradientColor(
					Math.abs(dy) - 1, Math.abs(dy)));
			// Undoes the accumulated dy−step shift on the first npoints points; the shifted copy
			// past npoints is left where the last pass put it.
			poly.translate(0, -dy + step);
		}
	}

	/**
	 * Spreads the shorter polyline over the longer one with a Bresenham-style error term, filling
	 * one triangle or quad per segment of the longer line. For 5 and 3 points (d2=10, d1=6,
	 * starting error 1), j goes 0→1, stays at 1, goes 1→2, then stays at 2, giving quad, triangle,
	 * quad, triangle.
	 */
	protected void fillPathBounded(Polygon poly, Polygon poly1,
			MxFillStyleGradient fillStyle) {
		if (poly.npoints < poly1.npoints) {
			Polygon p = poly;
			poly = poly1;
			poly1 = p;
		}
		int d2 = poly.npoints << 1;
		int d1 = poly1.npoints << 1;
		int error_in = d1 - (d2 >> 1);
		int j = 0;
		for (int i = 0; i < poly.npoints - 1; i++) {
			xpoints[0] = poly.xpoints[i + 1];
			ypoints[0] = poly.ypoints[i + 1];
			xpoints[1] = poly.xpoints[i];
			ypoints[1] = poly.ypoints[i];
			xpoints[2] = poly1.xpoints[Math.min(j, poly1.npoints - 1)];
			ypoints[2] = poly1.ypoints[Math.min(j, poly1.npoints - 1)];
			int count = 3;
			// When j advances, the shape gains poly1[j+1] as a fourth corner, so no part of the
			// shorter line is skipped between segments.
			if (error_in >= 0 && j < poly1.npoints - 1) {
				j++;
				error_in -= d2;
				xpoints[3] = poly1.xpoints[j];
				ypoints[3] = poly1.ypoints[j];
				count++;
			}
			g.fillPolygon(xpoints, ypoints, count, fillStyle.getGradientColor(i, poly.npoints - 1));
			error_in += d1;
		}
	}
}
