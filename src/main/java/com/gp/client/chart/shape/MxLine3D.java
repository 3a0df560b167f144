package com.gp.client.chart.shape;

/**
 * Line series: straight segments between the points, a thick polyline in flat charts and a ribbon
 * in 3D ones; all of it is done by the segment drawing.
 */
public class MxLine3D extends MxSegment3D
{
  /**
   * All drawing is inherited from the segment shape; nothing is overridden here.
   */
  public MxLine3D() {}
}
