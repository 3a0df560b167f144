package com.gp.client.chart.shape;

/**
 * Cut pyramid: every bar is a slice of one pyramid standing on the zero line with its apex at the
 * end of the value axis, so higher values give narrower tops and stacked slices fit together. Flat
 * charts show it as a trapezoid; it also stands in for cut cones there.
 */
public class MxPyramidCut3D extends MxRectangle3D
{
  public MxPyramidCut3D() {}
  
  protected float firstScale(int y1, int y2) {
    return cutRatio(y1, y1, y2, zeroY, vertexMin, vertexMax);
  }
  
  protected float finalScale(int y1, int y2) {
    return cutRatio(y2, y1, y2, zeroY, vertexMin, vertexMax);
  }
  
  /**
   * Width of the pyramid at y relative to its base on the zero line: 1 there, 0 at the axis end
   * the shape (from y2 to y1) points to.
   */
  static float cutRatio(int y, int y1, int y2, int zeroY, int vertexMin, int vertexMax) {
    // The apex is the axis end the shape points to. At equal heights the side of the zero line
    // decides.
    final int apex = y1 < y2 || (y1 == y2 && y1 < zeroY)
      ? Math.min(vertexMin, vertexMax) 
      : Math.max(vertexMin, vertexMax);
    // Returning here avoids dividing by zero when the axis end lies on the zero line.
    if(apex == zeroY)
      return 1f;
    // Example: zeroY 400, apex 100 and y 250 give 0.5; values beyond the base or the apex are
    // clamped to 1 or 0.
    final float r = (y - apex) / (float) (zeroY - apex);
    return r < 0 ? 0 : r > 1 ? 1 : r;
  }
}
