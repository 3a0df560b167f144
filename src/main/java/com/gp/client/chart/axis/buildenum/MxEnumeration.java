/*
 * Walks a block of chart model rows across all columns to work out the vertical data range and to
 * feed each point to a MxShapeRenderer. The constructor runs init, then checkCurve, then
 * checkLines when auto-adjust is on, so minY and maxY are final before any drawing. These calls
 * run before any subclass constructor body. enumerateLevel prepares the renderer for one row,
 * visits the columns in forward or reversed order through the draw hook, and then closes the
 * shape. valueAt is the single value source for both range and curve checks, so subclasses that
 * override it change both.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.chart.shape.MxCurveBuilder;
import com.gp.client.graphics.MxGraphics;

import java.text.NumberFormat;

public abstract class MxEnumeration implements MxEnumInterface {
    protected MxCurveBuilder curve;
    protected MxChartModel model;
    protected MxFrameChartStyle style;
    protected int rowFrom, rowTo;
    protected int colFrom, colTo;
    protected MxChartAxis xAxis, yAxis;

    protected boolean isColReversed = false;
    protected int firstNonShapeRow;

    /**
     * Start inverted so that the first real value replaces both bounds through Math.min and
     * Math.max.
     */
    protected double minY = Double.MAX_VALUE;
    protected double maxY = -Double.MAX_VALUE;
    protected NumberFormat valueFormat;

    public MxEnumeration(MxFrameChartStyle style, MxChartModel model,
                         int rowFrom, int rowTo,
                         MxChartAxis xAxis, MxChartAxis yAxis,
                         int yAxisExtent, MxGraphics g) {
        this.model = model;
        this.style = style;
        this.rowFrom = rowFrom;
        this.rowTo = rowTo;
        colFrom = 0;
        colTo = model.getColCount();

        this.xAxis = xAxis;
        this.yAxis = yAxis;
        valueFormat = yAxis.getStyle().labelFormat.getNumberFormat();
        init();
        checkCurve();
        if (style.autoAdjust) {
            checkLines(yAxisExtent);
        }
    }

    /**
     * Widens the range so thick lines or markers on segmented rows are not clipped. It takes the
     * largest line width or marker size, adds 2 pixels, and converts that to data units. For
     * example, width 4 gives 6 px; with range 0..100 over 300 px, py is 2, so each segmented row's
     * own min and max grow by 2.
     */
    public void checkLines(int yAxisExtent) {
        int w = style.elements.markerSize;
        int rowFirst = model.getFirstRowIndex();

        for (int i = rowFrom; i < rowTo; i++) {
            w = Math.max(style.elements.getLineWidthAt(i + rowFirst), w);
        }
        if (w > 0) {
            final int pad = 2;
            w = w + pad;
            double py = w * (maxY - minY) / yAxisExtent;
            for (int row = rowFrom; row < rowTo; ++row) {
                if (style.elements.getShapeAt(row + rowFirst).isSegmented())
                    adjustMinMax(py, py, row);
            }
        }
    }

    /**
     * Extends minY and maxY by the given margins around this row's non-NaN values. If the row has
     * no such values, minRow stays above maxRow and the range is left unchanged.
     */
    private void adjustMinMax(double min, double max, int row) {
        double minRow = Double.MAX_VALUE;
        double maxRow = -Double.MAX_VALUE;

        for (int col = colFrom; col < colTo; ++col) {
            double v = valueAt(row, col);
            if (!Double.isNaN(v)) {
                minRow = Math.min(minRow, v);
                maxRow = Math.max(maxRow, v);
            }
        }
        if (minRow <= maxRow) {
            minY = Math.min(minY, minRow - min);
            maxY = Math.max(maxY, maxRow + max);
        }
    }

    protected void startLevel(MxShapeRenderer defaultShape,
                              int row, int numRows) {
        defaultShape.startLevel(xAxis, yAxis, row, numRows, valueFormat);
    }

    protected int getPositionX(int x) {
        return xAxis.getPositionX(x);
    }

    protected int getPositionY(double y) {
        return yAxis.getPositionY(y);
    }

    protected double valueAt(int row, int col) {
        return model.valueAt(row, col);
    }

    /**
     * Closes the current run of curve points. A run of 0 or 1 points is dropped. Otherwise the
     * built curve's own extent is folded into the range, because it can differ from the raw point
     * values.
     */
    private void flushCurve() {
        if (curve == null) return;
        if (curve.npoints < 2) {
            curve.reset();
            return;
        }
        curve.newCurve();
        minY = Math.min(minY, curve.minY());
        maxY = Math.max(maxY, curve.maxY());
        curve.reset();
    }

    /**
     * For each row styled as a curve, builds curves from its points so the range covers the drawn
     * curve. A NaN value ends the current run, so gaps split a row into separate curves. The
     * builder is created once and reset for each row.
     */
    public void checkCurve() {
        int rowFirst = model.getFirstRowIndex();
        for (int row = rowFrom; row < rowTo; ++row) {
            MxElementStyle.Shape shape = style.elements.getShapeAt(row + rowFirst);
            if (shape != MxElementStyle.Shape.CURVE) continue;
            if (curve == null)
                curve = new MxCurveBuilder();
            else
                curve.reset();
            for (int col = colFrom; col < colTo; ++col) {
                double y = valueAt(row, col);
                if (Double.isNaN(y)) {
                    // missing point
                    flushCurve();
                } else {
                    curve.addPoint(col * 1024, (float) y);
                }
            }
            flushCurve();
        }
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setColReversed(boolean colReversed) {
        isColReversed = colReversed;
    }

    /**
     * Scans down from the last row while shapes are not discrete, then steps back one. Example:
     * rows 0..3 with rows 0 and 1 discrete gives 2. No discrete row gives rowFrom; a discrete last
     * row gives rowTo.
     */
    protected void computeFirstNonShapeRow() {
        for (firstNonShapeRow = rowTo - 1;
                firstNonShapeRow >= rowFrom
                        && !style.elements.getShapeAt(
                        firstNonShapeRow + model.getFirstRowIndex())
                        .isDiscrete();
                firstNonShapeRow--) ;
        ++firstNonShapeRow;
    }

    public int getZIndexExtent() {
        return 1;
    }

    /**
     * depth, not row, sets the renderer's level, so the level offset can differ from the model row
     * index.
     */
    protected final void enumerateLevel(MxGraphics g,
                                        MxShapeRenderer defaultShape,
                                        int row, int depth, int numRows,
                                        boolean isColReversed) {
        defaultShape.startLevel(xAxis, yAxis, depth, numRows, valueFormat);
        defaultShape.setShape(model, row);
        if (isColReversed) {
            for (int col = colTo - 1; col >= colFrom; --col) {
                draw(g, defaultShape, row, col, isColReversed);
            }
        } else {
            for (int col = colFrom; col < colTo; ++col) {
                draw(g, defaultShape, row, col, isColReversed);
            }
        }
        // Closes the drawable so its output is committed before the next level starts.
        defaultShape.close(g);
    }

    /**
     * Per-point hook called once for each column by enumerateLevel. It does nothing unless a
     * subclass overrides it.
     */
    protected void draw(MxGraphics g, MxShapeRenderer defaultShape,
                        int row, int col, boolean isColReversed) {
    }

    protected String getDataLabel(int row, int col) {
        return style.getDataLabel(model, row, col, valueFormat);
    }
}
