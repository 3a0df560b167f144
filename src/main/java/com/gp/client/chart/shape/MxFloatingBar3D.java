package com.gp.client.chart.shape;

import com.gp.client.graphics.MxGraphics;

/**
 * Floating bar: a box between the values of two series instead of between a value and zero. Both
 * ends are free, so both caps show, and outside labels go above the upper end.
 */
public class MxFloatingBar3D extends MxRectangle3D
{
  public MxFloatingBar3D() {}
  
  protected boolean hasBaseCap(int y2) {
    return true;
  }
  
  public void drawLabel(MxGraphics g, String label, int x, int yFirst, int yFinal, boolean isNegative) {
    // The ends are ordered so that the upper one comes first, and isNegative is dropped, so
    // outside labels go above.
    super.drawLabel(g, label, x, Math.min(yFirst, yFinal), Math.max(yFirst, yFinal), false);
  }
}
