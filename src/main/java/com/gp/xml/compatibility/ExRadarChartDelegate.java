package com.gp.xml.compatibility;

import com.gp.api.styles.chart.MxRadarChartStyle;

/**
 * Reads an old-format radar or dial chart document into a MxRadarChartStyle.
 */
public class ExRadarChartDelegate extends ExStyleDelegate
{
  public ExRadarChartDelegate(ExStyleHandler handler)
  {
    // Each delegate fills its own new style, and init does not reset it.
    super(handler, new MxRadarChartStyle());
  }
}
