/*
 * Holds the display settings of a gradient map widget. It gives the root tag "gradient" and
 * creates MxGradientMap instances. It keeps x, y and z axis styles and a heatmap, and
 * GradientAxisStyle places and sizes the gradient bar. Its AxisPlacement constants also set the y
 * axis placement of the level chart style.
 */
package com.gp.api.styles.chart;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxGradientMap;
import com.gp.client.license.MxLicenseKey;

public class MxGradientMapStyle extends MxWidgetStyle {

   /*
    * inverse mapping of coordinates when true X value of points are interpreted as Y, Y values of points are interpreted as X
    */
   public boolean isTransposed = false;
   /*
    * size of the dash
    */
   public int dashSize = 4;
   /**
    * The granularity of the rendered gradient.
    */
   public int granularity = 2;
   public MxTableStyle.Heatmap heatmap = new MxTableStyle.Heatmap();
   public MxAxisStyle xAxis = new MxAxisStyle();
   public MxAxisStyle yAxis = new MxAxisStyle();
   public MxAxisStyle zAxis = new MxAxisStyle();
   public GradientAxisStyle zAxisStyle = new GradientAxisStyle();

   public String getRootTag() {
      return "gradient";
   }

   public MxWidget createInstance(MxLicenseKey light) throws IllegalAccessException, InstantiationException {
      return new MxGradientMap(light);
   }

   public void setUserAction(String action) {
   }

   public void setUserTarget(String target) {
   }

   public static final class GradientAxisStyle extends MxStructure {

      /**
       * The gradient bar defaults to the right side with size 16 and no spacing.
       */
      public AxisPlacement placement = AxisPlacement.RIGHT;
      public int size = 16;
      public int space = 0;
   }

   public static final class AxisPlacement extends MxConstants {

      /**
       * The values do not follow declaration order: LEFT 0, TOP 1, RIGHT 2, BOTTOM 3, so the even
       * values are the side placements.
       */
      public static final AxisPlacement LEFT = new AxisPlacement(0, "Left");
      public static final AxisPlacement RIGHT = new AxisPlacement(2, "Right");
      public static final AxisPlacement TOP = new AxisPlacement(1, "Top");
      public static final AxisPlacement BOTTOM = new AxisPlacement(3, "Bottom");

      private AxisPlacement(int value, String label) {
         super(value, label);
      }

      // left (0) or right (2)
      public boolean isLeftRight() {
         // Tests the raw value, so only the constants with codes 0 and 2 (LEFT and RIGHT) return
         // true.
         return value == 0 || value == 2;
      }
   }
}
