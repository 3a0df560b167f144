package com.gp.client.chart.shape;

import com.gp.client.awt.MxPolygon;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;

/**
 * Cut cone: every bar is a slice of one cone standing on the zero line with its apex at the end of
 * the value axis. The side is the outline around both end circles, the end circles are drawn over
 * it where they face the viewer. The circle outline is cached and rebuilt only when width, depth or
 * slant changes.
 */
public class MxConeCut3D extends MxShape3D
{
  private MxOvalPath oval;
  
  public MxConeCut3D() {}
  
  protected float firstScale(int y1, int y2) {
    return MxPyramidCut3D.cutRatio(y1, y1, y2, zeroY, vertexMin, vertexMax);
  }
  
  protected float finalScale(int y1, int y2) {
    return MxPyramidCut3D.cutRatio(y2, y1, y2, zeroY, vertexMin, vertexMax);
  }
  
  public void draw(MxGraphics g, int x, int y1, int y2, boolean last, boolean first, boolean shade) {
    // x arrives as the centre; from here on it is the left edge.
    x -= shapeWidth >> 1;
    computeLayers(x, y1, y2);
    
    // s0 sizes the value end, s1 the base end.
    final float s0 = firstScale(y1, y2);
    final float s1 = finalScale(y1, y2);
    
    if(shade) {
      // Only flat charts get a shadow, and only for shapes wider than one pixel.
      if(!style.is3D && shapeWidth > 1) {
        MxPolygon side = outline(x, s0, s1);
        side.translate(shadeX, shadeY);
        g.drawPolygon(side, null, MxFillStyle.SHADOW, side.xpoints[0], yFinal + shadeY);
      }
      return;
    }
    
    if(drawThin(g, x, yFirst, yFinal))
      return;
    
    // Below a width of 4 no circle can be formed, so a flat parallelogram is drawn instead.
    if(shapeWidth < 4) {
      g.drawParalel(x, yFirst, x, yFinal, depthX, -depthY, lineStyle, fillStyle, x, yFirst, x, yFinal, depthX, -depthY, fillStyle, true);
      return;
    }
    
    final MxPolygon end0 = end(x, yFirst, s0);
    final MxPolygon end1 = end(x, yFinal, s1);
    // The hull of both end circles is the side silhouette.
    final MxPolygon side = MxOvalPath.hull(end0, end1);
    
    // The side is drawn first so that the caps paint over it.
    setFrontColor();
    g.drawPolygon(side, lineStyle, fillStyle, x + (shapeWidth >> 1), yFinal);
    
    // The end with the smaller y is seen from above, the other from below; the base end is only
    // free on the zero line.
    final boolean firstUp = yFirst <= yFinal;
    final boolean baseCap = y2 == zeroY;
    // Positive depthY shows upper caps, negative shows lower ones, and zero depth draws no cap. A
    // scale of 0 closes an end to a point, so it gets no cap.
    if(depthY > 0) {
      if(firstUp && s0 > 0)
        drawCap(g, end0, true);
      else if(!firstUp && baseCap && s1 > 0)
        drawCap(g, end1, true);
    } else if(depthY < 0) {
      if(!firstUp && s0 > 0)
        drawCap(g, end0, false);
      else if(firstUp && baseCap && s1 > 0)
        drawCap(g, end1, false);
    }
    
    // Restores the normal shade and range after the colour setters, so the next shape starts from
    // them.
    fillStyle.normal();
    fillStyle.setRange(lBound, uBound);
  }
  
  private void drawCap(MxGraphics g, MxPolygon cap, boolean top) {
    if(top) {
      setTopColor();
      g.drawPolygon(cap, lineStyle, fillStyle, cap.xpoints[0], yFinal);
    } else {
      // Caps seen from below use backStyle when one is set.
      g.drawPolygon(cap, lineStyle, backStyle != null ? backStyle : fillStyle, cap.xpoints[0], yFinal);
    }
  }
  
  // end circle of the given relative size, placed at the shape's left edge x and height y
  private MxPolygon end(int x, int y, float scale) {
    // The slant is part of the cache key, so it is read before the check.
    final int slant = getSlant();
    if(oval == null || shapeWidth != oval.width ||
       depthX != oval.dx || depthY != oval.dy || 
       slant != oval.slant)
      oval = new MxOvalPath(null, shapeWidth, depthX, depthY, slant);
    
    // Scaling is about the circle's centre, so a smaller end stays on the cone's axis.
    MxPolygon p = oval.scaled(scale);
    p.translate(x, y);
    return p;
  }
  
  private MxPolygon outline(int x, float s0, float s1) {
    return MxOvalPath.hull(end(x, yFirst, s0), end(x, yFinal, s1));
  }
}
