/*
 * Draws a one-row level chart: each model column becomes a bar whose length comes from a value
 * axis and whose fill comes from a heatmap gradient, with grid lines over the bars. The value axis
 * (yAxis) is ranged from the model's min and max. The category axis (xAxis) takes the column
 * labels and sits perpendicular to it. layout builds both axes, lets layoutAxis settle their
 * insets and trim bounds, then sets the axis origins. paint relies on the axes, provider and range
 * stored by layout, so it must run after it. Placing the value axis left or right gives vertical
 * bars; otherwise the bars run horizontally. LevelAxis is an axis that also paints a heatmap
 * colour strip of fixed size next to its labels.
 */
package com.gp.client.chart.chart2d.dial;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxLevelChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.chart.chart2d.MxChart2d;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradientProvider;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.table.MxTableImpl;

import java.awt.Color;

public class MxLevelChart extends MxChart2d {

    private MxChartAxis yAxis;
    private MxChartAxis xAxis;

    /**
     * Gradient source for the bar fills, created in layout and wrapped in a fresh gradient on each
     * paint.
     */
    private MxTableImpl.HeatmapColorProvider provider;

    /**
     * Range that bar values are normalised against; layout replaces both with the value axis
     * range.
     */
    private double min = 0;
    private double max = 100;


    public MxLevelChart(MxLevelChartStyle chartStyle, MxChartModel model) {
        super(chartStyle, model);
    }

    public void layout(MxGraphics graphics) throws MxLayoutFailedException {
        MxLevelChartStyle levelChartStyle = (MxLevelChartStyle) this.style;

        provider = new MxTableImpl.HeatmapColorProvider(min, max, levelChartStyle.heatmap);

        boolean reversed = levelChartStyle.yAxis.isReversed;
        if (levelChartStyle.yAxisPlacement.isLeftRight()) {
            reversed = !reversed;

        }
        yAxis = new MxChartAxis(levelChartStyle.yAxis, levelChartStyle.foreground, levelChartStyle.yAxisPlacement.value(), reversed, levelChartStyle.dashSize);

        // The model range is handed to the axis, and the axis's resulting range is read back, so
        // each bar's fill fraction matches the scale its length is measured on.
        min = model.min();
        max = model.max();

        yAxis.initialize(min, max, null);
        min = yAxis.getRange().min();
        max = yAxis.getRange().max();

        MxAxisStyle xi = levelChartStyle.xAxis;
        // placement 3 = bottom, 0 = left
        xAxis = new MxChartAxis(xi, levelChartStyle.foreground, yAxis.isLeftRight() ? 3 : 0, false, 0);
        xAxis.initialize(model.getColLabels());

        graphics.setFont(levelChartStyle.font);

        MxInsets insets = new MxInsets(0, 0, 0, 0);

        layoutAxis(graphics, bounds, insets);

        // layoutAxis has already moved bounds past the value axis and zeroed that side, so this
        // applies only the remaining sides, such as the category axis's.
        insets.inset(bounds);
        insets.clear();

        // The category axis origin is the bottom-left corner when it is placed at the bottom (3),
        // and the top-left corner when it is placed on the left (0).
        if (yAxis.isLeftRight()) {
            xAxis.setOrigin(bounds.x, bounds.y + bounds.height);
        } else {
            xAxis.setOrigin(bounds.x, bounds.y);
        }

        // Right and bottom value axes anchor on the far edge of the plot area, while left and top
        // ones anchor on its top-left corner.
        switch (yAxis.getPlacement()) {

            case 0: // left
                yAxis.setOrigin(bounds.x, bounds.y);
                break;
            case 1: // top
                yAxis.setOrigin(bounds.x, bounds.y);
                break;
            case 2: // right
                yAxis.setOrigin(bounds.x + bounds.width, bounds.y);
                break;
            case 3: // bottom
                yAxis.setOrigin(bounds.x, bounds.y + bounds.height);
                break;
        }
    }

    public void paint(MxGraphics graphics) {

        xAxis.paint(graphics, 0, 0, 0, 0, false);
        if (yAxis.isVisible()) {
            yAxis.paint(graphics);
        }

        // One bar per column, all read from row 0; with zero columns the integer divisions below
        // throw ArithmeticException.
        int s = model.getColCount();

        MxFillStyleGradient style = new MxFillStyleGradientProvider(provider);
        MxLevelChartStyle levelChartStyle = (MxLevelChartStyle) this.style;

        // These styles affect the bars drawn next; the morph is switched off again before the grid
        // lines.
        graphics.setMorphStyle(levelChartStyle.morph.morph);
        graphics.setMorphStage(levelChartStyle.morph.stage);
        graphics.setMovieStyle(levelChartStyle.movie);

        if (yAxis.isLeftRight()) {

            // Both branches flip the gradient from its default orientation.
            style.isVertical(!style.isVertical());

            // Column width truncates, e.g. width 203 with 4 columns gives 50 px each, leaving 3 px
            // unused at the far end.
            int cw = bounds.width / s;
            int wx = yAxis.getOriginX();
            // A right-hand axis has its origin on the right edge, so the first column starts cw *
            // s to its left.
            wx -= yAxis.isLeft() ? 0 : cw * s;

            int y = yAxis.isReversed() ? yAxis.getCornerY() : yAxis.getOriginY();


            // Bar thickness as a percentage of the column, at least 4 px: cw 50 and shapeWidth 60
            // give 30 px with off 10; shapeWidth 5 gives 2, clamped to 4, with off 23.
            int cx = levelChartStyle.shapeWidth >= 100 ? cw : Math.max(4, cw * levelChartStyle.shapeWidth / 100);
            int off = Math.max(0, cw - cx) / 2;

            for (int i = 0; i < s; i++) {
                graphics.setInteractive(0, i, null, null, null);
                // Fill fraction of the bar, e.g. value 25 in the range 0 to 100 gives 0.25.
                style.setRange(0, (float) ((model.valueAt(0, i) - min) / (max - min)));
                graphics.drawParalel(wx + off, y, wx + off, yAxis.getPositionY(model.valueAt(0, i)), cx, 0, null, style, wx + off, y, wx + off, y + 1, cx, 0, null, true);
                wx += cw;

            }

            // After the bar loop, wx sits one column past the last bar, so s + 1 lines walking
            // left cover every column edge.
            y = yAxis.getCornerY();
            graphics.setMorphStyle(MxMorphStyle.MorphStyle.NONE);
            for (int yi = yAxis.getOriginY(), i = 0; i <= s; i++) {

                graphics.drawLine(wx, y, wx, yi, levelChartStyle.foreground);
                wx -= cw;


            }

            int x1 = yAxis.getOriginX();
            // Label grid lines run across all columns, away from the axis: rightward for a left
            // axis and leftward for a right one.
            int x2 = x1 + (yAxis.isLeft() ? 1 : -1) * cw * s;
            for (int i = 0, l = yAxis.getLabelCount(); i < l; i++) {

                y = yAxis.getLabelPositionY(i);
                graphics.drawLine(x1, y, x2, y, levelChartStyle.foreground);

            }
        } else {

            style.isVertical(!style.isVertical());

            // Same layout as the vertical case, with rows of height ch stacked downward from the
            // top of the plot area.
            int ch = bounds.height / s;
            int wx = yAxis.isReversed() ? yAxis.getCornerX() : yAxis.getOriginX();

            int y = yAxis.getOriginY();
            // A bottom axis has its origin on the bottom edge, so the rows start ch * s above it.
            y -= yAxis.isTop() ? 0 : ch * s;

            // Bar thickness follows the same percentage rule and 4 px minimum as the vertical
            // case.
            int cy = levelChartStyle.shapeWidth >= 100 ? ch : Math.max(4, ch * levelChartStyle.shapeWidth / 100);
            int off = Math.max(0, ch - cy) / 2;

            for (int i = 0; i < s; i++) {

                graphics.setInteractive(0, i, null, null, null);

                double v = model.valueAt(0, i);
                style.setRange(0, (float) ((v - min) / (max - min)));
                graphics.drawParalel(wx, y + off, yAxis.getPositionX(v), y + off, 0, cy, null, style, wx, y + off, wx + 1, y + off, 0, cy, null, true);


                y += ch;

            }

            wx = yAxis.getOriginX();
            graphics.setMorphStyle(MxMorphStyle.MorphStyle.NONE);
            // y now sits one row below the last bar, so s + 1 lines walking up draw every row
            // edge, spanning from axis origin to corner.
            for (int xi = yAxis.getCornerX(), i = 0; i <= s; i++) {

                graphics.drawLine(wx, y, xi, y, levelChartStyle.foreground);
                y -= ch;


            }

            int y1 = yAxis.getOriginY();
            // Label grid lines extend downward from a top axis and upward from a bottom one,
            // across all rows.
            int y2 = y1 + (yAxis.isTop() ? 1 : -1) * ch * s;
            for (int i = 0, l = yAxis.getLabelCount(); i < l; i++) {

                wx = yAxis.getLabelPositionX(i);
                graphics.drawLine(wx, y1, wx, y2, levelChartStyle.foreground);

            }
        }
    }

    /**
     * Lays out both axes against the space left by insets and then moves the value axis's own
     * inset into bounds; it mutates the passed bounds, which is the chart's field.
     */
    private void layoutAxis(MxGraphics graphics, MxRectangle bounds, MxInsets insets) throws MxLayoutFailedException {

        MxInsets ins = new MxInsets(0, 0, 0, 0);

        // repeated so the insets of both axes can settle against each other
        for (int i = 0; i < 3; i++) {


            if (yAxis.isLeftRight()) {
                xAxis.layoutX(graphics, bounds.width - insets.left - insets.right, 0, ins);
            } else {
                xAxis.layoutY(graphics, bounds.height - insets.top - insets.bottom, ins);
            }
            insets.inject(ins);

            if (yAxis.isLeftRight()) {
                yAxis.layoutY(graphics, bounds.height - insets.top - insets.bottom, ins);
            } else {
                yAxis.layoutX(graphics, bounds.width - insets.left - insets.right, 0, ins);
            }
            insets.inject(ins);


        }

        // Only the value axis side is consumed here, e.g. a left inset of 30 turns x 0, width 400
        // into x 30, width 370. The caller applies the other sides.
        switch (yAxis.getPlacement()) {

            case 0: // left
                bounds.x += insets.left;
                bounds.width -= insets.left;
                insets.left = 0;
                break;
            case 1: // top
                bounds.y += insets.top;
                bounds.height -= insets.top;
                insets.top = 0;
                break;
            case 2: // right
                bounds.width -= insets.right;
                insets.right = 0;
                break;
            case 3: // bottom
                bounds.height -= insets.bottom;
                insets.bottom = 0;
                break;
        }
    }


    /**
     * Axis that paints a heatmap legend strip of size pixels beside itself and reserves that space
     * in its required width and height.
     */
    public static class LevelAxis extends MxChartAxis {

        private int size;
        private final MxTableImpl.HeatmapColorProvider provider;

        public LevelAxis(MxTableImpl.HeatmapColorProvider provider, MxAxisStyle axisStyle, Color axisColor, int placement, boolean reversed, int dashSize, int size) {
            super(axisStyle, axisColor, placement, reversed, dashSize);
            this.provider = provider;
            this.size = size;
            // The axis range follows the provider's range, so each label lines up with the colour
            // painted at its position.
            initialize(provider.getMin(), provider.getMax(), null);
        }


        @Override
        public void paint(MxGraphics graphics, int xSize, int ySize, int selection, int rollover, boolean printMode) {

            if (!styles.isVisible) {
                return;
            }
            boolean b = true;

            // For right and bottom placements the strip is shifted back by size, so it is drawn on
            // the opposite side of the origin.
            switch (getPlacement()) {

                case 0: // left
                    paintV(graphics, 0, 0, b);
                    break;
                case 1: // top
                    paintH(graphics, 0, 0, b);
                    break;
                case 2: // right
                    paintV(graphics, -size, 0, b);
                    break;
                case 3: // bottom
                    paintH(graphics, 0, -size, b);
                    break;

            }

            // The axis itself is drawn after the strip, so its labels and lines end up on top of
            // it.
            super.paint(graphics, xSize, ySize, selection, rollover, false);

        }

        private void paintH(MxGraphics graphics, int x, int y, boolean border) {

            x += getOriginX();
            y += getOriginY();


            int xold = 0;

            // Steps of about 4 px, each coloured at its midpoint: extent 100 gives d 0.04, so the
            // first cell spans 0 to 4 px with colour 0.02.
            float d = 4.0f / getExtentX();
            for (float c = 0; c < 1.0f; ) {

                Color color = provider.getColor(isReversed() ? 1 - (c + d / 2) : (c + d / 2));

                c += d;

                // The last step is clamped to the full extent, so rounding leaves no gap at the
                // end.
                int xy = c >= 1 ? getExtentX() : Math.round(getExtentX() * c);

                graphics.fillRect(x + xold, y, xy - xold, size, color);

                xold = xy;

            }

            if (border) {
                graphics.drawRect(x, y, getExtentX(), size, axisColor);
            }
        }

        private void paintV(MxGraphics graphics, int x, int y, boolean border) {

            x += getOriginX();
            y += getOriginY();


            getExtentY();

            // One band per gap between consecutive labels; with fewer than two labels nothing is
            // painted, not even the border.
            int space = getLabelCount();
            if (space <= 1) {
                return;
            }
            float c = 1.0f / (space - 1);
            int top = y;

            for (int i = 1; i < space; i++) {

                int xy = getLabelPositionY(i);

                // Colour at the middle of band i: with 5 labels c is 0.25, giving 0.125, 0.375,
                // 0.625 and 0.875.
                float v = c * (i - 0.5f);

                Color color = provider.getColor(isReversed() ? 1 - v : v);
                graphics.fillRect(x, y, size, xy - y, color);

                y = xy;

            }

            if (border) {
                graphics.drawRect(x, top, size, getExtentY(), axisColor);
            }
        }


        /**
         * The strip width is added so that layout reserves room for it next to the labels.
         */
        @Override
        public int requiredRendererWidth() {
            return super.requiredRendererWidth() + size;
        }

        @Override
        public int requiredRendererHeight() {
            return super.requiredRendererHeight() + size;
        }

        /**
         * Follows the same scheme as the chart's layoutAxis: three passes to settle the insets,
         * then the placement side is moved into bounds and zeroed.
         */
        public void layout(MxGraphics graphics, MxRectangle bounds, MxInsets insets) throws MxLayoutFailedException {

            if (!styles.isVisible) {
                return;
            }
            MxInsets ins = new MxInsets(0, 0, 0, 0);

            for (int i = 0; i < 3; i++) {
                layoutZ(graphics, bounds, ins, insets);
                insets.inject(ins);
            }

            switch (getPlacement()) {

                case 0: // left
                    bounds.x += insets.left;
                    bounds.width -= insets.left;
                    insets.left = 0;
                    break;
                case 1: // top
                    bounds.y += insets.top;
                    bounds.height -= insets.top;
                    insets.top = 0;
                    break;
                case 2: // right
                    bounds.width -= insets.right;
                    insets.right = 0;
                    break;
                case 3: // bottom
                    bounds.height -= insets.bottom;
                    insets.bottom = 0;
                    break;
            }
        }

        /**
         * The fourth argument holds the accumulated insets subtracted from bounds, while the third
         * receives this axis's own layout result; layout passes them in that order.
         */
        public void layoutZ(MxGraphics graphics, MxRectangle bounds, MxInsets insets, MxInsets ins) throws MxLayoutFailedException {

            if (isLeftRight()) {
                layoutY(graphics, bounds.height - ins.top - ins.bottom, insets);
            } else {
                layoutX(graphics, bounds.width - ins.left - ins.right, 0, insets);
            }


        }
    }
}
