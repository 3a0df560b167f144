/*
 * Turns relative path commands into shape records on an FGraphics, scaling every coordinate by 20
 * and emitting both a start value and an end (morph) value for each record. One of the init
 * overloads must run first: it opens a shape on g and sets its line and fill styles. moveTo,
 * lineTo, curveTo and close then add edges, and draw closes the shape. When lineStroke is
 * non-zero, lines and curves are cut into alternating drawn and skipped pieces whose lengths come
 * from FAbstractShape.getStrokeStep, and the unused part of a piece carries into the next edge.
 */
package com.gp.image.graphics.flash.api;

import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxFillStyle;
import com.gp.image.graphics.flash.FFillStyle;
import com.gp.image.graphics.flash.FGraphics;
import com.gp.image.graphics.flash.FLineStyle;

import java.awt.Color;
import java.io.IOException;

public class FCurveRenderer extends MxCurveRenderer.QuadCurveRenderer {

  private boolean isVisible= true;
  /**
   * Running sums of the scaled deltas since the last moveTo; close draws the negated sums to get
   * back to the start point.
   */
  private int dX, dY;
  final private FGraphics g;

  public FCurveRenderer(FGraphics g) {
    this.g= g;
  }

  /**
   * Solid outline and solid fill; resetting lineStroke to 0 sends later edges straight to the
   * shape without dashing.
   */
  public void init(Color line, Color fill, int penWidth) {
    lineStroke= 0;
    init(
        line != null ? g.getSolidLine(line) : null,
        fill != null ? g.getSolidFill(fill) : null,
        penWidth);
  }

  /**
   * setFillStyle stores the style on g, and the shape's fill is then read back from g.fillStyle.
   */
  public void init(Color line, MxFillStyle fill, int penWidth) {
    lineStroke= 0;
    FLineStyle ls= line != null ? g.getSolidLine(line) : null;
    g.setFillStyle(fill);
    init(ls, g.fillStyle, penWidth);
  }

  /**
   * Dashed outline with no fill. lineWidth is kept in scaled units because getStrokeStep uses it,
   * the first piece starts drawn with the step for count 0, and stroke_count is left at 1.
   */
  public void init(Color line, int lineStroke, int penWidth) {
    this.lineStroke= lineStroke;
    this.lineWidth= penWidth * 20;
    stroke_count= 0;
    stroke_down= true;
    stroke_step=
        FAbstractShape.getStrokeStep(stroke_count++, this.lineStroke, lineWidth);
    init(
        line != null ? g.getSolidLine(line) : null,
        null,
        penWidth);
  }

  private int lineStroke= 0;
  private int lineWidth= 0;
  /**
   * stroke_step is the length left in the current piece, stroke_count how many steps have been
   * requested, stroke_x/stroke_y the scaled pen position, and stroke_down whether the current
   * piece is drawn.
   */
  private int stroke_count= 0, stroke_step;
  private int stroke_x, stroke_y;
  private boolean stroke_down= true;
  private BezierPath stroke_path;

  /**
   * The shape is opened before styles are set on g.shape; the line width is the pen width times 20
   * plus 1, so pen 2 gives 41.
   */
  private void init(FLineStyle line, FFillStyle fill, int penWidth) {
    super.setLineWidth(penWidth);
    try {
      g.openShape();
      if(line != null)
        line.width= penWidth * 20 + 1;
      g.shape.setStyles(line, fill);
    } catch (IOException e) {
      FGraphics.rethrow(e);
    }
  }

  public void moveTo(float x, float y) {
    super.moveTo(x, y);
    dY= dX= 0;
    try {
      _move(
          Math.round(x * 20),
          Math.round(y * 20));
    } catch (IOException e) {
      FGraphics.rethrow(e);
    }
  }

  /**
   * x and y are offsets from the current point: they are scaled, added to dX/dY and sent on as a
   * delta.
   */
  public void lineTo(float x, float y) {
    try {
      int _x= Math.round(x * 20);
      int _y= Math.round(y * 20);
      dX+= _x;
      dY+= _y;
      _line(_x, _y);
    } catch (IOException e) {
      FGraphics.rethrow(e);
    }
  }

  /**
   * The control point is a delta from the current point and the anchor a delta from the control
   * point, so their sum is the net move added to dX/dY.
   */
  public void curveTo(float x1, float y1, float x2, float y2) {
    try {
      int _x1= Math.round(x1 * 20);
      int _y1= Math.round(y1 * 20);
      int _x2= Math.round(x2 * 20);
      int _y2= Math.round(y2 * 20);
      dX+= _x1 + _x2;
      dY+= _y1 + _y2;
      _curve(_x1, _y1, _x2, _y2);
    } catch (IOException e) {
      FGraphics.rethrow(e);
    }
  }

  public void close() {
    if(dX != 0 || dY != 0)
      try {
        _line(-dX, -dY);
      } catch (IOException e) {
        FGraphics.rethrow(e);
      }
  }

  public void draw() {
    g.closeShape(!isVisible);
  }

  public void setIsVisible(boolean isVisible) {
    this.isVisible= isVisible;
  }

  /**
   * In dashed mode no move is emitted here and the position is only recorded, because each drawn
   * piece issues its own move.
   */
  private void _move(int left, int top) throws IOException {
    if(lineStroke == 0)
      g.shape._move(left, top,
          this.morphX * 20,
          this.morphY * 20);
    stroke_x= left;
    stroke_y= top;
  }

  /**
   * Solid mode sends the delta once, scaled by morphW/morphH for the end state. Dashed mode walks
   * the segment: with a 100-unit line and a step of 30, it draws 0 to 30, then takes the next step
   * as a gap, and so on. Once fewer than 4 units would remain, the leftover max(0, step −
   * remaining) is kept for the next edge.
   */
  private void _line(int dX, int dY) throws IOException {
    if(lineStroke == 0)
      g.shape._line(dX, dY,
          Math.round(dX * this.morphW),
          Math.round(dY * this.morphH));
    else {
      // A zero-length segment would divide by zero below, so it is skipped.
      int line_len= Math.round((float)Math.sqrt(dX * dX + dY * dY));
      if(line_len == 0)
        return;
      // The right-hand side is integer arithmetic, so any fraction is dropped before the value
      // becomes a float.
      float stepX= stroke_step * dX / line_len;
      float stepY= stroke_step * dY / line_len;
      int newx= stroke_x + dX;
      int newy= stroke_y + dY;
      while(true) {
        if(stroke_down) {
          int line_x= Math.round(stroke_x);
          int line_y= Math.round(stroke_y);
          g.shape._move(
              line_x,
              line_y,
              line_x,
              this.morphY * 20);
          // Keeps the piece inside the remaining delta: for stepX 30 and dX 20 the test is true ==
          // false, so 20 is used; for stepX −10 and dX −20 it is false == false, so stepX is kept.
          int _dx= Math.round(stepX >= 0 == stepX < dX ? stepX : dX);
          int _dy= Math.round(stepY >= 0 == stepY < dY ? stepY : dY);
          g.shape._line(_dx, _dy,
              _dx,
              Math.round(_dy * this.morphH));
        }
        if(line_len - stroke_step < 4) {
          stroke_step= Math.max(0, stroke_step - line_len);
          stroke_x= newx;
          stroke_y= newy;
          break;
        }
        line_len-= stroke_step;
        dX-= stepX;
        dY-= stepY;
        stroke_x+= stepX;
        stroke_y+= stepY;
        stroke_down= !stroke_down;
        stroke_step=
            FAbstractShape.getStrokeStep(stroke_count++, lineStroke, lineWidth);
        stepX= stroke_step * dX / line_len;
        stepY= stroke_step * dY / line_len;
      }
    }
  }

  /**
   * Solid mode sends the curve once with morph-scaled end values. Dashed mode samples the curve
   * into stroke_path and, for each drawn piece, rebuilds a small quadratic from the samples
   * nearest the piece's start, end and middle arc positions.
   */
  private void _curve(int dX1, int dY1, int dX2, int dY2) throws IOException {
    if(lineStroke == 0)
      g.shape._curve(dX1, dY1, dX2, dY2,
          Math.round(dX1 * this.morphW),
          Math.round(dY1 * this.morphH),
          Math.round(dX2 * this.morphW),
          Math.round(dY2 * this.morphH));
    else {
      final int SMALL= 20;
      if(stroke_path == null)
        stroke_path= new BezierPath();
      stroke_path.init(dX1, dY1, dX2, dY2);
      float len= stroke_path.length();
      float current_pos= 0;
      while(true) {
        if(stroke_down) {
          float next_step=
              (stroke_step < len ? stroke_step : len);
          int idx1= stroke_path.index(current_pos);
          int idx2= stroke_path.index(current_pos + next_step);
          int _dx1= Math.round(stroke_path.xpoints[idx1]);
          int _dy1= Math.round(stroke_path.ypoints[idx1]);
          int _dx2= Math.round(stroke_path.xpoints[idx2]);
          int _dy2= Math.round(stroke_path.ypoints[idx2]);
          // Control point of the quadratic through the middle sample: with ends A and B and middle
          // M, M = (A + 2C + B) / 4, so C = 2M − (A + B) / 2.
          int _dx3= Math.round(2 * stroke_path.xpoints[(idx1 + idx2) / 2] - (_dx1 + _dx2) / 2);
          int _dy3= Math.round(2 * stroke_path.ypoints[(idx1 + idx2) / 2] - (_dy1 + _dy2) / 2);

          g.shape._move(
              stroke_x + _dx1,
              stroke_y + _dy1,
              stroke_x + _dx1, this.morphY * 20);
          boolean short_line=
              Math.abs(_dx2 - _dx1) < SMALL &&
              Math.abs(_dy2 - _dy1) < SMALL;
          // A piece under 20 units on both axes becomes a line at least 5 units long on each axis,
          // so a delta of (2, −1) becomes (5, −5).
          if(short_line) {
            _dx2-= _dx1;
            _dy2-= _dy1;
            // at least SMALL / 4 in each direction
            _dx2= _dx2 >= 0 ? Math.max(_dx2, SMALL / 4) : Math.min(_dx2, -(SMALL / 4));
            _dy2= _dy2 >= 0 ? Math.max(_dy2, SMALL / 4) : Math.min(_dy2, -(SMALL / 4));
            g.shape._line(
                _dx2,
                _dy2,
                Math.round(_dx2 * this.morphW),
                Math.round(_dy2 * this.morphH));
          } else {
            boolean linear=
                Math.abs(_dx2 - _dx3) < SMALL &&
                Math.abs(_dy2 - _dy3) < SMALL;
            // A control point within 20 units of either end gives almost no bend, so a straight
            // line is sent instead.
            if(linear || // linear-linear
               Math.abs(_dx1 - _dx3) < SMALL &&
               Math.abs(_dy1 - _dy3) < SMALL // quad over a line
               ) {
              _dx2-= _dx1;
              _dy2-= _dy1;
              g.shape._line(
                  _dx2,
                  _dy2,
                  Math.round(_dx2 * this.morphW),
                  Math.round(_dy2 * this.morphH));
            } else
              g.shape._curve(
                  _dx3 - _dx1,
                  _dy3 - _dy1,
                  _dx2 - _dx3,
                  _dy2 - _dy3,
                  Math.round((_dx3 - _dx1) * this.morphW),
                  Math.round((_dy3 - _dy1) * this.morphH),
                  Math.round((_dx2 - _dx3) * this.morphW),
                  Math.round((_dy2 - _dy3) * this.morphH));
          }
        }
        // Under 2 units left: the leftover step carries to the next edge, and the pen moves to the
        // curve's end, which is the sum of both deltas.
        if(len - stroke_step < 2) {
          stroke_step= Math.round(Math.max(0, stroke_step - len));
          stroke_x+= dX1 + dX2;
          stroke_y+= dY1 + dY2;
          break;
        }
        current_pos+= stroke_step;
        len-= stroke_step;
        stroke_down= !stroke_down;
        stroke_step=
            FAbstractShape.getStrokeStep(stroke_count++, lineStroke, lineWidth);
      }
    }
  }

  private int qb(float t, int p0, int p1, int p2) {
    return Math.round(t * t * (p0 + p2 - 2 * p1) + 2 * t * (p1 - p0) + p0);
  }

  /**
   * Holds 200 samples of the quadratic that starts at the origin, with control (x1, y1) and end
   * (x1 + x2, y1 + y2), plus the cumulative chord length at each sample.
   */
  private static final class BezierPath {
    private int npoints= 200;
    private float[] xpoints= new float[npoints];
    private float[] ypoints= new float[npoints];
    private float[] length= new float[npoints];

    /**
     * B(t) = 2t·P1 + t²·(P2 − 2·P1), which per axis is (x2 − x1)·t² + 2·x1·t; t = 1 gives x1 + x2.
     */
    public void init(int x1, int y1, int x2, int y2) {
      float xa2= x2 - x1, xa3= 2 * x1;
      float ya2= y2 - y1, ya3= 2 * y1;

      float[] xpoints= this.xpoints;
      float[] ypoints= this.ypoints;
      length[0]= ypoints[0]= xpoints[0]= 0;
      for(int i= 1; i < npoints; i++) {
        float t= ((float)i) / (npoints - 1);
        xpoints[i]= xa2 * t * t + xa3 * t;
        ypoints[i]= ya2 * t * t + ya3 * t;
        float dx= xpoints[i] - xpoints[i - 1];
        float dy= ypoints[i] - ypoints[i - 1];
        length[i]= length[i - 1] + (float)Math.sqrt(dx * dx + dy * dy);
      }
    }

    private float length() {
      return length[npoints - 1];
    }

    /**
     * Binary search on the non-decreasing length table, returning whichever of the two bracketing
     * samples is nearer to len; a len past the end gives the last index.
     */
    private int index(float len) {
      int idx1= 0;
      int idx2= npoints - 1;
      while(idx2 - idx1 > 1) {
        int idx= (idx1 + idx2) >> 1;
        if(length[idx] > len)
          idx2= idx;
        else
          idx1= idx;
      }
      return len - length[idx1] > length[idx2] - len ? idx2 : idx1;
    }
  }
}
