/*
 * Turns curve-drawing calls into an EPS path and paints it. init chooses a fill colour, a fill
 * style or a dash style and clears the shared g.path. moveTo sets an absolute start point; lineTo,
 * curveTo and cubicTo take offsets that are added to the tracked current point x, y. draw then
 * writes the finished path to g.os, filling it first and then stroking it.
 */
package com.gp.image.graphics.eps;

import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;

import java.awt.Color;

public class EPSCurveRenderer extends MxCurveRenderer {
	private final EPSGraphics g;
	/**
	 * Current point in absolute coordinates, advanced by each segment.
	 */
	private float x, y;
	private Color fillColor;
	private Color lineColor;
	private MxFillStyle fillStyle;

	public EPSCurveRenderer (EPSGraphics g) {
		this.g = g;
	}
	
	/**
	 * Each init variant clears the fill fields it does not set, so draw uses at most one fill
	 * source.
	 */
	public void init(Color lineColor, Color fillColor, int lineWidth) {
		super.setLineStroke(0);
		super.setLineWidth (lineWidth);
		
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		fillStyle = null;
		g.path.reset();
	}

	public void init(Color lineColor, MxFillStyle fillStyle, int lineWidth) {
		super.setLineStroke(0);
		super.setLineWidth (lineWidth);
		
		this.lineColor = lineColor;
		this.fillColor = null;
		this.fillStyle = fillStyle;
		g.path.reset();
	}

	public void init(Color lineColor, int lineStroke, int lineWidth) {
		super.setLineStroke(lineStroke);
		super.setLineWidth (lineWidth);
		
		this.lineColor = lineColor;
		this.fillColor = null;
		this.fillStyle = null;
		g.path.reset();
	}

	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		
		this.x = x;
		this.y = y;
		g.path.moveTo(x, y);
	}

	public void lineTo(float x, float y) {
		// Adds the offset to the current point, e.g. from (10,10) lineTo(5,-2) draws to (15,8).
		g.path.lineTo(this.x+=x, this.y+=y);
	}

	public void curveTo(float controlX, float controlY, float endX, float endY) {
		// quadratic segment (relative) converted to a cubic one
		final float dx3 = controlX+endX;
		final float dy3 = controlY+endY;

		// The end offset is measured from the control point. Example: control (3,0) and end (0,3)
		// make the end (3,3) from the start; the cubic controls become (2,0) and (3,1), which are
		// the quadratic points raised by two thirds.
		controlX = (2f * controlX) / 3f;
		endX = dx3 / 3f + controlX;
		controlY = (2f * controlY) / 3f;
		endY = dy3 / 3f + controlY;

		g.path.curveTo(x + controlX, y + controlY, x + endX, y + endY, x + dx3, y + dy3);
		x += dx3;
		y += dy3;
	}

	public void cubicTo(float controlX1, float controlY1, float controlX2, float controlY2, float endX, float endY) {
		// Each offset is chained to the point before it, e.g. from (0,0) cubicTo(1,0,1,1,0,1)
		// gives controls (1,0) and (2,1) and the end (2,2).
		controlX1 += x;
		controlY1 += y;
		controlX2 += controlX1;
		controlY2 += controlY1;
		endX += controlX2;
		endY += controlY2;
		
		g.path.curveTo(controlX1, controlY1, controlX2, controlY2, endX, endY);
		x = endX;
		y = endY;
	}

	public void close() {
		g.path.closepath();
	}
	
	public void draw() {
		final byte path[] = g.path.getPath();		
		
		// A fully transparent fill colour is skipped, as is a fully transparent line colour below.
		if (fillColor!=null && fillColor.getAlpha()!=0) {
			g.os.setRGBColor(fillColor);
			g.os.write(path);
			g.os.fill();
		} else if (fillStyle!=null) {
			g.os.fill(fillStyle, path);
		}
		
		if (lineColor!=null && lineColor.getAlpha()!=0) {
			// PostScript fill clears the current path, so the path bytes are written again. gsave
			// and grestore keep the stroke's width, dash and colour from reaching later drawing.
			g.os.gsave();
			g.os.setLineWidth(lineWidth);
			g.os.setLineStroke(lineStroke, lineWidth);
			g.os.setRGBColor(lineColor);
			g.os.write(path);
			g.os.stroke();
			g.os.grestore();
		}
	}
}
