/*
 * Draws the chart model as a table by building an MxTableImpl on every paint. It takes the table
 * style, the model, the bounds, the font and the foreground colour, then lays the table out and
 * paints it in that order.
 */
package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxTableChartStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.table.MxTableImpl;

public class MxTable extends MxSimpleChart
{

  public MxTable(MxLicenseKey license)
  {
    super(license);
    // A sample chart model is the default, so the chart cast in paintChart holds.
    model = new MxSampleChartModel();
  }

  protected void paintChart(MxGraphics g)
  {
    MxTableChartStyle s = (MxTableChartStyle)style;
    // When the style asks for transposition, getTransposed's result is used for drawing, and the
    // model field keeps the original.
    MxTableImpl ti = new MxTableImpl(s.table, s, s.table.isTransposed ? ((MxChartModel)model).getTransposed() : (MxChartModel)model, bounds, s.font, s.foreground);
    ti.layout(g);
    ti.paint(g);
  }
}
