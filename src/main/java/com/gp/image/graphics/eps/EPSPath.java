/*
 * Accumulates PostScript path operators as text in an in-memory byte buffer, turning coordinates
 * from a y-down space of the given height into PostScript's y-up space. Absolute points are
 * written as height minus y, while relative offsets only negate y. Callers append moves, lines,
 * curves, arcs and painting operators in the order they should run, then read the buffer with
 * getPath and empty it with reset before building the next path.
 */
package com.gp.image.graphics.eps;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.general.UOutputStream;

import java.awt.Polygon;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EPSPath
{
	/**
	 * Every operator written so far; getPath returns a copy of these bytes, and reset empties them
	 * so the instance can be reused.
	 */
	private final ByteArrayOutputStream os = new ByteArrayOutputStream();
	
	private final int width;
	private final int height;
	
	public EPSPath(final int width, final int height)
	{
		super();
		this.width = width;
		this.height = height;
	}
	public byte[] getPath()
	{
		return os.toByteArray();
	}
	public void reset()
	{
		os.reset();
	}
	
	/**
	 * Flips y against the height, so with height 100 the point (10, 30) is written as 10 and 70.
	 */
	public void moveTo(final float x, final float y)
	{
		write(x);
		space();
		write(height - y);
		write(EPSOutputStream.MOVETO);
	}
	/**
	 * ByteArrayOutputStream declares IOException on this call, so it is turned into an unchecked
	 * MxRuntimeException like the numeric writers below.
	 */
	private void write(final byte[] bytes)
	{
		try
		{
			os.write(bytes);
		}
		catch (final IOException ex)
		{
			rethrow(ex);
		}
	}
	public void lineTo(final float x, final float y)
	{ 
		write(x);
		space();
		write(height - y);
		write(EPSOutputStream.LINETO);
	}

	public void moveTo(final int x, final int y)
	{
		write(x);
		space();
		write(height - y);
		write(EPSOutputStream.MOVETO);
	}
	public void lineTo(final int x, final int y)
	{ 
		write(x);
		space();
		write(height - y);
		write(EPSOutputStream.LINETO);
	}
	
	/**
	 * Relative moves keep x but negate y, because a downward offset in the caller's space is a
	 * negative offset in PostScript's y-up space; the height plays no part.
	 */
	public void rMoveTo(final int x, final int y)
	{
		write(x);
		space();
		write(-y);
		write(EPSOutputStream.RMOVETO);
	}
	public void rLineTo(final int x, final int y)
	{ 
		write(x);
		space();
		write(-y);
		write(EPSOutputStream.RLINETO);
	}
	public void rLineTo(final float x, final float y)
	{ 
		write(x);
		space();
		write(-y);
		write(EPSOutputStream.RLINETO);
	}
	public void curveTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3)
	{
		write(x1);
		space();
		write(height - y1);
		space();
		write(x2);
		space();
		write(height - y2);
		space();
		write(x3);
		space();
		write(height - y3);
		write(EPSOutputStream.CURVETO);
	}
	
	/**
	 * All three points are offsets from the current point, not from each other, and each one's y
	 * is negated.
	 */
	public void rCurveTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3)
	{
		write(x1);
		space();
		write(-y1);
		space();
		write(x2);
		space();
		write(-y2);
		space();
		write(x3);
		space();
		write(-y3);
		write(EPSOutputStream.RCURVETO);
	}

/**
 * Add parts of the outline/hole terms of 2 polygons.
 */
	protected void path(final Polygon p1, final Polygon p2)
	{
		polyline(p1.xpoints, p1.ypoints, p1.npoints);

		// Walking p2 backwards joins the end of p1's outline to p2's last point, so the closed
		// subpath runs around p2 in the opposite direction.
		for (int i = p2.npoints - 1; i >= 0; i--)
			lineTo(p2.xpoints[i], p2.ypoints[i]); // change orientation.
		
		closepath();
	}

	protected void path(final int x, final int y, final Polygon p)
	{
		moveTo(x, y);
		
		for (int i = 0; i < p.npoints; i++)
			lineTo(p.xpoints[i], p.ypoints[i]);
		
		closepath();
	}

	/**
	 * Leaves the subpath open: it traces p forward and then the same points shifted by dx, dy in
	 * reverse.
	 */
	protected void path(final Polygon p, final int dx, final int dy)
	{
		polyline(p.xpoints, p.ypoints, p.npoints);
		
		for (int i= p.npoints - 1; i >= 0; i--)
			lineTo(p.xpoints[i] + dx, p.ypoints[i] + dy); // change orientation.
	}

	public void setLineWidth(final int width)
	{
		write(width);
		write(EPSOutputStream.SETLINEWIDTH);
	}
	public void stroke()
	{
		write(EPSOutputStream.STROKE);
	}
	public void closepath()
	{
		write(EPSOutputStream.CLOSEPATH);
	}
	public void fill()
	{
		write(EPSOutputStream.FILL);
	}
	public void gsave()
	{
		write(EPSOutputStream.GSAVE);
	}
	public void grestore()
	{
		write(EPSOutputStream.GRESTORE);
	}

	private void write(final float value)
	{
		try
		{
			UOutputStream.writeFloat(os, value, 2);
		}
		catch (final IOException ex)
		{
			throw new MxRuntimeException(ex);
		}
	}
	private void write(final int value)
	{
		try
		{
			UOutputStream.writeInt(os, value);
		}
		catch (final IOException ex)
		{
			throw new MxRuntimeException(ex);
		}
	}
	private void space()
	{
		os.write(' ');
	}

	public void rect(final int x, final int y, final int rectWidth, final int rectHeight)
	{
		moveTo(x, y);
		rLineTo(rectWidth, 0);
		// rLineTo negates the y offset, so a positive height goes down in the caller's space, to
		// match the flipped start point.
		rLineTo(0, rectHeight);
		rLineTo(-rectWidth, 0);
	 	closepath();
	}

	/**
	 * Needs at least one point because index 0 is always read; length may be smaller than the
	 * arrays so that only a prefix is used.
	 */
	public void polyline(final int[] xs, final int[] ys, final int length)
	{
		moveTo(xs[0], ys[0]);
		
		for (int i = 1; i < length; i++)
			lineTo(xs[i], ys[i]);
	}
	public void polyline(final float[] xs, final float[] ys, final int length)
	{
		moveTo(xs[0], ys[0]);
		
		for (int i = 1; i < length; i++)
			lineTo(xs[i], ys[i]);
	}
	
	/**
	 * Writes the arc in segments of at most 10 degrees; after the first
	 * segment the remaining ones only continue the curve.
	 */
	public void arc(final int xo, int yo, final int rectWidth, final int rectHeight, int startAngle, final int arcAngle, int state)
	{
		// Moves the box's top edge to its bottom edge in PostScript space, e.g. height 100, yo 10
		// and rectHeight 20 give 70; _arc applies no further flip, so angles run counterclockwise
		// in y-up space.
		yo = height - yo - rectHeight;
		// Holds the absolute end angle: with startAngle 0 and arcAngle 25 the loop writes segments
		// 0-10, 10-20 and 20-25, and an arcAngle of 0 writes nothing.
		int remaining = startAngle + arcAngle;
		
		for (int step = (arcAngle < 0) ? -10 : 10; startAngle != remaining;)
		{
			int endAngle = startAngle + step;
			int endx;

			if (step > 0)
				endx = Math.min(remaining, endAngle);
			else
				endx = Math.max(remaining, endAngle);

			_arc(xo, yo, rectWidth, rectHeight, startAngle, endx, state);
			// Only the first segment may begin with a moveto (state 0) or a lineto (state 1);
			// later segments add just a curve from where the previous one ended.
			state = 2;
			startAngle = endx;
		}
	}


	private void _arc(final int xo, final int yo, final int rectWidth, final int rectHeight, final int startpos, final int endpos, final int type)
	{

		final float startAngle = (float) (startpos * Math.PI / 180);
		final float endAngle   = (float) (endpos * Math.PI / 180);
		// The shift floors the half sizes, so a width of 7 gives a radius of 3 with the center 3
		// units right of xo.
		final int widthDiv2 = rectWidth >> 1;
		final int centerX = xo + widthDiv2;
		final int heightDiv2 = rectHeight >> 1;
		final int centerY = yo + heightDiv2;
		final float sa = (float) Math.sin(startAngle);
		final float ea = (float) Math.sin(endAngle);
		final float ca = (float) Math.cos(startAngle);
		final float eb = (float) Math.cos(endAngle);
		// A third of the segment's angle in radians is the tangent length for the control points,
		// which approximates an ellipse arc closely when segments are no wider than 10 degrees.
		final float deltaAngle = (endAngle - startAngle) / 3;
		final float xa = widthDiv2 * ca;
		final float ya = heightDiv2 * sa;
		final float xb = widthDiv2 * eb;
		final float yb = heightDiv2 * ea;
		// Control points step from the start point along the tangent (-sin, cos) and back from the
		// end point along its tangent, each scaled by the half axes.
		final float xc = widthDiv2 * (ca - deltaAngle * sa); 
		final float yc = heightDiv2 * (sa + deltaAngle * ca);
		final float xd = widthDiv2 * (eb + deltaAngle * ea);
		final float yd = heightDiv2 * (ea  - deltaAngle * eb);
			
		// Type 0 starts a new subpath at the arc's first point, type 1 draws a line to it, and any
		// other value adds nothing before the curve.
		switch (type)
		{
			case 0:
				write(centerX + xa);
				space();
				write(centerY + ya);
				write(EPSOutputStream.MOVETO);
				break;
			case 1:
				write(centerX + xa);
				space();
				write(centerY + ya);
				write(EPSOutputStream.LINETO);
				break;
			default:
				break;
		}
		write(centerX + xc);
		space();
		write(centerY + yc);
		space();
		write(centerX + xd);
		space();
		write(centerY + yd);
		space();
		write(centerX + xb);
		space();
		write(centerY + yb);
		write(EPSOutputStream.CURVETO);
		
	}
	private void rethrow(final Throwable ex)
	{
		throw new MxRuntimeException(ex);
	}

}
