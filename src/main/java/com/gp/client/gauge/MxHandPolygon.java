/*
 * Builds and draws the polygon for one gauge hand from a dial oval and an angle in radians: a tip
 * on the oval, a tail behind the centre and a body shaped by the hand type. paint rebuilds the
 * points on each call, shifting the oval for a shadow pass and shifting it back. DOT hands draw a
 * circle at the tip, one-pixel hands a line and all others a filled polygon. Linear gradient fills
 * are turned along the hand by setHandTransform.
 */
package com.gp.client.gauge;

import com.gp.api.styles.chart.MxDialChartStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxGraphics;

public class MxHandPolygon extends MxPolygon {
   private final MxGaugeChartStyle.HandStyle style;
   private int cx, cy;
   /**
    * Tip and tail end from the last build, kept as floats for line drawing.
    */
   private float ptx, pty, eox, eoy;
   /**
    * When set, the polygon is drawn a second time, invisibly, carrying this annotation.
    */
   private final String annotation;

   public MxHandPolygon (MxGaugeChartStyle.HandStyle s, String annotation) {
      this.style = s;
      this.annotation = annotation;
   }

   private void build (MxPieOval o, double angle) {
      reset ();
      cx = o.cx ();
      cy = o.cy ();

      // (dx, dy) = w·(sin, cos) is perpendicular to the hand direction (cos, -sin). The tail
      // corners take ±dx and the head points ±dx/2, so the head is half as wide as the tail.
      int w = Math.max (1, style.width);
      float sin = (float) Math.sin (angle);
      float cos = (float) Math.cos (angle);
      int dx = Math.round (w * sin);
      int dy = Math.round (w * cos);
      float x = cos * o.a ();
      float y = -sin * o.b ();
      ptx = cx + x;
      pty = cy + y;
      // On a circular oval the tail end lies tailSize pixels from the centre, opposite the tip.
      float coeff = (float) style.tailSize / o.a ();

      eox = cx - x * coeff;
      eoy = cy - y * coeff;

      addPoint (Math.round (ptx), Math.round (pty));
      if (style.type != MxDialChartStyle.HandType.DOT) {
         if (style.width == 1) {
            append (Math.round (eox), Math.round (eoy));
         }
         else {
            // Head points sit at 14/15 of the way to the tip. Types that are not arrows drop the
            // tip through reset, and THINARROW adds no head points.
            int head_center_x = o.cx () + (xpoints[0] - cx) * 14 / 15;
            int head_center_y = o.cy () + (ypoints[0] - cy) * 14 / 15;

            if (!style.type.isArrow ()) {
               reset ();
            }

            if (style.type != MxDialChartStyle.HandType.THINARROW) {
               append (head_center_x + dx / 2, head_center_y + dy / 2);
            }
            append (Math.round (eox) + dx, Math.round (eoy) + dy);
            append (Math.round (eox) - dx, Math.round (eoy) - dy);
            if (style.type != MxDialChartStyle.HandType.THINARROW) {
               append (head_center_x + dx / 2 - dx, head_center_y + dy / 2 - dy);
            }

         }
      }
   }
   
   /**
    * Appends points for a small sample of the hand in the box x, y, w, h to whatever the polygon
    * already holds. Arrow types get a triangle with its apex at the bottom middle, others a
    * rectangle.
    */
   protected void paint (MxGraphics g, int x, int y, int w, int h) {
      if (style.type.isArrow()) {
         append (x + w /2,y+h);
         append (x + w,y);
         append (x,y);
      }
      else {
         append (x,y+h);
         append (x,y);
         append (x+w,y);
         append (x+w,y+h);
      }
      drawPolygon (g,x + w /2,y + h);
   }

   protected void paint (MxGraphics g, MxPieOval o, double angle) {
      if (style.width <= 0) {
         return ;
      }
      if (style.type == MxDialChartStyle.HandType.DOT) {
         build (o, angle);
         g.fillPieNew (new MxPieOval (xpoints[0], ypoints[0], 
                                     style.width, style.width), null, 0, 360, 
                                     g.getSolidLine$ ( style.paint.outlineColor), 
                                     style.paint.getFillStyle (), 
                                     style.paint.shadowOffsetX,
                                     style.paint.shadowOffsetY, 
                                     style.paint.shadowColor);
      }
      else if (style.width == 1) {
         if (style.paint.hasShadow ()) {
            // The shadow pass moves the shared oval by the negated shadow offset, builds and draws
            // there, then moves it back before the real pass rebuilds.
            o.translate (-style.paint.shadowOffsetX, -style.paint.shadowOffsetY);
            build (o, angle);
            g.setSolidLine (style.paint.shadowColor);
            g.drawLine (Math.round (ptx), Math.round (pty), 
                            Math.round (eox), Math.round (eoy), 
                                          g.getSolidLine (), o.cx (), o.cy (), o.cx (), o.cy ());
            o.translate (style.paint.shadowOffsetX, style.paint.shadowOffsetY);
         }
         build (o, angle);
         g.setSolidLine (style.paint.minColor);
         g.drawLine (Math.round (ptx), Math.round (pty), Math.round (eox), 
                            Math.round (eoy), g.getSolidLine (), o.cx (), o.cy (), o.cx (), o.cy ());
      }
      else {
         if (style.paint.hasShadow ()) {
            o.translate (-style.paint.shadowOffsetX, -style.paint.shadowOffsetY);
            build (o, angle);
            g.setSolidFill (style.paint.shadowColor);
            g.drawPolygonCenter (xpoints, ypoints, npoints, o.cx (), o.cy ());
            o.translate (style.paint.shadowOffsetX, style.paint.shadowOffsetY);
         }
         build (o, angle);
         drawPolygon (g,o.cx (), o.cy ());
      }
   }

   private void drawPolygon (MxGraphics g, int centerX, int centerY) {
      g.setSolidLine (style.paint.outlineColor);
      MxFillStyle f  =  style.paint.getFillStyle ();
      // Only linear gradients are turned along the hand; radial ones keep their own orientation.
      if (f != null && f.isGradient () && !f.isRadial ()) {
         setHandTransform ( (MxFillStyleGradient) f);
      }
      g.setFillStyle (f);
      g.drawPolygonCenter (xpoints, ypoints, npoints, centerX, centerY);
      // The annotation pass uses no line and a transparent fill, so it adds no visible pixels.
      if (annotation != null) {
         g.setAnnotation (annotation);
         g.setLineStyle (null);
         g.setFillStyle (MxFillStyle.TRANSPARENT);
         g.drawPolygon (xpoints, ypoints, npoints, false);
         g.setAnnotation (null);
      }
   }

   /**
    * The base point (x2, y2) is the midpoint of two points chosen by type, and the far point
    * starts at point 0, or for type 2 midway between points 0 and 3. The far point is moved along
    * the base line by the gradient angle. Example: if it is twice as far from the base as point
    * i1, angle 90 gives l1 = 1 and it stays put, while 30 gives l1 = 0.5 and doubles its distance.
    * Other types leave the transform unchanged.
    */
   private void setHandTransform (MxFillStyleGradient style) {
      int i1 = -1, i2 = -1;
      float x3 = xpoints[0];
      float y3 = ypoints[0];
      // pick the two tail points used as the gradient base for each arrow type
      switch (this.style.type.value ()) {
      case 0:
         i1 = 1;
         i2 = 2;
         break;
      case 1:
         i1 = 2;
         i2 = 3;
         break;
      case 2:
         x3 = (x3 + xpoints[3]) / 2;
         y3 = (y3 + ypoints[3]) / 2;
         i1 = 1;
         i2 = 2;
         break;
      default : 
         return;
      }
      float x1 = xpoints[i1];
      float y1 = ypoints[i1];
      float x2 = (xpoints[i2] + x1) / 2;
      float y2 = (ypoints[i2] + y1) / 2;
      float x4, y4;
      int angle = style.getAngle ();
      float cos = MxPieOval.cos (angle);
      float sin = MxPieOval.sin (angle);
      if (sin == 0) {
         x4 = x3;
         y4 = y3;
      }
      else {
         float l1 = (float) Math.sqrt ( ( (x3 - x2) * (x3 - x2) + (y3 - y2) * 
                                             (y3 - y2)) / ( (x1 - x2) * (x1 - x2) + 
                                              (y1 - y2) * (y1 - y2)));
         l1 *= sin / 2;
         x4 = x2 + (x3 - x2) / l1;
         y4 = y2 + (y3 - y2) / l1;
      }
      style.setTransform (x2, y2, x1, y1, 
                        x4, y4, (x4 + x2) / 2, (y4 + y2) / 2);
   }
   
}// class MxHandPolygon
