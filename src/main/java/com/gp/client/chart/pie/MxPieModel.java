/*
 * Paints a pie chart for one data row. Each paint rebuilds the outer and inner ellipses from the
 * current bounds and data-label font metrics, then builds the slice set and draws the shadow (if
 * enabled), the slices, and the labels, in that order.
 */
package com.gp.client.chart.pie;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;

public final class MxPieModel extends MxAbstractPieModel {
    protected MxSliceVector slices;
    protected int rowIndex;

    public MxPieModel(MxPieChartStyle style, MxChartModel model) {
        super(style, model);
    }

    public void setBounds(MxGraphics g, MxRectangle bounds) {
        super.setBounds(g, bounds);
        // The bounds-only form resets to the first row.
        rowIndex = 0;
    }

    public void setBounds(MxGraphics g, MxRectangle bounds, int rowIndex) {
        super.setBounds(g, bounds);
        this.rowIndex = rowIndex;
    }

    public void layout(MxGraphics g) {
    }

    public void paint(MxGraphics g) {
        if (bounds == null) return;
        buildExterior(g.getFontMetrics(style.getDataLabelFont()), bounds.x, bounds.y, bounds.width, bounds.height, rowIndex);
        buildInterior();
        // Nothing is drawn when the ellipse has no area.
        if (exterior.width() <= 0 || exterior.height() <= 0) return;
        slices = new MxSliceVector(style, model, exterior, interior, rowIndex, style.angle, bounds);
        style.elements.applyMorphTo(g, rowIndex);
        if (style.elements.drawShadow) {
            slices.drawShadow(g, 0, slices.slices.size());
        }
        // Slices are drawn after the shadow so they cover it, and labels last so they sit on top.
        slices.drawSlices(g, 0, slices.slices.size());
        slices.drawLabels(g, textRenderer);
    }
}
