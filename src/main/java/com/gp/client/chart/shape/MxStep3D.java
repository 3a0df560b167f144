package com.gp.client.chart.shape;

import com.gp.client.graphics.MxGraphics;

/**
 * Step line: between two points the line keeps the previous value up to the middle, rises there
 * and runs on at the new value. The corner points are fed to the segment drawing between the data
 * points; markers and labels stay on the data points.
 */
public class MxStep3D extends MxSegment3D
{
  private boolean hasPrev;
  private int prevX, prevY;
  
  public MxStep3D() {}
  
  /**
   * A point only starts the line when hasPrev is clear, i.e. first after construction or close.
   * Example with slant 0: from (10,50) to (30,20) the corners are (20,50) and (20,20).
   */
  public void draw(MxGraphics g, int x, int y) 
  {
    if(hasPrev) {
      // The horizontal runs follow the slant of the zero line.
      int xb = (prevX + x) / 2;
      int y0 = prevY + (slant == 0 ? 0 : Math.round((xb - prevX) * slant));
      int y1 = y + (slant == 0 ? 0 : Math.round((xb - x) * slant));
      
      add(g, xb, y0);
      add(g, xb, y1);
    }
    
    add(g, x, y);
  }
  
  // passes a point on unless it repeats the previous one
  private void add(MxGraphics g, int x, int y) 
  {
    // Equal points are dropped, e.g. a corner that falls on the previous point when the x values
    // differ by at most one.
    if(hasPrev && x == prevX && y == prevY)
      return;
    
    super.draw(g, x, y);
    prevX = x;
    prevY = y;
    hasPrev = true;
  }
  
  public void close(MxGraphics g) 
  {
    // The next point starts a new line.
    hasPrev = false;
    super.close(g);
  }
}
