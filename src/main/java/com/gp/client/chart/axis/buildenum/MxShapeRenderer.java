/*
 * Turns enumerated data points into calls on cached 3D-style drawables. Call setDepthX and
 * setDepthY first, because startLevel uses them for each level's pixel geometry: vertex range,
 * zero line, shape width, slant, and depth offsets. setShape then picks and configures the
 * drawable for a row. Each draw variant applies the element's fill, marker and interaction, shifts
 * coordinates by the level offsets, and passes them on. close commits one level's drawing. flush
 * emits the data labels that every drawable has queued in one shared delayed renderer.
 */
package com.gp.client.chart.axis.buildenum;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.chart.shape.MxArea3D;
import com.gp.client.chart.shape.MxBubble3D;
import com.gp.client.chart.shape.MxColumn3D;
import com.gp.client.chart.shape.MxCone3D;
import com.gp.client.chart.shape.MxConeCut3D;
import com.gp.client.chart.shape.MxCurve3D;
import com.gp.client.chart.shape.MxCylinder3D;
import com.gp.client.chart.shape.MxDelayedTextRenderer;
import com.gp.client.chart.shape.MxDrawable;
import com.gp.client.chart.shape.MxFloatingArea3D;
import com.gp.client.chart.shape.MxFloatingBar3D;
import com.gp.client.chart.shape.MxLine3D;
import com.gp.client.chart.shape.MxPrism3D;
import com.gp.client.chart.shape.MxPyramid3D;
import com.gp.client.chart.shape.MxPyramidCut3D;
import com.gp.client.chart.shape.MxRectangle3D;
import com.gp.client.chart.shape.MxScatter3D;
import com.gp.client.chart.shape.MxStair3D;
import com.gp.client.chart.shape.MxStep3D;
import com.gp.client.chart.shape.MxStock3D;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.text.NumberFormat;

public class MxShapeRenderer {
    protected MxFrameChartStyle style;

    /**
     * Pixel positions that already include this level's yOffset once startLevel has run.
     */
    private int zeroY, minY, maxY;
    private float slant;

    private int shapeWidth;
    private int depthX, depthY;
    /**
     * Per-level depth step in pixels. It stays 0 until setDepthX or setDepthY is called.
     */
    private int dx, dy;
    private int xAxisOrigin, xAxisCorner;
    private int xOffset, yOffset;

    private MxDrawable shape;
    private MxFillStyleSolid backStyle;
    private int groupCount;
    private int shadeX = 0, shadeY = 0;

    private NumberFormat valueFormat;
    private String colTitle, valTitle;

    /**
     * Shared by every drawable through init, so labels from all shapes are drawn together by
     * flush.
     */
    final private MxDelayedTextRenderer dataLabelRenderer;

    private MxColumn3D column;
    private MxDrawable rect, prism, cone, coneCut, pyramid, pyramidCut,
            cylinder, area, line, step, curve, scatter, floatingArea,
            floatingBar, stock, bubble, ring, stairs;

    public MxShapeRenderer(MxFrameChartStyle style) {
        this.style = style;
        dataLabelRenderer = new MxDelayedTextRenderer(style, false);
    }

    public void startLevel(MxChartAxis xAxis, MxChartAxis yAxis,
                           int level, int numLevels,
                           NumberFormat valueFormat) {
        groupCount = numLevels;
        this.valueFormat = valueFormat;
        valTitle = yAxis.getStyle().titleStyle.text.toString();
        colTitle = xAxis.getStyle().titleStyle.text.toString();

        // minY and maxY follow the axis direction: for a reversed axis maxY is the position of the
        // range maximum, and otherwise it is the position of the range minimum.
        if (yAxis.isReversed()) {
            maxY = yAxis.getPositionY(yAxis.getRange().max());
            minY = yAxis.getPositionY(yAxis.getRange().min());
        } else {
            minY = yAxis.getPositionY(yAxis.getRange().max());
            maxY = yAxis.getPositionY(yAxis.getRange().min());
        }
        zeroY = yAxis.getZeroLevel();

        shapeWidth = style.elements.fixedWidth;
        if (xAxis.isGroup()) {
            if (xAxis.isLeftRight()) {
                // Splits the scaled slot width among the levels. For example, a slot of 60 at
                // shapeSize 80 with 2 levels gives 60*80/100/2 = 24.
                shapeWidth = xAxis.sizeAt(0) * style.elements.shapeSize / 100 / numLevels;
            } else {
                // For a slanted category axis, the slot is projected onto the horizontal by the
                // cosine of the axis angle before scaling.
                float h = (float) Math.sqrt(
                        xAxis.getExtentX() * xAxis.getExtentX() +
                                xAxis.getExtentY() * xAxis.getExtentY());
                float cosA = xAxis.getExtentX() / h;
                shapeWidth = ((int) (xAxis.sizeAt(0) * cosA *
                        style.elements.shapeSize / 100f)) / numLevels;
            }
        }
        if (xAxis.isLeftRight()) {
            slant = (float) yAxis.getExtentY() / yAxis.getExtentX();
        } else {
            slant = (float) xAxis.getExtentY() / xAxis.getExtentX();
        }
        depthX = style.is3D ? dx * style.elements.shapeSize / 100 : 0;
        depthY = style.is3D ? dy * style.elements.shapeSize / 100 : 0;
        xAxisOrigin = xAxis.getOriginX();
        xAxisCorner = xAxis.getCornerX();

        // Centres the shape's depth inside its level slot. For example, dx 20 at shapeSize 50
        // gives depthX 10, and level 2 gives 2*20 + 5 = 45.
        xOffset = style.is3D ? level * dx + (dx - depthX) / 2 : 0;
        yOffset = style.is3D ? level * dy + (dy - depthY) / 2 : 0;

        // The y offset is negated so deeper levels move the other way vertically. All stored
        // positions are then shifted once here, so draw calls only add offsets to the positions
        // passed in.
        yOffset = -yOffset;
        maxY += yOffset;
        minY += yOffset;
        zeroY += yOffset;
        // For a left-right x axis, its origin and corner lie on the vertical, so they take the
        // vertical offset.
        if (xAxis.isLeftRight()) {
            xAxisOrigin += yOffset;
            xAxisCorner += yOffset;
        } else {
            xAxisOrigin += xOffset;
            xAxisCorner += xOffset;
        }
    }

    public void setDepthX(int dx) {
        this.dx = dx;
    }

    public void setDepthY(int dy) {
        this.dy = dy;
    }

    /**
     * Does nothing when setShape was never called for this level.
     */
    protected void close(MxGraphics g) {
        if (shape != null) {
            shape.close(g);
            g.commit();
            g.resetInteractive();
        }
    }

    protected void draw(MxGraphics g, MxChartModel model, int basePosX, int posY, int zeroY,
                        boolean isStackedLast, int col, int row, boolean isMultiLast,
                        String label, boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        draw(g, basePosX + xOffset, posY + yOffset, zeroY + yOffset,
                isStackedLast, isMultiLast, label, isColReversed);
    }

    protected void drawColumn(MxGraphics g, MxChartModel model, int basePosX, int posY, int zeroY,
                              int col, int row, boolean isStackedLast, String label,
                              boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        draw(g, basePosX + xOffset, posY + yOffset,
                Double.isNaN(zeroY) ? this.zeroY : zeroY + yOffset,
                isStackedLast, true, label, isColReversed);
    }

    protected void draw(MxGraphics g, MxChartModel model, int basePosX, int posY,
                        int col, int row, String label, boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        draw(g, basePosX + xOffset, posY + yOffset, this.zeroY,
                true, true, label, isColReversed);
    }

    protected void drawFloating(MxGraphics g, MxChartModel model, int basePosX, int posY, int zeroY,
                                int col, int row, String label, boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        draw(g, basePosX + xOffset, posY + yOffset, zeroY + yOffset,
                true, true, label, isColReversed);
    }

    protected void draw(MxGraphics g, MxChartModel model, int basePosX, int posY,
                        int col, int row, int component, String label, boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        // Centres a group of components on basePosX. With 3 components of width 10, offset is 10,
        // so components 0, 1 and 2 land at -10, 0 and +10. The zero line passed on is the field,
        // which already carries yOffset.
        int offset = (groupCount - 1) * shapeWidth / 2;
        draw(g, basePosX + (component * shapeWidth - offset) + xOffset,
                posY + yOffset, zeroY, true, true, label, isColReversed);
    }

    protected void drawFloating(MxGraphics g, MxChartModel model, int basePosX,
                                int posY, int zeroY, int col, int row, int component,
                                String label, boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        int offset = (groupCount - 1) * shapeWidth / 2;
        draw(g, basePosX + (component * shapeWidth - offset) + xOffset,
                posY + yOffset, zeroY + yOffset, true, true, label, isColReversed);
    }

    /**
     * Adds yOffset to the caller's array in place. The current shape must be the stock drawable
     * chosen by setShape.
     */
    protected void drawStock(MxGraphics g, MxChartModel model, int x, int[] y,
                             int col, int row, String label) {
        setElementAttributes(g, row, col, model, false);
        int posX = x + xOffset;
        for (int i = 0; i < y.length; ++i) y[i] += yOffset;
        ((MxStock3D) shape).draw(g, posX, y);
    }

    protected void drawBubble(MxGraphics g,
                              MxChartModel model,
                              int posX,
                              int posY,
                              float radius,
                              int col,
                              int row,
                              String label,
                              boolean isColReversed) {
        setElementAttributes(g, row, col, model, isColReversed);
        // The radius is scaled by a quarter of the smaller of plot width and height. For example,
        // 400 by 200 gives 50, so a radius of 0.5 becomes 25 pixels. It travels in the zeroY
        // argument.
        float max = Math.min(Math.abs(xAxisCorner - xAxisOrigin),
                Math.abs(minY - maxY)) / 4f;
        draw(g, posX + xOffset, posY + yOffset,
                (int) (radius * max), true, true, label, isColReversed);
    }

    private void draw(MxGraphics g, int posX, int posY, int zeroY,
                      boolean isStackedLast, boolean isMultiLast,
                      String label, boolean isColReversed) {
        shape.draw(g, posX, posY, zeroY, isStackedLast, isMultiLast, isColReversed);
        // Labels, like tooltips and interaction, are only added when columns are not reversed.
        if (label != null && !isColReversed)
            shape.drawLabel(g, label, posX);
    }

    /**
     * Style lookups use the row shifted by the model's first row index, while tags, interaction
     * and indices use the model-relative row.
     */
    private void setElementAttributes(MxGraphics g, int row, int col, MxChartModel model,
                                      boolean isColReversed) {
        shape.setLineStyle(style.getLineStyle());
        MxFillStyle fill = style.getFillStyle(row + model.getFirstRowIndex(), col);
        shape.setFillStyle(fill);
        // A single grey back fill is created on first use and then reused for every element.
        if (backStyle == null)
            backStyle = new MxFillStyleSolid(new Color(128, 128, 128));
        shape.setBackStyle(backStyle);
        shape.setMarker(style.elements.getMarker(row + model.getFirstRowIndex()));
        style.elements.applyMorphTo(g, row + model.getFirstRowIndex());
        if (!isColReversed) {
            String title = style.getTags(model, row, col, valueFormat, valTitle, colTitle);
            g.setAnnotation(title);
            g.setInteractive(row, col, title, style.getUserAction(model, row, col, valueFormat), style.getUserTarget(model, row, col));
        }
        g.setRowIndex(row);
        g.setColIndex(col);
    }

    /**
     * Removes the level offset, so callers get the zero line in unshifted axis coordinates.
     */
    protected int getZeroY() {
        return zeroY - yOffset;
    }

    protected void setShape(MxChartModel model, int row) {
        int shapeRow = row + model.getFirstRowIndex();
        // A column drawable set through setColumn overrides the per-row shape style.
        if (column == null)
            shape = getShape(style.elements.getShapeAt(shapeRow));
        else
            shape = column;

        // Drawables are cached and shared across rows and levels, so the current level geometry
        // must be pushed every time.
        shape.setSlant(slant);
        shape.setShapeWidth(shapeWidth);
        shape.setDepth(depthX, depthY);
        shape.setVertexRange(minY, maxY);
        shape.setZeroY(zeroY);
        shape.setXRange(xAxisOrigin, xAxisCorner);
        shape.setLineWidth(style.elements.getLineWidthAt(shapeRow), style.elements.markerSize);
        shape.setLineStroke(style.elements.getLineStroke(shapeRow).value());
        shape.shadeX = shadeX;
        shape.shadeY = -shadeY;
    }

    public void setColumn(MxColumn3D column) {
        this.column = (MxColumn3D) init(column);
    }

    // maps the numeric shape code to a lazily created drawable
    private MxDrawable getShape(MxElementStyle.Shape s) {
        // Each drawable is built once per renderer, so style.is3D is read only when it is created.
        // In 2D, cone falls back to pyramid, cylinder and prism to rectangle, and cone cut to
        // pyramid cut.
        switch (s.value()) {
            case 1:
                if (line == null) line = init(new MxLine3D());
                return line;
            case 2:
                if (pyramid == null) pyramid = init(new MxPyramid3D());
                return pyramid;
            case 3:
                if (area == null) area = init(new MxArea3D());
                return area;
            case 4:
                if (curve == null) curve = init(new MxCurve3D());
                return curve;
            case 5:
                if (cone == null) cone = init(style.is3D
                        ? new MxCone3D() : new MxPyramid3D());
                return cone;
            case 6:
                if (cylinder == null) cylinder = init(style.is3D
                        ? new MxCylinder3D() : new MxRectangle3D());
                return cylinder;
            case 7:
                if (step == null) step = init(new MxStep3D());
                return step;
            case 8:
                if (pyramidCut == null) pyramidCut = init(new MxPyramidCut3D());
                return pyramidCut;
            case 9:
                if (coneCut == null) coneCut = init(style.is3D
                        ? new MxConeCut3D() : new MxPyramidCut3D());
                return coneCut;
            case 10:
                if (scatter == null) scatter = init(new MxScatter3D());
                return scatter;
            case 11:
                if (prism == null) prism = init(style.is3D
                        ? new MxPrism3D() : new MxRectangle3D());
                return prism;
            case 13:
                if (floatingBar == null) floatingBar = init(new MxFloatingBar3D());
                return floatingBar;
            case 14:
                if (floatingArea == null) floatingArea = init(new MxFloatingArea3D());
                return floatingArea;
            case 19:
                if (bubble == null) bubble = init(new MxBubble3D.Bubble());
                return bubble;
            case 20:
                if (ring == null) ring = init(new MxBubble3D.Ring());
                return ring;
            case 22:
                if (stairs == null) stairs = init(new MxStair3D());
                return stairs;
            default:
                // All stock variants share one drawable, and its stock shape is reset on every
                // call. Any other unmatched code draws as a rectangle.
                if (s.isStock()) {
                    if (stock == null) stock = init(new MxStock3D());
                    ((MxStock3D) stock).setStockShape(s);
                    return stock;
                }
                if (rect == null) rect = init(new MxRectangle3D());
                return rect;
        }
    }

    /**
     * Attaches the chart style and the shared label renderer, so every drawable queues labels in
     * the same place.
     */
    private MxDrawable init(MxDrawable mxDrawable) {
        mxDrawable.setStyle(style, dataLabelRenderer);
        return mxDrawable;
    }

    public void setShadeY(int shadeY) {
        this.shadeY = shadeY;
    }

    public void setShadeX(int shadeX) {
        this.shadeX = shadeX;
    }

    public void flush(MxGraphics g) {
        dataLabelRenderer.flush(g);
    }
}
