package com.gp.client.chart.shape;

import com.gp.client.awt.MxRectangle;
import com.gp.client.awt.MxShape;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxGraphics;

/**
 * Scatter series: every point is drawn alone, as its marker in flat charts and as a small cube
 * centred in the level's depth in 3D ones. Without a marker style a square of the line width
 * marks the point.
 */
public class MxScatter3D extends MxShape3D
{
  private MxFillStyleGradient markerFill;
  
  public MxScatter3D() {}
  
  // half size of the marker, as for line markers
  private int size() {
    // A markerWidth of 0 falls back to the line width, and the size is at least 1.
    return Math.max(1, markerWidth == 0 ? lineWidth : markerWidth);
  }
  
  private MxShape markerShape(int sz) {
    MxShape shape = marker == null ? null : marker.getShape(sz);
    // Example: sz 3 gives a 5 by 5 square from -2 to 2 around the point.
    return shape != null ? shape : new MxRectangle(1-sz, 1-sz, (sz<<1)-1, (sz<<1)-1);
  }
  
  public void draw(MxGraphics g, int x, int y1, int y2, boolean last, boolean first, boolean shade) {
    // Unlike bars, x is not shifted: the point itself is the centre.
    computeLayers(x, y1, y2);
    
    final int y = yFirst;
    final int sz = size();
    // zero line under the point, where the marker grows from
    final int zy = zeroY + (slant == 0 ? 0 : Math.round((x - zeroX) * slant));
    
    if(shade) {
      if(!style.is3D)
        markerShape(sz).drawAt(g, x + shadeX, y + shadeY, null, MxFillStyle.SHADOW, x - sz + shadeX, zy + shadeY);
      return;
    }
    
    if(depthX == 0 && depthY == 0) {
      // Gradients are drawn from the base colour out to the middle of the gradient.
      if(fillStyle.isGradient()) {
        // Created once and reused for every point.
        if(markerFill == null)
          markerFill = new MxFillStyleGradient3();
        markerFill.setRange(0.0f, 0.5f);
        markerFill.setFillColor(fillStyle.color);
        markerShape(sz).drawAt(g, x, y, lineStyle, markerFill, x - sz, zy);
      } else {
        fillStyle.normal();
        markerShape(sz).drawAt(g, x, y, lineStyle, fillStyle, x - sz, zy);
      }
      return;
    }
    
    drawCube(g, x, y, sz, zy);
  }
  
  private void drawCube(MxGraphics g, int x, int y, int sz, int zy) {
    final int w = sz << 1;
    // The cube is as deep as it is wide, at most the level depth, and centred in that depth.
    final int m = Math.max(Math.abs(depthX), Math.abs(depthY));
    // Example: sz 4 gives w 8; depth (20, 10) gives m 20, f 0.4 and a cube depth of (8, 4),
    // shifted by (6, 3) to sit in the middle of the level.
    final float f = m == 0 ? 0 : Math.min(1f, w / (float) m);
    final int ddx = Math.round(depthX * f);
    final int ddy = Math.round(depthY * f);
    final int left = x - sz + (depthX - ddx) / 2;
    final int top = y - sz - (depthY - ddy) / 2;
    final int ref = zy - (depthY - ddy) / 2;
    
    // A side face shows only with a horizontal depth: the right face when it runs right, the left
    // face otherwise.
    if(ddx != 0) {
      final int xs = ddx > 0 ? left + w : left;
      if(ddx > 0) setRightColor(); else setLeftColor();
      g.drawParalel(xs, top, xs, top + w, ddx, -ddy, lineStyle, fillStyle, xs, ref - 1, xs, ref, ddx, -ddy, null, true);
    }
    
    // The top shows when the depth runs upward; otherwise the bottom shows, in backStyle when one
    // is set.
    if(ddy > 0) {
      setTopColor();
      g.drawParalel(left, top, left + w, top, ddx, -ddy, lineStyle, fillStyle, left, ref - 1, left + w, ref - 1, ddx, -ddy, null, true);
    } else if(ddy < 0) {
      g.drawParalel(left, top + w, left + w, top + w, ddx, -ddy, lineStyle, backStyle != null ? backStyle : fillStyle, left, ref, left + w, ref, ddx, -ddy, null, true);
    }
    
    // The front face is drawn last so that it covers the edges of the other faces.
    setFrontColor();
    g.drawParalel(left, top, left + w, top, 0, w, lineStyle, fillStyle, left, ref - 1, left + w, ref - 1, 0, 1, null, true);
    fillStyle.normal();
    fillStyle.setRange(lBound, uBound);
  }
  
  /**
   * Labels go above the marker, or below it when placed inside, like line labels.
   */
  public void drawLabel(MxGraphics g, String label, int x) {
    if(label == null)
      return;
    
    // The cell indices are cleared while the label is drawn and restored after the commit.
    final int col = g.getColIndex();
    final int row = g.getRowIndex();
    g.setColIndex(Integer.MIN_VALUE);
    g.setRowIndex(Integer.MIN_VALUE);
    
    g.setFont(dataLabelFont);
    final MxDelayedTextRenderer rndr = buildLabelRenderer(g, label);
    final int sz = size();
    // The label is no wider than the shape.
    final int w = Math.min(shapeWidth, rndr.requiredWidth());
    final int h = rndr.requiredHeight();
    // Inside puts the label below the marker; otherwise it goes above by its own height.
    final int y = dataLabelsInside ? yFirst + sz : yFirst - sz - h;
    rndr.draw(g, x - (w >> 1), y, w, h, dataLabelColor);
    
    g.commit();
    g.setColIndex(col);
    g.setRowIndex(row);
  }
}
