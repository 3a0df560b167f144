/*
 * Adds the shading rules of three-dimensional shapes to the drawable base. computeLayers maps a
 * point's height ratios onto the fill style's gradient range. Each face-colour method switches the
 * fill to normal, brighter or darker and sets a range derived from those bounds before a face is
 * drawn. drawLabel places a data label inside or outside the shape through the shared delayed
 * renderer, with the graphics cell indices set to Integer.MIN_VALUE while it draws.
 */
package com.gp.client.chart.shape;

import com.gp.client.graphics.MxGraphics;

public abstract class MxShape3D extends MxDrawable{

  protected boolean drawThin(MxGraphics graphics, int x, int y0, int y1){
    // Returns true when the shape is handled here: nothing is drawn for width 0, and a single line
    // in the fill colour for width 1.
    if (this.shapeWidth == 0) return true;
    if (this.shapeWidth == 1){
      graphics.drawLine(x, y0, x, y1, this.fillStyle.getFillColor());
      return true;
    }
    return false;
  }
  
  protected void computeLayers(int x, int yFirst, int yFinal){
    super.computeLayers(x, yFirst, yFinal);
    if (!this.fillStyle.isVertical()){      
      if (this.isNegative){
        // Non-vertical fills interpolate the ratios into the context range, with the ends swapped
        // for negative points. Bounds 0..1 with rFirst 1 and rFinal 0.5 give lBound 1 and uBound
        // 0.5 for a positive point.
        this.uBound = this.cntxLBound + (this.cntxUBound-this.cntxLBound) * this.rFirst;
        this.lBound = this.cntxLBound + (this.cntxUBound-this.cntxLBound) * this.rFinal;
      }
      else{
        this.lBound = this.cntxLBound + (this.cntxUBound-this.cntxLBound) * this.rFirst;
        this.uBound = this.cntxLBound + (this.cntxUBound-this.cntxLBound) * this.rFinal;      
      }
    }
    else{
      this.lBound = this.cntxLBound;
      this.uBound = this.cntxUBound;      
    }
    this.fillStyle.setRange(this.lBound, this.uBound);
  }
  
  //---------------------------------------------------------------------------

  public void setFrontColor(float ub, float lb){
    this.fillStyle.normal();
    this.fillStyle.setRange(ub, lb);    
  }

  public void setFrontColor(){
    setFrontColor(minColor(), maxColor());    
  }

  public void setTopColor(float ub, float lb){
    this.fillStyle.brighter();
    // A ub below 0.5 is mirrored: 0.3 gives the range 0.7 to 1.
    if (!this.fillStyle.isVertical()) this.fillStyle.setRange(ub >= 0.5 ? ub : 1-ub, 1);
    else this.fillStyle.setRange(ub, lb);
  }

  public void setTopColor(){
    setTopColor(minColor(), maxColor());
  }

  public void setLeftColor(float ub, float lb){
    if (this.fillStyle.isVertical()) this.fillStyle.setRange(0, ub);
    else this.fillStyle.setRange(ub, lb);
    this.fillStyle.darker();
  }

  public void setLeftColor(){
    setLeftColor(minColor(), maxColor());
  }

  public void setRightColor(float ub, float lb){
    // Vertical fills run from lb up to 1 when lb is above 0.5, otherwise from lb down to 0.
    if (this.fillStyle.isVertical()) this.fillStyle.setRange(lb, lb > 0.5 ? 1 : 0);
    else this.fillStyle.setRange(ub, lb);
    this.fillStyle.darker();
  }

  public void setRightColor(){
    setRightColor(minColor(), maxColor());
  }

  public void setBackColor(float ub, float lb){
    this.fillStyle.darker();
    if (this.fillStyle.isVertical())this.fillStyle.setRange(ub, lb);
    else this.fillStyle.setRange(ub, lb);
  }

  public void setBackColor(){
    setBackColor(minColor(), maxColor());
  }
  
  /**
   * For non-vertical fills the returned end swaps with the point's sign; vertical fills always
   * return lBound here and uBound in maxColor.
   */
  protected float minColor(){
    return !this.fillStyle.isVertical() 
        ? !this.isNegative ? this.lBound : this.uBound
        : this.lBound;
  }
  
  protected float maxColor(){
    return !this.fillStyle.isVertical() 
        ? this.isNegative ? this.lBound : this.uBound
        : this.uBound;
  }  

  public void drawLabel(MxGraphics graphics, String label, int x){
    // The caller's indices are saved and restored around the draw.
    final int col = graphics.getColIndex();
    final int row = graphics.getRowIndex();
    graphics.setColIndex(Integer.MIN_VALUE);
    graphics.setRowIndex(Integer.MIN_VALUE);
    drawLabel(graphics, label, x, this.yFirst, this.yFinal, this.isNegative);    
    graphics.commit();
    graphics.setColIndex(col);
    graphics.setRowIndex(row);
  }
  
  public void drawLabel(MxGraphics graphics, String label, int x, int yFirst, int yFinal, boolean isNegative){
    graphics.setFont(this.dataLabelFont);
    final MxDelayedTextRenderer rndr = buildLabelRenderer(graphics, label);    
    // Width is capped two pixels inside the shape and centred on x: shape 40 and text 60 give w 38
    // and x0 = x - 19. A deferred draw widens the box back to the text width, still centred.
    final int w = Math.min(this.shapeWidth - 2, rndr.requiredWidth());
    final int x0 = x - (w >> 1);
    final int h = rndr.requiredHeight();
    
    if (this.dataLabelsInside) {
      // The halves are summed separately, so odd values lose a pixel: 101 and 201 give 150.
      rndr.draw(graphics, x0, (yFirst/2 + yFinal/2) - h/2, w, h, this.dataLabelColor);
    } 
    else {
      // Outside labels end at yFirst for positive points and start at yFirst for negative ones.
      rndr.draw(graphics, x0, yFirst - (isNegative ? 0 : h), w, h, this.dataLabelColor);
    }
    
    graphics.commit();
  }  

}
