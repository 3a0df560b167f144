/*
 * Renders pie shapes for EPS output: the MxPieRenderer base class drives the moveTo, lineTo and
 * curve callbacks, which scale values down by 20 and append them to the EPSGraphics' shared path.
 * Each init resets that path, records the stroke and fill, and wraps any non-identity transform in
 * gsave and concat. draw then writes the path once for each painting operator and restores the
 * state. gradientH paints radial shading clipped to pie outlines, as one band for a straight
 * gradient and otherwise as two bands through an intermediate oval.
 */
package com.gp.image.graphics.eps;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;
import com.gp.client.graphics.general.UGraphics;

import java.awt.Color;
import java.io.IOException;

public class EPSPieRenderer extends MxPieRenderer
{
	private final EPSGraphics g;
	
	private Color strokeColor;
	private Color fillColor;
	private MxFillStyle fillStyle;
	
	/**
	 * The intermediate oval of a three-colour gradient, between the upper
	 * and the lower oval.
	 */
	private MxPieOval medium;
	/**
	 * Set by pushState when a gsave was written, so that draw or gradientH writes the matching
	 * grestore.
	 */
	private boolean popState = false;
	
	
	public EPSPieRenderer(final EPSGraphics g)
	{
		super();
		this.g = g;
	}
	public void init(final Color stroke, final MxFillStyle fillStyle)
	{
		super.reset();
		this.strokeColor = stroke;
		this.fillStyle = fillStyle;
		this.fillColor = null;
		g.path.reset();
		pushState();
	}
	public void init(final Color stroke, final Color fill)
	{
		super.reset();
		g.path.reset();
		this.strokeColor = stroke;
		this.fillStyle = null;
		this.fillColor = fill;
		pushState();
	}
	private void pushState()
	{
		// An identity transform needs no concat, so no graphics state is saved.
		if (!UGraphics.isIdentityMatrix(g.getTransform()) )
		{
			g.os.gsave();
			popState = true;
			g.os.concat(g.getTransform());
		}
		else
			popState = false;
	}
	
	public void close()
	{
		g.path.closepath();
		super.reset();
	}

	public void draw()
	{
		// The same path bytes are written before the fill and again before the stroke, because
		// painting consumes the current path in PostScript.
		final byte[] path = this.g.path.getPath();
		// A fully transparent fill colour is skipped and the fill style, if there is one, is used
		// instead.
		if (fillColor != null && fillColor.getAlpha() != 0)
		{
			this.g.os.write(path);
			this.g.os.setRGBColor(fillColor);
			this.g.os.fill();
		}
		else if (fillStyle != null)
			this.g.os.fill(fillStyle, path);
		
		if (strokeColor != null && strokeColor.getAlpha() != 0)
		{
			this.g.os.write(path);
			this.g.os.setRGBColor(strokeColor);
			this.g.os.stroke();
		}
		if (popState)
			this.g.os.grestore();
	}
	public MxGraphics getGraphics() { return this.g; }

	/**
	 * Only this point is absolute; lineTo and both curve methods take offsets from the current
	 * point.
	 */
	protected void moveTo(final float x, final float y)
	{
		g.path.moveTo(x / 20, y / 20);
	}
	protected void lineTo(final float x, final float y)
	{ 
		g.path.rLineTo(x / 20, y / 20);
	}
	protected void curveTo(final float x1, final float y1, final float x2, final float y2)
	{
		// Turns a quadratic segment, given as a control offset (x1, y1) and an end offset from
		// that control (x2, y2), into a cubic; with x1 = 30 and x2 = 30 the cubic controls are 20
		// and 40 and the end is 60, all relative to the current point.
		final float cx1 = ((2 * x1) + 0) / 3;
		final float cx2 = cx1 + (x1 + x2) / 3;
		final float cy1 = ((2 * y1) + 0) / 3;
		final float cy2 = cy1 + (y1 + y2) / 3;
		final float x3 = x1 + x2;
		final float y3 = y1 + y2;
		g.path.rCurveTo(cx1 / 20, cy1 / 20, cx2 / 20, cy2 / 20, x3 / 20, y3 / 20);
	}
	
	protected void cubicTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3)
	{
		// Each input is an offset from the previous point, so the offsets are summed to make all
		// three relative to the start; x values 20, 40 and 60 give 1, 3 and 6.
		final float ax = x1 / 20;
		final float ay = y1 / 20;
		final float bx = ax + x2 / 20;
		final float by = ay + y2 / 20;
		final float cx = bx + x3 / 20;
		final float cy = by + y3 / 20;
		g.path.rCurveTo(ax, ay, bx, by, cx, cy);
	}
	
	protected void initRadialGradient(final Color[] colors, final int[] pos, final int cx0, final int cy0, final int cx1, final int cy1, final int cr0, final int cr1)
	{
		// Only clears the pending path; no shading is set up here.
		g.path.reset();
	}
	
	public void gradientH(	final MxPieOval upper, final MxPieOval lower, 
							final int botDiff, final int base, final int height, final MxFillStyleGradient gradient, 
							final int sep, final int dx, final int dy, final boolean maintainDepth)
	{
		gradientHDraw(gradient, upper, lower, dx, dy, botDiff, base, sep, height);
		this.init(null, (Color) null);
		this.reset();
		// The state pushed by init is popped once at the end, not by the draw in each fill.
		final boolean pushed = popState;
		popState = false;
		
		// The integer division comes before the float conversion, so a width of 101 gives a radius
		// of 50.
		float outerRadius = Math.max(upper.width(), upper.height()) / 2;
		
		float shiftOuter = 0;
		float cx, cy;
		
		if (lower == null)
		{
			cx = upper.cx() + dx;
			// Flips the center against the graphics height into the y-up coordinates the shading
			// uses.
			cy = g.height - upper.cy() - dy;
		}
		else
		{
			cx = lower.cx() + dx;
			cy = g.height - lower.cy() - dy;
			final int diff = Math.abs(upper.cx() - lower.cx());
			// With a lower oval, the horizontal distance between the two centers widens the outer
			// radius and pushes the second circle past the lower oval by the same amount.
			outerRadius += diff;
			shiftOuter = Math.max(lower.width(), lower.height()) / 2f + diff;
		}
		
		if (gradient.isStraight())
		{
			final Color outer = gradient.getLowerColor();
			gradientHFill(lower, dx, dy, botDiff, base, upper, gradient.getUpperColor(), outer, cx, cx, cy, cy, outerRadius, shiftOuter);
		}
		else
		{
			// Created on first use and reused by later calls.
			if (medium == null)
				medium = new MxPieOval();
				
			// Takes a quarter of the summed widths and heights, e.g. upper width 200 and lower
			// width 160 give 90, or a quarter of the upper oval alone when there is no lower oval.
			medium.setOval(upper.cx(), 
							upper.cy(), 
							(lower == null) ? upper.width() / 4 : (upper.width() + lower.width()) / 4, 
							(lower == null) ? upper.height() / 4 : (upper.height() + lower.height()) / 4);
				
			Color outer = gradient.getMiddleColor();
			Color inner = gradient.getUpperColor();
				
			final float outerRadius1 = upper.width() / 2f;
			final float outerRadius2 = medium.width() / 2f;
				
			// from upper to medium ellipse
			gradientHFill(medium, dx, dy, botDiff, base, upper, inner, outer, cx, cx, cy, cy, outerRadius1, outerRadius2);
				
			inner = gradient.getMiddleColor();
			outer = gradient.getLowerColor();
			final float innerRadius = medium.width() / 2f;
			final float outerRadius3 = ((lower == null) ? 0 : lower.width() / 2f);
				
			// from medium to bottom ellipse
			gradientHFill(lower, dx, dy, botDiff, base, medium, inner, outer, cx, cx, cy, cy, innerRadius, outerRadius3);
		}
		if (pushed)
			g.os.grestore();
	}
	private void gradientHFill(	final MxPieOval p, 
								final int dx, final int dy, 
								final int base, final int diff, final MxPieOval r,
								final Color fn, final Color f, 
								final float fx, final float fx0, 
								final float fy, final float fy0, 
								final float fr, final float fr0)
	{
		// The gsave limits the shading and the clip to this one band; the grestore below undoes
		// both.
		g.os.gsave(); // save state
							
		try
		{
			EPSFillStyleGradient.setRadialGradient(
						g.os.getStream(), fn, f, 
						fx, fy, fr, 
						fx0, fy0, fr0);
		}
		catch (final IOException ex)
		{
			throw new MxRuntimeException(ex);
		}
		// The inherited six-argument overload runs first, and whatever it leaves in g.path is
		// written as the clip for the shading fill.
		gradientHFill(p, dx, dy, base, diff, r);
		g.os.write(g.path.getPath()); // old path
		g.os.clip();
		g.os.shfill();
		g.os.grestore(); // pop state
	}
}
