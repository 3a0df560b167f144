package com.gp.client.chart.shape;

/**
 * Cone shape: the bar's circular base narrows to a point at the value.
 */
public class MxCone3D extends MxConeCut3D
{
  public MxCone3D() {}
  
  /**
   * Closed to a point at the value end, full base at the other end.
   */
  protected float firstScale(int y1, int y2) {
    return 0f;
  }
  
  protected float finalScale(int y1, int y2) {
    return 1f;
  }
}
