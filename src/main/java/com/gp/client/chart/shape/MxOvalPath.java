package com.gp.client.chart.shape;

import com.gp.client.awt.MxPolygon;

import java.awt.Polygon;

/**
 * Outline of a circle lying in the depth plane of a shape, as seen in the chart projection: the
 * circle spans the shape width across and the depth (dx, dy) backwards, and is tilted by the
 * slant. Points are relative to the front left corner of the circle's bounding parallelogram.
 */
public class MxOvalPath extends MxPolygon
{
  public final int width;
  public final int dx;
  public final int dy;
  public final int slant;
  
  /**
   * The buffer's arrays are reused when they are large enough; pass null to allocate new ones.
   */
  public MxOvalPath(MxPolygon buffer, int width, int dx, int dy, int slant) 
  {
    this.width = width;
    this.dx = dx;
    this.dy = dy;
    this.slant = slant;
    
    // About one point per two pixels of size, a multiple of 4 between 16 and 72.
    int n = Math.max(16, Math.min(72, (width + Math.abs(dx) + Math.abs(dy)) / 2));
    // A multiple of 4 puts samples exactly on the left, front, right and back points. Example:
    // width 40 and depth (10, 10) give 30, then 28.
    n -= n % 4;
    
    // Both arrays must hold n points; when they are reused, the buffer's earlier points are
    // overwritten.
    if(buffer != null && buffer.xpoints.length >= n && buffer.ypoints.length >= n) {
      xpoints = buffer.xpoints;
      ypoints = buffer.ypoints;
    } else {
      xpoints = new int[n];
      ypoints = new int[n];
    }
    npoints = n;
    
    for(int i=0; i<n; i++) {
      double u = 2 * Math.PI * i / n;
      xpoints[i] = Math.round(xAt(u, 1));
      ypoints[i] = Math.round(yAt(u, 1));
    }
  }
  
  // u = 0 is the left end, PI/2 the front, PI the right end and 3PI/2 the back; r scales the
  // circle about its centre.
  private float xAt(double u, float r) 
  {
    // a runs 0..1 across the width and d runs 0..1 into the depth. With u = 0 and r = 1, a is 0
    // and d is 0.5: the left end, halfway back. With r = 0 both are 0.5, the centre.
    float a = (float) (0.5 - 0.5 * r * Math.cos(u));
    float d = (float) (0.5 - 0.5 * r * Math.sin(u));
    return a * width + d * dx;
  }
  
  private float yAt(double u, float r) 
  {
    float a = (float) (0.5 - 0.5 * r * Math.cos(u));
    float d = (float) (0.5 - 0.5 * r * Math.sin(u));
    // The slant lowers y across the width; depth is subtracted because the back lies higher on
    // screen.
    return a * slant - d * dy;
  }
  
  /**
   * Front half of the outline, from its leftmost to its rightmost point: the edge a vertical
   * cylinder shows on its front side.
   */
  public MxPolygon getCylinderPath() 
  {
    // At least 2 steps, giving m + 1 points from end to end.
    int m = Math.max(2, npoints >> 1);
    MxPolygon path = new MxPolygon(m + 1);
    // x is smallest where tan(u) = dx / width
    double u0 = Math.atan2(dx, width);
    for(int k=0; k<=m; k++) {
      // Half a turn from the leftmost point ends at the rightmost one.
      double u = u0 + Math.PI * k / m;
      path.addPoint(Math.round(xAt(u, 1)), Math.round(yAt(u, 1)));
    }
    return path;
  }
  
  /**
   * Same outline scaled about its centre, point for point; a ratio of 0 gives the centre only.
   */
  MxPolygon scaled(float ratio) 
  {
    // Recomputed from the angles, so the result never shares the arrays of this outline.
    MxPolygon p = new MxPolygon(npoints);
    for(int i=0; i<npoints; i++) {
      double u = 2 * Math.PI * i / npoints;
      p.addPoint(Math.round(xAt(u, ratio)), Math.round(yAt(u, ratio)));
    }
    return p;
  }
  
  /**
   * Convex hull of the points of both polygons, counter-clockwise on screen; this is the outline
   * of a cone or cone section whose ends are the two outlines.
   */
  static MxPolygon hull(Polygon a, Polygon b) 
  {
    int n = a.npoints + b.npoints;
    int[] x = new int[n];
    int[] y = new int[n];
    System.arraycopy(a.xpoints, 0, x, 0, a.npoints);
    System.arraycopy(a.ypoints, 0, y, 0, a.npoints);
    System.arraycopy(b.xpoints, 0, x, a.npoints, b.npoints);
    System.arraycopy(b.ypoints, 0, y, a.npoints, b.npoints);
    
    // sort by x, then y (insertion sort, the lists are short)
    for(int i=1; i<n; i++) {
      int tx = x[i], ty = y[i], j = i - 1;
      while(j >= 0 && (x[j] > tx || (x[j] == tx && y[j] > ty))) {
        x[j + 1] = x[j];
        y[j + 1] = y[j];
        j--;
      }
      x[j + 1] = tx;
      y[j + 1] = ty;
    }
    
    // Room for both chains; the upper chain starts again from the last point of the lower one.
    int[] hx = new int[2 * n + 1];
    int[] hy = new int[2 * n + 1];
    int k = 0;
    // lower chain, then upper chain (monotone chain)
    for(int i=0; i<n; i++) {
      while(k >= 2 && cross(hx[k - 2], hy[k - 2], hx[k - 1], hy[k - 1], x[i], y[i]) <= 0) k--;
      hx[k] = x[i];
      hy[k] = y[i];
      k++;
    }
    // t keeps the upper chain from popping points of the lower one.
    for(int i=n-2, t=k+1; i>=0; i--) {
      while(k >= t && cross(hx[k - 2], hy[k - 2], hx[k - 1], hy[k - 1], x[i], y[i]) <= 0) k--;
      hx[k] = x[i];
      hy[k] = y[i];
      k++;
    }
    // the last point repeats the first
    return new MxPolygon(hx, hy, Math.max(1, k - 1));
  }
  
  private static long cross(int ox, int oy, int ax, int ay, int bx, int by) 
  {
    // Computed in long so that large coordinates do not overflow int.
    return (long) (ax - ox) * (by - oy) - (long) (ay - oy) * (bx - ox);
  }
}
