/*
 * Lays out and paints a radial gauge whose dial is either a full circle or a sector from
 * startAngle through startAngle+sweepAngle. layout must run before paint. It fits the exterior
 * oval into bounds, derives the interior dial and the knob from it, builds the clip polygon for
 * partial sweeps and spreads the axes over the sweep. paint then draws the edge, dial, knob, axes
 * and hands in layers, placing the knob and hands inside or outside the clip as the knob style
 * asks. The three ovals are shared state; painting resizes them briefly and puts them back.
 */
package com.gp.client.gauge;

import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

public class MxGaugeRadialImpl extends MxGaugeImpl {

   /**
    * Angles are in degrees and run counter-clockwise on screen, because points are placed at (cos,
    * -sin). After the constructor, sweepAngle lies in [-360, 360] and is never 0.
    */
   public int startAngle, sweepAngle;
   protected final MxPieOval exterior = new MxPieOval ();
   /**
    * Dial oval: layout copies exterior, shifts it toward the middle of the sweep and pulls it in
    * by the edge sizes.
    */
   protected final MxPieOval interior = new MxPieOval ();
   protected final MxPieOval knobOval = new MxPieOval ();

   /**
    * Sector clip in absolute coordinates; it is null for a full circle, and then applyClip and
    * resetClip do nothing.
    */
   protected MxPolygon clipShape;

   public MxGaugeRadialImpl (MxGaugeChart gauge) {
      super (gauge);

      startAngle = style.dialStyle.startAngle;
      sweepAngle = style.dialStyle.sweepAngle;
      // Fold the sweep into range: 450 becomes 90 and -400 becomes -40, while 720 stops at 360,
      // which is360 treats as a full turn.
      while (sweepAngle > 360) {
         sweepAngle -= 360;
      }
      while (sweepAngle < -360) {
         sweepAngle += 360;
      }
      // A zero sweep is read as one whole clockwise turn rather than as an empty dial.
      if (sweepAngle == 0) {
         sweepAngle = -360;
      }
   }

   protected MxGaugeAxis newAxis (
                               MxGaugeChartStyle.AxisStyle style, double min, double max) {
      return new MxGaugeRadialAxis (style == null ? this.style.axisStyle : style,
                                           this.style.foreground, this.style.font, min, max);
   }

   /**
    * Layer order matters. The knob body is drawn after the hands, so they pass under it, except
    * when the knob is clipped and the hand is not. The knob shadow goes outside the clip unless
    * clipKnob is set.
    */
   public void paint (MxGraphics g) {
      paintEdge (g,startAngle, sweepAngle);
      paintDial (g);

      if (!style.knobStyle.clipKnob) {
         paintKnob (g, true);
      }
      applyClip (g);
      if (style.knobStyle.clipKnob) {
         paintKnob (g, true);
      }

      paintAxes (g);

      if (style.knobStyle.clipHand) {
         paintHand (g);
      }

      if (style.knobStyle.clipKnob) {
         paintKnob (g, false);
      }
      resetClip (g);

      if (!style.knobStyle.clipHand) {
         paintHand (g);
      }
      if (!style.knobStyle.clipKnob) {
         paintKnob (g, false);
      }
   }

   private void applyClip (MxGraphics g) {
      if (clipShape != null) {
         g.setClipPolygon (clipShape);
      }
   }

   private void resetClip (MxGraphics g) {
      if (clipShape != null) {
         g.setClipPolygon (null);
      }
   }

   /**
    * With shadow false this draws the knob body with outline and fill and no offset. With shadow
    * true it draws only the shadow, or nothing if the knob paint has none.
    */
   private void paintKnob (MxGraphics g, boolean shadow) {
      if (!shadow) {
         g.fillPieNew (knobOval, null, 0, 360, g.getSolidLine$ ( style.knobStyle.paint.outlineColor), 
                                                                style.knobStyle.paint.getFillStyle (), 0, 0, null);
      }
      else if (style.knobStyle.paint.hasShadow ()) {
         g.fillPieNew (knobOval, null, 0, 360, null, null, 
                          style.knobStyle.paint.shadowOffsetX, style.knobStyle.paint.shadowOffsetY, 
                          style.knobStyle.paint.shadowColor);
      }
   }

   /**
    * Labels are drawn first, then the hands under the movie and morph settings. The morph style is
    * reset to NONE afterwards so it does not stay on the graphics.
    */
   private void paintHand (MxGraphics g) {
      paintHandLabel (g);
      g.setMovieStyle (style.movie);
      g.setMorphStyle (style.morph.morph);
      g.setMorphStage (style.morph.stage);
      for (int i = 0; i < model.getColCount (); i++) {
         MxGaugeChartStyle.HandStyle s = (MxGaugeChartStyle.HandStyle) style.handStyles.get (i);
         // Row 1 picks which axis draws the hand of column i, and the axis then reads row 0. Fewer
         // than two rows, or NaN, selects axis 0.
         double v = model.getRowCount () <= 1 ? 0 : model.getValueAt (1, i);
         if (Double.isNaN (v)) {
            v = 0;
         }
         // The value is truncated and clamped into the axis array: 2.7 with two axes gives min(1,
         // 2) = 1, and -3 gives 0.
         int ind = Math.min (axis.length - 1, (int) Math.max (0, v));
         axis[ind].paintHand (g, s == null ? style.handStyle : s, model, 0, i);
      }
      g.setMorphStyle (MxMorphStyle.MorphStyle.NONE);
   }
   
   /**
    * Uses the same axis choice as paintHand, so each label lands on the axis that draws its hand.
    */
   private void paintHandLabel (MxGraphics g) {
      for (int i = 0; i < model.getColCount (); i++) {
         MxGaugeChartStyle.HandStyle s = (MxGaugeChartStyle.HandStyle) style.handStyles.get (i);
         double v = model.getRowCount () <= 1 ? 0 : model.getValueAt (1, i);
         if (Double.isNaN (v)) {
            v = 0;
         }
         int ind = Math.min (axis.length - 1, (int) Math.max (0, v));
         axis[ind].paintHandLabel (g, s == null ? style.handStyle : s, model, 0, i);
      }
   }

   public void layout (MxGraphics g) throws MxLayoutFailedException {
      init ();
      interior.setOval (exterior);

      // For a partial sweep the dial moves by innerSide toward the middle of the sweep, and the
      // inset c grows by that shift. Example: start 0, sweep 180, innerSide 10 give a mid angle of
      // 90, so offx is 0 and offy is -10 (up, since y grows down).
      int c = style.edgeStyle.outerSize + style.edgeStyle.innerSize;
      int offx = is360 (sweepAngle) ? 
                                0 : Math.round (MxPieOval.cos (startAngle + sweepAngle / 2) * style.edgeStyle.innerSide);
                                int offy = is360 (sweepAngle) ? 
                                                          0 : Math.round ((-MxPieOval.sin (startAngle + sweepAngle / 2) * style.edgeStyle.innerSide));
      c += Math.max (Math.abs (offx), Math.abs (offy));

      interior.translate (offx, offy);
      interior.expand (-c, -c);

      // Layout fails outright when the exterior cannot hold the combined inset.
      if (exterior.width () < c || exterior.height () < c) {
         throw new MxLayoutFailedException ();
      }
      knobOval.setOval (interior.cx (), interior.cy (), 
                               style.knobStyle.size, style.knobStyle.size);

      // This guard also keeps layoutAxes from dividing the sweep by zero axes.
      if (axis.length != 0) {
         layoutAxes (g);
      }
   }

   protected void paintDial (MxGraphics g) {
      MxFillStyle f =  style.dialStyle.paint.getFillStyle ();
      MxLineStyle ln = style.dialStyle.paint.outlineColor == null ? 
                                   null : g.getSolidLine$ ( style.dialStyle.paint.outlineColor);
      if (is360 (sweepAngle) ) {
         // A knob radius of 2 or less gets no hole. Otherwise the knob oval is shrunk by one only
         // for this call, so the hole sits under the knob drawn later. It is restored afterwards
         // because paintKnob uses the same oval.
         if (knobOval.a () <= 2) {
            g.fillPieNew (interior, null, startAngle, sweepAngle, null, f, 0, 0, null);
         }
         else {
            knobOval.expand (-1, -1);
            g.fillPieNew (interior, knobOval, startAngle, sweepAngle, null,  f, 0, 0, null);
            knobOval.expand (1, 1);
         }
         if (ln != null) {
            g.fillOval (interior, ln, null);
         }
      }
      else {
         MxGaugeDecoration.fillSegment (g, interior, ln, f, startAngle, sweepAngle, 0, style.dialStyle.isFull);
      }
   }

   /**
    * The interior is widened by innerSize around each inner-edge call and shrunk back, so the dial
    * size set by layout survives painting.
    */
   protected void paintEdge (MxGraphics g, int angle, int sweep) {
      if (is360 (sweep) ) {
         if (style.edgeStyle.outerSize > 0) {
            g.fillPieNew (exterior, null, angle, sweep, g.getSolidLine$ ( 
                             style.edgeStyle.outer.outlineColor), style.edgeStyle.outer.getFillStyle (), 
                             style.edgeStyle.outer.shadowOffsetX, style.edgeStyle.outer.shadowOffsetY, 
                             style.edgeStyle.outer.shadowColor);
         }
         if (style.edgeStyle.innerSize > 0) {
            interior.expand (style.edgeStyle.innerSize, style.edgeStyle.innerSize);
            g.fillPieNew (interior, null, angle, sweep, g.getSolidLine$ ( 
                             style.edgeStyle.inner.outlineColor), style.edgeStyle.inner.getFillStyle (), 
                             style.edgeStyle.inner.shadowOffsetX, style.edgeStyle.inner.shadowOffsetY, 
                             style.edgeStyle.inner.shadowColor);
            interior.expand (-style.edgeStyle.innerSize, -style.edgeStyle.innerSize);
         }
      }
      else {
         if (style.edgeStyle.outerSize > 0) {
            MxGaugeDecoration.fillSegment (g, exterior, angle, sweep, 
                                                     style.edgeStyle.outer, style.edgeStyle.outerSide, style.dialStyle.isFull);
         }
         if (style.edgeStyle.innerSize > 0) {
            interior.expand (style.edgeStyle.innerSize, style.edgeStyle.innerSize);
            MxGaugeDecoration.fillSegment (g, interior, angle, sweep, 
                                                     style.edgeStyle.inner, style.edgeStyle.innerSide, style.dialStyle.isFull);
            interior.expand (-style.edgeStyle.innerSize, -style.edgeStyle.innerSize);
         }
      }
   }

   /**
    * o is a copy, so nesting axes in placement 0 narrows only the copy and leaves the dial
    * unchanged.
    */
   protected void layoutAxes (MxGraphics g) throws MxLayoutFailedException {
      buildClipShape (sweepAngle, this.startAngle, interior, style.dialStyle.isFull);
      MxPieOval o = new MxPieOval (interior);
      switch (style.axisPlacement.value ()) {
      // axes split the sweep between them
      case 1:
         // Integer division: a 270 sweep over two axes gives 135 each, starting at start and
         // start+135. A 100 sweep over three gives 33 each and leaves 1 degree unused.
         int s = sweepAngle / axis.length;
         int x = startAngle;
         for (int i = 0; i < axis.length; i++) {
            ((MxGaugeRadialAxis) axis[i]).layout (g, o, x, s);
            x += s;
         }
         break;
      // each axis covers the full sweep, nested inside the previous one
      case 0:
         for (int i = 0; i < axis.length; i++) {
            MxGaugeRadialAxis a = (MxGaugeRadialAxis) axis[i];
            a.layout (g, o, startAngle, sweepAngle);
            a.injectInnerBounds (o);
         }
         break;
      default : 
         throw new MxLayoutFailedException ("Unsupported axis placement");
      }
   }

   /**
    * A full circle takes the largest centred circle. A partial sweep takes the bounding box of its
    * arc on the unit circle and scales that box to fill bounds.
    */
   private void init () {
      if (is360 (sweepAngle) ) {
         int s = Math.min (bounds.width, bounds.height) / 2;
         exterior.setOval (bounds.x + bounds.width / 2, bounds.y + 
                                  bounds.height / 2, s, s);
      }
      else {
         // Bounds shrink by outerSide/√2 on every side; this changes the inherited bounds in
         // place.
         int m = Math.round (style.edgeStyle.outerSide / 1.414f);
         bounds.x += m;
         bounds.width -= 2 * m;
         bounds.y += m;
         bounds.height -= 2 * m;

         // Calculate min and maximum cos and sin values
         float v, a, b, s;
         b = Math.max (MxPieOval.cos (startAngle), MxPieOval.cos (startAngle + sweepAngle));
         v = Math.max (-MxPieOval.sin (startAngle), -MxPieOval.sin (startAngle + sweepAngle));
         a = Math.min (MxPieOval.cos (startAngle), MxPieOval.cos (startAngle + sweepAngle));
         s = Math.min (-MxPieOval.sin (startAngle), -MxPieOval.sin (startAngle + sweepAngle));
         // This is the first multiple of 90 past the start in the sweep direction. For a negative
         // sweep it is the one at or below start. The loop runs while x is short of start+sweep in
         // that direction, so every axis crossing inside the arc widens the box.
         int x = Math.floorDiv (startAngle, 90) * 90 + (sweepAngle > 0 ? 90 : 0);

         // Iterate 0,90,180,270 values in the range and get minimum and maximum sin and cos
         int dx = sweepAngle > 0 ? 90 : -90;
         while ( (sweepAngle > 0 ? true : false) == (x < startAngle + sweepAngle ? true : false)) {
            b = Math.max (b, MxPieOval.cos (x));
            v = Math.max (v, -MxPieOval.sin (x));
            a = Math.min (a, MxPieOval.cos (x));
            s = Math.min (s, -MxPieOval.sin (x));
            x += dx;
         }

         // take into account knob and hand positions
         if (style.dialStyle.isFull) {
            b = Math.max (b, 0);
            a = Math.min (a, 0);
            v = Math.max (v, 0);
            s = Math.min (s, 0);
         }
         else if (!style.knobStyle.clipKnob) {
            b = Math.max (b, 0);
            a = Math.min (a, 0);
            v = Math.max (v, 0);
            s = Math.min (s, 0);
         }

         // calculate maximum magnification coefficient and bounds of oval
         int w  = (int) Math.min (bounds.width / (b - a), bounds.height / (v - s));
         int xx = bounds.x - Math.round (a * w);
         int yy = bounds.y - Math.round (s * w);

         // m and x are reused for the scaled box size, and spare room is split evenly. In the
         // example the box is 200 by 100 in 200 by 120, so the centre moves down 10 to (x+100,
         // y+110).
         m = (int) (w * (b - a));
         x = (int) (w * (v - s));

         xx += Math.max (0, bounds.width - m) / 2;
         yy += Math.max (0, bounds.height - x) / 2;
         exterior.setOval (xx, yy, w, w);
      }
   }

   /**
    * The polygon runs from the centre (full) or from the start point on the oval, out along the
    * start edge to the oval's bounding square, around the square's corners, and back in along the
    * end edge.
    */
   private void buildClipShape (int angle, int start, MxPieOval o, boolean full) {
      if (!is360 (angle) ) {
         // Project the sector edges onto the unit square
         float sinMin = MxPieOval.sin (start);
         float sinMax = MxPieOval.sin (start + angle);
         float cosMin = MxPieOval.cos (start);
         float cosMax = MxPieOval.cos (start + angle);

         float minx, miny;
         // Edges lying on an axis are handled first, which also avoids dividing by zero below.
         if (cosMin == 0) {
            minx = 0;
            miny = 1;
         }
         else if (sinMin == 0) {
            minx = 1;
            miny = 0;
         }
         else if (Math.abs (cosMin) > Math.abs (sinMin)) {
            minx = 1;
            miny = Math.abs (sinMin / cosMin);
         }
         else {
            miny = 1;
            minx = Math.abs (cosMin / sinMin);
         }
         minx *= (cosMin > 0 ? 1 : -1);
         miny *= (sinMin > 0 ? -1 : 1);
         
         float maxx, maxy;
         if (cosMax == 0) {
            maxx = 0;
            maxy = 1;
         }
         else if (sinMax == 0) {
            maxx = 1;
            maxy = 0;
         }
         else if (Math.abs (cosMax) > Math.abs (sinMax)) {
            maxx = 1;
            maxy = Math.abs (sinMax / cosMax);
         }
         else {
            maxy = 1;
            maxx = Math.abs (cosMax / sinMax);
         }
         maxx *= (cosMax > 0 ? 1 : -1);
         maxy *= (sinMax > 0 ? -1 : 1);
         // The polygon is reused across layouts.
         if (clipShape == null) {
            clipShape = new MxPolygon ();
         }
         else {
            clipShape.reset ();
         }
         // first point is the center for a full dial, otherwise the sector start on the oval
         if (full) {
            clipShape.addPoint (0, 0);
         }
         else {
            clipShape.addPoint (Math.round (cosMin * o.a ()), 
                                     Math.round (-sinMin * o.b ()));
         }

         // append start point
         clipShape.addPoint (Math.round (minx*o.a ()), 
                                  Math.round (miny*o.b ()));

         // append all corner points which occur between the sector's start and end
         int breakCount = Math.floorDiv (start, 90) * 90 + 45;
         // Corners sit at 45 + 90k and are walked in the sweep direction until start+angle, using
         // the same stopping test as init.
         while ( (angle > 0 ? true : false) == (breakCount < start + angle ? true : false)) {
            float v = MxPieOval.cos (breakCount) > 0 ? 1 : -1;
            float s = MxPieOval.sin (breakCount) > 0 ? -1 : 1;
            clipShape.addPoint (Math.round (v * o.a ()), 
                                     Math.round (s * o.b ()));
            breakCount += angle > 0 ? 90 : -90;
         }

         // append end point
         clipShape.addPoint (Math.round (maxx * (float) o.a ()), 
                                  Math.round (maxy * (float) o.b ()));

         // append sectors end
         if (!full) {
            clipShape.addPoint (Math.round (cosMax * o.a ()), 
                                     Math.round (-sinMax * o.b ()));
         }

         // translate shape on center of circle
         clipShape.translate (o.cx (), o.cy ());
      }
      else {
         clipShape = null;
      }
   }

   private static boolean is360 (int angle) {
      return (angle == 360 || angle == -360);
   }

}// class MxGaugeRadialImpl
