/*
 * Streams one SVG path per pie slice through the shared SGraphics, in the order init, path
 * commands, optional close, then draw. Coordinates are divided by 20 before writing, so
 * moveTo(200,100) writes the point (10,5). setBounds records the oval's centre, which draw passes
 * to closeTag with 0.01 as both sizes, so it has to run before draw.
 */
package com.gp.image.graphics.svg;

import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;
import com.gp.client.graphics.general.UGraphics;

import java.awt.Color;
import java.io.IOException;

public class SPieRenderer extends MxPieRenderer {
	private final SGraphics g;
	private float mx,my;

	public SPieRenderer(SGraphics g) {
		this.g = g;
	}
	
	public MxGraphics getGraphics() {
		return g;
	}
	
	public void setBounds(MxPieOval oval,int offset,int end) {
		super.setBounds(oval,offset,end);
		mx = oval.cx();
		my = oval.cy();
	}
	
	public void init(Color lc, MxFillStyle fs) {
		super.reset();
		
		try {
			
			// A null fill style means no fill.
			if(fs!=null) {
				g.setFillStyle(fs);
				g.define(g.fillStyle);
			}else g.fillStyle = SFillStyle.NONE;
			
			init(lc);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
    }
	public void init(Color lc, Color fc) {
		super.reset();
		
		try {
			if(fc!=null) {
				g.fillStyle = g.solidFill;
				g.solidFill.color = fc;
			}else g.fillStyle = SFillStyle.NONE;
			
			init(lc);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
    }
	private void init(Color lc) throws IOException {
		if(lc!=null) {
			g.lineStyle = g.solidLine;
			g.solidLine.color = lc;
		} else g.lineStyle = null;
		
		g.tagOpen("path", true);
		g.os.write(" d=\"");
	}
	
	public void close() {
		try {
			g.os.write(" z");
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}

	public void draw() {
		try {
			g.os.write("\" ");
			g.writeStyles();
			g.closeTag("path",mx,my,.01f,.01f);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
     
	public void moveTo(float x,float y) {
		try {
			g.os.write('M');
			g.os.write(x/20f,y/20f);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
     
     public void lineTo(float dx,float dy) {
		try {
			g.os.write('l');
			g.os.write(dx/20f,dy/20f);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
     }
	
	public void curveTo(float cx, float cy, float dx, float dy) {
		try {
			g.os.write('q');
			g.os.write(cx/20f,cy/20f);
			g.os.write(' ');
			g.os.write((cx+dx)/20f,(cy+dy)/20f);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
	protected void cubicTo(float cx1, float cy1, float cx2, float cy2, float dx, float dy) {
		cx2+=cx1;
		cy2+=cy1;
		dx+=cx2;
		dy+=cy2;
		try {
			g.os.write('c');
			g.os.write(cx1/20f,cy1/20f);
			g.os.write(' ');
			g.os.write(cx2/20f,cy2/20f);
			g.os.write(' ');
			g.os.write(dx/20f,dy/20f);
		} catch (IOException ex) {UGraphics.rethrow(ex);}
	}
	
	
	public void initRadialGradient(Color[] c, int[] ratios,int x1,int y1,int w,int h,int x2, int y2) {
		SFillStyle.Gradient g1 = SFillStyle.Gradient.newRadialGradient(c,ratios);
		// The box grows by the distance between the points, then the unit circle is scaled to half
		// of it and centred at (x2,y2): w 100, x1 10, x2 30 and GRADIENT_SCALE 1 give an x radius
		// of 60 centred at x 30.
		w+= Math.abs(x1-x2);
		h+= Math.abs(y1-y2);
		g1.matrix.setTransform(w/2f/SFillStyle.Gradient.GRADIENT_SCALE,0,0,h/2f/SFillStyle.Gradient.GRADIENT_SCALE,x2,y2);
		g.fillStyle = g1;
		// Gradient slices are drawn without an outline.
		g.lineStyle = null;
		try {
			g.define(g1);
			g.tagOpen("path", true);
			g.os.write(" d=\"");
		} catch (IOException ex) {UGraphics.rethrow(ex);}
		
	}
	
	
}
