package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxMovieStyle;
import com.gp.api.styles.axis.MxAxisStyle;

/**
 * Style of a level chart
 */

public class MxLevelChartStyle extends MxChartStyle {

  /**
   * dash size
   */
  public int dashSize = 4;

  /**
   * heatmap style used to render color range
   */
  public MxTableStyle.Heatmap heatmap = new MxTableStyle.Heatmap();

  /**
   * X axis layout style
   */
  public MxAxisStyle xAxis = new MxAxisStyle();

  /**
   * Y axis layout style
   */
  public MxAxisStyle yAxis = new MxAxisStyle();

  /**
   * Shape width
   */
  public int shapeWidth = 100;

  /**
   * Y Axis placement
   */
  public MxGradientMapStyle.AxisPlacement yAxisPlacement = MxGradientMapStyle.AxisPlacement.LEFT;

  /**
   * Movie style for animation
   */
  public MxMovieStyle movie = new MxMovieStyle();
  /**
   * Morph style
   */
  public MxMorphStyle morph = new MxMorphStyle(MxMorphStyle.MorphStyle.BLUR, MxMorphStyle.MorphStage.ROWS);

  /**
   * Chart implementation class, loaded once and cached by getImplClass.
   */
  static Class levelChartClass;

  public MxLevelChartStyle() {
    // the x axis is a bucketed category axis
    xAxis.type = MxAxisStyle.ScaleType.CATEGORY;
    // Bucketing only applies together with the category scale set just above.
    xAxis.isBucketed = true;
  }

  public String getRootTag() {
    return "level";
  }

  public Class getImplClass(MxChartModel model) {
    // Loaded by name on first call; a missing class is raised as NoClassDefFoundError.
    return levelChartClass == null ? (levelChartClass = MxLevelChartStyle.loadClass("com.gp.client.chart.chart2d.dial.MxLevelChart")) : levelChartClass;
  }

  public void setUserAction(String action) {
  }

  public void setUserTarget(String target) {
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      // Unchecked error so the caching expression in getImplClass needs no checked exception
      // handling.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
