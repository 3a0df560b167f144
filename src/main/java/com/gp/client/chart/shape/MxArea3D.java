/*
 * Draws a series of chart points as a filled band with optional depth, one segment for each pair
 * of neighbouring points. Each draw call records the new point's top and bottom, paints the
 * segment back to the previous point, and then makes the new point the previous one. close seals
 * the right edge, resets the series and flushes the deferred label. When a segment's top edge
 * crosses the zero line, the segment is split there so that each part gets its own top or bottom
 * depth face. Each point's annotation and user action are attached through invisible regions drawn
 * after the visible faces.
 */
package com.gp.client.chart.shape;

import com.gp.api.styles.MxMorphStyle;
import com.gp.client.awt.MxLine;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;

public class MxArea3D extends MxShape3D
{
  /**
   * Previous point: its x and the top and bottom of its band. After each draw call these hold the
   * point just added.
   */
  protected int x0, yTop0, yBot0;
  /**
   * Current point, set by draw before the segment is painted. drawArea also reads x0 and x1 to
   * find the segment midpoint.
   */
  protected int x1, yTop1, yBot1;
  /**
   * Reusable lines along the top and bottom edge of the part being painted. process reads heights
   * from them at part boundaries.
   */
  private MxLine top = new MxLine();
  private MxLine bot = new MxLine();
  
  /**
   * Annotation, user action and target of the previous point. They are captured from the graphics
   * at a series' first point, and afterwards drawArea replaces them with the values the graphics
   * held for the current point.
   */
  private String annotation, useraction, usertarget;
  /**
   * Number of points drawn since the last close. Zero means the next point starts a new series.
   */
  private int count = 0;
  
  /**
   * Label held back together with the coordinates of the point it belongs to. It is painted on the
   * next drawLabel call.
   */
  private String lastDataLabel;
  private int lastDataLabelX, lastDataLabelYFirst, lastDataLabelYFinal;
  private boolean isShade;
  private boolean lastIsNegative;
  
  public MxArea3D() {}
  
  /**
   * Adds one point at x with its band from y1 to y2. With a vertical fill, the gradient bounds
   * span from the previous x to this x; otherwise the chart-wide bounds are used. The first point
   * of a series only captures the graphics' annotation and action and drops any pending label.
   * Every later point paints the segment back to the previous point. The second point also draws
   * the opening vertical edge when a line style is set.
   */
  public void draw(MxGraphics g, int x, int y1, int y2, boolean first, boolean negative, boolean shade)
  {
    isShade = shade;
    
    // yFirst and yFinal, read just below as the current top and bottom, come from computeLayers.
    computeLayers(x, y1, y2);
    
    lBound = fillStyle.isVertical() ? getGradient(x0) : cntxLBound;
    uBound = fillStyle.isVertical() ? getGradient(x) : cntxUBound;
      
    x1 = x;
    yTop1 = yFirst;
    yBot1 = yFinal;
    
    // Post-increment: the test sees the old count, so the first call takes the else branch, while
    // the second call sees count == 2 after the increment.
    if(count++ > 0) {
      draw(g, x, first);
      if(count == 2 && lineStyle != null)
        startArea(g, x0, yTop0, yBot0);
    } else {
      annotation = g.getAnnotation();
      useraction = g.getUserAction();
      usertarget = g.getUserTarget();
      
      lastDataLabel = null;
    }
    
    // Shifting current into previous lets the next call paint the following segment.
    x0 = x1; 
    yBot0 = yBot1; 
    yTop0 = yTop1;
  }  
  
  /**
   * Labels lag one point. The stored label is painted at the coordinates saved with it, then the
   * new label is stored against the point just added (x0 after draw's shift). Column and row index
   * are set to Integer.MIN_VALUE while painting, then committed and restored. Passing null, as
   * close does, only flushes the pending label.
   */
  public void drawLabel(MxGraphics g, String label, int index) {
    if(lastDataLabel != null) {
      int col = g.getColIndex(), row = g.getRowIndex();
      g.setColIndex(Integer.MIN_VALUE);
      g.setRowIndex(Integer.MIN_VALUE);
      super.drawLabel(g, lastDataLabel, lastDataLabelX, lastDataLabelYFirst, lastDataLabelYFinal, lastIsNegative);
      g.commit();
      g.setColIndex(col);
      g.setRowIndex(row);
    }
    
    lastDataLabelX = x0;
    lastDataLabelYFirst = yTop0;
    lastDataLabelYFinal = yBot0;
    lastDataLabel = label;
    lastIsNegative = isNegative;
  }
  
  /**
   * Draws the band's left vertical edge at the series' first point, from bottom to top.
   */
  protected void startArea(MxGraphics g, int x0, int yTop0, int yBot0) 
  {
    g.drawLine(x0, yBot0, x0, yTop0, lineStyle, x0, yBot0, x0, yBot0 + 1);
  }
  
  /**
   * Paints the segment from the previous point to x2, which equals x1 when called from draw.
   */
  protected void draw(MxGraphics g, int x2, boolean first)
  {
    // point where the top edge of the segment crosses the zero line
    float a1 = x2 * yTop0 - yTop1 * x0;
    float b1 = zeroY - zeroX * slant;
    float a2 = yTop1 - yTop0 - slant * (x2 - x0);
    // Setting the top edge y = yTop0 + (yTop1 - yTop0)(x - x0)/(x2 - x0) equal to the zero line y
    // = b1 + slant·x gives x = (b1(x2 - x0) - a1)/a2. Example: x0 = 0, yTop0 = 10, x2 = 10, yTop1
    // = 30, slant 0, zeroY 20 gives a1 = 100, b1 = 20, a2 = 20, so crossX = 5 and crossY = 20.
    int crossX = Math.round((b1 * (x2 - x0) - a1) / a2);
    int crossY = Math.round(zeroY + (crossX - zeroX) * slant);
    
    // Zero-line height at each end of the segment; a top edge with smaller y lies above it.
    int zy1 = zeroY + Math.round((x0 - zeroX) * slant);
    int zy2 = zeroY + Math.round((x2 - zeroX) * slant);
        
    // The segment is split only when the crossing lies strictly inside it and the top edge passes
    // from one side of crossY to the other. The first part then narrows to zero height at the
    // crossing, and the second starts there. Otherwise the whole segment is one area, treated as
    // top only when both ends are at or above the zero line.
    if((Math.min(x0, x1) < crossX && crossX < Math.max(x0, x1)) &&
       ((yTop0 >= crossY && yTop1 <= crossY) || (yTop1 >= crossY && yTop0 <= crossY)))
    {      
      // drawArea overwrites the stored previous-point values and changes the graphics' values.
      // Both are put back before the second part, so that its left half still gets the previous
      // point's annotation.
      String curAnnot = g.getAnnotation(), curAction = g.getUserAction(), curTarget = g.getUserTarget();
      String prevAnnot = annotation, prevAction = useraction, prevTarget = usertarget;
      drawArea(g, this.x0, this.yTop0, this.yBot0, crossX, crossY, crossY, yTop0 < zy1, first);
      annotation = prevAnnot;
      useraction = prevAction;
      usertarget = prevTarget;
      g.setAnnotation(curAnnot);
      g.setUserAction(curAction, curTarget);
      drawArea(g, crossX, crossY, crossY, x1, yTop1, yBot1, yTop1 < zy2, first);
    } else
      drawArea(g, this.x0, this.yTop0, this.yBot0, this.x1, this.yTop1, this.yBot1, yTop0 <= zy1 && yTop1 <= zy2, first);
  }
  
  /**
   * If any point was drawn, seals the right edge at the last point. Resetting count makes the next
   * draw start a new series.
   */
  public void close(MxGraphics g) 
  {
    if(count > 0)
      closeArea(g, x0, yTop0, yBot0);
    
    count = 0;
    drawLabel(g, null, 0);
  }
   
  /**
   * With no depth, only a vertical edge is drawn. Otherwise the right side face joins the edge at
   * x to its copy shifted by depthX and up by depthY. Both branches fill the same four corners,
   * starting from a different corner depending on whether the fill is vertical.
   */
  protected void closeArea(MxGraphics g, int x, int yTop, int yBot) 
  {             
    if(depthX == 0 && depthY == 0) {
      if(lineStyle != null)
        g.drawLine(x, yBot, x, yTop, lineStyle, x, yBot, x, yBot + 1);
    } else {
      setRightColor(lBound, uBound);      
      if(fillStyle.isVertical())
        g.drawBounded(x, yBot, x + depthX, yBot - depthY, x + depthX, yTop - depthY, x, yTop, lineStyle, fillStyle, x, yBot, x + depthX, yBot - depthY, x + depthX, yBot - depthY + 1, x, yBot + 1, null, true);
      else
        g.drawBounded(x + depthX, yTop - depthY, x, yTop, x, yBot, x + depthX, yBot - depthY, lineStyle, fillStyle, x + depthX, yBot - depthY + 1, x, yBot + 1, x, yBot, x + depthX, yBot - depthY, null, true);
    }
  }
  
  /**
   * Paints one part from (x1, yTop1..yBot1) to (x2, yTop2..yBot2); these parameters shadow the
   * fields. The graphics' annotation and action are read and then cleared, so the visible faces
   * carry none. process attaches them afterwards, and at the end they become the stored
   * previous-point values.
   */
  protected void drawArea(MxGraphics g, int x1, int yTop1, int yBot1, int x2, int yTop2, int yBot2, boolean isTop, boolean first)
  {
    int shift = 1;
    
    String annot = g.getAnnotation();
    String is = g.getUserAction();
    String it = g.getUserTarget();
    g.setAnnotation(null);
    g.setUserAction(null, null);
    
    if(depthX != 0 || depthY != 0)
      drawTop(x1, yTop1, x2, yTop2, isTop, g, yBot1, yBot2, first);
    
    // In the 2D shadow pass, only the offset shadow shape is drawn. Returning here skips the front
    // face and the invisible regions, leaves the graphics' annotation cleared, and keeps the
    // stored previous-point values.
    if(!style.is3D && isShade) {
      g.drawBounded(x1 + shadeX, yTop1 + shadeY, x2 + shadeX, yTop2 + shadeY, x2 + shadeX, yBot2 + shadeY, x1 + shadeX, yBot1 + shadeY, null, MxFillStyle.SHADOW, x1 + shadeX, yBot1 + shift + shadeY, x2 + shadeX, yBot2 + shift + shadeY, x2 + shadeX, yBot2 + shadeY, x1 + shadeX, yBot1 + shadeY, null, true);      
      return;
    }
    
    fillStyle.normal();
    setFrontColor(lBound, uBound);
    g.drawBounded(x1, yTop1, x2, yTop2, x2, yBot2, x1, yBot1, null, fillStyle, x1, yBot1 + shift, x2, yBot2 + shift, x2, yBot2, x1, yBot1, null, true);
    if(lineStyle != null) {
      g.drawLine(x1, yTop1, x2, yTop2, lineStyle, x1, yBot1 + shift, x2, yBot2 + shift);
      g.drawLine(x1, yBot1, x2, yBot2, lineStyle.color);
    }
    
    // Morphing is off while the invisible regions are drawn, and the saved style is restored at
    // the end.
    MxMorphStyle.MorphStyle ms = g.getMorphStyle();
    g.setMorphStyle(MxMorphStyle.MorphStyle.NONE);
    
    // the left half of the segment belongs to the previous point, the right half to the current one
    int mid = (x0 + this.x1)/2;
    top.set(x1, yTop1, x2, yTop2);
    bot.set(x1, yBot1, x2, yBot2);
    
    if(x2 <= mid) {
      process(g, x1, x2, this.annotation, this.useraction, this.usertarget);
    } else if(x1 >= mid) {
      process(g, x1, x2, annot, is, it);
    } else {
      process(g, x1, mid, this.annotation, this.useraction, this.usertarget);
      process(g, mid, x2, annot, is, it);
    }        
      
    this.annotation = annot;
    this.useraction = is;
    this.usertarget = it;    
    g.setMorphStyle(ms);
  }
  
  // invisible region carrying the annotation and user action
  private void process(MxGraphics g, int x1, int x2, String a, String is, String it) {
    if(a == null && is == null)
      return;
    
    g.setAnnotation(a);
    g.setUserAction(is, it);

    int h1 = top.at(x1);
    int h2 = top.at(x2);    
    int l1 = bot.at(x1);
    int l2 = bot.at(x2);
    
    if(Math.abs(x2-x1) <= 1)
      return;
    
    g.drawBounded(x1, h1, x2, h2, x2, l2, x1, l1, null, MxFillStyleSolid.NONE, x1, l1, x2, l2, x2, l2, x1, l1, null, true);   
  }
 
  /**
   * Draws the depth face along the top edge. For a part below the zero line, the bottom face is
   * drawn on the first pass and the top face is passed on with first forced to true. Otherwise
   * alt, meaning the face is filled, combines the side returned by compare with the sign of
   * depthX. Under a grow morph the face is always passed as filled, with first true only when alt
   * and first both hold; without it, the face is drawn only on the first pass. Collinear points
   * (compare gives 0) draw no face.
   */
  protected void drawTop(int x, int y1, int x1, int y2, boolean top, MxGraphics g, int yBot1, int yBot2, boolean first) 
  {            
    if(!top) {  
      if(first)
        drawBottom(g, x, yBot1, x1, yBot2);     
      int cmp = compare(x + depthX, y1 - depthY, x, y1, x1, y2);
      
      if(cmp == 0)
        return;
      
      drawTop(g, x, y1, x1, y2, yBot1, yBot2, top == ((cmp == -1) == (depthX >= 0)), true);
      return;
    }

    setTopColor(lBound, uBound);    
    if(top)
      fillStyle.normal();
        
    int shift = 0;
    int cmp = compare(x + depthX, y1 - depthY, x, y1, x1, y2);
    if(cmp == 0)
      return;
    
    boolean alt = top == ((cmp == -1) == (depthX >= 0));
    if(g.getMorphStyle().isGrow()) {
      if(alt && first)      
        drawTop(g, x, y1, x1, y2, yBot1, yBot2, alt, first);
      else
        drawTop(g, x, y1, x1, y2, yBot1, yBot2, true, false);
    } else if(first)
      drawTop(g, x, y1, x1, y2, yBot1, yBot2, alt, true);     
  }
  
  /**
   * Brightens the fill and draws the face between the edge and its depth-shifted copy. When not
   * filled, only the back edge line is drawn, and only on the first pass, with a transparent fill,
   * a line style and more than two points in the series.
   */
  protected void drawTop(MxGraphics g, int x, int y1, int x1, int y2, int yBot1, int yBot2, boolean alt, boolean first) 
  {
    fillStyle.brighter();
    
    if(alt)
      g.drawBounded(x, y1, x1, y2, x1 + depthX, y2 - depthY, x + depthX, y1 - depthY, lineStyle, fillStyle, x, yBot1, x1, yBot2, x1 + depthX, yBot2 - depthY, x + depthX, yBot1 - depthY, null, first);
    else if(first && fillStyle.isTransparent() && lineStyle != null && count > 2)
      g.drawLine(x + depthX, y1 - depthY, x1 + depthX, y2 - depthY, lineStyle, x + depthX, yBot1 - depthY, x1 + depthX, yBot2 - depthY);
  }
  
  /**
   * Depth face along the bottom edge, filled with the back style.
   */
  private void drawBottom(MxGraphics g, int x, int y1, int x1, int y2) 
  {
    g.drawBounded(x, y1, x1, y2, x1 + depthX, y2 - depthY, x + depthX, y1 - depthY, lineStyle, backStyle, x, y1, x1, y2, x1 + depthX, y2 - depthY, x + depthX, y1 - depthY, null, true);
  }
  
  /**
   * Maps the position of x between zeroX and lastX onto cntxLBound..cntxUBound, and also writes
   * the result into uBound.
   */
  private float getGradient(int x) {
    return uBound = cntxLBound + (cntxUBound - cntxLBound) * (x - zeroX)/(lastX - zeroX);
  }
  
  /**
   * Returns 0 when the three points are collinear; otherwise it returns 1 when the cross product
   * of (p2 - p1) and (p3 - p1) is positive and -1 when it is negative. Example: p1 = (5, -5), p2 =
   * (0, 0), p3 = (10, 0) gives l1 = 0 and l2 = -50, so the result is -1. With depthX ≥ 0 on a top
   * part, drawTop then treats the face as filled.
   */
  protected static int compare(int x1, int y1, int x2, int y2, int x3, int y3) 
  {
    int l1 = (x1 - x2) * y3 - (x1 - x3) * y2;
    int l2 = (x3 - x2) * y1;
    return l1 == l2 ? 0 : (l1 < l2 ? 1 : -1);
  }    
}
