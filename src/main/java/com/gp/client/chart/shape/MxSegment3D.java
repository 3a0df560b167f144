/*
 * Renders one chart series from points fed in one at a time, either as a flat thick polyline or as
 * an extruded 3D band with top and bottom faces and end caps. Each point goes through the public
 * draw: its marker is queued at yFirst and the point goes to draw2D or draw3D, chosen by use2d.
 * The 2D path collects points in a polygon that close2D strokes in a single pass. The 3D path
 * keeps three recycled Segment objects, mitres each joint once the following point arrives, and
 * draws one segment behind. close then flushes the remaining geometry, the queued markers and the
 * queued labels, and resets per-series state.
 */
package com.gp.client.chart.shape;

import com.gp.api.styles.MxMorphStyle;
import com.gp.client.awt.MxLine;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxShape;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;

import java.util.ArrayList;

/**
 * Inner classes read the enclosing drawable's depth, width, fill, slant and baseline fields when
 * they paint, and painting is deferred, so changing those fields between points affects segments
 * and markers not yet drawn.
 */
public class MxSegment3D extends MxDrawable {

	/**
	 * One long edge of a segment's band; build sets its endpoints and merge may later move x1/y1
	 * and the next segment's x0/y0 to the mitred joint.
	 */
	protected static final class Line {
		
		int x0, y0, x1, y1;
		
		int minX() {
			return x0 > x1 ? x1 : x0;
		}

		int maxX() {
			return x0 < x1 ? x1 : x0;
		}
	
		/**
		 * Compares (x1-x0)*pty with ptx*(y1-y0)+x1*y0-x0*y1, which are equal exactly on the line;
		 * for the line (0,0)-(10,10) and point (5,8) it gets 50 < 80 and returns 1, and the sign
		 * flips when x1 < x0.
		 */
		int compare(float ptx, float pty) {
			float x = (ptx - x0) * y1 - (ptx - x1) * y0;
			float y = ((x1 - x0) * pty);
			return x == y ? 0 : x < y ? 1 : -1;
		}

		public int x0() {
			return x0;
		}

		public int x1() {
			return x1;
		}

		public int y0() {
			return y0;
		}

		public int y1() {
			return y1;
		}
	
	}

	/**
	 * Captures the point's position and the graphics annotation, user action and row/column
	 * indexes when queued, so they can be reapplied when close draws the marker later.
	 */
	protected final class MarkerRecord {
		
		final int x, y;
		final String annotation, useraction, usertarget;
		final MxShape shape;
		final int rowIndex, colIndex;
		
		MarkerRecord(int x, int y, int col, int row, String annotation, String useraction, String usertarget, MxShape shape) {
			this.x = x;
			this.y = y;
			this.rowIndex = row;
			this.colIndex = col;
			this.annotation = annotation;
			this.useraction = useraction;
			this.usertarget = usertarget;
			this.shape = shape;
		}
		
		void draw(MxGraphics g) {
		
			// Shade pass paints only shaped markers, shifted by the shade offset and filled with
			// the shadow style.
			if (isShade) {
				if (shape != null) {
					// Baseline y under the marker's left edge (x - lineWidth), following the slant
					// from zeroX, then raised by lineWidth.
					int y = zeroY + (slant == 0 ? 0 : Math.round((x - zeroX - lineWidth) * slant)) - lineWidth;
					shape.drawAt(g, x + (isShade ? shadeX : 0), this.y + (isShade ? shadeY : 0), null, MxFillStyle.SHADOW, x - lineWidth, y + (isShade ? shadeY : 0));
				}
				
			} else {
				g.setAnnotation(annotation);
				g.setUserAction(useraction, usertarget);
				g.setRowIndex(rowIndex);
				g.setColIndex(colIndex);
								
				if (shape != null) {
					int y = zeroY + (slant == 0 ? 0 : Math.round((x - zeroX - lineWidth) * slant)) - lineWidth;
					if (fillStyle.isGradient()) {
						// Gradient fills are replaced by a fresh three-stop gradient over 0..0.5
						// of the series colour, leaving fillStyle itself unchanged.
						MxFillStyleGradient f = new MxFillStyleGradient3();
						f.setRange(0.0f, 0.5f);
						f.setFillColor(fillStyle.color);
						shape.drawAt(g, x, this.y, lineStyle, f, x - lineWidth, y);
					} else {
						shape.drawAt(g, x, this.y, lineStyle, fillStyle, x - lineWidth, y);
					}
				} else {
					// Without a shape, a square of side 2*lineWidth centred on the point and a
					// depth parallelogram are drawn with no line style and an empty fill, with
					// morphing switched off and restored afterwards.
					MxMorphStyle.MorphStyle m = g.getMorphStyle();
					g.setMorphStyle(MxMorphStyle.MorphStyle.NONE); 
					g.drawRectangle(x - lineWidth, 
									this.y - lineWidth, 
									lineWidth << 1, 
									lineWidth << 1, 
									null, 
									MxFillStyleSolid.NONE);
						
					if (!(depthX == 0 && depthY == 0)) g.drawParalel(x, this.y - (lineWidth >> 1), x, this.y + (lineWidth >> 1), depthX, -depthY, null, MxFillStyleSolid.NONE, 
													 x, this.y - (lineWidth >> 1), x, this.y + (lineWidth >> 1), depthX, -depthY, null, true);
					g.setMorphStyle(m);
				}
			} 
		}
	}

	/**
	 * One straight piece of the 3D band from (x, y) to (x+dx, y+dy), with top and bot as its two
	 * offset edges.
	 */
	protected final class Segment {

		public int x, y;
		private int dx, dy;
		/**
		 * Fill gradient range for this segment, per-x when the fill is vertical, else the whole
		 * context range.
		 */
		private float lBound;
		private float uBound;
		private Line top = new Line();
		private Line bot = new Line();
		private int  halfLineWidth;

		/**
		 * Must run after next.x/next.y are set; len is nonzero because draw3D drops a point equal
		 * to the previous one.
		 */
		private void build(Segment prev, Segment next) {
			dx = next.x - x;
			dy = next.y - y;
			
			// halfLineWidth plus hh equals lineWidth, so the top edge takes the smaller half and
			// the bottom edge the larger; each offset is at least 1.
			halfLineWidth = lineWidth / 2;
			final int hw = Math.max(1, halfLineWidth);
			final int hh = (halfLineWidth + (lineWidth & 1));
			final int phh = Math.max(1, hh);

			float len = (float) Math.sqrt(dx * dx + dy * dy);
			
			// Rounded perpendicular offsets: for dx=10, dy=0 and lineWidth 5, top lies 2 pixels
			// above the centre line and bot 3 below it.
			int _hw = Math.round(-hw * dy / len);
			int hw_ = Math.round(hw * dx / len);
			
			int _hh = Math.round(-phh * dy / len);
			int hh_ = Math.round(phh * dx / len);
		
			top.x0 = x - _hw;
			top.y0 = y - hw_;
			bot.x0 = x + _hh;
			bot.y0 = y + hh_;

			top.x1 = next.x - _hw;
			bot.x1 = next.x + _hh;
			top.y1 = next.y - hw_;
			bot.y1 = next.y + hh_;
			
			lBound   = fillStyle.isVertical() ? getGradient(x) : cntxLBound;
			uBound = fillStyle.isVertical() ? getGradient(next.x) : cntxUBound;

			// Joints are mitred only after the previous segment exists; the first segment keeps
			// its square start.
			if (prev == null) return;
			prev.merge(this);

		}

		// intersects the edge lines of adjacent segments so that their joints meet
		private void merge(Segment that) {
			// Zero when the two segments are parallel, in which case the edges are left as built.
			final int det = dy * that.dx - that.dy * dx;
		
			if (det == 0) return;

			// Each edge satisfies y*dx - x*dy = const, and solving the two equations gives x =
			// t/det. For a top edge at y=-2 from x=0 to 10, followed by a 45° segment whose top
			// starts at (11,-1), t0=-20, t1=-120, t=-1000, det=-100, so the joint is (10,-2).
			final int t0 = top.y0 * dx - top.x0 * dy;
			final int t1 = that.top.y0 * that.dx - that.top.x0 * that.dy;
			final int t = t1 * dx - t0 * that.dx;
			final int tx = Math.round((float) t / det);
			// y comes from whichever segment is not vertical; both vertical means det was zero.
			final int ty = Math.round(dx == 0
							 ? ((float) t / det * that.dy + t1) / that.dx
							 : ((float) t / det * dy + t0) / dx);
			
			// A joint outside the combined x-range of both edges, as at very sharp turns, is
			// rejected and the unmitred ends stay.
			if (tx >= Math.min(top.minX(), that.top.minX()) && tx <= Math.max(top.maxX(), that.top.maxX())) {
				top.x1 = that.top.x0 = Math.round(tx);
				top.y1 = that.top.y0 = Math.round(ty);
			}
			
			final int b0 = bot.y0 * dx - bot.x0 * dy;
			final int b1 = that.bot.y0 * that.dx - that.bot.x0 * that.dy;
			final int b = b1 * dx - b0 * that.dx;
			final int bx = Math.round((float) b / det);
			final int by = Math.round(dx == 0
							 ? ((float) b / det * that.dy + b1) / that.dx
							 : ((float) b / det * dy + b0) / dx);

			if (bx >= Math.min(bot.minX(), that.bot.minX()) && bx <= Math.max(bot.maxX(), that.bot.maxX())) {
				bot.x1 = that.bot.x0 = Math.round(bx);
				bot.y1 = that.bot.y0 = Math.round(by);
			}
		}

		/**
		 * Painted back to front: depth faces first, then the front band, then outlines.
		 * Antialiasing is off throughout and restored on both exits.
		 */
		private void draw(MxGraphics g) {
			boolean isAA = g.isAntialiasing();
			g.setAntialiasing(false);
			
			final int depthX = MxSegment3D.this.depthX;
			final int depthY = MxSegment3D.this.depthY;
			// Baseline y under each end of the segment, passed with every shape as its paired
			// coordinates.
			final int y0 = zeroY + (slant == 0 ? 0 : Math.round((x - zeroX) * slant));
			final int y1 = zeroY + (slant == 0 ? 0 : Math.round((x + dx - zeroX) * slant));
			
			// Thin lines are a single extruded parallelogram along the centre line; with a line
			// style the method returns here, otherwise the band below is drawn as well.
			if (lineWidth == 1) {
				g.drawParalel(x, y, x + dx, y + dy, depthX, -depthY, null, 
								fillStyle, 
								x, y0, x + dx, y1, depthX, -depthY, null, true);
				
				if (lineStyle != null) {
					g.drawLine(x, y, x + dx, y + dy, lineStyle, x, y0, x + dx, y1);
					g.drawLine(x + depthX, y - depthY, x + dx + depthX, y + dy - depthY, lineStyle, x + depthX, y0 - depthY, x + dx + depthX, y1 - depthY);
					g.setAntialiasing(isAA);
					return;
				}
			}

			// Baselines for the top and bottom edges, offset by half the width, with the side
			// swapped when depth points left.
			final int yt1 = y0 - (depthX >= 0 ? halfLineWidth : -halfLineWidth);
			final int yt2 = y1 - (depthX >= 0 ? halfLineWidth : -halfLineWidth);
			final int yb1 = y0 + (depthX >= 0 ? halfLineWidth : -halfLineWidth);
			final int yb2 = y1 + (depthX >= 0 ? halfLineWidth : -halfLineWidth);

			if (!(depthX == 0 && depthY == 0)) {

				boolean topGrow = false;
				boolean botGrow = false;

				// With a growing morph, the face on the depth side is always painted, whatever
				// side it falls on.
				if (g.getMorphStyle().isGrow()) {
					if (depthX >= 0) {
						topGrow = true;
					} else {
						botGrow = true;
					}
				}

				// The face whose edge the extruded start point lies outside of is painted last and
				// unconditionally; when the extrusion runs along both edges, only grow-selected
				// faces are painted.
				if (top.compare(top.x0 + depthX, top.y0 - depthY) == -1) {
					drawTopBot(g, bot, depthX, depthY, yb1, yb2, botGrow);
					drawTopBot(g, top, depthX, depthY, yt1, yt2, true);
				} else if (bot.compare(bot.x0 + depthX, bot.y0 - depthY) == 1) {
					drawTopBot(g, top, depthX, depthY, yt1, yt2, topGrow);
					drawTopBot(g, bot, depthX, depthY, yb1, yb2, true);
				} else {
					drawTopBot(g, top, depthX, depthY, yt1, yt2, topGrow);
					drawTopBot(g, bot, depthX, depthY, yb1, yb2, botGrow);
				}
			}

			// Undoes the brighter/darker or range changes made by setTopBotColor before the front
			// face is filled.
			fillStyle.normal();
			fillStyle.setRange(lBound, uBound);
			
			g.drawBounded(top.x0(), top.y0(), top.x1(), top.y1(), 
						  bot.x1(), bot.y1(), bot.x0(), bot.y0(), null, 
						  fillStyle,
						  top.x0(), yt1, top.x1(), yt2, bot.x1(), yb2, bot.x0(), yb1, 
						  g.getMorphStyle().isGrow() && fillStyle.isGradient() ? sFillStyle : null, true);
						  
			if (lineStyle != null) {
				g.drawLine(top.x0(), top.y0(), top.x1(), top.y1(), lineStyle, top.x0(), yt1, top.x1(), yt2);
				g.drawLine(bot.x0(), bot.y0(), bot.x1(), bot.y1(), lineStyle, bot.x0(), yb1, bot.x1(), yb2);
			}

			g.setAntialiasing(isAA);
		}

		/**
		 * Fills the parallelogram swept by the edge along the depth vector when grow0 is set, and
		 * outlines its far edge when filled or when the fill is transparent.
		 */
		private void drawTopBot(MxGraphics g, Line line, int depthX, int depthY, int y1, int y2, boolean grow0) {
			if (grow0) {
	
				// The tint flag is true for the top edge when depth points right, and for the
				// bottom edge when it points left.
				setTopBotColor(g, (MxSegment3D.this.depthX >= 0) == (line == top));

				g.drawParalel(line.x0(), line.y0(), line.x1(), line.y1(), 
							  depthX, -depthY, null, fillStyle, 
							  line.x0(), y1, line.x1(), y2, 
							  depthX, -depthY,
							  g.getMorphStyle().isGrow() && fillStyle.isGradient() ? sFillStyle : null, true);
			}
					
			if (lineStyle != null) {
				if (grow0 || fillStyle.isTransparent()) {
					g.drawLine(line.x0() + depthX, line.y0() - depthY, line.x1() + depthX, line.y1() - depthY, lineStyle, 
							   line.x0() + depthX, y1 - depthY, line.x1() + depthX, y2 - depthY);
				}
			}
		}

		/**
		 * Changes the shared fillStyle in place; callers reset it with normal() before reusing it.
		 */
		private void setTopBotColor(MxGraphics g, boolean dx) {
			if (fillStyle.isSolid()) {
				if (dx) {
					fillStyle.brighter();
				} else {
					fillStyle.darker();
				}
			} else {
				fillStyle.normal();
				if (!fillStyle.isVertical()) {
					if (dx) {
						// Non-vertical gradients use the upper end of the range, mirroring bounds
						// below 0.5: lBound 0.2 gives 0.8..1.0.
						fillStyle.setRange(lBound >= 0.5 ? lBound : 1 - lBound , 1.0f);
					} else {
						fillStyle.setRange(uBound >= 0.5 ? uBound : 1 - uBound, 1.0f);
					}
				} else {
					fillStyle.setRange(lBound, uBound);
				}
			}
		}

		/**
		 * Draws the start cap joining the front face to the back at the segment's first point;
		 * draw3D and close3D call it only for the first segment of a series.
		 */
		public void drawLClose(MxGraphics g) {
			int depthX = MxSegment3D.this.depthX;
			int depthY = MxSegment3D.this.depthY;
			if (depthX == 0 && depthY == 0) return;

			int y = zeroY + (slant == 0 ? 0 : Math.round((x - zeroX) * slant));
			
			if (lineWidth == 1) {
				if (lineStyle != null) {
					g.drawLine(x, this.y, x + depthX, this.y - depthY, lineStyle, x, y, x + depthX, y - depthY);
				}

				return;
			}

			int yt = y - (depthX >= 0 ? halfLineWidth : -halfLineWidth);
			int yb = y + (depthX >= 0 ? halfLineWidth : -halfLineWidth);

			// Compares the side of the cap line that the extruded top point falls on with the sign
			// of depthY, as reported by MxLine.compare.
			boolean grow0 = (depthY >= 0) == (MxLine.compare(bot.x0(), bot.y0(), top.x0(), top.y0(), top.x0() + depthX, top.y0() - depthY) != -1);
		
			// In this case only the cap edge and one depth edge are outlined, and nothing is
			// filled.
			if (grow0 && !fillStyle.isTransparent()) {
				if (lineStyle != null) {
					g.drawLine(top.x0(), top.y0(), bot.x0(), bot.y0(), lineStyle, top.x0(), yt, bot.x0(), yb);
					if (depthX >= 0) {
						drawLClose(g, top, yt);
					} else {
						drawLClose(g, bot, yb);
					}
				}
			} else {
					g.drawParalel(top.x0(), top.y0(), top.x0() + depthX, top.y0() - depthY, 
							  bot.x0() - top.x0(), bot.y0() - top.y0(), lineStyle, 
							  fillStyle, 
							  top.x0(), yt, top.x0() + depthX, yt - depthY, 
							  bot.x0() - top.x0(), yb - yt, 
							   g.getMorphStyle().isGrow() && fillStyle.isGradient() ? sFillStyle : null, true);
			}

			
		}

		private void drawLClose(MxGraphics g, Line line, int y) {
			g.drawLine(	line.x0() + depthX, line.y0() - depthY, line.x0(), line.y0(), 
						lineStyle, 
						line.x0() + depthX, y - depthY, line.x0(), y);
		}

		/**
		 * Mirror of drawLClose for the last point; the fill condition is inverted and the top edge
		 * is used only when depthX is strictly positive.
		 */
		public void drawRClose(MxGraphics g) {
			int depthX = MxSegment3D.this.depthX;
			int depthY = MxSegment3D.this.depthY;
			if (depthX == 0 && depthY == 0) return;

			int y = zeroY + (slant == 0 ? 0 : Math.round((x + dx - zeroX) * slant));
			
			if (lineWidth == 1) {
				if (lineStyle != null) {
					g.drawLine(x + dx, dy + this.y, x + dx + depthX, dy - depthY + this.y, lineStyle, x + dx, y, x + dx + depthX, y - depthY);
				}

				return;
			}

			int yt = y - (depthX >= 0 ? halfLineWidth : -halfLineWidth);
			int yb = y + (depthX >= 0 ? halfLineWidth : -halfLineWidth);

			boolean grow0 = (depthY >= 0) == (MxLine.compare(bot.x1(), bot.y1(), top.x1(), top.y1(), top.x1() + depthX, top.y1() - depthY) != -1);
			if (!grow0 && !fillStyle.isTransparent()) {
				if (lineStyle != null) {
					g.drawLine(top.x1(), top.y1(), bot.x1(), bot.y1(), lineStyle, top.x1(), yt, bot.x1(), yb);
					if (depthX > 0) {
						drawRClose(g, top, yt);
					} else {
						drawRClose(g, bot, yb);
					}
				}
			} else {	
					g.drawParalel(top.x1(), top.y1(), top.x1() + depthX, top.y1() - depthY, 
							  bot.x1() - top.x1(), bot.y1() - top.y1(), lineStyle, 
							  fillStyle, 
							  top.x1(), yt, top.x1() + depthX, yt - depthY, 
							  bot.x1() - top.x1(), yb - yt, 
							  g.getMorphStyle().isGrow() && fillStyle.isGradient() ? sFillStyle : null, true);
			}

			
		}

		private void drawRClose(MxGraphics g, Line line, int y) {
			g.drawLine(	line.x1() + depthX, line.y1() - depthY, line.x1(), line.y1(), 
						lineStyle, 
						line.x1() + depthX, y - depthY, line.x1(), y);
		}

	}

	/**
	 * Linear map of x from zeroX..lastX onto cntxLBound..cntxUBound; with zeroX 0, lastX 100 and
	 * bounds 0..1, x=25 gives 0.25.
	 */
	private float getGradient(int x) {
		return cntxLBound + (cntxUBound - cntxLBound) * (x - zeroX) / (lastX - zeroX);
	}

	/**
	 * Points accepted into the current 3D series; close3D resets it to zero.
	 */
	private int count = 0;
	private boolean isShade;
	/**
	 * Passed as the extra fill to shapes when the morph grows and the fill is a gradient.
	 */
	private MxFillStyleGradient sFillStyle = new MxFillStyleGradient3();
	private MxPolygon points;
	/**
	 * Raw lists of MarkerRecord and StringRecord entries, emptied after each close.
	 */
	private ArrayList markers = new ArrayList();
	private ArrayList labels;

	/**
	 * Per-point entry: the marker is queued before the annotation and user action are cleared, so
	 * it keeps them while the series geometry is drawn without them.
	 */
	public final void draw(	MxGraphics g, 
						int x, 
						int y, 
						int y0, 
						boolean isReversed, 
						boolean dx, 
						boolean isShade) {
							
		this.isShade = isShade;
		computeLayers(x, y, y0);
		addMarker(g, x);
		g.setAnnotation(null);
		g.setUserAction(null, null);
		
		draw(g, x, yFirst);
	}

	public void drawLabel(MxGraphics g, String text, int x) {
		if (text == null) return;
		
		if (labels == null) labels = new ArrayList();
		
		// Label box starts half a shape width left of x and is offset from yFirst by the larger of
		// line width and marker width.
		labels.add(new StringRecord(text, x - (shapeWidth >> 1), yFirst, Math.max(lineWidth, markerWidth), style.dataLabels.placement.isInside()));	
	}

	public void draw(MxGraphics g, int x, int y) {
		if (use2d()) {
			draw2D(g, x, y);
		} else {
			draw3D(g, x, y);
		}
	}

	public void close(MxGraphics g) {
		if (use2d()) {
			close2D(g);
		} else {
			close3D(g);
		}
		
		drawMarkers(g);
		drawStrings(g);
	}

	protected boolean use2d() {
		// The flat path is taken when there is no depth, the style is not 3D, or shadows are being
		// drawn.
		return depthX == 0 && depthY == 0 || !style.is3D || style.elements.drawShadow;
	}

	protected void addMarker(MxGraphics g, int x) {
		// A shaped marker is built only in 2D mode; marker width 0 falls back to the line width,
		// and 3D markers get a null shape.
		markers.add(new MarkerRecord(	x, yFirst, 
										g.getColIndex(), g.getRowIndex(), g.getAnnotation(), g.getUserAction(), g.getUserTarget(), 
										use2d() & marker != null ? marker.getShape(markerWidth == 0 ? lineWidth : markerWidth) : null));
	}
	
	protected void drawMarkers(MxGraphics g) {
		
		if (markers != null) {
			
			for(int i = 0; i < markers.size(); i++) {
				((MarkerRecord) markers.get(i)).draw(g);
			}
			markers.clear();
		}
	}

	protected void drawStrings(MxGraphics g) {
		
		if (labels != null) {
			int col = g.getColIndex();
			int row = g.getRowIndex();
			// Row and column indexes are set to Integer.MIN_VALUE while labels are drawn, then
			// restored.
			g.setColIndex(Integer.MIN_VALUE);
			g.setRowIndex(Integer.MIN_VALUE);
			for(int i = 0; i < labels.size(); i++) {
				((StringRecord) labels.get(i)).draw(g);
			}
			g.commit();
			g.setColIndex(col);
			g.setRowIndex(row);
			labels.clear();
		}
	}


	protected void path(MxGraphics g, int[] xpoints, int[] ypoints, int npoints, int lineWidth, int x1, int y1, int x2, int y2) {
		g.drawThickLine(xpoints, ypoints, npoints, lineWidth, lineStroke, x1, y1, x2, y2);
	}
	
	protected void close2D(MxGraphics g) {
		if (points == null) return;
	
		// A single point cannot form a path, so it is discarded.
		if (points.npoints < 2) {
			points.reset();
			return;
		}
	
		int y0 = zeroY + (slant == 0 ? 0 : Math.round((points.xpoints[0] - zeroX) * slant));
		int y1 = zeroY + (slant == 0 ? 0 : Math.round((points.xpoints[points.npoints - 1] - zeroX) * slant));

		int width = lineWidth;
		// Shadow pass draws the whole path in the shadow colour, shifted by the shade offset, and
		// shifts the points back before resetting.
		if (isShade) {
			g.setSolidLine(MxFillStyle.ShadowColor);
			points.translate(shadeX, shadeY);
			path(g, points.xpoints, points.ypoints, points.npoints, width, points.xpoints[0], y0, points.xpoints[points.npoints - 1], y1);
			points.translate(-shadeX, -shadeY);
			points.reset();
			return;
		}
		
		// A solid stroke wider than 2 with a line style and an opaque fill is drawn first in the
		// line colour, then narrowed by 2 so the fill leaves a one-pixel border on each side.
		if (lineStroke == 0 && width > 2 && lineStyle != null) {
			
			if (!fillStyle.isTransparent()) {
				g.setSolidLine(lineStyle.color);
				path(g, points.xpoints, points.ypoints, points.npoints, width, points.xpoints[0], y0, points.xpoints[points.npoints - 1], y1);
				width -=2;
			}
		}

		if (lineStroke == 0 && fillStyle.isGradient()) {
			MxFillStyleGradient f = new MxFillStyleGradient3();
			f.setRange(0.0f, 0.5f);
			f.setFillColor(fillStyle.color);
		
			// Concentric passes, each 2 pixels narrower and coloured from the gradient; width 6
			// gives passes of 6, 4 and 2, then a 1-pixel core in the upper colour.
			for(int i = 0; i < width / 2; i++) {
				g.setSolidLine(f.getGradientColor(i, width / 2));
				path(g, points.xpoints, points.ypoints, points.npoints, width - (i * 2), points.xpoints[0], y0, points.xpoints[points.npoints - 1], y1);
			}

			g.setSolidLine(f.getUpperColor());
			path(g, points.xpoints, points.ypoints, points.npoints, 1, points.xpoints[0], y0, points.xpoints[points.npoints - 1], y1);
		} else {
			g.setSolidLine(fillStyle.getFillColor());
			path(g, points.xpoints, points.ypoints, points.npoints, width, points.xpoints[0], y0, points.xpoints[points.npoints - 1], y1);
		}

		points.reset();
	}

	protected void draw2D(MxGraphics g, int x, int y) {
		if (points == null) points = new MxPolygon(100);
		points.addPoint(x, y);
	}

	/**
	 * Rotating slots: the segment just finished, the one being built from the latest point, and a
	 * spare reused for the next point.
	 */
	protected Segment prevSegment = new Segment();
	protected Segment thisSegment = new Segment();
	protected Segment nextSegment = new Segment();

	protected void draw3D(MxGraphics g, int x, int y) {
		
		// For points A, B and C: A is only stored; B builds A-B without drawing; C mitres the A-B
		// joint, then draws A-B with its start cap. close3D draws B-C and its end cap.
		if (count == 0) {
			thisSegment.x = x;
			thisSegment.y = y;
		} else {
			// A repeated point is dropped and not counted, which keeps segment lengths nonzero.
			if (x == thisSegment.x && y == thisSegment.y) return;

			nextSegment.x = x;
			nextSegment.y = y;

			thisSegment.build(count == 1 ? null : prevSegment, nextSegment);

			if (count > 1) {
				if (count == 2) prevSegment.drawLClose(g);
				prevSegment.draw(g);
			}

			// Swapping references instead of allocating keeps prev as the segment just built and
			// frees the old one for reuse.
			Segment tmp = prevSegment;
			prevSegment = thisSegment;
			thisSegment = nextSegment;
			nextSegment = tmp;
		}
		
		count++;
	}

	protected void close3D(MxGraphics g) {
		
		// With only two points, the single segment still needs its start cap here.
		if (count > 1) {
			if (count == 2) prevSegment.drawLClose(g);
			prevSegment.draw(g);
			prevSegment.drawRClose(g);
		}

		count = 0;
	}
	
	protected final class StringRecord {
		
		private final String label;
		private final int x, y;
		private final boolean isInside;
		private final int markerSize;

		public StringRecord(String label, int x, int y, int markerSize, boolean isInside) {
			this.label = label;
			this.x = x;
			this.y = y;
			this.markerSize = markerSize;
			this.isInside = isInside;
		}

		void draw(MxGraphics g) {
			g.setFont(dataLabelFont);	
			
			buildLabelRenderer(g, label);
			// Label width is capped at the shape width and centred within it.
			int w2 = Math.min(shapeWidth, rndr.requiredWidth());
			// Inside labels sit markerSize below y; other labels sit above y by markerSize plus
			// their height.
			int y2 = isInside ? y + markerSize : y - markerSize - rndr.requiredHeight();
			rndr.draw(g, x + ((shapeWidth - w2) / 2), y2, w2, rndr.requiredHeight(), dataLabelColor);
		}

	}
	
}
