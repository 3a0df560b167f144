package com.gp.client.chart.shape;

/**
 * Collects the points of a curve and, on newCurve, replaces them by points sampled along the
 * smooth spline through them (the same spline the curve renderer follows), so that callers can
 * walk or measure the curve as a plain point list.
 */
public class MxCurveBuilder
{
  /**
   * Capacity starts at 16 and doubles when it is full.
   */
  public float[] xpoints = new float[16];
  public float[] ypoints = new float[16];
  public int npoints;
  
  public MxCurveBuilder() {}
  
  public void addPoint(int x, int y) 
  {
    add(x, y);
  }
  
  /**
   * Overload for a fractional y, which is kept as it is.
   */
  public void addPoint(int x, float y) 
  {
    add(x, y);
  }
  
  private void add(float x, float y) 
  {
    if(npoints == xpoints.length) {
      float[] tx = new float[npoints << 1];
      float[] ty = new float[npoints << 1];
      System.arraycopy(xpoints, 0, tx, 0, npoints);
      System.arraycopy(ypoints, 0, ty, 0, npoints);
      xpoints = tx;
      ypoints = ty;
    }
    xpoints[npoints] = x;
    ypoints[npoints] = y;
    npoints++;
  }
  
  /**
   * Replaces the collected points by the sampled spline through them. Two points stay a straight
   * segment; each span of three or more is split into steps of about 6 units of its chord, at
   * least 2 and at most 32.
   */
  public void newCurve() 
  {
    // Fewer than three points are left as they are.
    if(npoints < 3)
      return;
    
    final int n = npoints;
    final float[] fx = tangents(xpoints, n);
    final float[] fy = tangents(ypoints, n);
    
    int[] steps = new int[n - 1];
    // Starts at 1 for the first point, which no span repeats.
    int total = 1;
    for(int i=0; i<n-1; i++) {
      float dx = xpoints[i + 1] - xpoints[i];
      float dy = ypoints[i + 1] - ypoints[i];
      // Example: a chord of 60 gives 10 steps; a chord of 3 gives 2 (the minimum); a chord of 300
      // gives 32 (the maximum).
      steps[i] = Math.max(2, Math.min(32, Math.round((float) Math.sqrt(dx * dx + dy * dy) / 6)));
      total += steps[i];
    }
    
    float[] cx = new float[total];
    float[] cy = new float[total];
    cx[0] = xpoints[0];
    cy[0] = ypoints[0];
    int k = 1;
    
    for(int i=0; i<n-1; i++) {
      // Bezier controls of span i: one third of the tangent away from each end.
      final float x0 = xpoints[i], y0 = ypoints[i];
      final float x3 = xpoints[i + 1], y3 = ypoints[i + 1];
      final float x1 = x0 + fx[i] / 3, y1 = y0 + fy[i] / 3;
      final float x2 = x3 - fx[i + 1] / 3, y2 = y3 - fy[i + 1] / 3;
      
      // s starts at 1 because t = 0 is the previous span's last sample; t = 1 lands exactly on
      // point i + 1.
      for(int s=1; s<=steps[i]; s++) {
        float t = (float) s / steps[i];
        cx[k] = bezier(t, x0, x1, x2, x3);
        cy[k] = bezier(t, y0, y1, y2, y3);
        k++;
      }
    }
    
    // The sampled points replace the collected ones; a second call resamples the samples.
    xpoints = cx;
    ypoints = cy;
    npoints = total;
  }
  
  public float minY() 
  {
    // With no points, minY returns Float.MAX_VALUE and maxY returns -Float.MAX_VALUE.
    float min = Float.MAX_VALUE;
    for(int i=0; i<npoints; i++)
      min = Math.min(min, ypoints[i]);
    return min;
  }
  
  public float maxY() 
  {
    float max = -Float.MAX_VALUE;
    for(int i=0; i<npoints; i++)
      max = Math.max(max, ypoints[i]);
    return max;
  }
  
  public void reset() 
  {
    // The arrays are kept for reuse; only the count is cleared.
    npoints = 0;
  }
  
  private static float bezier(float t, float p0, float p1, float p2, float p3) 
  {
    float u = 1 - t;
    return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
  }
  
  /**
   * Tangents of the open natural spline through p[0..n-1], solved as a tridiagonal system
   * (diagonal 2 at both ends, 4 inside).
   */
  private static float[] tangents(float[] p, int n) 
  {
    // Needs n >= 2, since p[1] is read. b is the right-hand side. The forward sweep stores in d[i]
    // the reciprocal of the previous pivot, and the backward pass turns h into the tangents.
    final float[] d = new float[n];
    final float[] h = new float[n];
    final float[] b = new float[n];
    
    b[0] = 3 * (p[1] - p[0]);
    b[n - 1] = 3 * (p[n - 1] - p[n - 2]);
    for(int i=1; i<n-1; i++)
      b[i] = 3 * (p[i + 1] - p[i - 1]);
    
    h[0] = b[0] / 2;
    float di = 2;
    for(int i=1; i<n; i++) {
      d[i] = 1 / di;
      di = (i == n - 1 ? 2 : 4) - d[i];
      h[i] = (b[i] - h[i - 1]) / di;
    }
    for(int i=n-2; i>=0; i--)
      h[i] = h[i] - d[i + 1] * h[i + 1];
    return h;
  }
}
