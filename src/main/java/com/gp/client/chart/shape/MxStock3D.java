package com.gp.client.chart.shape;

import com.gp.api.styles.MxElementStyle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

/**
 * Stock shapes, one item per category from the positions of several series:
 * <ul>
 * <li>HighLowClose: high, low, close - a stroke from high to low and a close tick to the right</li>
 * <li>HighLowOpenClose: high, low, open, close - as above with an open tick to the left</li>
 * <li>HighLowOpenCloseExcel: open, high, low, close - a candle: a body from open to close, plain
 * when rising and dark when falling, on a wick from high to low</li>
 * <li>Box-Whisker: five values in any order - whiskers over the whole range, a box over the middle
 * three values and a line at the median</li>
 * </ul>
 * Every piece is a thin box, with depth in 3D charts. Missing values arrive as huge positions.
 */
public class MxStock3D extends MxRectangle3D
{
  private MxElementStyle.Shape stockShape = MxElementStyle.Shape.STOCKHILOCLOSE;
  private MxFillStyleSolid dark;
  
  public MxStock3D() {}
  
  public void setStockShape(MxElementStyle.Shape shape) {
    this.stockShape = shape;
  }
  
  /**
   * A plain shape call draws the stroke between both positions.
   */
  public void draw(MxGraphics g, int x, int y1, int y2, boolean last, boolean first, boolean shade) {
    if(!shade)
      draw(g, x, new int[] {y1, y2});
  }
  
  public void draw(MxGraphics g, int x, int[] y) {
    switch(stockShape.value()) {
      case MxElementStyle.Shape.StockHiLoOpenCloseExcel:
        drawCandle(g, x, y);
        break;
      case MxElementStyle.Shape.BoxWhisker:
        drawBox(g, x, y);
        break;
      default:
        drawTicks(g, x, y, stockShape.value() == MxElementStyle.Shape.StockHiLoOpenClose);
        break;
    }
  }
  
  private static boolean valid(int[] y, int i) {
    return i < y.length && y[i] <= Integer.MAX_VALUE / 2;
  }
  
  private int thickness() {
    return Math.max(1, Math.min(lineWidth, shapeWidth));
  }
  
  private int tick() {
    return Math.max(2, shapeWidth >> 1);
  }
  
  private void drawTicks(MxGraphics g, int x, int[] y, boolean open) {
    final int t = thickness();
    if(valid(y, 0) && valid(y, 1))
      stroke(g, x, y[0], y[1]);
    if(open && valid(y, 2))
      piece(g, x - tick(), tick(), y[2] - (t >> 1), y[2] - (t >> 1) + t, fillStyle);
    final int c = open ? 3 : 2;
    if(valid(y, c))
      piece(g, x, tick(), y[c] - (t >> 1), y[c] - (t >> 1) + t, fillStyle);
  }
  
  private void drawCandle(MxGraphics g, int x, int[] y) {
    if(valid(y, 1) && valid(y, 2))
      stroke(g, x, y[1], y[2]);
    if(valid(y, 0) && valid(y, 3)) {
      final int w = Math.max(thickness(), tick() << 1);
      // Rising means the close lies above the open on screen.
      final boolean rising = y[3] <= y[0];
      piece(g, x - (w >> 1), w, y[0], y[3], rising ? fillStyle : darkFill());
    }
  }
  
  private void drawBox(MxGraphics g, int x, int[] y) {
    // sorted top to bottom, missing values left out
    final int[] v = new int[y.length];
    int n = 0;
    for(int i=0; i<y.length; i++) {
      if(!valid(y, i))
        continue;
      int j = n++;
      while(j > 0 && v[j - 1] > y[i]) {
        v[j] = v[j - 1];
        j--;
      }
      v[j] = y[i];
    }
    if(n < 2)
      return;
    
    final int t = thickness();
    final int w = Math.max(t, tick() << 1);
    final int wt = Math.max(t, w >> 1);
    stroke(g, x, v[0], v[n - 1]);
    piece(g, x - (wt >> 1), wt, v[0] - (t >> 1), v[0] - (t >> 1) + t, fillStyle);
    piece(g, x - (wt >> 1), wt, v[n - 1] - (t >> 1), v[n - 1] - (t >> 1) + t, fillStyle);
    if(n >= 4)
      piece(g, x - (w >> 1), w, v[1], v[n - 2], fillStyle);
    if(n == 5 || n == 3)
      piece(g, x - (w >> 1), w, v[n >> 1] - (t >> 1), v[n >> 1] - (t >> 1) + t, darkFill());
  }
  
  // vertical stroke centred on x
  private void stroke(MxGraphics g, int x, int y0, int y1) {
    final int t = thickness();
    piece(g, x - (t >> 1), t, Math.min(y0, y1), Math.max(y0, y1), fillStyle);
  }
  
  private MxFillStyle darkFill() {
    final Color c = fillStyle.getFillColor();
    final Color d = new Color(c.getRed() * 7 / 10, c.getGreen() * 7 / 10, c.getBlue() * 7 / 10, c.getAlpha());
    if(dark == null)
      dark = new MxFillStyleSolid(d);
    else
      dark.setFillColor(d);
    return dark;
  }
  
  /**
   * One box from left to left + width between y0 (its value end) and y1, drawn with the given fill.
   */
  private void piece(MxGraphics g, int left, int width, int y0, int y1, MxFillStyle fill) {
    final MxFillStyle f = fillStyle;
    final int w = shapeWidth;
    fillStyle = fill;
    shapeWidth = width;
    try {
      computeLayers(left, y0, y1);
      if(width == 1 || y0 == y1 && depthX == 0 && depthY == 0)
        g.drawLine(left, yFirst, left + width - 1, yFinal + getSlant(), fill.getFillColor());
      else
        paint(g, left, 1f, 1f, true, false);
    } finally {
      fillStyle = f;
      shapeWidth = w;
    }
  }
}
