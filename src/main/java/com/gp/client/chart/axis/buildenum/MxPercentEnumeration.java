/*
 * Draws rows as 100% stacked bands. In each column, every row's share of the total absolute value
 * becomes a vertical band between 0 and 1. The range is fixed at 0..1 in init, and no data scan is
 * needed. baseAt gives the cumulative fraction below a row, and valueAt gives the fraction at its
 * top, so draw and drawShape place each band between those two positions.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

import java.text.NumberFormat;

public class MxPercentEnumeration extends MxStackedEnumeration {
    public MxPercentEnumeration(MxFrameChartStyle style, MxChartModel model,
                                int rowFrom, int rowTo,
                                MxChartAxis xAxis, MxChartAxis yAxis,
                                int yAxisWidth, MxGraphics g,
                                boolean isAreaBuild) {
        super(style, model, rowFrom, rowTo, xAxis, yAxis, yAxisWidth, g, isAreaBuild);
        // A percent-styled axis label format is replaced with a plain number format for the values
        // this class formats.
        if (yAxis.getStyle().labelFormat.style == MxFormatStyle.Style.PERCENT)
            valueFormat = NumberFormat.getNumberInstance();
    }

    public void init() {
        this.minY = 0;
        this.maxY = 1;
        computeFirstNonShapeRow();
    }

    /**
     * A row's top edge is the base of the next row. For example, with values 2, 3, 5, row 1 spans
     * from 0.2 to 0.5.
     */
    protected double valueAt(int row, int col) {
        return baseAt(row + 1, col);
    }

    /**
     * Fraction of the column's absolute total held by rows before row. NaN values are skipped. The
     * bounds return exactly 0 and 1. If every other value is NaN or zero, sum is 0 and the
     * division yields NaN.
     */
    protected double baseAt(int row, int col) {
        double base = 0;
        double sum = 0;
        if (row == rowFrom) return 0;
        if (row == rowTo) return 1;
        for (int i = rowFrom; i < rowTo; ++i) {
            double v = model.valueAt(i, col);
            if (Double.isNaN(v)) continue;
            v = Math.abs(v);
            if (i < row)
                base += v;
            sum += v;
        }
        return Math.abs(base / sum);
    }

    protected void draw(MxGraphics g, MxShapeRenderer defaultShape,
                        int row, int col, boolean isColReversed) {
        double base = baseAt(row, col);
        double y = valueAt(row, col);
        defaultShape.draw(g, model, getPositionX(col),
                getPositionY(y), getPositionY(base),
                row == rowTo - 1, col, row,
                row == rowFrom, getDataLabel(row, col), isColReversed);
    }

    /**
     * The rowTo parameter limits which rows are drawn, while the total always spans the whole row
     * block through the field. Rows with NaN or zero values are skipped. Each drawn band runs from
     * the previous band's top to this row's cumulative fraction.
     */
    protected void drawShape(MxGraphics g, MxShapeRenderer defaultShape,
                             int basePos, int col, int rowTo,
                             boolean isColReversed) {
        int base = basePos;
        double total = 0;
        for (int i = rowFrom; i < MxPercentEnumeration.this.rowTo; ++i) {
            double v = model.valueAt(i, col);
            if (Double.isNaN(v)) continue;
            total += Math.abs(v);
        }
        double sum = 0;
        int x = getPositionX(col);
        for (int row = rowFrom; row < rowTo; ++row) {
            double y = model.valueAt(row, col);
            if (Double.isNaN(y) || y == 0) continue;
            defaultShape.setShape(model, row);
            sum += Math.abs(y);
            basePos = getPositionY(sum / total);
            boolean last = isXYReversed ? !yAxis.isReversed() == (style.frame.xDepth >= 0)
                    : yAxis.isReversed();
            // When last is true, the first and last flags swap, so the end caps follow the
            // stacking direction on screen.
            boolean isFirst = last ? row == rowTo - 1 : row == rowFrom;
            boolean isLast = last ? row == rowFrom : row == rowTo - 1;
            defaultShape.draw(g, model, x, basePos, base,
                    isFirst, col, row, isLast,
                    getDataLabel(row, col), isColReversed);
            base = basePos;
        }
    }
}
