/*
 * Lays out and paints a radar or star chart from a chart model, leaving polar geometry, frame and
 * concentric grid to an MxRadarAxis built over the model's value range. layout runs first: it
 * measures the category labels, shrinks bounds to make room, sizes the axis and centers its
 * origin. paint then draws frame, grid, radial lines and labels, then the data, and finally the
 * axis labels. The data is drawn under the style's movie and morph settings, as an optional shadow
 * pass followed by the normal pass. Star charts draw one spike per column of row 0, while radar
 * charts draw one polygon per row.
 */
package com.gp.client.chart.chart2d.radar;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxMarkerStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.chart.MxRadarChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxShape;
import com.gp.client.chart.MxLegendElementProducer;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxDimension;
import com.gp.client.chart.chart2d.MxChart2d;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.MxPolygonRenderer;
import com.gp.client.text.MxTextRenderer;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Color;

public class MxRadarChart extends MxChart2d {
	
	private final MxRadarAxis axis;
	private char[][] labelArray; // the labels of the categories.

	/**
	 * Shadow offset unit in pixels: radar polygons shift by DZ and star spikes by 2*DZ.
	 */
	private final int DZ=2;

	public MxRadarChart(
			MxRadarChartStyle style, 
			MxChartModel model
	) {
		super(style, model);
		// The dimension spans the model's overall min and max, so every row shares one radial
		// scale.
		axis=new MxRadarAxis(
			style(),
			model, 
			MxDimension.getInstance(
				style().axis, 
				model.min(), model.max(),
				null
			)
		);
		
		textRenderer=new MxTextRenderer();
		textRenderer.setMultiline(style().isMultiline);
		
		labelArray=new char[model.getColCount()][];
		for(int i=0; i<labelArray.length; i++) {
			labelArray[i]=model.getColLabelAt(i).toCharArray();
		}
	}
	
	public void layout(MxGraphics g)
	throws MxLayoutFailedException
	{
		g.setFont(style.getLabelFont());
		textRenderer.setFontMetrics(g.getFontMetrics());
		
		// Label room is measured against the radius of the bounds before shrinking. The axis then
		// gets the radius of the bounds that remain after the insets.
		int labelRadiusX=Math.max(0, Math.min(bounds.width, bounds.height)/2);

		MxInsets extent=new MxInsets();
		MxInsets insets=new MxInsets();
		
		insetLabels(labelRadiusX, insets, extent);

		insets.inset(bounds);
		
		int radiusX=Math.max(0, Math.min(bounds.width, bounds.height)/2);
		axis.layout(g, radiusX, extent);
		
		// If the labels reach further above the axis than the top inset allowed for, the plot area
		// moves down by the difference.
		int d=Math.max(0,extent.top-insets.top);
		bounds.y+=d;
		bounds.height-=d;

		// originY is chosen so the axis center, originY plus extentY, lands on bounds.cy().
		axis.setOriginY(bounds.cy()-axis.getExtentY());
		axis.setOriginX(bounds.cx());
	}

	public void paint(MxGraphics g) {
		g.setFont(style.getLabelFont());
		
		MxRadarChartStyle styleR=style();
		boolean isFrame=
			styleR.frameBackground.type!=MxBackgroundStyle.BackgroundPaint.TRANSPARENT;	
		if(isFrame) {
			axis.paintChartBackground(
				g, 
				!styleR.isFrameCircle,
				styleR.frameBackground, 
				styleR.dropShadow,
				styleR.isGridVisible?styleR.gridColor:null // hiding the backround lines 
			);
		}
		
		if(styleR.isGridVisible) {
			// The outer ring is left to the frame outline whenever a frame was painted.
			axis.paintGrid(g, styleR.gridColor, !styleR.isFrameCircle, !isFrame);
		}		

		paintRadialGrid(g, style.getLabelForeground());
				
		// Decoration is painted before commit. The data after it is drawn under the element movie
		// and morph styles, and morphing is switched off again before the axis labels.
		g.commit();
		g.setMovieStyle(styleR.elements.movie);
		g.setMorphStyle(styleR.elements.morph.morph);
		g.setMorphStage(styleR.elements.morph.stage);
		
		// The shadow pass runs first so the normal pass is drawn on top of it.
		if(styleR.elements.drawShadow) {
			if(styleR.isStarChart) {
				paintStar(g, true);
			} else {
				paintRadar(g, true);
			}
		}
		
		if(styleR.isStarChart) {
			paintStar(g, false);
		} else {
			paintRadar(g, false);
		}
		g.setMorphStyle(MxMorphStyle.MorphStyle.NONE);
		
		axis.paint(g, style.getLabelForeground(), true);
	}

	private void paintStar(MxGraphics g, boolean isShadowedRadar) {
		int radiusY=axis.getExtentY();
		MxPolygon polyStar=new MxPolygon();
		
		// Spike width scales with row 1 relative to P. For example, with axis extent 80 the base
		// half-width is 80/8=10, and a row-1 value of 5 with P=10 gives 5. With fewer than two
		// rows every spike uses the base width.
		float P=Float.NaN;
		if(model.getRowCount()>=2) {
			P=(float)model.max(1);
		}
		
		final int DX=isShadowedRadar?DZ*2:0;
		final int DY=DX;
		
		for(int col=0; col<model.getColCount(); col++) {
			float sr=(float)(axis.getExtent()/8)*(float)((model.getRowCount()>=2)?model.valueAt(1, col)/P:1.0);
			
			double value=model.valueAt(0,col);
			float s=axis.getRatio(value)*radiusY;
			// (d, z) is perpendicular to the spoke and scaled to sr. The three points form a
			// triangle with its apex at the center and a far edge of half-width sr centered on the
			// value point.
			int d=Math.round(axis.sin[col]*sr);
			int z=Math.round(axis.cos[col]*sr);
			
			int xs=Math.round(axis.cos[col]*s);
			int ys=Math.round(axis.sin[col]*s);
			polyStar.addPoint(
				axis.getOriginX()+d+xs+DX,
				axis.getOriginY()+radiusY+z-ys+DY
			);
			polyStar.addPoint(
				axis.getOriginX()-d+xs+DX,
				axis.getOriginY()+radiusY-z-ys+DY
			);
			polyStar.addPoint(axis.getOriginX()+DX, axis.getOriginY()+radiusY+DY);
			
			if (!isShadowedRadar) {
				String header=style.getTags(model, 0, col, style().axis.labelFormat.getNumberFormat(),
						style().axis.titleStyle.text.toNoCRString(), "");				
				g.setInteractive(style, model, 0, col, style().axis.labelFormat.getNumberFormat(), header);
			}
			
			if(!isShadowedRadar &&
			   style().style==MxRadarChartStyle.RadarChartStyle.FILLAREA && 
			   style.paint.paint!=MxElementStyle.Paint.PLAIN) 
			{
				MxFillStyle fill=style.elements.getFillStyle(style.paint, col, 0);
				MxPolygonRenderer pr=g.getPolygonRenderer();
				
				// The center point stays in the arrays at index 2 but is dropped from the count
				// while it is passed as the path vertex. The count is restored before reset.
				polyStar.npoints--;
				pr.drawPathVertex(
					polyStar.xpoints[2], polyStar.ypoints[2], polyStar,
					style.elements.drawOutline?g.getSolidLine$(style.foreground):null, 
					fill
				);
				polyStar.npoints++;
			} else {
				drawRadar(g, polyStar, col, isShadowedRadar);
			}
			
			if (!isShadowedRadar)g.resetInteractive();

			polyStar.reset();
		}
	}
	
	private void paintRadar(MxGraphics g, boolean isShadowedRadar) {
		MxPolygon poly=new MxPolygon();
		final int DD=isShadowedRadar?DZ:0; // offset due to shadow
		
		for(int row=0; row<model.getRowCount(); row++) {
			int[] pointCols=new int[model.getColCount()];
			for(int col=0; col<model.getColCount(); col++) {
				int n=poly.npoints;
				axis.addPoint(poly, row, col, DD);
				if(poly.npoints>n) pointCols[n]=col;
			}

			drawRadar(g, poly, row, isShadowedRadar);
			
			if(style.elements.markerSize>0) {
				MxLineStyle line=g.getSolidLine();
				MxFillStyle fill=g.getSolidFill();
				MxMarkerStyle marker=style.elements.getMarker(row);
				if(marker!=null && !marker.type.isNone()) {
					MxShape shape=marker.getShape(style.elements.markerSize);
					// Markers are indexed by polygon point. Since NaN cells are skipped, pointCols
					// maps each point back to the column index used for tags.
					for(int i=0; i<poly.npoints; i++) {

						if (!isShadowedRadar) {
							
							String header=style.getTags(model, row, pointCols[i], style().axis.labelFormat.getNumberFormat(),
									style().axis.titleStyle.text.toNoCRString(), "");
							g.setInteractive(style, model, row, pointCols[i], style().axis.labelFormat.getNumberFormat(), header);
						}
						
						// line and fill are the graphics' shared solid styles and are recolored
						// for each marker. Shadow markers get no outline.
						if(isShadowedRadar) {
							line=null;
							fill.color=MxFillStyle.ShadowColor;
						} else if(style.elements.drawOutline) {
							line.color=style.foreground;
							fill.color=style.getColorAt(row);
						} else {
							line.color=style.getColorAt(row);
							fill.color=Color.white;
						}
						
						// Polygon points already carry DD, so shadow markers sit 2*DZ off while
						// the shadow polygon sits DZ off.
						shape.drawAt(
							g,
							poly.xpoints[i]+DD, poly.ypoints[i]+DD,
						    line, fill,
						    axis.getOriginX(),
						    axis.getOriginY()+axis.getExtentY()
						);
						
						if(!isShadowedRadar) g.resetInteractive();
					}
				}
			}
			
			poly.reset();
		}
	}
	
	private void drawRadar(MxGraphics g, MxPolygon poly, int row, boolean isShadowedRadar) {
		g.setRowIndex(row);
		Color color=isShadowedRadar?MxFillStyle.ShadowColor:style.getColorAt(row);
		// Style value 2 draws an open polyline for radar charts, and a lineWidth of 0 draws
		// nothing. Star charts fall into the closed-outline case.
		switch(style().style.value()) {
			case 2:
				if(!style().isStarChart) {
					g.setSolidLine(color);
					if(style().elements.lineWidth>0) {
						g.drawThickLineCenter(
							poly.xpoints, poly.ypoints, poly.npoints,
							style().elements.lineWidth, 
							axis.getOriginX(),
							axis.getOriginY()+axis.getExtentY()
						);
					}
					break;
				}
				// star charts fall through to the closed outline
			case 1:
				if(style().isStarChart && !isShadowedRadar) {
					g.setSolidFill(MxFillStyle.TransparentColor);
					g.drawPolygonCenter(
						poly.xpoints, poly.ypoints, poly.npoints,
						axis.getOriginX(),
						axis.getOriginY()+axis.getExtentY()
					);
				}
				g.setSolidLine(color);
				// The first point is appended to close the outline and removed again afterwards,
				// so the caller's polygon keeps its count.
				poly.addPoint(poly.xpoints[0], poly.ypoints[0]);
				if(style().elements.lineWidth>0) {
					g.drawThickLineCenter(
						poly.xpoints, poly.ypoints, poly.npoints,
						style().elements.lineWidth, 
						axis.getOriginX(),
						axis.getOriginY()+axis.getExtentY()
					);
				}
				poly.npoints--;
				break;
			case 0:
				// Fewer than three points, which happens when NaN cells were skipped, enclose no
				// area, so nothing is drawn.
				if(poly.npoints>2) {
					g.setSolidFill(color);
					g.drawPolygonCenter(
						poly.xpoints, poly.ypoints, poly.npoints,
						axis.getOriginX(),
						axis.getOriginY()+axis.getExtentY()
					);
					if(style.elements.drawOutline && !isShadowedRadar) {
						g.setSolidLine(style.foreground);
						poly.addPoint(poly.xpoints[0], poly.ypoints[0]);
						// The outline around a filled area is always 1 px wide, whatever lineWidth
						// is.
						g.drawThickLineCenter(
							poly.xpoints, poly.ypoints, poly.npoints,
							1,
							axis.getOriginX(),
							axis.getOriginY()+axis.getExtentY()
						);
						poly.npoints--;
					}
				}
				break;
			default:
				break;
		}
	}
		
	/**
	 * Each column's label is measured at its axis angle with equal horizontal and vertical radius.
	 * The results accumulate across all columns into ofs and labelExtent.
	 */
	private void insetLabels(int labelRadius, MxInsets ofs, MxInsets labelExtent) {	
		for(int i=0; i<model.getColCount(); i++) {
			insetRadarLabel(
				labelArray[i],
				style().labelPlacement,
				axis.angle(i),
				labelRadius,
				labelRadius,
				labelExtent,
				ofs
			);
		}
	}
	
	private void paintRadialGrid(MxGraphics g, Color color) {
		textRenderer.setFontMetrics(g.getFontMetrics());
		int x=axis.getOriginX();
		int y=axis.getOriginY()+axis.getExtentY();
		int r=axis.getExtentY();
		// The grid color is passed only when the radial grid is visible, otherwise null.
		for(int i=0; i<labelArray.length; i++) {
			paintRadarLabel(
				g,
				labelArray[i],
				style().labelPlacement,
				x, y, // centerX, centerY
				axis.angle(i),
				r, r,
				style().isRadialGridVisible?style().gridColor:null,
				color
			);
		}
	}

	private MxRadarChartStyle style() { 
		return (MxRadarChartStyle)style;
	}

	/**
	 * Legend entries are produced per model row, matching one polygon per row.
	 */
	public MxLegendElement[] getLegendElements() {
		return MxLegendElementProducer.getRowLegendElementsRadar((MxRadarChartStyle)style, model );	
	}
}
