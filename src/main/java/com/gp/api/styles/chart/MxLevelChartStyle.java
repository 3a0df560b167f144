package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxMovieStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.chart.chart2d.dial.MxLevelChart;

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
    return MxLevelChart.class;
  }

  public void setUserAction(String action) {
  }

  public void setUserTarget(String target) {
  }
}
