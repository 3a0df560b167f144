/*
 * Lays out a slide chart's decoration from the chart style and model. It builds slide legend
 * elements and a slide legend renderer on each call. The title, if any, and then the legend each
 * lay out against the current bounds. Each one cuts its insets out of the bounds, leaving the
 * remaining area to whatever is laid out next.
 */
package com.gp.client.chart;

import com.gp.api.styles.chart.MxChartStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.text.MxElementDecorationRenderer;
import com.gp.client.text.legend.MxLegendElement;

public class MxSlide extends MxChart {



  public MxSlide(MxLicenseKey license)
  {
    super(license);
  }

  //---------------------------------------------------------------

  protected void layoutDecoration(MxGraphics g)
  {
    MxLegendElement[] legendElements = MxLegendElementProducer.getSlideLegendElementsFrame((MxChartStyle)style, model);
    legend = MxElementDecorationRenderer.newSlideRenderer((MxChartStyle)style, legendElements);

    if (title != null) {

      // Horizontal placement gives the title the full width and no height limit; vertical
      // placement gives it the full height.
      if (style.title.placement.isHorizontal())
        title.layout(g.getFontMetrics(titleFont), bounds, bounds.width, 0);
      else
        title.layout(g.getFontMetrics(titleFont), bounds, 0, bounds.height);

      // The title's space is removed before the legend is laid out, so the legend sees only what
      // remains.
      title.getInsets().inset(bounds);
    }

    legend.layout(g.getFontMetrics(legendFont), bounds, bounds.width, bounds.height);
    legend.getInsets().inset(bounds);
  }

}
