package com.gp.client.chart.shape;

/**
 * Prism shape: a bar on a triangular footprint whose front edge points at the viewer, so two
 * slanted faces show, the left one lit and the right one in shade.
 */
public class MxPrism3D extends MxRectangle3D
{
  // front middle, back right, back left: counter-clockwise seen from above
  private static final float[] TRIANGLE_A = {0.5f, 1, 0};
  /**
   * d is the depth (0 front, 1 back) and a runs across the width. Three corners make a triangle,
   * and caps repeat the last corner.
   */
  private static final float[] TRIANGLE_D = {0, 1, 1};
  
  public MxPrism3D() {}
  
  protected float[] footprintA() {
    return TRIANGLE_A;
  }
  
  protected float[] footprintD() {
    return TRIANGLE_D;
  }
}
