/*
 * Builds pie, ring and wedge outlines on an ellipse as a chain of relative path commands, which
 * subclasses turn into drawing through moveTo, lineTo, curveTo and cubicTo. A setBounds call fixes
 * the ellipse centre and half axes in twentieths of a unit. move, arc and close then walk angles
 * around that ellipse, keeping the current and previous point with their tangents in two swapped
 * Line objects and emitting a line, quadratic or cubic segment between them. The isDirty flag
 * decides whether the next point starts a figure with an absolute moveTo or continues it. The
 * gradient helpers combine these steps with init and draw to fill bands, radial gradients and
 * one-degree colour slices.
 */
package com.gp.client.graphics;

import com.gp.client.chart.pie.MxPieOval;

import java.awt.Color;

/**
 * MxPie Renderer is used for more high level graphics operations than given out
 * by the platform specific graphics. Use this to draw pies, gradients, ovals,
 * lines and curves.
 */
public abstract class MxPieRenderer
{
	/**
	 * A full turn in radians; arcrad folds angles into [0, TWOPI) and splits arcs where they cross
	 * it.
	 */
	private final static float TWOPI = 2.0f * (float) Math.PI;
	/**
	 * Converts whole degrees to radians, both for the theta stored on each point and for the slice
	 * angles in gradientV.
	 */
	private final static float degToRad = (float) (Math.PI / 180.0f);

// OFFSETS
	/**
	 * the centre point of the pie
	 */
	protected int cx, cy;

	/**
	 * half width and height of the elipse that defines the pie
	 */
	protected int halfw, halfh;

// INITS
	abstract public void init(Color outline, Color fill);

	abstract public void init(Color outline, MxFillStyle fill);

// DRAW IT
	abstract public void draw();

	abstract public MxGraphics getGraphics();

	/**
	 * place the cursor in some boundary
	 */
	final public void center(MxPieOval bounds, int offx, int offy)
	{
		// Bounds are set first so that cx and cy already point at the new centre, where center()
		// places the cursor.
		setBounds(bounds, offx, offy);
		center();
	}

	/**
	 * move it in a boundary to an angle
	 * 
	 * @param angle
	 *            angle
	 */
	final public void move(MxPieOval bounds, int angle, int offx, int offy)
	{
		// Bounds come first because to() scales its sine and cosine by the new halfw and halfh.
		setBounds(bounds, offx, offy);
		move(angle);
	}

	/**
	 * move & arc it in a boundary from an angle, to an extent
	 */
	final public void arc(MxPieOval bounds, int offx, int offy, int start,
			int extent)
	{
		setBounds(bounds, offx, offy);
		arc(start, extent);
	}

	/**
	 * The halves come from a right shift, so an odd size loses its last twentieth; x 0 and width 5
	 * scale to width 100, giving halfw 50 and cx 50.
	 */
	private final void applyBounds(int x, int y, int width, int height)
	{
		halfw = (width) >> 1;
		halfh = (height) >> 1;
		cx = x + halfw;
		cy = y + halfh;
	}

	/**
	 * set a boundary
	 */
	final public void setBounds(int x, int y, int width, int height)
	{
		// The old centre is kept so that adjustOrigin can shift the stored points, which are
		// relative to the centre, by the amount the centre moved.
		int prev_cx = cx;
		int prev_cy = cy;

		// all coordinates are kept in twentieths of a unit
		applyBounds(x * 20, y * 20, width * 20, height * 20);
		adjustOrigin(prev_cx, prev_cy);
	}

	/**
	 * set a boundary
	 */
	final public void setBounds(float fx, float fy, float width, float height)
	{
		int prev_cx = cx;
		int prev_cy = cy;

		// Rounding happens after scaling, so fractional inputs keep a precision of one twentieth;
		// 1.26 becomes 25.
		applyBounds(Math.round(fx * 20), Math.round(fy * 20),
				Math.round(width * 20), Math.round(height * 20));
		adjustOrigin(prev_cx, prev_cy);
	}

	/**
	 * set boundary
	 */
	public void setBounds(MxPieOval bounds, int offx, int offy)
	{
		int prev_cx = cx;
		int prev_cy = cy;

		// With no oval the bounds collapse to a zero-size ellipse at the offset point, so every
		// angle maps to that one point.
		if (bounds == null)
		{
			applyBounds(offx * 20, offy * 20, 0, 0);
		}
		else
		{
			applyBounds((bounds.x() + offx) * 20, (bounds.y() + offy) * 20,
					bounds.width() * 20, bounds.height() * 20);
		}

		adjustOrigin(prev_cx, prev_cy);
	}

	/**
	 * Stored points are relative to cx and cy, so shifting thisV and the start point by old minus
	 * new centre keeps their absolute position; with old cx 200 and new cx 300, an x0 of 50
	 * (absolute 250) becomes -50, still absolute 250.
	 */
	private void adjustOrigin(int prev_cx, int prev_cy)
	{
		int diff_x = prev_cx - cx;
		int diff_y = prev_cy - cy;

		thisV.x0 += diff_x;
		thisV.y0 += diff_y;
		thisV.x1 += diff_x;
		thisV.y1 += diff_y;
		startX += diff_x;
		startY += diff_y;

	}

	/**
	 * Center the cursor in the bounds
	 */
	public void center()
	{
		// The swap keeps the previous point in lastV, and the new thisV sits at the centre, which
		// move() then either connects to or starts from.
		swap();
		thisV.x0 = 0.0f;
		thisV.y0 = 0;
		move();
	}

	/**
	 * move to the coords for the given angle
	 * 
	 * @param angle
	 */
	public void move(int angle)
	{
		// thisV is filled with the ellipse point for the angle, and move() then either starts a
		// figure there or draws a straight line to it.
		to(angle);
		move();
	}

	public void moverad(float angle)
	{
		torad(angle);
		move();
	}

	/**
	 * discard all points
	 */
	public void reset()
	{
		// Only the flag is cleared, so the next move() begins a new figure with an absolute
		// moveTo.
		isDirty = false;
	}

	/**
	 * Close the current figure
	 */
	public void close()
	{
		// The closing line is relative, running from the current point back to the start recorded
		// by the first move(); thisV itself is not updated.
		this.lineTo(startX - thisV.x0, startY - thisV.y0);
		isDirty = false;
	}

	public void join()
	{
		close();
	}

	/**
	 * draw an arc
	 */

	public void arc(int start, int extent)
	{
		// Cubic segments may span 60 degrees and quadratic ones 30, and the step takes the sign of
		// extent so that the loop walks in the arc's direction.
		int step;
		if (this.isCubic())
			step = extent < 0 ? -60 : 60;
		else
			step = extent < 0 ? -30 : 30;

		// These branches split an arc that crosses 0 or 360 degrees into two pieces meeting at 0,
		// so the private arc never steps across the wrap; start 300 with extent 120 gives arc(-60,
		// 60) and then arc(0, 60), covering 300 to 420.
		if (start > 0)
		{
			if (start > 360 && start + extent < 360)
			{
				move(start);
				arc(start - 360, 360 - start, step);
				arc(0, start + extent - 360, step);
				return;
			}
			if (start + extent > 360)
			{
				move(start);
				arc(start - 360, 360 - start, step);
				arc(0, start + extent - 360, step);
				return;
			}
			if (start < -extent)
			{
				move(start);
				arc(start, -start, step);
				arc(0, start + extent, step);
				return;
			}
		}
		else
		{
			if (start + extent > 0)
			{
				move(start);
				arc(start, -start, step);
				arc(0, start + extent, step);
				return;
			}
			if (start + extent < -360)
			{
				move(start);
				arc(start, -360 - start, step);
				arc(0, start + extent + 360, step);
				return;
			}
		}
		// An arc that stays on one side of the wrap is drawn in a single call once move() has
		// placed or connected its start point.
		move(start);
		arc(start, extent, step);
	}

	public void arcrad(float start, float extent)
	{
		// The base step is 30 degrees in radians, doubled to 60 for cubic output, the same as in
		// arc().
		float step = TWOPI / 12.0f;
		if (this.isCubic())
			step = step * (extent < 0 ? -2 : 2);
		else
			step = step * (extent < 0 ? -1 : 1);

		// moverad runs before the split so that every branch begins at the start point; the splits
		// mirror arc() with TWOPI in place of 360.
		moverad(start);
		if (start > 0)
		{
			if ((start > TWOPI && start + extent < TWOPI)
					|| ((start + extent) > TWOPI))
			{
				arcrad(start - TWOPI, TWOPI - start, step);
				arcrad(0.0f, start + extent - TWOPI, step);
				return;
			}
			if (start < -extent)
			{
				arcrad(start, -start, step);
				arcrad(0.0f, start + extent, step);
				return;
			}
		}
		else
		{
			if (start + extent > 0)
			{
				arcrad(start, -start, step);
				arcrad(0.0f, start + extent, step);
				return;
			}
			if (start + extent < -TWOPI)
			{
				arcrad(start, -TWOPI - start, step);
				arcrad(0.0f, start + extent + TWOPI, step);
				return;
			}
		}
		arcrad(start, extent, step);

	}

	/**
	 * Each pass advances one step, pushes the old point into lastV and emits a segment, and the
	 * final partial step lands exactly on start + extent; start 0, extent 150 and step 60 emit at
	 * 60, at 120 and then at 150. The last emit is skipped when the end point equals the previous
	 * one, so no zero-length segment is sent.
	 */
	private void arc(int start, int extent, int step)
	{
		for (int p = step; Math.abs(p) < Math.abs(extent); p += step)
		{
			to(start + p);
			emit();
		}
		to(start + extent);
		if (!thisV.same(lastV))
		{
			emit();
		}

	}

	/**
	 * This works like the degree version, with fractional radian steps and the end angle reached
	 * exactly by the last torad call.
	 */
	private void arcrad(float start, float extent, float step)
	{
		for (float p = step; Math.abs(p) < Math.abs(extent); p += step)
		{
			torad(start + p);
			emit();
		}
		torad(start + extent);
		if (!thisV.same(lastV))
		{
			emit();
		}
	}

	/**
	 * The value is divided back from twentieths to units and stays relative to the ellipse centre.
	 */
	public float getX()
	{
		return thisV.x0 / 20;
	}

	public float getY()
	{
		return thisV.y0 / 20;
	}

	public float getStartY()
	{
		return startY / 20;
	}

	public float getStartX()
	{
		return startX / 20;
	}

	/*
	 * A point on the ellipse together with its tangent
	 */
	static private final class Line
	{
		/**
		 * x0, y0 is a point relative to the centre, and x1, y1 is a second point on the tangent
		 * line through it.
		 */
		float x0;
		float y0;

		float x1;
		float y1;

		/**
		 * dx and dy are the rounded tangent direction, and bdx is the constant of its line
		 * equation dx*y - dy*x = bdx, which emit2 uses to intersect two tangents.
		 */
		long dx;
		long dy;
		long bdx;
		/**
		 * The negated angle in radians, which emit3 reads to find the swept angle.
		 */
		double theta;

		void compute()
		{
			dx = Math.round(this.x1 - this.x0);
			dy = Math.round(this.y1 - this.y0);

			bdx = Math.round(dx * this.y0 - this.x0 * dy);

		}

		boolean same(Line other)
		{
			// Only the positions are compared, and exactly, so two points with different tangents
			// still count as the same.
			return other.x0 == x0 && other.y0 == y0;
		}

	}

	// Stuff for the draw process
	protected boolean isDirty = false;
	/**
	 * The first point of the figure, relative to the centre, so that close() can return to it.
	 */
	private float startX, startY;

	/**
	 * Two Line objects are swapped rather than reallocated; to(), torad() and center() each push
	 * the current point into lastV.
	 */
	private Line lastV = new Line();
	private Line thisV = new Line();

	/**
	 * Continuing a figure draws a relative line from the previous point unless the two coincide;
	 * starting one records the start point and issues the absolute moveTo, adding the centre.
	 */
	private void move()
	{
		if (isDirty)
		{
			if (!lastV.same(thisV))
				lineTo(thisV.x0 - lastV.x0, thisV.y0 - lastV.y0);
		}
		else
		{
			isDirty = true;
			startX = thisV.x0;
			startY = thisV.y0;
			moveTo(cx + thisV.x0, cy + thisV.y0);
		}
	}

	private void to(int angle)
	{
		swap();
		// The angle is folded into [0, 360) before MxPieOval.sin and cos are called; -30 becomes
		// 330 and 400 becomes 40.
		while (angle < 0)
			angle += 360;
		while (angle >= 360)
			angle -= 360;

		thisV.theta = -angle * degToRad;

		// Using 360 - angle flips the sine, so y0 is halfh times minus the sine of the angle; at
		// 90 degrees the point is (0, -halfh).
		float sin_angle = MxPieOval.sin(360 - angle);
		float cos_angle = MxPieOval.cos(360 - angle);

		thisV.x0 = halfw * cos_angle;
		thisV.y0 = halfh * sin_angle;

		// Adding the vector (-halfw*sin, halfh*cos) of the flipped angle gives a second point on
		// the tangent; at 0 degrees the point is (halfw, 0) and the tangent point is (halfw,
		// halfh).
		thisV.x1 = thisV.x0 - halfw * sin_angle;
		thisV.y1 = thisV.y0 + halfh * cos_angle;

		thisV.compute();
	}

	private void torad(float angle)
	{
		swap();
		while (angle < 0)
			angle += TWOPI;
		while (angle >= TWOPI)
			angle -= TWOPI;

		thisV.theta = -angle;

		float sin_angle = (float) Math.sin(TWOPI - angle);
		float cos_angle = (float) Math.cos(TWOPI - angle);

		thisV.x0 = halfw * cos_angle;
		thisV.y0 = halfh * sin_angle;

		thisV.x1 = thisV.x0 - halfw * sin_angle;
		thisV.y1 = thisV.y0 + halfh * cos_angle;

		thisV.compute();
	}

	private void swap()
	{
		Line temp = lastV;
		lastV = thisV;
		thisV = temp;
	}

	/**
	 * An override that returns false switches emit() to quadratic segments and halves the arc step
	 * to 30 degrees.
	 */
	protected boolean isCubic()
	{
		return true;
	}

	private void emit()
	{
		if (isCubic())
			emit3();
		else
			emit2();
	}

	/**
	 * emit a quadratic segment through the intersection of both tangents
	 */
	private void emit2()
	{
		// rem is the cross product of the two tangent directions; zero means they are parallel and
		// never cross at one point, so a straight line is drawn.
		long rem = thisV.dy * lastV.dx - lastV.dy * thisV.dx;
		if (rem == 0)
		{
			lineTo(thisV.x0 - lastV.x0, thisV.y0 - lastV.y0);
			return;
		}

		// Solving dx*y - dy*x = bdx for both tangents gives the x of their crossing, and y comes
		// from whichever tangent has a nonzero dx, since a zero dx would divide by zero.
		double x_ = (double) (lastV.bdx * thisV.dx - thisV.bdx * lastV.dx) / rem;
		double y_;
		if (Math.round(thisV.dx * 20) == 0)
		// this tangent is vertical, use the previous one
		{
			y_ = (x_ * lastV.dy + lastV.bdx) / lastV.dx;

		}
		else
		{
			y_ = (x_ * thisV.dy + thisV.bdx) / thisV.dx;
		}

		// The control point is sent relative to the previous point and the end point relative to
		// the control point, continuing the relative path.
		curveTo((float) x_ - lastV.x0, (float) y_ - lastV.y0, thisV.x0
				- (float) x_, thisV.y0 - (float) y_);
	}

	private boolean isZeroTheta(Line line)
	{
		// Only a theta of practically zero passes, which to() and torad() produce for an angle of
		// 0.
		return Math.abs(line.theta) < 2.802596928649634e-45;
	}

	private double zeroTheta(Line line)
	{
		// theta is mapped into [-PI, PI] by adding or subtracting one full turn when it lies
		// outside that range.
		return line.theta > 0.0 ? (line.theta <= Math.PI ? line.theta
				: line.theta - 2.0 * Math.PI) : (line.theta >= -Math.PI ? line.theta
				: line.theta + 2.0 * Math.PI);
	}

	/**
	 * Cubic near approximation using guesswork described below as
	 * 
	 * <pre>
	 *                t0    .      .    .  m1   .    m2
	 *                 ... ,#########################
	 *                 .     #  .     .     .     #
	 *                       # ..      ..         #
	 *             .   .   . #... r6               #     .     .
	 *                       #   ...               #
	 *                       #      ...            #
	 *     . . .   .   .   . #         ...         #   .   .   .
	 *                       #        r5  ...     #
	 *                       .               ..    .   m0
	 *             .   .   .   .   .   .    r4   ...
	 *                           .      .         .  ..
	 *     . . .   .   .   .   .   .   .   .   .   .r3.  ..
	 *                           .          .             .
	 *                     .       .             .           ..
	 *                           .                .          ..
	 * r2  .   .   .   .   .   .   .   .   .   .   .   .   . .
	 * #########################################################
	 *  #                       .                           # t1
	 *   #                                                 #
	 *     #                                                #
	 *       #                                              #
	 *         #                                           #
	 *           #                                        # a3
	 *             #                                     #
	 *               #                                  #
	 *                 #                               # 
	 *                   ##                          # 
	 *                     ##                      # 
	 *                       ############r1############
	 *                            a12          a03
	 * </pre>
	 */
	private void emit3()
	{
		// The swept angle is the difference of the stored thetas. When one end sits at angle 0,
		// the other end's wrapped theta is used instead, so an arc from 300 to 360 degrees gives
		// about PI/3 and not a near-full turn.
		float theta = (float) (lastV.theta - thisV.theta);
		if (isZeroTheta(lastV))
		{
			theta = -(float) zeroTheta(thisV);
		}
		else if (isZeroTheta(thisV))
		{
			theta = (float) zeroTheta(lastV);
		}
		else if (theta > Math.PI)
		{
			theta = (float) (2.0 * Math.PI - theta);
		}
		else if (theta < -Math.PI)
		{
			theta = (float) (2.0 * Math.PI + theta);
		}

		// Dividing by 3/theta scales each tangent vector by theta/3 to form the control handles;
		// for a 60-degree arc starting at 0, the first handle is (0, -halfh*PI/9).
		float factor = 3 / theta;

		float m0x = -(lastV.x1 - lastV.x0) / factor;
		float m0y = -(lastV.y1 - lastV.y0) / factor;

		float m1x = -(thisV.x1 - thisV.x0) / factor;
		float m1y = -(thisV.y1 - thisV.y0) / factor;

		// The arguments are chained relatively: the first control from the previous point, the
		// second control (this point minus m1) from the first, and the end from the second.
		cubicTo(m0x, m0y, (thisV.x0 - m1x - lastV.x0 - m0x), (thisV.y0 - m1y
				- lastV.y0 - m0y), m1x, m1y);

	}

	// //////////////////////////////////////////////////////////
	// MxGraphics Bridge sort of
	// //////////////////////////////////////////////////////////

	/**
	 * Draw a line without taking into account centers
	 */
	public final void line(float x, float y)
	{
		// The input is taken as centre-relative units and scaled to twentieths; thisV moves to it,
		// but lastV and isDirty are left as they are.
		x *= 20;
		y *= 20;
		lineTo(x - thisV.x0, y - thisV.y0);
		thisV.x0 = x;
		thisV.y0 = y;
	}

	public final void curve(float cx0, float cy0, float x, float y)
	{
		x *= 20;
		y *= 20;
		cx0 *= 20;
		cy0 *= 20;
		// Both points are sent relative in the same way as curveTo: the control from the current
		// point, and the end from the control.
		curveTo(cx0 - thisV.x0, cy0 - thisV.y0, x - cx0, y - cy0);
		thisV.x0 = x;
		thisV.y0 = y;
	}

	/**
	 * Move to the co-ordinates without taking into account offsets
	 */
	protected abstract void moveTo(float x, float y);

	/**
	 * draw a line
	 */
	protected abstract void lineTo(float x, float y);

	/**
	 * draw a quadratic curve
	 */
	protected abstract void curveTo(float cx0, float cy0, float x, float y);

	/**
	 * draw a cubic curve
	 */
	protected abstract void cubicTo(float cx0, float cy0, float cx1, float cy1,
			float x, float y);

	/**
	 * draw a horizontal gradient within the the outer and the inner ellipse
	 * from start to sweep
	 */
	public void gradientH(MxPieOval outer, MxPieOval inner, int start,
			int sweep, int center, MxFillStyleGradient gradient,
			int inner_height, int offset_x, int offset_y, boolean draw_base)
	{
		// The side band uses its own init and draw and ends with reset(), so the fill below starts
		// a new figure.
		this.gradientHDraw(gradient, outer, inner, offset_x, offset_y, start,
				sweep, inner_height, center);

		// - render a gradient for the fill now
		Color[] colors = new Color[3];
		int[] stops = new int[3];
		colors[0] = gradient.getLowerColor();
		colors[1] = gradient.getMiddleColor();
		colors[2] = gradient.getUpperColor();
		// Without an inner oval the stops are spread over 0 to 255, starting from the centre.
		stops[0] = 0;
		stops[1] = 128;
		stops[2] = 255;

		int fx = outer.cx() + offset_x;
		int fy = outer.cy() + offset_y;
		if (inner != null)
		{
			// With an inner oval the first stop moves out to the ratio of inner.a() to outer.a(),
			// and the middle stop sits halfway to 255; a() values of 50 and 100 give stops 127,
			// 190 and 255, and the focus moves to the inner centre.
			stops[0] = inner.a() * 255 / outer.a();
			stops[1] = stops[2] / 2 + stops[0] / 2;
			fx = inner.cx() + offset_x;
			fy = inner.cy() + offset_y;
		}
		this.initRadialGradient(colors, stops, outer.cx() + offset_x, outer.cy()
				+ offset_y, outer.width(), outer.height(), fx, fy);

		// -- that shape again
		this.gradientHFill(inner, offset_x, offset_y, start, sweep, outer);

	}

	protected final void gradientHFill(MxPieOval inner, int offset_x, int offset_y,
			int start, int sweep, MxPieOval outer)
	{
		this.reset();
		if (inner != null)
		{
			// The inner arc is traced backwards, ending at start, so the outer arc joins it with a
			// straight line at start, and close() returns along a line at start + sweep, which
			// forms a ring segment.
			this.arc(inner, offset_x, offset_y, start + sweep, -sweep);
		}
		else
		{
			// Without an inner oval the figure starts at the centre, which gives a wedge.
			this.center(outer, offset_x, offset_y);
		}
		this.arc(outer, offset_x, offset_y, start, sweep);
		this.close();
		this.draw();
	}

	protected final void gradientHDraw(MxFillStyleGradient gradient, MxPieOval outer,
			MxPieOval inner, int offset_x, int offset_y, int start, int sweep, int h,
			int center)
	{
		// With center 2 or 3 the outer rim is extruded by h: the arc, then the same arc shifted
		// down by h and traced back, then a closing line, filled in the upper colour. Other values
		// draw the inner rim in the lower colour, or nothing when inner is null.
		if (center == 3 || center == 2)
		{
			this.init(null, gradient.getUpperColor());
			this.arc(outer, offset_x, offset_y, start, sweep);
			this.arc(outer, offset_x, offset_y + h, start + sweep, -sweep);
			this.close();
			this.draw();
			reset();
		}
		else if (inner != null)
		{
			this.init(null, gradient.getLowerColor());
			this.arc(inner, offset_x, offset_y, start, sweep);
			this.arc(inner, offset_x, offset_y + h, start + sweep, -sweep);
			this.close();
			this.draw();
			reset();
		}
	}

	protected abstract void initRadialGradient(Color[] colors, int[] stops, int cx,
			int cy, int boundsw, int boundsh, int focus_x, int focus_y);

	/**
	 * draw a vertical gradient within the two bounds from start to sweep
	 */

	public final void gradientV(MxPieOval outer, MxPieOval inner, int start,
			int sweep, int color_index, int total_colors, int center,
			MxFillStyleGradient gradient, int h, int offset_x, int offset_y)
	{

		// compute number of colors to fill up the total range
		int num_colors = color_index + total_colors + sweep;

		// The angle is negated as in to(), so y comes out as minus the sine.
		float angle = -start * degToRad;

		h = h * 20;

		int x0, y0, xm0, ym0, x1, y1, xm1, ym1;

		// width*10 is half the width in twentieths; a width of 100 gives 1000, which is 50 units.
		int p1w = outer.width() * 10;
		int p1h = outer.height() * 10;

		int p2w = 0;
		int p2h = 0;
		if (inner != null)
		{
			p2w = inner.width() * 10;
			p2h = inner.height() * 10;
		}
		y0 = (int) Math.round(Math.sin(angle) * p1h);
		x0 = (int) Math.round(Math.cos(angle) * p1w);
		ym0 = inner == null ? 0 : (int) Math.round(Math.sin(angle) * p2h);
		xm0 = inner == null ? 0 : (int) Math.round(Math.cos(angle) * p2w);

		int cx = (outer.cx() + offset_x) * 20;
		int cy = (outer.cy() + offset_y) * 20;

		Color gcolor;
		// Each pass fills one slice of one degree in its own colour, index color_index out of
		// num_colors, so sweep slices together cover the arc.
		for (int p = 1; p <= sweep; p++, color_index++)
		{

			gcolor = gradient.getGradientColor(Math.round(color_index),
					num_colors);
			this.init(gcolor, gcolor);

			angle = -(start + p) * degToRad;

			y1 = (int) (Math.sin(angle) * p1h);
			x1 = (int) (Math.cos(angle) * p1w);
			ym1 = inner == null ? 0 : (int) Math.round(Math.sin(angle) * p2h);
			xm1 = inner == null ? 0 : (int) Math.round(Math.cos(angle) * p2w);

			// For center 2 or 3 a slice runs from the inner point out to the outer rim, drops by
			// h, runs along the lower rim, rises and returns through the inner points; without an
			// inner oval those points are the centre.
			if (center == 3 || center == 2)
			{
				this.moveTo(cx + xm0, cy + ym0);
				this.lineTo(x0 - xm0, y0 - ym0);
				if (h > 0)
				{
					this.lineTo(0, h);
					this.lineTo(x1 - x0, y1 - y0);
					this.lineTo(0, -h);
				}
				else
				{
					this.lineTo(x1 - x0, y1 - y0);
				}
				this.lineTo(xm1 - x1, ym1 - y1);
				this.lineTo(xm0 - xm1, ym0 - ym1);

			}
			else
			{

				// For other values a slice starts on the outer rim, and it drops by h along the
				// inner rim only when an inner oval exists.
				this.moveTo(cx + x0, cy + y0);
				this.lineTo(xm0 - x0, ym0 - y0);

				if (h > 0 && inner != null)
				{
					this.lineTo(0, h);
					this.lineTo(xm1 - xm0, ym1 - ym0);
					this.lineTo(0, -h);
				}
				else
				{
					this.lineTo(xm1 - xm0, ym1 - ym0);
				}
				this.lineTo(x1 - xm1, y1 - ym1);
				this.lineTo(x0 - x1, y0 - y1);

			}

			// swap
			x0 = x1;
			// The end of this slice becomes the start of the next, so neighbouring slices share an
			// edge.
			y0 = y1;
			xm0 = xm1;
			ym0 = ym1;
			this.draw();

		}

	}
}
