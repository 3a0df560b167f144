/*
 * Holds the geometry and style state that chart shapes share, and derives per-point values from
 * it. Callers set the zero line, x range, vertex range, width, depth, slant and the fill, line and
 * marker styles, then call the subclass draw. draw uses computeLayers to turn a point's two y
 * values into a sign, height ratios and slant-shifted y values. setStyle supplies the chart style
 * and the shared delayed label renderer, so it must run before buildLabelRenderer.
 */
package com.gp.client.chart.shape;

import com.gp.api.styles.MxMarkerStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

import java.awt.Color;
import java.awt.Font;

public abstract class MxDrawable {
  
  protected MxChartStyle style;
  protected MxDelayedTextRenderer rndr;  
  protected MxFillStyle fillStyle;
  protected MxLineStyle lineStyle;
  protected MxFillStyle backStyle;
  /**
   * Gradient range for the current point; subclasses recompute it inside cntxLBound..cntxUBound,
   * which setFillStyle copies from the fill style.
   */
  protected float uBound = 1;
  protected float lBound = 0.5f;
  protected float cntxUBound;
  protected float cntxLBound;
  protected boolean isNegative;
  protected int shapeWidth;
  protected int shapeHeight;
  protected int zeroY;
  protected int zeroX;
  protected int lastX;
  protected int depthX = 20;
  protected int depthY = 20;
  protected float slant = 0.2f;  
  protected int vertexMin;
  protected int vertexMax; 
  protected int yFirst;
  protected int yFinal; 
  protected float rFirst;
  protected float rFinal;
  protected int lineWidth = 4;
  protected int lineStroke = 0;
  protected MxMarkerStyle marker;
  protected int markerWidth = 0; 
  protected boolean dataLabelsInside;
  protected Font dataLabelFont;
  protected Color dataLabelColor;
  public int shadeX;
  public int shadeY;
    
  public abstract void draw(MxGraphics graphics, int x, int yFirst, int yFinal, boolean anim, boolean direction, boolean shading);
  public abstract void drawLabel(MxGraphics graphics, String label, int x);

  public void close(MxGraphics graphics){}
  
  public void setVertexRange(int top, int bot){
    this.vertexMin = top;
    this.vertexMax = bot;
  }
  
  public void setZeroY(int y){
    this.zeroY = y;
  }

  public void setXRange(int min, int max){
    this.zeroX = min;
    this.lastX = max;
  }
  
  public void setShapeWidth(int width){
    this.shapeWidth = width;
  }
  
  protected int getSlant (){
    // Slant offset across one shape: width 30 at slant 0.2 gives 6.
    return this.slant == 0f ? 0 : Math.round(this.shapeWidth * this.slant);
  }

  public void setSlant(float slant){
    this.slant = slant;
  }

  public void setDepth(int dx, int dy){
    this.depthX = dx;
    this.depthY = dy;
  }

  protected void computeLayers(int x, int yFirst, int yFinal){    
    // A point counts as negative when either y value is greater than zeroY.
    this.isNegative = yFirst > this.zeroY || yFinal > this.zeroY;
    this.shapeHeight = this.isNegative ? this.vertexMin - this.zeroY : this.vertexMax - this.zeroY;    
    // The ratio is 1 at the zero line and 0 at the chosen vertex bound. zeroY 200 and vertexMax
    // 100 give shapeHeight -100, so yFirst 150 yields 1 - (-50/-100) = 0.5.
    this.rFirst = 1 - (yFirst - this.zeroY)/(float)this.shapeHeight;
    this.rFinal = 1 - (yFinal - this.zeroY)/(float)this.shapeHeight;    
    // Both y values are shifted by the slant at this x: x 150, zeroX 100 and slant 0.2 give s =
    // 10.
    final int s = this.slant == 0? 0 : Math.round((x - this.zeroX) * this.slant);
    this.yFirst = yFirst + s;
    this.yFinal = yFinal + s;
  }

  public void setFillStyle(MxFillStyle fillStyle){
    this.fillStyle = fillStyle;
    this.cntxLBound = fillStyle.getLBound();
    this.cntxUBound = fillStyle.getUBound();
  }

  public void setLineStyle(MxLineStyle lineStyle){
    this.lineStyle = lineStyle;
  }  

  public void setBackStyle(MxFillStyle backStyle){
    this.backStyle = backStyle;
  }  
  
  public void setLineWidth(int width, int mw){
    this.lineWidth = width;
    this.markerWidth = mw;
  }  

  public void setLineStroke(int stroke){
    this.lineStroke = stroke;
  }  
  
  public void setMarker(MxMarkerStyle marker){
    this.marker = marker;
  }
  
  /**
   * Each setter runs the renderer's check, so after a deferred draw has cleared it, these calls
   * configure a new renderer.
   */
  protected final MxDelayedTextRenderer buildLabelRenderer(MxGraphics graphics, String label){
    this.rndr.setAlignH(MxStandardConstants.HAlignment.CENTER);
    this.rndr.setFontMetrics(graphics.getFontMetrics());
    this.rndr.setText(label);
    this.rndr.setMaximumWidth(shapeWidth);    
    this.rndr.compute();
    return this.rndr;
  }  
    
  public final void setStyle(MxChartStyle style, MxDelayedTextRenderer rndr) {
    this.style = style;    
    this.dataLabelFont = style.getDataLabelFont();
    this.dataLabelColor = style.getDataLabelForeground(); 
    this.dataLabelsInside = style.dataLabels.placement.isInside();
    this.rndr = rndr;
  }
}
