/*
 * Base class for gauge implementations. The constructor reads the gauge chart style and chart
 * model, then builds one axis per slot up to the highest axis id in the style. Each axis gets the
 * value range of the model columns assigned to it, where row 0 holds a column's value and row 1
 * its axis id. Subclasses supply newAxis, layout and paint, setBounds stores the target rectangle,
 * and paintAxes paints every axis in index order.
 */
package com.gp.client.gauge;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxGaugeChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;

public abstract class MxGaugeImpl {
    final protected MxGaugeChart	chart;
    protected MxRectangle			bounds;
    final protected MxGaugeChartStyle	style;
    protected MxChartModel			model;
    final protected MxGaugeAxis[]	axis;

    protected MxGaugeImpl(MxGaugeChart chart) {
        this.chart = chart;
        this.style = (MxGaugeChartStyle)chart.style;
        this.model = (MxChartModel)chart.getModel();
        int maxaxisid = 0;
        for (int i = 0; i < style.axisStyles.size(); i++)
            maxaxisid = Math.max(maxaxisid, style.axisStyles.indexAt(i));
        // The array is sized to the highest axis id plus one, so style ids 0 and 2 give three
        // slots.
        axis = new MxGaugeAxis[maxaxisid + 1];
        for (int i = 0; i < axis.length; i++) {
            // newAxis is abstract and runs here during construction, so a subclass override runs
            // before that subclass's own field initializers.
            axis[i] = newAxis((MxGaugeChartStyle.AxisStyle)style.axisStyles.get(i), getMin(i), getMax(i));
        }
    }

    /**
     * Returns the smallest value of the columns assigned to the given axis.
     */
    private double getMin(int axis) {
        double min = Double.MAX_VALUE;
        for (int j = 0; j < model.getColCount(); j++) {
            // A model with one row or fewer puts every column on axis 0. Negative ids clamp to 0,
            // NaN becomes 0, and ids are compared exactly, so 1.5 matches no axis.
            double axis2 = model.getRowCount() <= 1 ? 0 : Math.max(0, model.getValueAt(1, j));
            if (Double.isNaN(axis2))
                axis2 = 0;
            if (axis2 == axis) {
                min = Math.min(min, model.getValueAt(0, j));
            }
        }
        // If no column belongs to this axis, the result stays Double.MAX_VALUE, and getMax
        // likewise returns -Double.MAX_VALUE.
        return min;
    }

    private double getMax(int axis) {
        double max = -Double.MAX_VALUE;
        for (int j = 0; j < model.getColCount(); j++) {
            double axis2 = model.getRowCount() <= 1 ? 0 : Math.max(0, model.getValueAt(1, j));
            if (Double.isNaN(axis2))
                axis2 = 0;
            if (axis2 == axis) {
                max = Math.max(max, model.getValueAt(0, j));
            }
        }
        return max;
    }

    abstract protected MxGaugeAxis newAxis(MxGaugeChartStyle.AxisStyle style, double min, double max);

    abstract public void layout(MxGraphics g) throws MxLayoutFailedException;

    abstract protected void paint(MxGraphics g);

    public final void setBounds(MxRectangle bounds) {
        this.bounds = bounds;
    }

    protected void paintAxes(MxGraphics g) {
        for (int i = 0; i < axis.length; i++)
            axis[i].paint(g);
    }

}
