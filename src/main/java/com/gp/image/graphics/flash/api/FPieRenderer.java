/*
 * Turns pie-slice path calls into Flash shape records on the wrapped FGraphics. An init method
 * opens a shape with its styles. moveTo starts the outline, and lineTo and curveTo extend it while
 * tracking the pen position and summing the visited points. close returns to the start, and draw
 * closes the shape and places a button at the averaged point. Each step also gives a morph end
 * state: moves target the oval centre, and segments shrink to their signs.
 */
package com.gp.image.graphics.flash.api;

import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;
import com.gp.image.graphics.flash.FFillStyle;
import com.gp.image.graphics.flash.FGraphics;

import java.awt.Color;
import java.io.IOException;

public class FPieRenderer extends MxPieRenderer {
	private final FGraphics g;

	public FPieRenderer(FGraphics g) {
		this.g = g;
	}

	public MxGraphics getGraphics() {
		return g;
	}

	/**
	 * Running sums of visited x and y positions and their count, reset by moveTo and averaged in
	 * draw.
	 */
	private int mx, my, mn;
	private int tx, ty, bx, by, ovalcx, ovalcy;

	public void setBounds(MxPieOval pie, int x, int y) {
		super.setBounds(pie, x, y);
		this.ovalcx = pie.cx() * 20;
		this.ovalcy = pie.cy() * 20;
	}

	public void init(Color borderColor, MxFillStyle fill) {
		super.reset();
		try {

			g.setFillStyle(fill);
			g.openShape();
			g.shape.setStyles(borderColor != null ? g.getSolidLine(borderColor) : null, g.fillStyle);

		} catch (IOException e) {
			FGraphics.rethrow(e);
		}
	}
	public void init(Color borderColor, Color fill) {
		super.reset();
		try {
			g.openShape();
			g.shape.setStyles(borderColor != null ? g.getSolidLine(borderColor) : null, fill != null ? g.getSolidFill(fill) : null);
		} catch (IOException e) {
			FGraphics.rethrow(e);
		}

	}

	/**
	 * Adds a closing segment only when the pen is away from the start point.
	 */
	public void close() {
		if (tx != bx || ty != by)
			lineTo(bx - tx, by - ty);
		isDirty = false;
	}

	public void draw() {
		try {
			g.closeShape();

			// average of the visited points, in pixels
			int tx = mx/mn/20, ty = my/mn/20;
			g.defineButton(tx, ty);

		} catch (IOException e) {
			FGraphics.rethrow(e);
		}
	}

	public void moveTo(float x, float y) {
		try {
			mn = 1;
			my = mx = 0;
			tx = bx = Math.round(x);
			ty = by = Math.round(y);
			g.shape._move(bx, by, ovalcx, ovalcy);
		} catch (IOException e) {
			FGraphics.rethrow(e);
		}
	}

	public void lineTo(float dx, float dy) {
		try {
			mn++;
			mx += (tx += Math.round(dx));
			my += (ty += Math.round(dy));

			int cx = Math.round(dx), cy = Math.round(dy);
			// The end state gets only the sign of each delta, so dx 3.6 rounds to 4 with an end
			// delta of 1.
			g.shape._line(cx, cy, cx == 0 ? 0 : cx > 0 ? 1 : -1, cy == 0 ? 0 : cy > 0 ? 1 : -1);
		} catch (IOException e) {
			FGraphics.rethrow(e);
		}
	}

	public void curveTo(float cx, float cy, float ex, float ey) {
		int pcx = Math.round(cx), pcy = Math.round(cy), pex = Math.round(ex), pey = Math.round(ey);
		try {
			mn++;
			// The pen advances by the control delta plus the anchor delta, so the anchor is
			// relative to the control point.
			mx += (tx = tx + pex + pcx );
			my += (ty = ty + pey + pcy );

			g.shape._curve(pcx, pcy, pex, pey, 0, 0, pex == 0 ? 0 : pex > 0 ? 1 : -1, pey == 0 ? 0 : pey > 0 ? 1 : -1);
		} catch (IOException e) {
			FGraphics.rethrow(e);
		}
	}

	protected void cubicTo(float fv2x, float fv2y, float fv3x, float fv3y, float fex, float fey) {
		throw new RuntimeException("not used");
	}

	protected boolean isCubic() {
		return false;
	}


	// ---------
	// gradients

	public void initRadialGradient(Color[] color, int[] ratio, int w, int h, int fx, int fy, int offx, int offy) {
		// radius width is here
		int rx = w + Math.abs(fx - offx), ry = h + Math.abs(fy - offy);

		FFillStyle.Gradient grad = FFillStyle.Gradient.newRadialGradient(color, ratio);

		double xx = ((rx / 1638.4f)), xy = 0.0, yx = 0.00, yy = ((ry / 1638.4f));
		grad.matrix.setTransform(xx, xy, yx, yy, offx, offy);
		try {
			g.openShape();
			g.shape.setStyles(null, grad);
		} catch (IOException e) {
			FGraphics.rethrow(e);
		}
	}

}
