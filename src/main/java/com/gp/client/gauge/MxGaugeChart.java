/*
 * Gauge widget. Painting saves the bounds, paints the background, insets and clips to the chart
 * area, then lays out and paints the chart decoration. It then builds a radial gauge
 * implementation over the remaining bounds to lay out and paint the gauge. Finally it clears the
 * clip and restores the original bounds. The model starts as a one-by-one sample chart model.
 */
package com.gp.client.gauge;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.MxWidget;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxChartDecorator;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;

import java.awt.Point;

public class MxGaugeChart extends MxWidget
{
    private MxChartModel model;
    
    public MxGaugeChart(MxLicenseKey key)
    {
        super(key);
        this.model = new MxSampleChartModel(1, 1);
    }
    
    protected final void paint(MxGraphics graphics)
    {
        MxGaugeChartStyle style = (MxGaugeChartStyle) this.style;

        // Copy of the full bounds; bounds is shrunk below and restored from this copy at the end.
        MxRectangle rBounds = new MxRectangle(bounds);
        paintBackground(graphics);
        style.insets.inset(bounds);
       
        graphics.createPopup(style);
        graphics.setClipRect(bounds);
        // Width and height drop by one after the clip is set, so the decorator and the gauge lay
        // out in the smaller box.
        bounds.width--; 
        bounds.height--;
        graphics.createPopup(style);

        MxChartDecorator dec = new MxChartDecorator(style, null, bounds, null);
        dec.layout(graphics);
        dec.paint(graphics);

        graphics.commit();

        graphics.setFont(style.font);

        // A layout failure skips the gauge paint, but the clip and bounds are still restored
        // below.
        try
        {
            MxGaugeImpl gauge = new MxGaugeRadialImpl(this);
            gauge.setBounds(bounds);
            gauge.layout(graphics);
            gauge.paint(graphics);
        }
        catch (MxLayoutFailedException e) 
        {
        }

        
        graphics.setClipRect(null);

        rBounds.copyInto(bounds);
    }

    
    public MxWidgetModel getModel()
    {
        return model;
    }

    public void setModel(MxWidgetModel model)
    {
        // Models that are not chart models are ignored and the current model is kept.
        if  (model instanceof MxChartModel)
            this.model = (MxChartModel) model;
    }

    public String getHtmlDescription()
    {
        return ""; 
    }

    
    public void mouseDragged(Point point, Point point1, boolean flag)
    {    
  
    }

    

}
