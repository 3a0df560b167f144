/*
 * Draws a stepped series in 3D. Each draw after the first joins the previous point to the current
 * one, holding the previous level up to the midpoint xb and the current level from there on, with
 * a riser face or line at xb. Labels go through drawLabel one call behind the points. close
 * finishes the right end, flushes the last pending label and resets the series. The previous
 * point's coordinates, gradient bounds and annotation stay in fields between calls, so one series
 * must be fed point by point and then closed.
 */
package com.gp.client.chart.shape;

import com.gp.client.awt.MxLine;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;

public class MxStair3D extends MxShape3D {

  /**
   * Previous point: its x and its slant-shifted top and bottom y, copied from the current-point
   * fields at the end of each draw.
   */
  protected int x0;
  protected int yTop0;
  protected int yBot0;

  /**
   * Current point, set near the start of each draw.
   */
  protected int x1;
  protected int yTop1;
  protected int yBot1;

  private MxLine top = new MxLine();
  private MxLine bot = new MxLine();  

  /**
   * Annotation and user action that drawArea applies; they hold the previous point's values while
   * the first half of a segment is drawn.
   */
  private String annotation;
  private String useraction;
  private String usertarget;

  /**
   * Points drawn since the last close. The first point only stores state, and count 2 marks the
   * series' first segment.
   */
  private int count = 0;

  /**
   * Label waiting to be drawn, with the position recorded when it was stored.
   */
  private String lastDataLabel;
  private int lastDataLabelX;
  private int lastDataLabelYFirst;
  private int lastDataLabelYFinal;
  private boolean lastIsNegative;
  private boolean isShade;
  private float lastLBound;
  private float lastUBound;

  public void draw(MxGraphics graphics, int x, int y0, int y1, boolean anim, boolean direction, boolean shading){
    this.isShade = shading;
    computeLayers(x, y0, y1);

    // Vertical fills take their bounds from the gradient at the previous and the current x. Other
    // fills use the whole context range, replacing what computeLayers set.
    this.lBound = this.fillStyle.isVertical() ? getGradient(this.x0) : this.cntxLBound;
    this.uBound = this.fillStyle.isVertical() ? getGradient(x) : this.cntxUBound;

    this.x1 = x;
    this.yTop1 = this.yFirst;
    this.yBot1 = this.yFinal;

    // The first point after close only records the annotation. Later points draw the segment from
    // x0, and the second point also draws the series' left edge line.
    if (this.count++ > 0){
      draw(graphics, anim);    
      if (this.count == 2 && this.lineStyle != null) startArea(graphics, this.x0, this.yTop0, this.yBot0);
    }
    else{
      this.annotation = graphics.getAnnotation();
      this.useraction = graphics.getUserAction();
      this.usertarget = graphics.getUserTarget();    
      this.lastDataLabel = null;
    }    
    // Moves the current point into the previous slot for the next call.
    this.x0 = this.x1;
    this.yBot0 = this.yBot1;
    this.yTop0 = this.yTop1;   
    this.lastLBound = this.lBound;
    this.lastUBound = this.uBound;    
  }

  public void drawLabel(MxGraphics graphics, String label, int x){
    // Labels lag one call: this draws the label stored last time and stores the new one at x0,
    // which draw has already set to the current point. Each label is therefore painted after the
    // following segment, and close passes null to flush the last one.
    if (this.lastDataLabel != null){
      final int col = graphics.getColIndex();
      final int row = graphics.getRowIndex();
      graphics.setColIndex(Integer.MIN_VALUE);
      graphics.setRowIndex(Integer.MIN_VALUE);
      super.drawLabel(graphics, this.lastDataLabel, this.lastDataLabelX, this.lastDataLabelYFirst, this.lastDataLabelYFinal, this.lastIsNegative);      
      graphics.commit();
      graphics.setColIndex(col);
      graphics.setRowIndex(row);
    }
    this.lastDataLabelX = this.x0;
    this.lastDataLabelYFirst = this.yTop0;
    this.lastDataLabelYFinal = this.yBot0;
    this.lastDataLabel = label;
    this.lastIsNegative = this.isNegative;
  }
  
  protected void startArea(MxGraphics graphics,  int x0, int yTop, int yBot){
    // Left vertical edge of the series at its first point.
    graphics.drawLine(x0, yBot, x0, yTop, this.lineStyle, x0, yBot, x0, yBot + 1);
  }

  protected void draw(MxGraphics graphics, boolean anim){
    
    // Read before drawArea, which overwrites the graphics annotation with the stored one for the
    // first half; the fields take these values for the second half.
    final String annotation = graphics.getAnnotation();    
    final String action = graphics.getUserAction();
    final String target = graphics.getUserTarget();    

    // Midpoint of the segment and the slant-shifted zero line there: x0 100, x1 140, zeroX 100,
    // zeroY 200 and slant 0.2 give xb 120 and yb 204.
    final int xb = (this.x1 + this.x0)/2;
    final int yb = this.zeroY + Math.round((xb - this.zeroX) * this.slant);
    final float ub = (this.lBound+this.uBound)/2;

    // Slant offsets from each point to xb; subtracting one moves that point's y to xb along the
    // slope.
    final int sl0 = Math.round((this.x0 - xb) * this.slant);
    final int sl1 = Math.round((this.x1 - xb) * this.slant);

    // h0 and h1 tell whether each level is at or above the slant-shifted zero line at its own x.
    final boolean h0 = this.yTop0 <= this.zeroY + Math.round((this.x0 - this.zeroX) * this.slant);
    final boolean h1 = this.yTop1 <= this.zeroY + Math.round((this.x1 - this.zeroX) * this.slant); 

    // True when level 0 is lower on screen than level 1 at xb.
    final boolean b = this.yTop0 - sl0 > this.yTop1 - sl1;

    //area 0 -> b
    if (this.fillStyle.isVertical()) setFrontColor(this.lBound, ub);
    else setFrontColor(this.lastLBound, this.lastUBound);
    drawArea(graphics, this.x0, this.yTop0, this.yBot0, xb, this.yTop0 - sl0, this.yBot0 - sl0, h0, anim, true);         

    this.fillStyle.darker();
    
    // If both levels are on the same side of zero, the riser face is drawn when b differs from h0:
    // as a parallelogram with depth when animating or growing, otherwise as a line when a line
    // style is set. If the levels cross zero, a face runs from level 0 to the baseline yb.
    if (h0 == h1){
      if (!b == h0){
        //left border
        if (anim || graphics.getMorphStyle().isGrow()){
          graphics.drawParalel(
            xb, this.yTop0 - sl0, 
            xb, this.yTop1 - sl1,                
            this.depthX, -this.depthY,
            this.lineStyle,
            this.fillStyle, 
            xb, this.yBot0 - sl0,
            xb, this.yBot1 - sl1,                
            this.depthX, -this.depthY,
            this.fillStyle, 
            anim
          );          
        }
        else {
            if (this.lineStyle != null) graphics.drawLine(xb, this.yTop0 - sl0, xb, this.yTop1 - sl1, this.lineStyle, xb, this.yBot0 - sl0, xb, this.yBot1 - sl1);
        }
      }
    }
    else{
      graphics.drawParalel(
        xb, this.yTop0 - sl0, 
        xb, yb,                
        this.depthX, -this.depthY,
        this.lineStyle,
        this.fillStyle, 
        xb, this.yBot0 - sl0,
        xb, yb,                
        this.depthX, -this.depthY,
        this.fillStyle, 
        true
      );
    }

    // Restores the normal shade after the darker riser face.
    this.fillStyle.normal();
    
    this.annotation = annotation;
    this.useraction = action;
    this.usertarget = target;
    
    //area b -> 1
    if (this.fillStyle.isVertical()) setFrontColor(ub, this.uBound);
    else setFrontColor(this.lBound, this.uBound);
    drawArea(graphics, xb, this.yTop1 - sl1, this.yBot1 - sl1, this.x1, this.yTop1, this.yBot1, h1, anim, false);         
    if (this.lineStyle != null){

      //horizontal line 1
      graphics.drawLine(this.x1, this.yTop1, xb, this.yTop1 - sl1, this.lineStyle, this.x1, this.yBot1, xb, this.yBot1 - sl1);
      //horizontal line 0
      graphics.drawLine(this.x0, this.yTop0, xb, this.yTop0 - sl0, this.lineStyle, this.x0, this.yBot0, xb, this.yBot0 - sl0);
      
      //bottom line 1
      graphics.drawLine(this.x1, this.yBot1, xb, this.yBot1 - sl1, this.lineStyle, this.x1, this.yBot1, xb, this.yBot1 - sl1);
      //bottom line 0
      graphics.drawLine(this.x0, this.yBot0, xb, this.yBot0 - sl0, this.lineStyle, this.x0, this.yBot0, xb, this.yBot0 - sl0);
      
      if (this.depthX == 0 && this.depthY == 0){
        //separator line
        graphics.drawLine(xb, this.yTop1 - sl1, xb, this.yTop0 - sl0, this.lineStyle, xb, this.yBot1 - sl1, xb, this.yBot0 - sl0);
      }
      else if (h0 == h1){
        // Draws the riser line in the case the face above skipped, and a bottom riser when the
        // bottoms differ.
        if (b == h0) graphics.drawLine(xb, this.yTop0 - sl0, xb, this.yTop1 - sl1, this.lineStyle, xb, this.yBot0 - sl0, xb, this.yBot1 - sl1);
        if (this.yBot0 - sl0 != this.yBot1 - sl1) graphics.drawLine(xb, this.yBot0 - sl0, xb, this.yBot1 - sl1, this.lineStyle, xb, this.yBot0 - sl0, xb, this.yBot1 - sl1);
      }
      else {
        // Crossing zero: riser line from the baseline to level 1, plus the depth edge at its top
        // when level 1 is above zero.
        graphics.drawLine(xb, yb, xb, this.yTop1 - sl1, this.lineStyle, xb, this.yBot0 - sl0, xb, this.yBot1 - sl1);
        if (h1){
          graphics.drawLine(xb, this.yTop1 - sl1, xb + this.depthX, this.yTop1 - sl1 - this.depthY, this.lineStyle, xb, this.yBot1 - sl1, xb + this.depthX, this.yBot1 - sl1 - this.depthY);
        }        
      }

    }
  }

  public void close(MxGraphics graphics){
    // Closes the right side at the last point.
    if (this.count > 0) closeArea(graphics, this.x0, this.yTop0, this.yBot0);
    this.count = 0;
    drawLabel(graphics, null, 0);
  }
  
  protected void closeArea(MxGraphics graphics,  int x0, int yTop, int yBot){
    if (this.depthX == 0 && this.depthY == 0){
      if (this.lineStyle != null) graphics.drawLine(x0, yBot, x0, yTop, this.lineStyle, x0, yBot, x0, yBot + 1);
    }
    else {
      // The right face uses the last point's bounds. The vertex order differs with fill direction,
      // and the second corner set is a one-pixel strip at the bottom.
      setRightColor(this.lBound, this.uBound);         
      if (this.fillStyle.isVertical()){
        graphics.drawBounded(
          x0,                yBot, 
          x0 + this.depthX,  yBot - this.depthY,                
          x0 + this.depthX,  yTop - this.depthY,
          x0,                yTop,          
          this.lineStyle,
          this.fillStyle,
          x0,                  yBot,
          x0 + this.depthX,    yBot - this.depthY,                
          x0 + this.depthX, yBot - this.depthY + 1,
          x0, yBot  + 1, 
          null,
          true
        );
      }
      else {
        graphics.drawBounded(
          x0 + this.depthX, yTop - this.depthY,
          x0,               yTop,          
          x0,               yBot,
          x0 + this.depthX, yBot - this.depthY,                         
          this.lineStyle,
          this.fillStyle,
          x0 + this.depthX, yBot - this.depthY + 1,
          x0, yBot  + 1,
          x0,               yBot,
          x0 + this.depthX, yBot - this.depthY, 
          null,
          true
        );
      }          
    }         
  }

  protected void drawArea(MxGraphics graphics,  int x0, int yTop0, int yBot0, int x1, int yTop1, int yBot1, boolean up, boolean anim, boolean b){
    
    // Height of the one-pixel bottom strip passed as the second corner set.
    final int h = 1;    
        
    // In 2D with shading, only the offset shadow is drawn, with annotation and action cleared.
    if (!this.style.is3D && this.isShade){
      graphics.setAnnotation(null);
      graphics.setUserAction(null, null);
      
      graphics.drawBounded(
        x0 + this.shadeX, yTop0 + this.shadeY,
        x1 + this.shadeX, yTop1 + this.shadeY,                
        x1 + this.shadeX, yBot1 + this.shadeY,
        x0 + this.shadeX, yBot0 + this.shadeY,
        null,
        MxFillStyle.SHADOW,             
        x0 + this.shadeX, yBot0 + h + this.shadeY,
        x1 + this.shadeX, yBot1 + h + this.shadeY,
        x1 + this.shadeX, yBot1 + this.shadeY,
        x0 + this.shadeX, yBot0 + this.shadeY,
        null,
        true
      );      
    }
    else {
      graphics.setAnnotation(this.annotation);
      graphics.setUserAction(this.useraction, this.usertarget);
      
      // The depth face is drawn first, so the front face is painted after it.
      if (this.depthX != 0 || this.depthY != 0){         
        drawTop(x0, yTop0, x1, yTop1, up, graphics, yBot0, yBot1, anim, b);
      }

      // drawTop may leave the fill brighter, so the front face resets it.
      this.fillStyle.normal();
      graphics.drawBounded(
        x0, yTop0,
        x1, yTop1,                
        x1, yBot1,
        x0, yBot0,
        null,
        this.fillStyle,             
        x0, yBot0 + h,
        x1, yBot1 + h,
        x1, yBot1,
        x0, yBot0,
        null,
        true
      );      
    }
  }

  // draws the depth face of a step: the back face when below the zero line, the lit top face otherwise
  protected void drawTop(int x0, int yTop0, int x1, int yTop1, boolean up, MxGraphics graphics, int yBot0, int yBot1, boolean anim, boolean first){
    // Each depth face reaches one pixel past x1 in the depth direction; the rear edge line stops
    // at x1.
    final int dir = this.depthX >= 0 ? 1 : -1;
    final int h = 1;
    if (anim){
      // Below zero, the back face is drawn in backStyle along the bottom edges.
      if (!up){
        int xe = x1 + dir;
        graphics.drawBounded(
          x0, yBot0,
          xe, yBot1,
          xe + this.depthX, yBot1 - this.depthY,
          x0 + this.depthX, yBot0 - this.depthY,
          null,
          this.backStyle,
          x0, yBot0,
          xe, yBot1,
          xe + this.depthX, yBot1 - this.depthY,
          x0 + this.depthX, yBot0 - this.depthY,
          null,
          true
        );
        final int xl = xe - dir;
        if (this.lineStyle != null){
          graphics.drawLine(x0 + this.depthX, yBot0 - this.depthY, xl + this.depthX, yBot1 - this.depthY, this.lineStyle, x0 + this.depthX, yBot0 - this.depthY, xl + this.depthX, yBot1 - this.depthY);
        }
      }
      else {
        this.fillStyle.brighter();
        int xe = x1 + dir;
        graphics.drawBounded(
          x0, yTop0,
          xe, yTop1,
          xe + this.depthX, yTop1 - this.depthY,
          x0 + this.depthX, yTop0 - this.depthY,
          null,
          this.fillStyle,
          x0, yBot0 + h,
          xe, yBot1 + h,
          xe + this.depthX, yBot1 - this.depthY + h,
          x0 + this.depthX + h, yBot0 - this.depthY,
          null,
          true
        );
        final int xl = xe - dir;
        if (this.lineStyle != null){
          graphics.drawLine(x0 + this.depthX, yTop0 - this.depthY, xl + this.depthX, yTop1 - this.depthY, this.lineStyle, x0 + this.depthX, yBot0 - this.depthY, xl + this.depthX, yBot1 - this.depthY);
          // Front-to-back edge at x0, drawn for the second half and, for the first half, only in
          // the series' first segment.
          if (!first){
            graphics.drawLine(x0, yTop0, x0 + this.depthX, yTop0 - this.depthY, this.lineStyle, x0, yBot0, x0 + this.depthX, yBot0 - this.depthY);
          }
          else if (this.count == 2){
            graphics.drawLine(x0, yTop0, x0 + this.depthX, yTop0 - this.depthY, this.lineStyle, x0, yBot0, x0 + this.depthX, yBot0 - this.depthY);
          }
        }
      }
    }
    else if (graphics.getMorphStyle().isGrow() && up){
      // Without animation, only the grow morph draws a top face, with false as the last flag;
      // otherwise no depth face is drawn.
      graphics.drawBounded(
        x0, yTop0,
        x1, yTop1,
        x1 + this.depthX, yTop1 - this.depthY,
        x0 + this.depthX, yTop0 - this.depthY,
        null,
        this.fillStyle,
        x0, yBot0 + h,
        x1, yBot1 + h,
        x1 + this.depthX, yBot1 - this.depthY + h,
        x0 + this.depthX + h, yBot0 - this.depthY,
        null,
        false
      );
    }
  }

  // gradient position of x within the x range; also stored as the upper bound
  private float getGradient(int x){
    // Bounds 0..1, zeroX 100, lastX 300 and x 200 give 0.5.
    return this.uBound = this.cntxLBound + (this.cntxUBound - this.cntxLBound) * (x - this.zeroX) / (this.lastX - this.zeroX);
  }
}
