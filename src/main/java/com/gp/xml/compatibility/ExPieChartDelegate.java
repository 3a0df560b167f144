package com.gp.xml.compatibility;

import com.gp.api.styles.chart.MxPieChartStyle;

/**
 * Reads an old-format pie chart document into a MxPieChartStyle.
 */
public class ExPieChartDelegate extends ExStyleDelegate
{
  public ExPieChartDelegate(ExStyleHandler handler)
  {
    // Each delegate fills its own new style, and init does not reset it.
    super(handler, new MxPieChartStyle());
  }
}
