/*
 * Draws one 3D column per call: a side face, a top face when there is vertical depth, an optional
 * 2D shadow and the front face. It also draws data labels. The incoming x is the column centre and
 * is shifted by half the width. y1 and y2 are stored in yFirst and yFinal before painting.
 */
package com.gp.client.chart.shape;

import com.gp.api.styles.MxStandardConstants;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;

public class MxColumn3D extends MxShape3D
{
  private final MxChartAxis xAxis;
  
  public MxColumn3D(MxChartAxis xAxis)
  {
    this.xAxis = xAxis;
  }

  public void draw(MxGraphics g, int x, int y1, int y2, boolean first, boolean negative, boolean last) {
    x -= shapeWidth >> 1;
    lBound = cntxLBound;
    uBound = cntxUBound;
    
    yFinal = y2;    
    yFirst = y1;
    
    paint(g, y2, y1, x, first, negative);
  }
  
  private void paint(MxGraphics g, int y2, int y1, int x, boolean first, boolean negative) {
    // dir is one pixel toward yFirst: +1 when yFinal < yFirst, otherwise -1.
    int dir = yFinal < yFirst ? 1 : -1;
    
    // dyTop offsets the y1 end relative to the y2 end, and dyTopZero shifts the whole column. Both
    // are 0 when slant is 0.
    int dyTop = slant == 0 ? 0 : Math.round((y1 - y2) * slant);
    int dyTopZero = slant == 0 ? 0 : Math.round((zeroX - y2) * slant);
    
    x = x - dyTopZero;
    // The side face is skipped for a zero-length column or when there is no depth and no slant. A
    // plain fill is darkened; a gradient gets its range set according to its direction.
    if(y2 != y1 && (depthY != 0 || depthX != 0 || dyTop != 0)) {
      if(!fillStyle.isGradient())
        fillStyle.darker();
      else if(!fillStyle.isVertical())
        fillStyle.setRange(uBound, 1);
      else
        fillStyle.setRange(lBound, uBound);
        
      g.drawParalel(y2, x, y1, x + dyTop, -depthY, depthX, lineStyle, fillStyle, y2, x, y2 + dir, x, -depthY, depthX, null, true);
    }
        
    if(depthY != 0) {
      fillStyle.brighter();
      g.setSolidFill(fillStyle.isGradient() ? fillStyle.getMiddleColor() : fillStyle.getFillColor());
      // yz is the end that carries the top face: y1 when (depthY < 0) differs from (y1 < y2),
      // otherwise y2. The slant offset applies only to y1. Example: depthY = 5, y1 = 100, y2 = 50
      // gives false on both sides, so yz = 50.
      int yz = (depthY < 0) != (y1 < y2) ? y1 : y2;
      int dXyz = (depthY < 0) != (y1 < y2) ? dyTop : 0;
      g.drawParalel(yz, x + dXyz, yz, x + shapeWidth + dXyz, -depthY, depthX, lineStyle, g.getSolidFill(), y2, x, y2 + dir, x + shapeWidth, -depthY, depthX, null, first);
      
      if(y2 == y1)
        return;
    }    
    
    // A zero-length column with no vertical depth is just a line in the fill colour.
    if(y2 == y1) {
      g.drawLine(y2, x, y2, x + shapeWidth, fillStyle.getFillColor());
      return;
    }
    
    int shadowDepthX = shadeX;
    int shadowDepthY = shadeY;
        
    // The shadow is drawn only when not in 3D. Negative columns and those with y1 > y2 use the
    // shadow placed from x + shapeWidth.
    if(!style.is3D && style.elements.drawShadow) {     
      if(negative || y1 > y2)
        g.drawParalel(y2 + shadowDepthX, x + shapeWidth + shadowDepthY, y1 + shadowDepthX, x + shapeWidth + dyTop + shadowDepthY, 0, -shapeWidth, null, MxFillStyle.SHADOW, y2 + shadowDepthX, x + shapeWidth + shadowDepthY, y2 + dir + shadowDepthX, x + shapeWidth + shadowDepthY, 0, -shapeWidth, null, true);
      else
        g.drawParalel(y2 + shadowDepthX, x + shadowDepthY, y1 + shadowDepthX, x + dyTop + shadowDepthY, 0, -shadowDepthY, null, MxFillStyle.SHADOW, y2 + shadowDepthX, x + shadowDepthY, y2 + dir + shadowDepthX, x + shadowDepthY, 0, -shadowDepthY, null, true);      
    }
    
    fillStyle.normal();
    fillStyle.setRange(lBound, uBound);    
    g.drawParalel(y2, x + shapeWidth, y1, x + shapeWidth + dyTop, 0, -shapeWidth, lineStyle, fillStyle, y2, x + shapeWidth, y2 + dir, x + shapeWidth, 0, -shapeWidth, null, true);    
  }
  
  /**
   * The label is centred on y and limited to a height of w = shapeWidth + 2 (shapeWidth minus -2).
   * An inside label is centred between x1 and x2 using halves, so x1 = 11 and x2 = 21 give 15. An
   * outside label starts at x1 when x2 < x1, and otherwise ends at x1.
   */
  public void drawLabel(MxGraphics g, String label, int y, int x1, int x2, boolean negative) 
  {        
    g.setFont(dataLabelFont);
    rndr.setAlignH(MxStandardConstants.HAlignment.CENTER);        
    rndr.setFontMetrics(g.getFontMetrics());
    rndr.setText(label);    
    int w = shapeWidth - - 2;
    
    rndr.setMaximumHeight(w);
    rndr.compute();
      
    boolean reversed = x2 < x1;
    int lw = rndr.requiredWidth();
    int y2 = y - rndr.requiredHeight()/2;
    
    if(dataLabelsInside) 
      rndr.draw(g, (x1/2 + x2/2) - lw/2, y2, lw, rndr.requiredHeight(), dataLabelColor);
    else
      rndr.draw(g, x1 - (reversed ? 0 : rndr.requiredWidth()), y2, lw, rndr.requiredHeight(), dataLabelColor);
  }
}
