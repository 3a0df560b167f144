/*
 * Abstract base for charts that draw straight into the widget bounds through a single paintChart
 * hook. The final paint method draws the decoration and creates a popup from the style. It then
 * clips to the bounds, shrinks width and height by one, calls paintChart, clears the clip and
 * restores the saved bounds. model holds the data, and getHtmlDescription returns an empty string
 * unless it is a chart model.
 */
package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.client.MxWidget;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;

public abstract class MxSimpleChart extends MxWidget
{
  public MxWidgetModel model;



  public MxSimpleChart(MxLicenseKey lic)
  {
    super(lic);
  }

  //-----------------------------------------------------------------------------

  public final void paint(MxGraphics g)
  {
    // The bounds are saved so that the decrement below and any change made while painting do not
    // carry over to the next paint.
    MxRectangle tmp = new MxRectangle(bounds);
    paintDecoration(g);

    g.createPopup(style);
    g.setClipRect(bounds);
    // With one pixel less, drawing out to x+width and y+height still lands inside the clip set
    // just above.
    bounds.width--;
    bounds.height--;
    paintChart(g);
    g.setClipRect(null);

    tmp.copyInto(bounds);
  }

  //-----------------------------------------------------------------------------

  protected abstract void paintChart(MxGraphics g);

  //-----------------------------------------------------------------------------

  public final MxWidgetModel getModel()
  {
    return model;
  }

  /**
   * Models that are not chart models are ignored and the current model stays; subclasses narrow
   * this further.
   */
  public void setModel(MxWidgetModel m)
  {
    if (m instanceof MxChartModel)
      model = (MxChartModel)m;
  }

  //-----------------------------------------------------------------------------

  public final String getHtmlDescription()
  {
    return (model instanceof MxChartModel) ? ((MxChartModel)model).toHtml() : "";
  }
}
