package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Point;

/**
 * Implementaion of the chart widget should implement this interface.;
 * It is used to chart drawing by the system;
 */
public interface MxChartImplementorInterface
{
    /**
     * Layout the chart inside the bounds. Should be called before
     * {@link #paint(MxGraphics)} method.
     *
     * @param g         graphics to paint with
     * @throws MxLayoutFailedException
     */
    public void layout(MxGraphics g) throws MxLayoutFailedException;

    /**
     * Paint the chart along some region inside graphics bounds.
     *
     * @param g         graphics to paint with
     */

    public void paint(MxGraphics g);

    /**
     * Called when user drag the mouse over the chart region.
     *
     * @param seed position of the mouse when the button pressed
     * @param moved position when mouse moved to.
     * @param end true when the button is released.
     */

    public void mouseDragged(Point seed, Point moved, boolean end);

    /**
     * @return array of Elements to proper painting of the legend.
     * As a rule, the colors in the legend are already little bit chaned
     * to provide better visual effect when highlighned.
     */
    public MxLegendElement[] getLegendElements();

    /**
     * Sets the bounds of the chart, here all the chart items is to be
     * painted... Leaves styrle and data intact.
     * @param g graphics
     * @param bounds rectangle to paint inside
     */
    public abstract void setBounds(MxGraphics g, MxRectangle bounds);

    /**
     * @return the model shown by the table item.
     */
  public abstract MxChartModel getTableModel();
}
