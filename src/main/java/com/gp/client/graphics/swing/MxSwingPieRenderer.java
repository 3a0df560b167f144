/*
 * Turns the outline commands emitted by the MxPieRenderer base class into a Java2D GeneralPath and
 * paints pie slices with it on the Graphics2D held by an MxAWTGraphics. Incoming coordinates are
 * divided by 20, and apart from moveTo they are offsets from the current point, which thisX and
 * thisY carry from call to call. A caller runs init, builds the outline through calls such as arc
 * or center, optionally calls close, then calls draw, which records hot-spot polygons for
 * interactive output, fills and strokes. gradientH shades a slice face either as a series of
 * shrinking wedges or as strips of quadrilaterals between flattened upper and lower outlines.
 */
package com.gp.client.graphics.swing;

import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradient2;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public class MxSwingPieRenderer extends MxPieRenderer {

  /**
   * Target for all painting; also supplies the image map, the antialiasing switch and drawBounded
   * used by the gradient code.
   */
  private final MxAWTGraphics     g;
  /**
   * Outline being built; reused across shapes and emptied by both init overloads.
   */
  private       GeneralPath       path = new GeneralPath();
  /**
   * Current pen position in already scaled units, needed because lineTo and the curve methods
   * receive relative offsets.
   */
  private       float             thisX;
  private       float             thisY;
  private       Color             lineColor;
  private       Color             fillColor;  
  private       MxFillStyle       fillStyle;
  
  public MxSwingPieRenderer(MxAWTGraphics g) {
    this.g = g;
  }

  public MxGraphics getGraphics() {
    return g;
  }
  
  /**
   * Prepares a new shape that is filled with a paint style; fillColor is nulled so draw uses
   * fillStyle.
   */
  public void init(Color lineColor, MxFillStyle fillStyle) {
    super.reset();
    this.lineColor = lineColor;
    this.fillColor = null;
    this.fillStyle = fillStyle;
    this.path.reset();
  }

  /**
   * Prepares a new shape filled with a solid colour; a null fillColor with a null lineColor yields
   * a shape that draw paints nothing for.
   */
  public void init(Color lineColor, Color fillColor) {
    super.reset();
    this.lineColor = lineColor;
    this.fillColor = fillColor;    
    this.fillStyle = null;
    this.path.reset();
  }  

  @Override
  protected void moveTo(float x, float y) {
    // Absolute position: the only path command that resets the pen instead of adding to it.
    path.moveTo(thisX = x/20.0F, thisY = y/20.0F);
  }

  @Override
  protected void lineTo(float x, float y) {
    // Example: pen at (10,5), lineTo(40,-20) moves it to (12,4).
    path.lineTo(thisX += x/20.0F, thisY += y/20.0F);
  }

  /**
   * Quadratic segment whose control point is x1,y1 past the pen and whose end point is x2,y2 past
   * that control point.
   */
  protected void urveTo(int x1, int y1, int x2, int y2) {
    float cx = x1/20.0F+thisX;
    float cy = y1/20.0F+thisY;
    path.quadTo(cx, cy, (thisX = cx+x2/20.0F), (thisY = cy+y2/20.0F));
  }

  /**
   * Takes a quadratic given as two chained offsets (control point, then end point from the
   * control) and emits it as a cubic using the two-thirds rule, with both control points rounded
   * to whole units. Example: pen x 0, x1 300, x2 300 gives dx1 15, dx2 30, cx1 round(10)=10, cx2
   * round(10)+10=20, end 30.
   */
  @Override
  protected void curveTo(float x1, float y1, float x2, float y2) {
    float dx1 = x1/20.0F;
    float dy1 = y1/20.0F;
    float dx2 = x2/20.0F+dx1;
    float dy2 = y2/20.0F+dy1;
    int cx1 = Math.round(2f*dx1/3f+thisX);
    int cx2 = Math.round(dx2/3f)+cx1;
    int cy1 = Math.round(2f*dy1/3f+thisY);
    int cy2 = Math.round(dy2/3f)+cy1;
    path.curveTo(cx1, cy1, cx2, cy2, (thisX += dx2), (thisY += dy2));
  }
  
  @Override
  protected void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    // The three offsets are chained: each control point and the end point are relative to the
    // previous one, so c2 adds x1 and x2, and the end adds all three.
    float c1x = thisX+x1/20.0F;
    float c1y = thisY+y1/20.0F;
    float c2x = thisX+(x1+x2)/20.0F; 
    float c2y = thisY+(y1+y2)/20.0F; 
    float x   = thisX+(x1+x2+x3)/20.0F;
    float y   = thisY+(y1+y2+y3)/20.0F;
    path.curveTo(c1x, c1y, c2x, c2y, thisX=x, thisY=y);
  }


  /**
   * Fill runs before the stroke so the outline stays visible on top of the filled area.
   */
  public void draw() {
    // Hot-spot polygons are only recorded for filled shapes on interactive output; the path is
    // flattened coarsely (flatness 4, at most 4 subdivisions) into straight edges first.
    if ((fillStyle != null || fillColor != null) && g.isInteractive()) {    
      MxPolygon poly = new MxPolygon();
      float[] coords = new float[6];
      PathIterator pi;
      for (pi = new FlatteningPathIterator(path.getPathIterator(null), 4, 4)
         ; !pi.isDone(); pi.next()) {
        switch (pi.currentSegment(coords)) {
        case PathIterator.SEG_MOVETO:
          poly.append(Math.round(coords[0]), Math.round(coords[1]));
          break;

        case PathIterator.SEG_LINETO:
          poly.append(Math.round(coords[0]), Math.round(coords[1]));
          break;

        case PathIterator.SEG_QUADTO:
          poly.append(Math.round(coords[2]), Math.round(coords[3]));
          break;

        case PathIterator.SEG_CUBICTO:
          poly.append(Math.round(coords[4]), Math.round(coords[5]));
          break;

        // Each closed subpath becomes its own image-map polygon, and collection starts again for
        // the next one.
        case PathIterator.SEG_CLOSE:    
          g.getImageMap().addPolygon(g, poly.xpoints, poly.ypoints, poly.npoints);
          poly = new MxPolygon();
        }
      }
      // Points after the last closePath, or a path never closed, are still registered as one
      // polygon.
      if (poly.npoints > 0) g.getImageMap().addPolygon(g, poly.xpoints, poly.ypoints, poly.npoints);
    }
    // A solid colour wins over a fill style when both are set; init keeps only one of them
    // non-null.
    if (fillColor != null) {
      g.getGraphics().setColor(fillColor);
      g.getGraphics().fill(path);
    }
    else
    if (fillStyle != null) {
      g.getGraphics().setPaint(fillStyle.getPaint());
      g.getGraphics().fill(path);
    }

    if (lineColor != null) {
      g.getGraphics().setColor(lineColor);
      g.getGraphics().draw(path);
    }
  }

  /**
   * Closes the current subpath; draw relies on it to split the path into separate image-map
   * polygons.
   */
  public void close() {
    path.closePath();
  }


  @Override
  protected void initRadialGradient(Color[] colors, int[] offsets,
                                    int cx, int cy, int radius, int height,
                                    int startAngle, int sweepAngle) {
  }



  /**
   * bFullGradient picks the strip-based shading from gradientH3D plus a darker side band;
   * otherwise gradientH2D paints concentric wedges. The antialiasing setting the caller had is
   * restored before returning.
   */
  public void gradientH(MxPieOval upperOval, MxPieOval lowerOval, int startAngle,
                        int sweepAngle, int includeSides,
                        MxFillStyleGradient gradient, int drawBackWall,
                        int bottomInset, int topInset, boolean bFullGradient) {
    if (bFullGradient) {
      boolean bAntialiasing = g.isAntialiasing();
      reset();
      g.setAntialiasing(false);
      gradientH3D(upperOval, lowerOval, startAngle,
                   sweepAngle, includeSides, gradient,
                   drawBackWall, bottomInset, topInset);
      g.setAntialiasing(true);
      // With includeSides 2 or 3 the side band follows the upper oval; otherwise it follows the
      // lower oval, and no band is drawn when that is null.
      if ((includeSides == 3) ||
          (includeSides == 2)) {
        fillSide(upperOval, bottomInset, topInset,
                 startAngle, sweepAngle, gradient.getUpperColor(),
                 gradient, drawBackWall);
      }
      else if (lowerOval != null) {
        fillSide(lowerOval, bottomInset, topInset,
                 startAngle, sweepAngle, gradient.getLowerColor(),
                 gradient, drawBackWall);
      }
      g.setAntialiasing(bAntialiasing);
    }
    else {
      gradientH2D(upperOval, lowerOval, startAngle,
                   sweepAngle, includeSides, gradient,
                   drawBackWall, bottomInset, topInset);
    }
  }
  
  private void gradientH2D(MxPieOval upperOval, MxPieOval lowerOval, int startAngle,
                          int sweepAngle, int includeSides,
                          MxFillStyleGradient gradient, int drawBackWall,
                          int bottomInset, int topInset) {
    // The rims from prepareH are drawn smooth, while the gradient wedges are drawn without
    // antialiasing.
    boolean oldAA = g.isAntialiasing();
    g.setAntialiasing(true);
    prepareH(lowerOval, upperOval, gradient, bottomInset, topInset, 
             startAngle, sweepAngle);
    g.setAntialiasing(false);
    
    MxPieOval innerOval = new MxPieOval();
    innerOval.setOval(upperOval.cx(), upperOval.cy(),
               upperOval.a(), upperOval.b());
    // a1 and b1 are how far the inner edge has to travel; without a lower oval the wedges shrink
    // all the way to the centre.
    int a1 = upperOval.a() - (lowerOval == null ? 0 : lowerOval.a());
    int b1 = upperOval.b() - (lowerOval == null ? 0 : lowerOval.b());
    int min = Math.min(a1, b1);
    // Each pass fills the whole region from the current inner oval down to the lower oval or
    // centre, so later, smaller wedges paint over the inner part of earlier ones. Example: upper
    // axes 50,30 and lower 20,10 give a1 30, b1 20, min 20, passes i 1 to 18, and after the first
    // pass the inner oval has axes 49 and 29. When min is 2 or less no wedge is drawn.
    for (int i = 1; i < min - 1; i++) {
      reset();
      // Colour is taken from the gradient by the remaining step count over min, so it changes as
      // the wedge shrinks.
      init(null, gradient.getGradientColor(min - i, min));
      if (lowerOval != null) {
        arc(lowerOval, bottomInset, topInset,
            startAngle + sweepAngle, -sweepAngle);
      }
      else {
        center(upperOval, bottomInset, topInset);
      }
      arc(innerOval, bottomInset, topInset, startAngle, sweepAngle);
      close();
      draw();
      // Linear shrink toward the lower oval using integer division, so axes move in whole units.
      innerOval.setOval(upperOval.cx(), upperOval.cy(),
               upperOval.a() - a1 * i / (min - 1),
               upperOval.b() - b1 * i / (min - 1));
    }
    g.setAntialiasing(oldAA);
  }

  private void fillSide(MxPieOval upperOval, int bottomInset, int topInset,
                        int startAngle, int sweepAngle,
                        Color fillSideColor,
                        MxFillStyleGradient gradient, int drawBackWall) {
    // Reads the darkened fill colour and then returns the gradient to its normal shade, so the
    // shared gradient object is left as it was.
    gradient.darker();
    init(null, gradient.getFillColor());
    gradient.normal();
    // Runs forward along the arc and back along the same arc with topInset raised by drawBackWall,
    // enclosing a band of that depth.
    arc(upperOval, bottomInset, topInset, startAngle,
        sweepAngle);
    arc(upperOval, bottomInset, topInset + drawBackWall, startAngle +
        sweepAngle, -sweepAngle);
    close();
    draw();
    reset();
  }

  /**
   * Paints thin solid-colour rims: one from the lower arc out to an oval 2 units larger, and one
   * from the upper arc in to an oval 2 units smaller, each filled and stroked in the gradient's
   * lower or upper colour.
   */
  private void prepareH(MxPieOval lowerOval, MxPieOval upperOval, 
                         MxFillStyleGradient gradient, int bottomInset, 
                         int topInset, int startAngle, int sweepAngle) {
     reset();
     MxPieOval eraseOvalClone = new MxPieOval();
     if (lowerOval != null) {
       eraseOvalClone.setOval(lowerOval.cx(), lowerOval.cy(),
                              lowerOval.a() + 2, lowerOval.b() + 2);
       init(gradient.getLowerColor(), gradient.getLowerColor());
       
       // The second arc runs the opposite way, so the two arcs join into one ring-shaped outline.
       arc(lowerOval, bottomInset, topInset,
           startAngle + sweepAngle, -sweepAngle);
       arc(eraseOvalClone, bottomInset, topInset, startAngle,
           sweepAngle);
       draw();
       reset();
     }
     
     init(gradient.getUpperColor(), gradient.getUpperColor());
     eraseOvalClone.setOval(upperOval.cx(), upperOval.cy(),
                            upperOval.a() - 2, upperOval.b() - 2);
     arc(upperOval, bottomInset, topInset, startAngle, sweepAngle);
     arc(eraseOvalClone, bottomInset, topInset,
         startAngle + sweepAngle, -sweepAngle);
     close();
     draw();
     reset();
  }
  
  private void gradientH3D(MxPieOval upperOval, MxPieOval lowerOval,
                          int startAngle, int sweepAngle, int includeSides,
                          MxFillStyleGradient gradient, int drawBackWall,
                          int bottomInset, int topInset) {
      boolean oldAA = g.isAntialiasing();
      g.setAntialiasing(false);
      // A negative sweep that crosses angle 0 is split there. Example: start 30, sweep -90 becomes
      // 30 with sweep -30, then 0 with sweep -60, ending at -60 as before.
      if ((startAngle > 0) && (startAngle < -sweepAngle)) { //generate 2 parts.
        _gradientH(upperOval, lowerOval, startAngle, -startAngle, includeSides,
                    gradient, drawBackWall, bottomInset, topInset);
        _gradientH(upperOval, lowerOval, 0, startAngle + sweepAngle,
                    includeSides, gradient, drawBackWall, bottomInset, topInset);
      }
      else {
        _gradientH(upperOval, lowerOval, startAngle, sweepAngle, includeSides,
                    gradient, drawBackWall, bottomInset, topInset);
      }
     
      //top cap
      g.setAntialiasing(true);
      // Stroke only: an antialiased outline along the upper arc drawn over the unsmoothed strips.
      init(gradient.getUpperColor(), (Color) null);
      arc(upperOval, bottomInset, topInset, startAngle + sweepAngle, -sweepAngle);
      draw();
      reset();
     
     //bottom outline
      if (lowerOval != null) {
        init(gradient.getLowerColor(), (Color) null);
        arc(lowerOval, bottomInset, topInset, startAngle, sweepAngle);
        draw();
        reset();
      }
      
      g.setAntialiasing(oldAA);
  }

  private void _gradientH(MxPieOval upperOval, MxPieOval lowerOval,
                          int startAngle,
                          int sweepAngle, int includeSides,
                          MxFillStyleGradient gradient, int drawBackWall,
                          int bottomInset, int topInset) {
    // A three-colour gradient is copied and the copy is set vertical, so the caller's gradient
    // keeps its orientation.
    if (gradient instanceof MxFillStyleGradient3) {
      MxFillStyleGradient3 gradient_clone = new MxFillStyleGradient3();
      gradient_clone.setFillColor(gradient.color);
      gradient_clone.setRange(gradient.getLBound(), gradient.getUBound());
      gradient_clone.setPaintStyle( ( (MxFillStyleGradient3) gradient)
                                   .getPaintStyle());
      gradient_clone.isVertical(true);
      drawGradient(upperOval, lowerOval, gradient_clone, startAngle,
                   sweepAngle, bottomInset, topInset);
      gradient_clone.isVertical(false);
    }
    else {
      // Any other gradient must be an MxFillStyleGradient2, or the cast below throws; its vertical
      // flag is switched only for this call and then restored.
      boolean isV = gradient.isVertical();
      gradient.isVertical(true);
      drawGradient(upperOval, lowerOval, (MxFillStyleGradient2) gradient,
                   startAngle, sweepAngle, bottomInset, topInset);
      gradient.isVertical(isV);
    }
  }

  private void drawGradient(MxPieOval upperOval, MxPieOval lowerOval,
                            MxFillStyleGradient gradient,
                            int startAngle, int sweepAngle,
                            int bottomInset, int topInset) {
      Polygon poly = new Polygon();
      Polygon p1 = new Polygon();
      Polygon p2 = null;

      poly.npoints = 0;
      // p1 and p2 hold the flattened upper and lower arcs; a lower arc yielding no points is
      // treated as absent.
      retrieve(p1, upperOval, startAngle, sweepAngle, bottomInset, topInset);
      if (lowerOval != null) {
        p2 = new Polygon();
        retrieve(p2, lowerOval, startAngle, sweepAngle, bottomInset, topInset);
        if (p2.npoints <= 0) {
          lowerOval = null;
          p2 = null;
        }
      }

      int step = 1;
      int j = 0;
      int prev = 0;
      int k = 0;
      // Each step paints one quadrilateral between consecutive upper points and the matching lower
      // points, or a triangle to the centre without a lower outline. With fewer than 2 upper
      // points nothing is drawn.
      for (int i = step; i < p1.npoints; i += step) {
        int end;
        // The final step is pinned to the last point of both outlines so the strips meet the slice
        // ends exactly.
        if ( (i + step) >= p1.npoints) {
          end = p1.npoints - 1;
          if (lowerOval != null)
            j = p2.npoints - 1;
        }
        else {
          end = i;
          if (lowerOval != null) {
            // matching point on the lower outline, in proportion
            j = i * p2.npoints / p1.npoints;
          }
        }
        if (lowerOval != null) {
          g.drawBounded(p2.xpoints[k],p2.ypoints[k],
                        p1.xpoints[prev], p1.ypoints[prev],
                        p1.xpoints[end], p1.ypoints[end],
                        p2.xpoints[j], p2.ypoints[j],
                        null, gradient, 0, 0, 0, 0,0,0,0,0, null, true);
        }
        else {
          // The centre, shifted by the insets, is passed twice so the quadrilateral degenerates to
          // a triangle.
          g.drawBounded(upperOval.cx() + bottomInset, upperOval.cy() + topInset,
                        p1.xpoints[prev], p1.ypoints[prev],
                        p1.xpoints[end], p1.ypoints[end],
                        upperOval.cx() + bottomInset, upperOval.cy() + topInset,
                        null, gradient, 0, 0, 0, 0,0,0,0,0, null, true);
        }
        // The next strip starts where this one ended on both outlines, leaving no gaps.
        prev = end;
        k = j;
      }
  }

  /**
   * Draws the edge between two polygon vertices and a copy shifted vertically by adjust, in a
   * solid colour; antialiasing is left off afterwards, not restored.
   */
  private void outline(Polygon p, int i1, int i, int adjust, Color color) {
      g.setAntialiasing(true);
      g.setSolidLine(color);
      g.drawLine(p.xpoints[i1], p.ypoints[i1], p.xpoints[i], p.ypoints[i]);
      g.drawLine(p.xpoints[i1], p.ypoints[i1] + adjust, p.xpoints[i],
                 p.ypoints[i] + adjust);
      g.setAntialiasing(false);
  }

  /**
   * Appends the flattened arc points to poly without clearing it; the arc is built in a separate
   * renderer so this renderer's own path and pen position stay untouched.
   */
  private void retrieve(Polygon poly, MxPieOval oval, int startAngle, int sweepAngle, int bottomInset,
                        int topInset) {
    MxSwingPieRenderer pie = new MxSwingPieRenderer(g);
    pie.arc(oval, bottomInset, topInset, startAngle, sweepAngle);
    GeneralPath path = pie.path;

    float[] coords = new float[6];
    PathIterator pi;
    // Finer flattening (flatness 0.5, up to 10 subdivisions) than draw uses, since these points
    // shape the visible gradient strips.
    for (pi = new FlatteningPathIterator(path.getPathIterator(null), 0.5, 10)
       ; !pi.isDone(); pi.next()) {
      switch (pi.currentSegment(coords)) {
      case PathIterator.SEG_MOVETO:
        poly.addPoint(Math.round(coords[0]), Math.round(coords[1]));
        break;

      case PathIterator.SEG_LINETO:
        poly.addPoint(Math.round(coords[0]), Math.round(coords[1]));
        break;

      case PathIterator.SEG_QUADTO:
        poly.addPoint(Math.round(coords[2]), Math.round(coords[3]));
        break;

      case PathIterator.SEG_CUBICTO:
        poly.addPoint(Math.round(coords[4]), Math.round(coords[5]));
        break;

      // A close adds no point, so the polygon holds only the arc vertices.
      case PathIterator.SEG_CLOSE:

      }
    }
  }

}
