/*
 * Lays out and paints a Gantt chart inside the given bounds. compute must run before paint: it
 * measures the title and both axes and stores the margins as dx (left), dy (top), dw (right) and
 * dh (bottom, never assigned, so 0). paint calls paintFrame for the title, axes, frame and grids,
 * then draws one bar per model item. Consecutive items with the same name share a row, and types
 * are stacked inside a row unless the style overlaps them. Data labels are collected during the
 * loop and drawn after all bars.
 */
package com.gp.client.gantt;

import com.gp.api.model.MxGanttModel;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.util.List;

public class MxGanttImpl
{
    private final MxTextRenderer rndr = new MxTextRenderer();
    private final MxRectangle bounds;
    private final String title;
    private final MxXGanttAxis xAxis;
    private final MxYGanttAxis yAxis;
    private final MxGanttStyle style;
    private final MxGanttModel model;
    /**
     * Stays null when data labels are off, and paint uses that null to skip all label work.
     */
    private MxTextRenderer dataLabelRenderer;
    private int dx, dy, dw, dh;

    /**
     * <p>Constructor for MxGanttImpl.</p>
     *
     * @param bounds a {@link com.gp.client.awt.MxRectangle} object.
     * @param style a {@link com.gp.api.styles.chart.MxGanttStyle} object.
     * @param model a {@link com.gp.api.model.MxGanttModel} object.
     */
    public MxGanttImpl(final MxRectangle bounds, final MxGanttStyle style, final MxGanttModel model)
    {
        this.bounds = bounds;
        this.style = style;
        xAxis = new MxXGanttAxis(style, model);
        yAxis = new MxYGanttAxis(style, model);
        this.model = model;
        this.title = "";
        if (style.dataLabels.style != MxDataLabelStyle.DataLabels.NONE) {
            dataLabelRenderer = style.dataLabels.newTextRenderer();
            dataLabelRenderer.setAlignH(MxStandardConstants.HAlignment.CENTER);
        }
    }

    public void compute(final MxGraphics gfx)
    {
        rndr.setAlignV(MxStandardConstants.VAlignment.MIDDLE);
        rndr.setAlignH(MxStandardConstants.HAlignment.CENTER);
        rndr.setFontMetrics(gfx.getFontMetrics());
        rndr.setMaximumWidth(bounds.width);
        dx = dy = 0;

        if (title != null) {
            rndr.setText(title);
            rndr.compute();
            dx = rndr.requiredWidth();
            dy = rndr.requiredHeight();
        }
        // Three passes because the axes depend on each other: the y axis gets the height left
        // after dy, and the x axis gets the width left after dx and dw. Math.max only lets the
        // margins grow. A showOn value of 0 places the y axis on the left only, 1 on the right
        // only, and any other value on both sides.
        for (int i = 0; i < 3; i++) {
            yAxis.computeSize(gfx, rndr, bounds.width, bounds.height - dy - dh);

            if (style.yAxis.showOn.value() != 1) {
                dx = Math.max(dx, yAxis.requiredWidth());
            }
            if (style.yAxis.showOn.value() != 0) {
                dw = Math.max(dw, yAxis.requiredWidth());
            }
            xAxis.computeSize(gfx, rndr, bounds.width - dx - dw, bounds.height);
            dy = Math.max(dy, xAxis.requiredHeight());
        }
    }

    public void paint(final MxGraphics gfx)
    {
        DataLabelEntry[] dataLabelEntries = null;

        paintFrame(gfx);
        // Clips to the plot area one pixel inside the frame lines, so bars cannot paint over the
        // axes.
        gfx.setClipRect(new MxRectangle(bounds.x + dx + 1, bounds.y + dy + 1, bounds.width - dx - dw - 1, bounds.height - dy - dh - 1));
        String prevName = null;
        final int height = yAxis.getHeight();
        int y = bounds.y + dy;
        final int x0 = bounds.x + dx;
        final List types = model.getTypes();
        // single type serie (overlapped items)
        final int itemHeight = style.type.isOverlapped() ? height : height / Math.max(1, types.size());
        int rowIndex = 0;
        for (int i = 0; i < model.getItemCount(); i++) {
            final MxGanttModel.GanttElement item = model.getItem(i);
            final String name = item.getName();
            // A new row starts only when the name differs from the previous item's, so a name that
            // reappears later gets a row of its own.
            if (prevName != null && !prevName.equals(name)) {
                y += height;
                rowIndex++;
            }
            // Types missing from the list give -1, which is clamped to the first slot.
            final int typeIndex = Math.max(0, types.indexOf(item.type));
            final int itemYOffset = style.type.isOverlapped() ? 0 : typeIndex * itemHeight;
            final long from = item.getFromDate() == 0 ? 0 : item.getFromDate();
            // A zero end date is treated as open-ended and mapped to Long.MAX_VALUE, so the bar
            // runs past the axis and gets an arrow.
            final long to = item.getToDate() == 0 ? Long.MAX_VALUE : item.getToDate();
            final int xx0 = x0 + xAxis.getPosition(from);
            final int xx1 = x0 + xAxis.getPosition(to);
            // shapeSize is a percentage of the slot height; 20 pixels at 60 gives an offset of 4,
            // so the bar is 12 tall with a 4-pixel gap above and below.
            final int yOffset = Math.round((float) itemHeight * (100 - style.shapeSize) / 200.0f);

            // Setup a popup
            final String popup = style.getTags(model, rowIndex, typeIndex, style.xAxis.labelFormat.getDateFormat(), "", "").toString();
            // The popup and interactive region are tied to this row and type, and are reset right
            // after the bar is drawn.
            gfx.setAnnotation(popup);
            gfx.setInteractive(rowIndex, typeIndex, popup, style.getUserAction(model, rowIndex, typeIndex, style.xAxis.labelFormat.getDateFormat()), style.getUserTarget(model, rowIndex, typeIndex));

            // Paint the item
            final int rectY = y + itemYOffset + yOffset;
            final int rectH = itemHeight - (yOffset << 1);
            final MxFillStyle fillStyle = style.getFillStyle(rowIndex, typeIndex);
            gfx.getSolidLine().color = style.outlineColor;
            gfx.setMorphStyle(style.morph.morph);
            gfx.setMorphStage(style.morph.stage);

            gfx.setMovieStyle(style.movie);
            // The bottom edge runs from xx0 to xx1 with side vector (0, -rectH), which makes an
            // upright rectangle; it is outlined only when style.outline is set.
            gfx.drawParalel(xx0, rectY + rectH, xx1, rectY + rectH, 0, -rectH, !style.outline ? null : gfx.getSolidLine(), fillStyle, xx0, rectY + rectH, xx0 + 1, rectY + rectH, 0, -rectH, null, true);

            gfx.resetInteractive();

            if (dataLabelRenderer != null) {
                if (dataLabelEntries == null) {
                    // Allocated lazily and indexed by item, so items without a label leave null
                    // slots that are skipped later.
                    dataLabelEntries = new DataLabelEntry[model.getItemCount()];
                }
                final String tm = style.getDataLabel(model, rowIndex, typeIndex, style.xAxis.labelFormat.getDateFormat(), "", "");

                if (tm != null) {
                    // Min and abs keep the box valid when xx1 is left of xx0 or the height is
                    // negative.
                    dataLabelEntries[i] = new DataLabelEntry(Math.min(xx0, xx1), Math.min(rectY, rectY + rectH), Math.abs(xx1 - xx0), Math.abs(rectH), tm.toCharArray());
                }
            }
            // Draw the missing start segment
            if (from < xAxis.min) {
                // The arrows mark bars that extend beyond the axis range on either side.
                drawArrow(gfx, xx0, rectY, rectH, true);
            }
            if (to > xAxis.max) {
                drawArrow(gfx, xx1, rectY, rectH, false);
            }
            prevName = name;
        }
        // Reset so drawing after the bars is not morphed.
        gfx.setMorphStyle(MxMorphStyle.MorphStyle.NONE);
        // paint data labels last
        if (dataLabelEntries != null) {
            gfx.setFont(style.getDataLabelFont());
            final Color dataLabelForeground = style.getDataLabelForeground();
            dataLabelRenderer.setFontMetrics(gfx.getFontMetrics());

            for (int i = 0; i < dataLabelEntries.length; i++) {
                if (dataLabelEntries[i] != null) {
                    dataLabelEntries[i].paint(gfx, dataLabelRenderer, dataLabelForeground);
                }
            }
        }
        gfx.setClipRect(null);
    }

    /**
     * Draws the title in the top-left dx by dy box, the x axis across the top, and the y axis on
     * the side or sides chosen by showOn. It then draws the outer frame, the optional grids and
     * the axis lines, using the axes' maxWidth and maxHeight.
     */
    private void paintFrame(final MxGraphics gfx)
    {
        rndr.setAlignV(MxStandardConstants.VAlignment.MIDDLE);
        rndr.setAlignH(MxStandardConstants.HAlignment.CENTER);

        gfx.setFont(style.font);
        rndr.setFontMetrics(gfx.getFontMetrics());

        if (title != null) {
            rndr.setText(title);
            rndr.setMaximumWidth(dx);
            rndr.compute();
            rndr.draw(gfx, bounds.x, bounds.y, dx, dy, style.foreground);
        }

        xAxis.paint(gfx, rndr, bounds.x + dx, bounds.y, bounds.width - dx - dw, dy, true);

        if (style.yAxis.showOn.value() != 1) {
            yAxis.paint(gfx, rndr, bounds.x, bounds.y + dy, dx, bounds.height - dy - dh, true);
        }
        if (style.yAxis.showOn.value() != 0) {
            // The right-hand axis starts just past the plot width.
            yAxis.paint(gfx, rndr, bounds.x + xAxis.maxWidth() + dx, bounds.y + dy, dw, bounds.height - dy - dh, false);
        }
        final Color foreground = style.foreground;
        gfx.drawRect(bounds.x, bounds.y, xAxis.maxWidth() + dx + dw, yAxis.maxHeight() + dy + dh, foreground);

        if (style.isHGridVisible) {
            yAxis.drawGrid(gfx, style.foreground, bounds.x + dx, bounds.y + dy, xAxis.maxWidth());
        }
        if (style.isVGridVisible) {
            xAxis.drawGrid(gfx, style.foreground, bounds.x + dx, bounds.y + dy, yAxis.maxHeight());
        }
        gfx.drawLine(bounds.x + dx, bounds.y + dy, bounds.x + dx + xAxis.maxWidth(), bounds.y + dy, foreground);
        if (style.yAxis.showOn.value() != 1) {
            gfx.drawLine(bounds.x + dx, bounds.y + dy, bounds.x + dx, bounds.y + dy + yAxis.maxHeight(), foreground);
        }
        if (style.yAxis.showOn.value() != 0) {
            gfx.drawLine(bounds.x + dx + xAxis.maxWidth(), bounds.y + dy, bounds.x + dx + xAxis.maxWidth(), bounds.y + dy + yAxis.maxHeight(), foreground);
        }
    }

    /**
     * Draws a filled triangle of size h whose tip is at x, plus a tail of half that length. Tall
     * bars cap the size at 8 and centre it: h of 20 moves y down by 6 and sets h to 8. With left
     * set the tip points left; otherwise it points right.
     */
    private void drawArrow(final MxGraphics gfx, int x, int y, int h, final boolean left)
    {
        final MxPolygon comp = new MxPolygon();
        int w = 8;

        if (h > w + 2) {
            y += (h >> 1) - (w >> 1);
            h = w;
        }
        comp.addPoint(x, y + (h >> 1));

        if (left) {
            comp.addPoint(x + h, y);
            comp.addPoint(x + h, y + h);
            gfx.drawLine(x + h + (h >> 1), y + (h >> 1), x + h, y + (h >> 1), style.foreground);
        } else {
            comp.addPoint(x - h, y);
            comp.addPoint(x - h, y + h);
            gfx.drawLine(x - (h >> 1) - h, y + (h >> 1), x - h, y + (h >> 1), style.foreground);
        }
        gfx.fillPolygon(comp.xpoints, comp.ypoints, comp.npoints, style.foreground);
    }

    /**
     * A bar's bounding box together with its label text.
     */
    private static final class DataLabelEntry extends MxRectangle
    {
        public char[] chars;

        public DataLabelEntry(final int x, final int y, final int width, final int height, final char[] chars)
        {
            super(x, y, width, height);
            this.chars = chars;
        }

        public void paint(final MxGraphics gfx, final MxTextRenderer dataLabelRenderer, final Color dataLabelForeground)
        {
            // Centres the label in the bar, wrapping it to the bar's width.
            dataLabelRenderer.setText(chars);
            dataLabelRenderer.setMaximumWidth(width);
            dataLabelRenderer.compute();
            dataLabelRenderer.draw(gfx, x + width / 2 - dataLabelRenderer.requiredWidth() / 2, y + height / 2 - dataLabelRenderer.requiredHeight() / 2, dataLabelForeground);
        }
    }
}
