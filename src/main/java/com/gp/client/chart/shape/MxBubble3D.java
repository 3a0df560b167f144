package com.gp.client.chart.shape;

import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

/**
 * Bubble shapes: a disc (Bubble) or a ring (Ring) around the point. The third coordinate passed
 * to draw is the radius, not a base line. In 3D the disc becomes a coin as thick as the level's
 * depth: the back disc and the band along both sides in shade, the front disc over them.
 */
public abstract class MxBubble3D extends MxShape3D
{
  private int cx, cy, radius;
  private boolean isMissing;
  
  protected MxBubble3D() {}
  
  /**
   * Paints the disc or ring in the oval.
   */
  protected abstract void fill(MxGraphics g, MxPieOval oval, MxLineStyle line, MxFillStyle fill);
  
  public void draw(MxGraphics g, int x, int y, int r, boolean last, boolean first, boolean shade) {
    // Missing values arrive as a huge y.
    isMissing = y > Integer.MAX_VALUE / 2 || r <= 0;
    // Centre and radius are kept so that drawLabel can centre the label on the bubble and widen it
    // to the diameter.
    cx = x;
    cy = y;
    radius = r;
    // The layer span covers the disc from top to bottom whatever the value's sign, so isNegative
    // stays false.
    yFirst = y - r;
    yFinal = y + r;
    isNegative = false;
    if(isMissing)
      return;
    
    if(shade) {
      // Only flat charts get a shadow; in 3D charts the shadow pass paints nothing.
      if(!style.is3D)
        fill(g, new MxPieOval(x + shadeX, y + shadeY, r, r), null, MxFillStyle.SHADOW);
      return;
    }
    
    // The fill starts from its normal shade and the context range before the back disc darkens it.
    fillStyle.normal();
    fillStyle.setRange(cntxLBound, cntxUBound);
    
    if(depthX != 0 || depthY != 0) {
      final MxPieOval back = new MxPieOval(x + depthX, y - depthY, r, r);
      fillStyle.darker();
      fill(g, back, lineStyle, fillStyle);
      
      // The band joins the discs at the points where the depth direction touches them.
      final double len = Math.sqrt(depthX * depthX + depthY * depthY);
      // Offset perpendicular to the depth direction, scaled to the radius: depth (3, 4) and r 10
      // give len 5, tx 8, ty 6.
      final int tx = (int) Math.round(depthY * r / len);
      final int ty = (int) Math.round(depthX * r / len);
      g.drawBounded(x + tx, y + ty, x + tx + depthX, y + ty - depthY, x - tx + depthX, y - ty - depthY, x - tx, y - ty, 
                    null, fillStyle, 
                    x + tx, y + ty, x + tx + depthX, y + ty - depthY, x - tx + depthX, y - ty - depthY, x - tx, y - ty, 
                    null, true);
      if(lineStyle != null) {
        g.drawLine(x + tx, y + ty, x + tx + depthX, y + ty - depthY, lineStyle, x + tx, y + ty, x + tx + depthX, y + ty - depthY);
        g.drawLine(x - tx, y - ty, x - tx + depthX, y - ty - depthY, lineStyle, x - tx, y - ty, x - tx + depthX, y - ty - depthY);
      }
      // Back to the normal shade, so the front disc is not drawn darkened.
      fillStyle.normal();
    }
    
    // The front disc is painted last so that it covers the band and the back disc.
    fill(g, new MxPieOval(x, y, r, r), lineStyle, fillStyle);
  }
  
  /**
   * Linear gradients are laid over the oval's box.
   */
  protected static MxFillStyle fitted(MxFillStyle fill, MxPieOval oval) {
    // Radial gradients are returned as they are.
    if(fill != null && fill.isGradient() && !fill.isRadial())
      ((MxFillStyleGradient) fill).setTransform(oval.x(), oval.y(), oval.width(), oval.height());
    return fill;
  }
  
  /**
   * Labels sit on the bubble's centre when placed inside, above it otherwise, and may be as wide
   * as the bubble.
   */
  public void drawLabel(MxGraphics g, String label, int x) {
    if(isMissing || label == null)
      return;
    final int w = shapeWidth;
    // radius << 1 is the diameter; the old width is put back right after the label is drawn.
    shapeWidth = Math.max(w, radius << 1);
    // The label follows the bubble's centre and not the x argument.
    super.drawLabel(g, label, cx);
    shapeWidth = w;
  }
  
  public static class Bubble extends MxBubble3D
  {
    public Bubble() {}
    
    protected void fill(MxGraphics g, MxPieOval oval, MxLineStyle line, MxFillStyle fill) {
      g.fillOval(oval, line, fitted(fill, oval));
    }
  }
  
  /**
   * Ring: the disc with a hole of half its radius.
   */
  public static class Ring extends MxBubble3D
  {
    public Ring() {}
    
    protected void fill(MxGraphics g, MxPieOval oval, MxLineStyle line, MxFillStyle fill) {
      // The inner oval has half the semi-axes, e.g. 20 by 20 gives a hole of 10 by 10; the full
      // 360 degrees close the ring.
      final MxPieOval inner = oval.scaled(oval.a() >> 1, oval.b() >> 1);
      g.fillPie(oval, inner, 0, 360, line, fitted(fill, oval));
    }
  }
}
