package com.gp.client.chart.shape;

import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;

/**
 * Bar shape: a box between the value (yFirst) and the base (yFinal), centred on x. The box is a
 * footprint extruded between both ends; subclasses change the footprint or shrink the ends
 * (prisms, pyramids). Only faces turned toward the viewer are painted, so the faces of one shape
 * never overlap and need no ordering.
 */
public class MxRectangle3D extends MxShape3D
{
  // Unit square, counter-clockwise seen from above: a runs across the width, d into the depth.
  private static final float[] BOX_A = {0, 1, 1, 0};
  private static final float[] BOX_D = {0, 0, 1, 1};
  
  // Projected corners of the value end [0] and of the base end [1], and where each starts when
  // the shape grows from its base.
  private final int[][] px = new int[2][4], py = new int[2][4];
  /**
   * rx and ry hold the same corners with y taken from the grow-from reference.
   */
  private final int[][] rx = new int[2][4], ry = new int[2][4];
  
  public MxRectangle3D() {}
  
  protected float[] footprintA() {
    return BOX_A;
  }
  
  protected float[] footprintD() {
    return BOX_D;
  }
  
  /**
   * Size of the cross-section at the value end relative to the full one; 0 closes it to a point.
   */
  protected float firstScale(int y1, int y2) {
    return 1f;
  }
  
  /**
   * Size of the cross-section at the base end relative to the full one.
   */
  protected float finalScale(int y1, int y2) {
    return 1f;
  }
  
  /**
   * A cap at the base end shows only on the zero line; elsewhere the base lies on the shape
   * stacked below, which covers it.
   */
  protected boolean hasBaseCap(int y2) {
    return y2 == zeroY;
  }
  
  public void draw(MxGraphics g, int x, int y1, int y2, boolean last, boolean first, boolean shade) {
    // x arrives as the centre; from here on it is the left edge.
    x -= shapeWidth >> 1;
    computeLayers(x, y1, y2);
    
    // The shadow pass paints flat shadows only; 3D charts get none.
    if(shade) {
      if(!style.is3D && shapeWidth > 1)
        paint(g, x, firstScale(y1, y2), finalScale(y1, y2), false, true);
      return;
    }
    
    if(drawThin(g, x, yFirst, yFinal))
      return;
    
    // Full drawing, with the base cap only where hasBaseCap allows it.
    paint(g, x, firstScale(y1, y2), finalScale(y1, y2), hasBaseCap(y2), false);
  }
  
  /**
   * Paints the solid whose left edge is x between yFirst and yFinal, as set by computeLayers.
   */
  protected void paint(MxGraphics g, int x, float s0, float s1, boolean baseCap, boolean shadow) {
    final float[] fa = footprintA();
    final float[] fd = footprintD();
    final int n = fa.length;
    final int sl = getSlant();
    // one pixel from the base toward the value, so a grown-from shape is not empty
    final int dir = yFirst < yFinal ? -1 : 1;
    
    // The value end grows from one pixel off the base: yFirst 100 and yFinal 300 give a reference
    // of 299. The base end grows from itself.
    project(0, x, yFirst, yFinal + dir, s0, sl, fa, fd);
    project(1, x, yFinal, yFinal, s1, sl, fa, fd);
    
    // up indexes the end with the smaller screen y, which is the one seen from above.
    final int up = yFirst <= yFinal ? 0 : 1;
    final int lo = 1 - up;
    
    // A flat shape of no height has no visible face; it is shown as its base line.
    if(yFirst == yFinal && depthX == 0 && depthY == 0) {
      if(!shadow)
        g.drawLine(x, yFinal, x + shapeWidth, yFinal + sl, fillStyle.getFillColor());
      return;
    }
    
    // Side faces run from the lower end up; a negative signed area means the face looks at the
    // viewer.
    for(int i=0; i<n; i++) {
      final int j = (i + 1) % n;
      // A face of zero area (seen edge-on, or between ends closed to points) is skipped as well.
      if(area(px[lo][i], py[lo][i], px[lo][j], py[lo][j], px[up][j], py[up][j], px[up][i], py[up][i]) >= 0)
        continue;
      
      if(shadow) {
        g.drawBounded(px[lo][i] + shadeX, py[lo][i] + shadeY, px[lo][j] + shadeX, py[lo][j] + shadeY, 
                      px[up][j] + shadeX, py[up][j] + shadeY, px[up][i] + shadeX, py[up][i] + shadeY, 
                      null, MxFillStyle.SHADOW, 
                      rx[lo][i] + shadeX, ry[lo][i] + shadeY, rx[lo][j] + shadeX, ry[lo][j] + shadeY, 
                      rx[up][j] + shadeX, ry[up][j] + shadeY, rx[up][i] + shadeX, ry[up][i] + shadeY, 
                      null, true);
        continue;
      }
      
      // The colour follows the direction of the footprint edge, not the screen position.
      setSideColor(fa[j] - fa[i], fd[j] - fd[i]);
      g.drawBounded(px[lo][i], py[lo][i], px[lo][j], py[lo][j], px[up][j], py[up][j], px[up][i], py[up][i], 
                    lineStyle, fillStyle, 
                    rx[lo][i], ry[lo][i], rx[lo][j], ry[lo][j], rx[up][j], ry[up][j], rx[up][i], ry[up][i], 
                    null, true);
    }
    
    if(!shadow) {
      // The upper cap is seen from above, in footprint order; the lower one from below, reversed.
      if(up == 0 || baseCap) {
        // A negative area means the cap shows its top; an end closed to a point has zero area and
        // is not drawn.
        if(capArea(up) < 0) {
          setTopColor();
          drawCap(g, up, fillStyle);
        }
      }
      if(lo == 0 || baseCap) {
        // The lower cap faces the viewer when its area is positive, which is the reverse order of
        // the upper cap.
        if(capArea(lo) > 0) {
          drawCap(g, lo, backStyle != null ? backStyle : fillStyle);
        }
      }
    }
    
    // Restores the normal shade and range after the colour setters, so the next shape starts from
    // them.
    fillStyle.normal();
    fillStyle.setRange(lBound, uBound);
  }
  
  private void project(int e, int x, int y, int yRef, float s, int sl, float[] fa, float[] fd) {
    for(int k=0; k<fa.length; k++) {
      // Corners scale about the footprint centre (0.5, 0.5); s = 0 puts them all on the centre.
      final float a = 0.5f + (fa[k] - 0.5f) * s;
      final float d = 0.5f + (fd[k] - 0.5f) * s;
      // Example: a 1, d 1, width 40, depth (10, 6) and slant 0 give an offset of (50, -6).
      final int ox = Math.round(a * shapeWidth + d * depthX);
      final int oy = Math.round(a * sl - d * depthY);
      px[e][k] = x + ox;
      py[e][k] = y + oy;
      rx[e][k] = x + ox;
      ry[e][k] = yRef + oy;
    }
  }
  
  /**
   * Faces looking to the front (the left one of two slanted ones included) get the front colour;
   * faces turned sideways the darker side colours.
   */
  private void setSideColor(float ea, float ed) {
    // outward normal of a counter-clockwise footprint edge
    final float na = ed;
    final float nd = -ea;
    // Example with the prism: the edge from back left to front middle has normal (-1, -0.5) and
    // takes the front colour; the edge from front middle to back right has normal (1, -0.5) and
    // takes the right colour.
    if(nd < 0 && (na <= 0 || -nd >= na))
      setFrontColor();
    else if(na > 0)
      setRightColor();
    else
      setLeftColor();
  }
  
  /**
   * Twice the signed area of the end, by the shoelace sum; long keeps the products from
   * overflowing.
   */
  private long capArea(int e) {
    final int n = footprintA().length;
    long s = 0;
    for(int i=0; i<n; i++) {
      final int j = (i + 1) % n;
      s += (long) px[e][i] * py[e][j] - (long) px[e][j] * py[e][i];
    }
    return s;
  }
  
  private void drawCap(MxGraphics g, int e, MxFillStyle fill) {
    // Caps of three corners repeat the last one.
    final int n = footprintA().length;
    final int l = n - 1;
    g.drawBounded(px[e][0], py[e][0], px[e][1], py[e][1], px[e][2], py[e][2], px[e][Math.min(3, l)], py[e][Math.min(3, l)], 
                  lineStyle, fill, 
                  rx[e][0], ry[e][0], rx[e][1], ry[e][1], rx[e][2], ry[e][2], rx[e][Math.min(3, l)], ry[e][Math.min(3, l)], 
                  null, true);
  }
  
  // twice the signed area of a quadrilateral in screen coordinates
  private static long area(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
    return (long) x0 * y1 - (long) x1 * y0 
         + (long) x1 * y2 - (long) x2 * y1 
         + (long) x2 * y3 - (long) x3 * y2 
         + (long) x3 * y0 - (long) x0 * y3;
  }
}
