package com.gp.client.chart.shape;

import com.gp.client.graphics.MxGraphics;

/**
 * Band between the values of two series. It is drawn like an area whose bottom follows the second
 * series; the band has no zero line to cross, and its depth faces run along both borders: the
 * upper one seen from above, the lower one from below.
 */
public class MxFloatingArea3D extends MxArea3D
{
  public MxFloatingArea3D() {}
  
  protected void draw(MxGraphics g, int x2, boolean first) 
  {
    // The band is drawn as an area whose bottom is given by the second series' coordinates.
    drawArea(g, x0, yTop0, yBot0, x1, yTop1, yBot1, true, first);
  }
  
  protected void drawTop(int x, int y1, int x1, int y2, boolean top, MxGraphics g, int yBot1, int yBot2, boolean first) 
  {
    // The first series is the upper border where it lies above the second on average.
    final boolean firstUpper = y1 + y2 <= yBot1 + yBot2;
    // Each border decides on its own whether its depth face is seen.
    drawBorder(g, x, y1, x1, y2, firstUpper);
    drawBorder(g, x, yBot1, x1, yBot2, !firstUpper);
  }
  
  private void drawBorder(MxGraphics g, int xa, int ya, int xb, int yb, boolean upper) 
  {
    // run left to right, whatever the drawing direction
    if(xa > xb) {
      // Swapping both ends together keeps the border the same while fixing the direction of the
      // side test.
      int t = xa; xa = xb; xb = t;
      t = ya; ya = yb; yb = t;
    }
    
    // Negative when the depth offset points above the border, where a face of the upper border
    // is seen.
    final long side = (long) (xb - xa) * -depthY - (long) (yb - ya) * depthX;
    // A border gets a face only on the side it is seen from; zero (depth parallel to the border)
    // draws nothing.
    if(upper ? side >= 0 : side <= 0)
      return;
    
    // The upper face takes the brighter top colour; the lower one takes backStyle when one is set.
    if(upper) {
      setTopColor(lBound, uBound);
      fillStyle.brighter();
    }
    g.drawBounded(xa, ya, xb, yb, xb + depthX, yb - depthY, xa + depthX, ya - depthY, 
                  lineStyle, upper || backStyle == null ? fillStyle : backStyle, 
                  xa, ya, xb, yb, xb + depthX, yb - depthY, xa + depthX, ya - depthY, 
                  null, true);
  }
}
