/*
 * Widget that draws a Gantt chart from its Gantt model, which starts as the sample model. paint
 * draws the background, then builds a legend with one entry per model type, colored by the style's
 * color for that index, and lays it out and paints it through MxChartDecorator. It then hands the
 * bounds to MxGanttImpl, which computes and paints the axes and bars. The bounds are changed
 * during painting and restored at the end from a saved copy.
 */
package com.gp.client.gantt;

import com.gp.api.model.MxGanttModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.client.MxWidget;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxChartDecorator;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.text.legend.MxLegendElement;

import java.util.List;

public class MxGanttChart extends MxWidget
{
    private MxGanttModel model;

    public MxGanttChart(final MxLicenseKey licenseKey)
    {
        super(licenseKey);
        model = MxGanttModel.sample();
    }

    public MxWidgetModel getModel()
    {
        return model;
    }

    public void setModel(final MxWidgetModel model)
    {
        // Models that are not Gantt models are ignored, and the current model stays.
        if (model instanceof MxGanttModel) {
            this.model = (MxGanttModel)model;
        }
    }

    protected final void paint(final MxGraphics gfx)
    {
        final MxGanttStyle style = (MxGanttStyle)this.style;
        // Saved first because bounds is decremented below and shared with the decorator and the
        // chart; it is copied back once painting ends.
        final MxRectangle r = new MxRectangle(bounds);
        paintBackground(gfx);
        gfx.createPopup(style);

        gfx.setClipRect(bounds);

        bounds.width--;
        bounds.height--;
        gfx.createPopup(style);
        // Legend entries follow the order of getTypes, so entry i uses style color i.
        final List elements = model.getTypes();
        final MxLegendElement[] element = new MxLegendElement[elements.size()];

        for (int i = 0; i < element.length; i++) {
            element[i] = new MxLegendElement(null, null);
            element[i].setText(elements.get(i).toString());
            element[i].setTagFillStyle(new MxFillStyleSolid(style.getColor(i)));
        }
        final MxChartDecorator dc = new MxChartDecorator(style, style.legend, bounds, element);
        dc.layout(gfx);
        dc.paint(gfx);
        gfx.commit();
        gfx.setFont(style.font);

        paintChart(gfx);

        gfx.setClipRect(null);
        r.copyInto(bounds);
    }

    private void paintChart(final MxGraphics gfx)
    {
        final MxGanttImpl impl = new MxGanttImpl(bounds, (MxGanttStyle)style, model);
        impl.compute(gfx);
        impl.paint(gfx);
    }

    /**
     * Always the empty string.
     */
    public String getHtmlDescription()
    {
        return "";
    }
}
