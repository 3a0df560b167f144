/*
 * Streams one SVG path element for curve drawing through the shared SGraphics. An init overload
 * sets the graphics' fill and line style and opens the path with its d attribute; moveTo, lineTo,
 * curveTo and cubicTo append commands, close appends z, and draw ends the attribute, writes the
 * styles and closes the tag.
 */
package com.gp.image.graphics.svg;

import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.general.UGraphics;

import java.awt.Color;
import java.io.IOException;

public class SCurveRenderer extends MxCurveRenderer {
	private final SGraphics g;

	public SCurveRenderer(SGraphics g) {
		this.g = g;
	}


	public void init(Color lc,Color fc,int lw) {
		super.setLineStroke(0);
		super.setLineWidth(lw);
		
		try {
			if(fc!=null) {
				g.fillStyle = g.solidFill;
				g.solidFill.color = fc;
			}else g.fillStyle = SFillStyle.NONE;
			
			if(lc!=null) {
				g.lineStyle = g.solidLine;
				g.solidLine.color = lc;
			} else g.lineStyle = null;
			
			g.tagOpen("path", true);
			g.os.write(" d=\"");
			
		} catch (IOException ex) {UGraphics.rethrow(ex);}
    }
	public void init(Color lc, int st, int lw) {
		super.setLineStroke(st);
		super.setLineWidth(lw);
		
		try {
			g.fillStyle = SFillStyle.NONE;
			
			if(lc!=null) {
				g.lineStyle = g.solidLine;
				g.solidLine.color = lc;
			} else g.lineStyle = null;
			
			g.tagOpen("path", true);
			g.os.write(" d=\"");
			
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
	
	public void init(Color lc, MxFillStyle fs, int lw) {
		super.setLineStroke(0);
		super.setLineWidth(lw);
		
		try {
			g.setFillStyle(fs);
			// A pattern or gradient fill is referenced by url(#name) in the path's style, so its
			// definition is written before the path opens.
			g.define(g.fillStyle);
			if(lc!=null) {
				g.lineStyle = g.solidLine;
				g.solidLine.color = lc;
			} else g.lineStyle = null;
			
			g.tagOpen("path", true);
			g.os.write(" d=\"");
			
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
	
	public void close() {
		try {
			g.os.write(" z");
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}

	public void draw() {
		try {
			g.os.write("\" ");
			// Width and stroke are taken from the base renderer here at draw time; with no outline
			// there is nothing to update.
			if(g.lineStyle != null) {
				g.lineStyle.width = lineWidth;
				g.lineStyle.stroke = lineStroke;
			}
			g.writeStyles();
			g.closeTag("path",morphX*(1-morphW),morphY*(1-morphH),morphW,morphH);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
     
	public void moveTo(float x,float y) {
		super.moveTo(x,y);
		try {
			g.os.write('M');
			g.os.write(x,y);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
     
     public void lineTo(float dx,float dy) {
		try {
			g.os.write('l');
			g.os.write(dx,dy);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
     }
	
	public void curveTo(float cx, float cy, float dx, float dy) {
		try {
			// Lowercase q is relative: the control point is (cx,cy) from the current point and the
			// end is a further (dx,dy) from the control, so curveTo(10,0,5,5) ends at (15,5) from
			// the start.
			g.os.write('q');
			g.os.write(cx,cy);
			g.os.write(' ');
			g.os.write(cx+dx,cy+dy);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}

	public void cubicTo(float cx1, float cy1, float cx2, float cy2, float dx, float dy) {
		// Each input is a step from the previous point, but c wants all three relative to the
		// start, so the steps are summed: x steps 1, 2, 3 become 1, 3, 6.
		cx2+=cx1;
		cy2+=cy1;
		dx+=cx2;
		dy+=cy2;
		try {
			g.os.write('c');
			g.os.write(cx1,cy1);
			g.os.write(' ');
			g.os.write(cx2,cy2);
			g.os.write(' ');
			g.os.write(dx,dy);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
	
}
