/*
 * Renders pie shapes into a PDF content stream through the shared PDFShape of a PDFGraphics. Each
 * shape starts with one of the public init methods. It resets the base renderer, writes the line
 * and fill styles and, when the graphics transform is not the identity, opens a saved state
 * carrying that matrix. moveTo, lineTo, curveTo and cubicTo then emit path segments, close marks
 * the path closed, and draw fills it and restores the state if one was opened. gradientH builds
 * radial gradient fills, reusing one gradient object and one helper oval across calls.
 */
package com.gp.image.graphics.pdf;

import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;

import java.awt.Color;

public class PDFPieRenderer extends MxPieRenderer {

	private final PDFGraphics g;
	private final PDFShape shape;
	/**
	 * Created on the first gradientH call and reused afterwards, so each call overwrites its
	 * colors, centers and radii.
	 */
	private PDFFillStyleRadialGradient radial;
	private MxPieOval medium;
	/**
	 * Current pen position in output units; lineTo, curveTo and cubicTo add their offsets to it.
	 */
	private float x;
	private float y;
	private boolean closed = false;
	/**
	 * Set by pushState only when it wrote "q", so that draw knows whether to write the matching
	 * "Q".
	 */
	private boolean popState = false;

	public PDFPieRenderer(PDFGraphics pg) {
		g = pg;
		shape = pg.shape;
	}

	private void pushState(PDFGraphics pg) {
		if (!PDFGraphics.isIdentityMatrix(pg.getTransform())) {
			pg.shape.append("q ");
			popState = true;
			// PDF's y axis points up, so the shear terms are negated and the translation is adjusted
			// by the page height to keep the Java2D orientation.
			pg.shape.stream.writeMatrix(
					pg.getTransform().getScaleX(),
					-pg.getTransform().getShearY(),
					-pg.getTransform().getShearX(),
					pg.getTransform().getScaleY(),
					pg.getTransform().getTranslateX() + pg.getTransform().getShearX() * pg.height,
					pg.height - pg.getTransform().getScaleY() * pg.height - pg.getTransform().getTranslateY()
					);
			pg.shape.append(' ');
		} else {
			popState = false;
		}
	}

	@Override
	public MxGraphics getGraphics() { return g; }

	@Override
	protected void moveTo(float x, float y) {
		// Input is divided by 20 and the move is absolute, resetting the pen: (200, 400) becomes
		// (10, 20).
		shape.move(this.x = x / 20f, this.y = y / 20f);
	}

	@Override
	protected void lineTo(float x, float y) {
		// Offsets are relative to the pen: after moveTo(200, 400), lineTo(40, 0) reaches (12, 20).
		shape.line(this.x += x / 20f, this.y += y / 20f);
	}

	@Override
	protected void curveTo(float controlX, float controlY, float toX, float toY) {
		// quadratic segment converted to cubic control points
		float c1x = this.x + (2 * controlX + 0) / 3f / 20f;
		float c1y = this.y + (2 * controlY + 0) / 3f / 20f;
		// Both inputs are offsets: the control point is relative to the pen, and the end point is
		// relative to the control point. With pen x 0, controlX 30 and toX 30, this gives c1x 1,
		// c2x 2 and an end at 3.
		float c2x = this.x + ((controlX + toX) / 3f + (2 * controlX + 0) / 3f) / 20f;
		float c2y = this.y + ((controlY + toY) / 3f + (2 * controlY + 0) / 3f) / 20f;
		x += (controlX + toX) / 20f;
		y += (controlY + toY) / 20f;
		shape.cubic(c1x, c1y, c2x, c2y, x, y);
	}

	@Override
	protected void cubicTo(float controlX1, float controlY1, float controlX2, float controlY2, float x, float y) {
		float c1x = this.x + controlX1 / 20f;
		float c1y = this.y + controlY1 / 20f;
		// Each point is an offset from the previous one: the second control point from the first,
		// and the end point from the second.
		float c2x = c1x + controlX2 / 20f;
		float c2y = c1y + controlY2 / 20f;
		this.x = c2x + x / 20f;
		this.y = c2y + y / 20f;
		shape.cubic(c1x, c1y, c2x, c2y, this.x, this.y);
	}

	@SuppressWarnings("unused")
	@Override
	protected void initRadialGradient(Color[] colors, int[] positions, int index, int length, int radius, int x, int y, int space) {}

	@Override
	public void gradientH(
			MxPieOval outer,
			MxPieOval inner,
			int radius,
			int y,
			int width,
			MxFillStyleGradient parent,
			int space,
			int x,
			int plotTotalWidth,
			boolean stretched) {
		if (radial == null)
			radial = new PDFFillStyleRadialGradient();
		gradientHDraw(parent, outer, inner, x, plotTotalWidth, radius, y, space, width);
		// Starts a fresh shape with no line and no fill style, writing those styles and pushing
		// the transform state before the gradient is set up.
		init(null, (Color) null);
		reset();
		int inR = 0;
		// The outer radius is half the larger of the outer oval's width and height; without an
		// inner oval the inner radius stays 0.
		int outR = Math.max(outer.width(), outer.height()) / 2;
		if (inner == null) {
			radial.ex = radial.ix = outer.cx() + x;
			// The gradient center is flipped to PDF's upward y and shifted down by plotTotalWidth;
			// the inner and outer circles share it.
			radial.ey = radial.iy = (g.height - outer.cy()) - plotTotalWidth;
		} else {
    		radial.ex = radial.ix = inner.cx() + x;
    		radial.ey = radial.iy = (g.height - inner.cy()) - plotTotalWidth;
			// With an inner oval the center moves to that oval, and the horizontal gap between the
			// centers is added to both radii. For example, outer cx 100 and width 80 with inner cx
			// 110 and width 40 give outR 50 and inR 30.
			int delta = Math.abs(outer.cx() - inner.cx());
			outR += delta;
			inR = Math.max(inner.width(), inner.height()) / 2 + delta;
		}
		if (parent.isStraight()) {
			radial.b = parent.getLowerColor();
			radial.a = parent.getUpperColor();
			radial.er = outR;
			radial.ir = inR;
			PDFStyle.write(g.pdfStream, g.lineStyle, radial);
			gradientHFill(inner, x, plotTotalWidth, radius, y, outer);
		} else {
			if (medium == null) medium = new MxPieOval();
			// The helper oval shares the outer center and takes a quarter of the outer size, or a
			// quarter of the outer plus inner size; its half width is the boundary between the two
			// bands.
			medium.setOval(
					outer.cx(),
					outer.cy(),
					(inner == null ? outer.width() / 4 : (outer.width() + inner.width()) / 4),
					(inner == null ? outer.height() / 4 : (outer.height() + inner.height()) / 4));
			radial.b = parent.getMiddleColor();
			radial.a = parent.getUpperColor();
			radial.er = outer.width() / 2;
			radial.ir = medium.width() / 2;
			PDFStyle.write(g.pdfStream, g.lineStyle, radial);
			// First band: middle color at the helper oval's radius, upper color at the outer
			// radius.
			gradientHFill(medium, x, plotTotalWidth, radius, y, outer);
			// The draw of the first band popped the state, so it is pushed again for the second.
			pushState(g);
			radial.b = parent.getLowerColor();
			radial.a = parent.getMiddleColor();
			radial.er = medium.width() / 2;
			radial.ir = (inner == null ? 0f : inner.width() / 2);
			PDFStyle.write(g.pdfStream, g.lineStyle, radial);
			// Second band runs from the inner oval, or from the center when inner is null, out to
			// the helper oval, going from lower color to middle color.
			gradientHFill(inner, x, plotTotalWidth, radius, y, medium);
		}
	}

	@Override
	public void close() {
		closed = true;
		super.reset();
	}

	@Override
	public void draw() {
		// closed is true only after close() and is cleared again by the next init.
		g.fill(closed);
		if (popState)
			g.shape.append("Q\n");
	}

	@Override
	public void init(Color color, MxFillStyle fillStyle) {
		super.reset();
		g.setFillStyle(fillStyle);
		init(color);
		// The state is pushed after the styles are written, so the "q" and matrix follow the style
		// operators in the stream.
		pushState(g);
	}

	@Override
	public void init(Color color, Color fill) {
		super.reset();
		if (fill != null) {
			g.setSolidFill(fill);
		} else {
			g.setFillStyle(null);
		}
		init(color);
		pushState(g);
	}

	private void init(Color c) {
		closed = false;
		if (c != null) {
			// The graphics' shared solid line style is recolored in place.
			g.getSolidLine().color = c;
			g.setLineStyle(g.getSolidLine());
		} else {
			g.setLineStyle(null);
		}
		// Writes both styles, where null means none, before any path operator of this shape.
		PDFStyle.write(g.pdfStream, g.lineStyle, g.fillStyle);
	}

}
