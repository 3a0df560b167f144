/*
 * Holds the display settings of a Gantt widget and resolves them for each cell. It gives the root
 * tag "gantt" and creates MxGanttChart instances. Column styles in types (keyed by column index)
 * and row styles in names (keyed by row index) override chart-wide values. Fill styles, data
 * labels, actions, targets and annotations check the column first, then the row, then this style,
 * and the first defined value wins. Some of these fields are read by name through reflection, and
 * the chosen text patterns go to pf.expand.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.MxGanttModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxColumnStyle;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxLegendStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxMovieStyle;
import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxDateTimeScaleStyle;
import com.gp.api.styles.elements.MxTextureStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.MxWidget;
import com.gp.client.gantt.MxGanttChart;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;

public class MxGanttStyle extends MxWidgetStyle {

   // X Axis
   public GanttXAxisStyle xAxis = new GanttXAxisStyle();
   // Y Axis
   public GanttYAxisStyle yAxis = new GanttYAxisStyle();

   /**
    * The default layout is CLUSTERED (value 1); isOverlapped is true only for OVERLAPPED (value
    * 0).
    */
   public GanttType type = GanttType.CLUSTERED;

   public int shapeSize = 80;
   public boolean isHGridVisible = true;
   public boolean isVGridVisible = false;
   // data labels
   public MxDataLabelStyle dataLabels = new MxDataLabelStyle();
   public MxLegendStyle legend = new MxLegendStyle();
   /**
    * Chart-wide annotation pattern, which getTags reaches through getValueAt by the field name
    * "annotation" when neither the column nor the row defines one.
    */
   public MxText.CData annotation = new MxText.CData();

   /**
    * Chart-wide fallbacks for getUserAction and getUserTarget. getValueAt reads them by the names
    * "action" and "target" through reflection, so renaming these public fields breaks that lookup.
    */
   public String action, target;
   public boolean outline = false;
   public Color outlineColor = Color.black;

   public MxMovieStyle movie = new MxMovieStyle();
   public MxMorphStyle morph = new MxMorphStyle(MxMorphStyle.MorphStyle.BLUR, MxMorphStyle.MorphStage.ROWS);
   /**
    * Row styles keyed by row index; getColor, getFillStyle, getDataLabel and getValueAt read their
    * public paint, dataLabel and other fields.
    */
   public MxIndexedMap names = new MxIndexedMap(MxColumnStyle.class);
   /**
    * Column styles keyed by column index; wherever both are consulted, these are checked before
    * names.
    */
   public MxIndexedMap types = new MxIndexedMap(MxColumnStyle.class);

   public MxGanttStyle() {
      // The chart-wide data label shows the cell value by default; it is used when neither the
      // column nor the row supplies a dataLabel.
      dataLabels.pattern.value = "$(value)";
   }

   public String getRootTag() {
      return "gantt";
   }

   protected MxWidget createInstance(MxLicenseKey light) throws IllegalAccessException, InstantiationException {
      return new MxGanttChart(light);
   }

   public Font getLabelFont() {
      return font;
   }

   public Color getLabelForeground() {
      return foreground;
   }

   public Font getDataLabelFont() {
      // Falls back to the widget's label font when the data label sets no font of its own.
      return dataLabels.font == null ? getLabelFont() : dataLabels.font;
   }

   public Color getDataLabelForeground() {
      return dataLabels.foreground == null ? getLabelForeground() : dataLabels.foreground;
   }

   /**
    * Get color for a row
    */
   public Color getColor(int row) {
      // Only the row style's paint matters here. If there is no row style or its color is null,
      // the inherited paint picks a color by row index, e.g. row 3 gets paint.getUniqueColor(3).
      MxColumnStyle.PaintStyle style = (MxColumnStyle.PaintStyle) getValue(names.get(row), "paint");
      return (style == null || style.color == null) ? paint.getUniqueColor(row) : style.color;
   }

   public MxFillStyle getFillStyle(int row, int col) {
      MxColumnStyle.PaintStyle style = null;
      // The column's paint takes precedence over the row's, and the first non-null paint found
      // supplies every attribute below.
      if (style == null) style = (MxColumnStyle.PaintStyle) getValue(types.get(col), "paint");
      if (style == null) style = (MxColumnStyle.PaintStyle) getValue(names.get(row), "paint");

      MxTextureStyle texture;
      Color color;
      String image;
      // With no paint style at either level, texture and color are chosen by column index, and the
      // image comes from the inherited paint.
      if (style == null) {
         texture = MxTextureStyle.getUniqueTexture(col);
         color = paint.getUniqueColor(col);
         image = paint.image.toString();
      }
      else {
         // Each attribute left unset in the chosen style falls back on its own. A style with only
         // a color still gets the column's default texture and the chart's image.
         color = style.color == null ? paint.getUniqueColor(col) : style.color;
         texture = style.texture == null ? MxTextureStyle.getUniqueTexture(col) : style.texture;
         image = !style.image.isDefined() ? paint.image.toString() : style.image.toString();
      }
      return paint.getFillStyle(color, texture, image);
   }

   /**
    * Reads a public field by name through reflection, and a null holder yields null. A holder
    * without that public field makes getField throw NoSuchFieldException, which is rethrown
    * wrapped in MxRuntimeException.
    */
   private static Object getValue(Object object, String field) {
      try {
         return ((object == null) ? null : object.getClass().getField(field).get(object));
      }
      catch (NoSuchFieldException ex) {
         throw new MxRuntimeException(ex);
      }
      catch (IllegalAccessException ex) {
         throw new MxRuntimeException(ex);
      }
   }

   public void setUserAction(String action) {
   }

   public void setUserTarget(String target) {
   }

   public String getUserAction(MxWidgetModel model, int row, int col, Format format) {
      // The action comes from the column, then the row, then this style's action field; a null
      // result means the cell has no user action.
      String action = (String) getValueAt(row, col, "action");
      if (action == null) return null;

      // The model is cast to MxGanttModel, so a different model type raises ClassCastException.
      return pf.expand(action, (MxGanttModel) model, row, col, format, "", "");
   }

   public String getUserTarget(MxWidgetModel model, int row, int col) {
      // The target is returned as resolved, without pattern expansion.
      return (String) getValueAt(row, col, "target");
   }

   public String getTags(MxWidgetModel model, int row, int col, Format format, String open, String close) {
      // The annotation is resolved from the column, then the row, then the chart-wide annotation
      // field.
      MxText.CData pattern = (MxText.CData) getValueAt(row, col, "annotation");
      if (pattern == null) return null;

      return pf.expand(pattern.toString(), model, row, col, format, "", "");
   }

   /**
    * Get data label value for a coordinate
    *
    * @param model
    * @param row
    * @param col
    * @param format
    * @return the expanded data label, or null if no data label is shown
    */

   public String getDataLabel(MxWidgetModel model, int row, int col, Format format, String suffix, String n_A) {
      MxText.CData pattern = null;
      int style;
      MxColumnStyle.DataLabelStyle dataLabel = null;

      // column
      if (dataLabel == null) {
         // A column's dataLabel, when non-null, is taken whole over the row's: its pattern and
         // style are never mixed with a lower level.
         if (col != -1 && types.get(col) != null) {
            dataLabel = ((MxColumnStyle) types.get(col)).dataLabel;
         }
      }

      // row
      if (dataLabel == null) {
         if (row != -1 && names.get(row) != null) {
            dataLabel = ((MxColumnStyle) names.get(row)).dataLabel;
         }
      }

      if (dataLabel == null) {
         pattern = dataLabels.pattern;
         // With no column or row dataLabel, both the pattern and the style code come from the
         // chart-wide dataLabels.
         style = dataLabels.style.value();
      }
      else {
         pattern = dataLabel.pattern;
         style = dataLabel.style.value();
      }

      String text = null;
      // Style code 0 hides the label, 1 shows the value, 2 the row label and 3 the column label.
      // Any other code uses the chosen pattern, e.g. code 4 with pattern "$(value) h" expands that
      // text.
      switch (style) {
      case 0:
         return null;

      case 1:
         text = "$(value)";
         break;

      case 2:
         text = "$(rowLabel)";
         break;

      case 3:
         text = "$(colLabel)";
         break;

      default:
         // A custom style code with no pattern shows no label.
         if (pattern == null) return null;
         text = pattern.toString();
         break;
      }
      return pf.expand(text, model, row, col, format, "", "");
   }

   /**
    * The lookup order is column (types), then row (names), then this object's field of the same
    * name. A col or row of -1 skips that level, and a style lacking the field raises
    * MxRuntimeException through getValue.
    */
   private Object getValueAt(int row, int col, String attr) {
      Object value = null;

      // section
      if (!isDefined(value) && col != -1) {
         value = getValue(types.get(col), attr);
      }

      // category
      if (!isDefined(value) && row != -1) {
         value = getValue(names.get(row), attr);
      }

      // chart-wide default
      if (!isDefined(value)) {
         value = getValue(this, attr);
      }

      return value;
   }

   private boolean isDefined(Object value) {
      if (value == null) return false;

      // CData counts as defined through its own isDefined. Any other value is defined when its
      // string form is non-empty, so an empty String falls through to the next level.
      return (value instanceof MxText.CData) ? ((MxText.CData) value).isDefined() : value.toString().length() > 0;
   }

   public static class GanttType extends MxConstants {

      private GanttType(int value, String label) {
         super(value, label);
      }

      public boolean isOverlapped() {
         return value == 0;
      }

      // convenient constants
      public static final GanttType OVERLAPPED = new GanttType(0, "Overlapped");
      public static final GanttType CLUSTERED = new GanttType(1, "Clustered");
   }

   public static class GanttYAxisStyle extends MxTextStyle {

      public Color background = null;
      /**
       * Y axis labels default to the left side; Placement also offers RIGHT (1) and BOTH (2).
       */
      public Placement showOn = Placement.LEFT;

      public static class Placement extends MxConstants {

         private Placement(int value, String label) {
            super(value, label);
         }

         public static final Placement LEFT = new Placement(0, "Left");
         public static final Placement RIGHT = new Placement(1, "Right");
         public static final Placement BOTH = new Placement(2, "Both");
      }
   }

   public static class GanttXAxisStyle extends MxTextStyle {

      public Color background = null;
      // if an x Group, or x Element was defined, the grouping to be used
      public MxFormatStyle groupFormat = new MxFormatStyle(MxFormatStyle.Style.NONE);
      // if an x Group, or x Element was defined, the label formatting to be used
      public MxFormatStyle labelFormat = new MxFormatStyle();
      public MxDateTimeScaleStyle dateTimeStyle = new MxDateTimeScaleStyle();
      public boolean useModelRange = true;
      /**
       * Both scale bounds are kept as strings and start out null.
       */
      public String scaleMax;
      public String scaleMin;
   }

}
