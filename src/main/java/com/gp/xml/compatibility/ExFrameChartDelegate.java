package com.gp.xml.compatibility;

import com.gp.api.styles.chart.MxFrameChartStyle;

/**
 * Reads an old-format frame (bar, line, area ...) chart document into a MxFrameChartStyle.
 */
public class ExFrameChartDelegate extends ExStyleDelegate
{
  public ExFrameChartDelegate(ExStyleHandler handler)
  {
    // Each delegate fills its own new style, and init does not reset it.
    super(handler, new MxFrameChartStyle());
  }
}
