/*
 * Maps chart-model cells onto a polar layout and paints the radar frame, its drop shadow and its
 * concentric grid. The constructor caches one sine/cosine pair per column, and every data point,
 * frame vertex and grid vertex reuses those angles. A radius is the inherited dimension's ratio
 * for a value times size. The center is (originX, originY+size), and sine terms are subtracted
 * because screen y grows downward. The owning chart sets size and origin during layout, before any
 * paint or addPoint call.
 */
package com.gp.client.chart.chart2d.radar;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.chart.MxRadarChartStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.axis.axis.MxFormatDimension;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient2;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.MxPolygonRenderer;
import com.gp.client.text.axis.MxAbstractXYAxis;

import java.awt.Color;

public class MxRadarAxis extends MxAbstractXYAxis.Vertical {

	private final MxChartModel model;
	
	/**
	 * Indexed by column, with getColCount() entries each. The two arrays have equal length, which
	 * is why sin.length and cos.length are used interchangeably below.
	 */
	public final float[] sin;
	public final float[] cos;
	
	public MxRadarAxis(
		MxRadarChartStyle style, 
		MxChartModel model,
		MxFormatDimension dim
	) {
		super(style.axis, dim, style.dashSize);
		this.model=model;
		sin=new float[model.getColCount()];
		cos=new float[model.getColCount()];
		for(int i=0; i<sin.length; i++) {
			int angle=angle(i);
			cos[i]=MxPieOval.cos(angle);
			sin[i]=MxPieOval.sin(angle);
		}
	}
	
	/**
	 * Column 0 sits at 90 degrees (the top) and later columns step clockwise. Integer division
	 * truncates: with 7 columns, index 1 gives 90-51=39 before MxPieOval.norm is applied.
	 */
	public int angle(int index) {
		return MxPieOval.norm(90-(360*index/model.getColCount()));
	}

	public float getRatio(double value) {
		return (float)dim.ratio(value);
	}
	
	/**
	 * A NaN cell adds no point, so the polygon can hold fewer points than there are columns. d
	 * shifts the point diagonally for shadow drawing.
	 */
	public void addPoint(MxPolygon poly, int row, int col, int d)
	{
		double value=model.valueAt(row,col);
		if(Double.isNaN(value)) return;
		
		float s=getRatio(value)*size;
		poly.addPoint(
			originX+Math.round(cos[col]*s)+d,
			originY+size-Math.round(sin[col]*s)+d
		);
	}
	
	protected int getExtent() {
		return size;
	}
	
	protected void paintChartBackground(
		MxGraphics g,
		boolean rectRadar,
		MxBackgroundStyle bgStyle,
		boolean isShadow,
		Color gridColor // may be null
	) {
		
		if(bgStyle.type==MxBackgroundStyle.BackgroundPaint.TRANSPARENT) return;
		
		// The shadow is three translucent copies of the background drawn without an outline. The
		// first copy starts 4 px down-right and each pass steps back 1 px. The final translate
		// brings the net offset back to zero (4-3-1).
		if(isShadow) {
			boolean isAntialiasing=g.isAntialiasing(); 
			g.setAntialiasing(true);
			
			final int radius=3;
			
			g.translate(radius+1, radius+1);
			Color color=new Color(128,128,128,64);
			for(int i=0; i<radius; i++) {
				g.getSolidFill().color=color;
				g.getSolidLine().color=color;
				
				if(rectRadar) paintRectBackground(g, null, g.getSolidFill());
				else paintOvalBackground(g, null, g.getSolidFill());
				
				// The passes use alpha 64, then 64, then 64+196*1/3=129. The value computed after
				// the last pass is unused.
				color=new Color(
					color.getRed(), color.getGreen(), color.getBlue(), 
					Math.min(255,color.getAlpha()+196*i/radius)
				);
				g.translate(-1.0, -1.0);
			}
			
			g.translate(-1.0, -1.0);
			g.setAntialiasing(isAntialiasing);
		}
		
		MxFillStyle fill=null;
		// A plain color gives a solid fill. Any other non-transparent type becomes a vertical
		// gradient from minColor to maxColor.
		if(bgStyle.type==MxBackgroundStyle.BackgroundPaint.PLAINCOLOR) {
			fill=g.getSolidFill$(bgStyle.minColor);
		} else {
			MxFillStyleGradient2 gfill=new MxFillStyleGradient2(bgStyle.minColor, bgStyle.maxColor);
			gfill.isVertical(true);
			fill=gfill;
		}
		
		if(rectRadar) paintRectBackground(g, (gridColor!=null)?g.getSolidLine$(gridColor):null, fill);
		else paintOvalBackground(g, (gridColor!=null)?g.getSolidLine$(gridColor):null, fill);
	}
	
	private void paintRectBackground(MxGraphics g, MxLineStyle line, MxFillStyle fill) {
		// The frame radius comes from the last label value. A near-zero radius leaves nothing
		// visible, so nothing is drawn.
		final int lastTick=dim.getLabelCount()-1;
		float s=getRatio(dim.getValueAt(lastTick))*size;
		if(Math.abs(s)<0.0001*size) return;
		
		MxPolygon poly=new MxPolygon();
		// Gradient fills are handed to the renderer one vertex at a time. Index 0 holds the
		// previous outer vertex and index 1 the center. After each step, index 0 is overwritten,
		// so the next wedge starts where this one ended. Seeding with the last column closes the
		// ring.
		if(fill.isGradient()) {
			MxPolygonRenderer pr=g.getPolygonRenderer();
			poly.addPoint(
				originX+Math.round(cos[sin.length-1]*s),
				originY+size-Math.round(sin[cos.length-1]*s)
			);
			poly.addPoint(originX,originY+size);
			for(int i=0; i<model.getColCount(); i++) {
				int x=originX+Math.round(cos[i]*s);
				int y=originY+size-Math.round(sin[i]*s);
				pr.drawPathVertex(x,y, poly, null, fill);
				if(line!=null) g.drawLine(poly.xpoints[0],poly.ypoints[0], x,y, line.color);
				poly.xpoints[0]=x;
				poly.ypoints[0]=y;
			}
		} else {
			for(int i=0; i<model.getColCount(); i++) {
				poly.addPoint(
					originX+Math.round(cos[i]*s),
					originY+size-Math.round(sin[i]*s)
				);
			}
			g.drawPolygon(poly, line, fill);
		}
	}
	
	private void paintOvalBackground(MxGraphics g, MxLineStyle line, MxFillStyle fill) {
		g.fillOval(new MxPieOval(originX, originY+size, size, size), line, fill);
	}
	
	protected void paintGrid(
		MxGraphics g, 
		Color gridColor, 
		boolean rectRadar, 
		boolean lastTick
	) {
		
		g.setFillStyle(null);
		g.setSolidLine(gridColor);
		
		// When lastTick is false the outermost ring is skipped. The chart passes false when a
		// frame is painted, because the frame outline already draws that ring in the grid color.
		int n=lastTick?dim.getLabelCount():dim.getLabelCount()-1;
		for(int i=0; i<n; i++) {
			if(rectRadar) paintRectGrid(g, i);
			else paintOvalGrid(g, i);
		}
	}
	
	private void paintRectGrid(MxGraphics g, int tickIndex) {
		float s=getRatio(dim.getValueAt(tickIndex));
		// A tick at the center would collapse to a single point.
		if(Math.abs(s)<0.0001) return;
		
		s*=size;
		
		// Starting at the last column's vertex makes the first segment the closing edge of the
		// ring.
		int startX=originX+Math.round(cos[sin.length-1]*s);
		int startY=originY+size-Math.round(sin[cos.length-1]*s);
		
		for(int i=0; i<model.getColCount(); i++) {
			int x=originX+Math.round(cos[i]*s);
			int y=originY+size-Math.round(sin[i]*s);
			
			g.drawLine(startX, startY, x, y);
			startX=x;
			startY=y;
		}
	}

	private void paintOvalGrid(MxGraphics g, int tickIndex) {
		float s=getRatio(dim.getValueAt(tickIndex));
		int d=Math.round(s*size);
		// Rings with a radius of 0 or 1 pixel are skipped.
		if(d>1) {
			g.drawOval(
				originX-d, 
				originY+size-d, 
				2*d, 
				2*d,
				0, 360
			);
		}
	}
}
