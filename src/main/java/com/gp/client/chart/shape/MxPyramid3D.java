package com.gp.client.chart.shape;

/**
 * Pyramid shape: the bar's square base narrows to a point at the value. Flat charts show it as a
 * triangle; it also stands in for cones there.
 */
public class MxPyramid3D extends MxRectangle3D
{
  public MxPyramid3D() {}
  
  /**
   * Closed to a point at the value end; the base keeps the full square.
   */
  protected float firstScale(int y1, int y2) {
    return 0f;
  }
}
