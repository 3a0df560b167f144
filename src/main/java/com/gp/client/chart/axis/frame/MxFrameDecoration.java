/*
 * Paints the oblique 3D decoration of a chart's axis frame: back wall, side wall and floor fills,
 * horizontal dividing bands, grid lines and alternating strips, limit and group strips, and y axes
 * placed in front of or behind the plot. All geometry comes from the MxAxisFrame's origin, corner,
 * extent and height getters, and depth is a fixed screen offset (dx, -dy) that layout copies from
 * the frame, so layout must run before any painting. Each polygon-based routine borrows the single
 * reusable polygon p through getPolygon, which empties it, so one shape must be filled or drawn
 * before the next is started. Subclasses supply paintFrame and the default axis placement, and
 * tune walls, grid ends and side lines through the overridable boolean hooks.
 */
package com.gp.client.chart.axis.frame;

import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

import java.awt.Color;
import java.awt.Insets;

public abstract class MxFrameDecoration {
    /**
     * Reused by fillPolygon, which overwrites their colors on every call, so they only ever hold
     * the colors of the last call.
     */
    protected final MxLineStyle lineStyle = new MxLineStyle();
    protected final MxFillStyle fillStyle = new MxFillStyleSolid();

    protected final MxAxisFrame frame;
    protected final MxFrameStyle styles;

    // shared polygon, reset by getPolygon()
    protected MxPolygon p;
    // origin offset in original coords
    protected int dx, dy;

    public MxFrameDecoration(MxAxisFrame frame) {
        // styles is read once here from frame.style.frame, while paintGrid reads frame.style.frame
        // directly at paint time.
        this.frame = frame;
        this.styles = frame.style.frame;
    }

    public abstract void paintFrame(MxGraphics g);

    /**
     * Specific frame decorations should check that char area's width and height
     * are enough to draw them. The do it by calling {@link #layout(Insets)}. If
     * it is not satisfied the are to throw a {@link MxLayoutFailedException},
     * otherwise they are to initialize the protected {@link #dx} and {@link #dy}
     * fields.
     * @param innerInsets
     * @throws MxLayoutFailedException
     */
    public void layout(Insets innerInsets) throws MxLayoutFailedException {
        // Points on the back plane are the front point plus dx in x and minus dy in y; both values
        // stay as set until the next layout call.
        dx = frame.dx();
        dy = frame.dy();
    }

    /**
     * This lightweight method is called during the layout correction stage. The
     * decorations can recheck if the character area's width and height are still
     * enough for their needs.
     * @throws MxLayoutFailedException
     */
    public void check() throws MxLayoutFailedException {
    }

    // frame size
    protected final int getxAxisTilt() {
        return frame.getXAxisTilt();
    }

    protected final int getOriginX() {
        return frame.getOriginX();
    }

    protected final int getCornerX() {
        return frame.getCornerX();
    }

    protected final int getExtentX() {
        return frame.getExtentX();
    }

    protected final int getOriginY() {
        return frame.getOriginY();
    }

    protected final int getCornerY() {
        return frame.getCornerY();
    }

    protected final int getExtentY() {
        return frame.getExtentY();
    }

    protected final int getWidth() {
        return frame.getWidth();
    }

    protected final int getHeight() {
        return frame.getHeight();
    }

    protected void fillBackground(MxGraphics g) {
        // Uses the full frame height; subclasses with a shorter wall pass their own height to the
        // two-argument form.
        fillBackground(g, getHeight());
    }

    protected void fillBackground(MxGraphics g, int frameHeight) {
        // Fills run back wall, then side wall, then floor, so each later fill paints over pixels
        // it shares with an earlier one.
        if (hasBackWall()) {
            fillBackWall(g, frameHeight);
        }
        if (hasSideWall()) {
            fillSideWall(g, frameHeight);
        }
        if (hasBottom()) {
            fillBottom(g);
        }
    }

    public void paintDiv(MxGraphics g, int vlow, int vhigh) {
        // The band's side edges are included only when a side wall is shown, which in this class
        // means dx != 0.
        paintDiv(g, vlow, vhigh, hasSideWall());
    }

    protected void paintDiv(MxGraphics g, int vlow, int vhigh, boolean paintSideLines) {
        // Builds one outline between vhigh and vlow on the back plane, with the right end lowered
        // by getExtentY() to follow the axis slope; with side lines it also wraps round the side
        // wall on the origin side when dx > 0 or the corner side when dx < 0. Example: origin x
        // 50, corner x 350, dx 10, dy 5, extentY 0, vlow 200, vhigh 180 give back corners
        // (60,175), (60,195), (360,195), (360,175), plus (50,180) and (50,200) after the first
        // one.
        int hlow = getOriginX();
        int hhigh = getCornerX();

        getPolygon();
        p.append(hlow + dx, vhigh - dy);
        if (paintSideLines && dx > 0) {
            p.append(hlow, vhigh);
            p.append(hlow, vlow);
        }

        p.append(hlow + dx, vlow - dy);
        p.append(hhigh + dx, vlow - dy + getExtentY());
        if (paintSideLines && dx < 0) {
            p.append(hhigh, vlow + getExtentY());
            p.append(hhigh, vhigh + getExtentY());
        }
        p.append(hhigh + dx, vhigh - dy + getExtentY());

        // Outline in styles.outline, fill in styles.lightColor.
        fillPolygon(g, styles.outline, styles.lightColor);
    }

    protected void fillBottom(MxGraphics g) {
        // Antialiasing is off only for this fill; the caller's setting is restored afterwards.
        boolean isAntialiasing = g.isAntialiasing();
        g.setAntialiasing(false);
        getPolygon()
                .append(getOriginX(), getOriginY())
                .append(getCornerX(), getCornerY())
                .append(getCornerX() + dx, getCornerY() - dy)
                .append(getOriginX() + dx, getOriginY() - dy)
                .fill(g, styles.darkColor);
        g.setAntialiasing(isAntialiasing);
    }

    protected void fillSideWall(MxGraphics g, int frameHeight, int offsetX, int offsetY) {
        boolean isAntialiasing = g.isAntialiasing();
        g.setAntialiasing(false);
        // dx > 0 puts the wall on the origin edge; dx < 0 puts it on the corner edge with offsetX
        // subtracted; dx == 0 paints nothing. Each quad rises frameHeight from the front edge and
        // is shifted back by (dx, -dy).
        if (dx > 0) {
            getPolygon()
                    .append(getOriginX() + offsetX, getOriginY() + offsetY)
                    .append(getOriginX() + offsetX, getOriginY() - frameHeight + offsetY)
                    .append(getOriginX() + dx + offsetX, getOriginY() - frameHeight - dy + offsetY)
                    .append(getOriginX() + dx + offsetX, getOriginY() - dy + offsetY)
                    .fill(g, styles.wallColor);
        } else if (dx < 0) {
            getPolygon()
                    .append(getCornerX() - offsetX, getCornerY() + offsetY)
                    .append(getCornerX() - offsetX, getCornerY() - frameHeight + offsetY)
                    .append(getCornerX() + dx - offsetX, getCornerY() - frameHeight - dy + offsetY)
                    .append(getCornerX() + dx - offsetX, getCornerY() - dy + offsetY)
                    .fill(g, styles.wallColor);
        }
        g.setAntialiasing(isAntialiasing);
    }

    protected void fillSideWall(MxGraphics g, int frameHeight) {
        fillSideWall(g, frameHeight, 0, 0);
    }

    /**
     * Empty hook for subclasses.
     */
    public void finish(MxGraphics g) {
    }

    protected void fillBackWall(MxGraphics g, int frameHeight) {
        // The top point is frameHeight above the depth-shifted origin and the bottom point is the
        // depth-shifted origin itself, with both axis extents passed alongside.
        g.drawBackground(
                getOriginX() + dx,
                getOriginY() - dy - frameHeight,
                getOriginX() + dx,
                getOriginY() - dy,
                getExtentX(),
                getExtentY(),
                styles.background,
                null, null);
    }

    /**
     * Draws whatever p currently holds, so callers must build it through getPolygon first.
     */
    public void fillPolygon(MxGraphics g, Color outline, Color fill) {
        lineStyle.color = outline;
        fillStyle.color = fill;
        g.drawPolygon(p, lineStyle, fillStyle);
    }

    public MxPolygon getPolygon() {
        // Allocates p on first use and afterwards clears it by zeroing npoints, keeping its
        // arrays; any earlier shape in p is lost.
        if (p == null) {
            p = new MxPolygon();
        } else {
            p.npoints = 0;
        }
        return p;
    }

    public final void paintYAxis(MxGraphics g, MxChartAxis yAxis, boolean front) {
        // An axis with front placement paints only when front is true and any other placement only
        // when front is false, so calling with both values paints each visible axis once.
        if (!yAxis.getStyle().isVisible) {
            return;
        }
        if (getYAxisPlacement(yAxis.getPlacement()).isFront()) {
            if (front) {
                paintFrontYAxis(g, yAxis);
            }
        } else {
            if (!front) {
                paintBackYAxis(g, yAxis);
            }
        }
    }
    
    protected void paintFrontYAxis(MxGraphics g, MxChartAxis yAxis) {
          yAxis.paint(g, 0, 0, 0, 0, paintFrontAxisLine(yAxis));
    }

    protected void paintBackYAxis(MxGraphics g, MxChartAxis yAxis) {
          // Back axes are moved onto the back plane by (dx, -dy); front axes are painted
          // unshifted.
          yAxis.paint(g, dx, -dy, 1, 0, paintBackAxisLine(yAxis));
    }

    protected boolean paintFrontAxisLine(MxChartAxis yAxis) {
          return true;
    }

    protected boolean paintBackAxisLine(MxChartAxis yAxis) {
          return true;
    }

    public MxFrameStyle.AxisPlacement getYAxisPlacement(int type) {
        // Type 0 reads the left placement and any other value the right; DEFAULT is resolved by
        // the subclass, with first true only for type 0.
        final MxFrameStyle.AxisPlacement placement
                = type == 0 ? styles.leftAxisPlacement : styles.rightAxisPlacement;
        if (placement == MxFrameStyle.AxisPlacement.DEFAULT) {
            return getDefaultAxisPlacement(type == 0);
        }
        return placement;
    }

    protected abstract MxFrameStyle.AxisPlacement getDefaultAxisPlacement(boolean first);

    //grid painting interface
    public void paintGrid(MxGraphics g, MxChartAxis axis, int zIndex) {
        // When axis.isLeftRight() is true the H flags apply and horizontal lines are drawn,
        // otherwise the V flags and vertical lines; a null stripColor means no strips.
        boolean isXAxis = axis.isLeftRight();
        boolean isGridVisible = isXAxis
                ? frame.style.frame.isHGridVisible
                : frame.style.frame.isVGridVisible;
        boolean isStripGridVisible = isXAxis
                ? frame.style.frame.isHStripVisible
                : frame.style.frame.isVStripVisible;
        Color stripColor = isStripGridVisible 
                ? frame.style.frame.stripColor
                : null;

        // The grid flag guards strips as well as lines. zIndex is passed on to the vertical
        // drawers as the height of each line and strip.
        if (isGridVisible)
            if (axis.isBucketed()) {
                paintBucketedGrid(g,
                        axis, zIndex,
                        frame.style.frame.gridColor, stripColor,
                        frame.style.frame.gridStroke);
            } else {
                paintUnBucketedGrid(g,
                        axis, zIndex,
                        frame.style.frame.gridColor, stripColor,
                        frame.style.frame.gridStroke);
            }
    }

    private void paintUnBucketedGrid(MxGraphics g,
            MxChartAxis axis,
            int zIndex,
            Color gridColor,
            Color stripColor,
            MxElementStyle.Stroke stroke) {
        // prev holds the last label's position so each strip spans from the previous label to the
        // current one.
        int prev_x = 0;
        int prev_y = 0;

        // Index 0 is visited only when showFirstGridLine returns true. Strips fall on even
        // indices: with labels 0 to 4 and index 0 skipped, strips fill the gaps 1 to 2 and 3 to 4.
        for (int i = (showFirstGridLine(axis)) ? 0 : 1;
                i < axis.getLabelCount();
                i++) {
            int x = axis.getLabelPositionX(i);
            int y = axis.getLabelPositionY(i);

            if ((i & 1) == 0 && stripColor != null) {
                g.setLineStyle(null);
                if (axis.isLeftRight()) {
                    drawHGridStrip(g, prev_x, prev_y, y - prev_y, false, stripColor);
                } else {
                    drawVGridStrip(g, prev_x, prev_y, x - prev_x, zIndex, false, stripColor);
                }
            }

            prev_x = x;
            prev_y = y;

            // The last label's line is skipped unless showFinalGridLine returns true, but its
            // strip is still painted because the strip step runs first.
            if (i == axis.getLabelCount()-1 && showFinalGridLine(axis) == false) {
                break;
            }

            g.setSolidLine(gridColor);
            if (axis.isLeftRight()) {
                drawHGridLine(g, x, y, stroke);
            } else {
                drawVGridLine(g, x, y, zIndex, stroke);
            }
        }
    }

    private void paintBucketedGrid(MxGraphics g,
            MxChartAxis axis,
            int zIndex,
            Color gridColor,
            Color stripColor,
            MxElementStyle.Stroke stroke) {
        // Every bucket is taken to have bucket 0's size. Labels are treated as bucket centers, so
        // strips on odd indices are centered on them, and a line is drawn at every label, ignoring
        // the first and final hooks.
        if (axis.getLabelCount() == 0) return;

        int size = axis.sizeAt(0);
        
        for (int i = 0; i < axis.getLabelCount(); i++) {
            int x = axis.getLabelPositionX(i);
            int y = axis.getLabelPositionY(i);

            if ((i&1) == 1 && stripColor != null) {
                if (axis.isLeftRight()) {
                    drawHGridStrip(g, x, y, size, true, stripColor);
                } else {
                    // Vertical strips are inset one pixel on each side.
                    drawVGridStrip(g, x + 1, y, size - 2, zIndex, true, stripColor);
                }
            }

            g.setSolidLine(gridColor);
            if (axis.isLeftRight()) {
                drawHGridLine(g, x, y, stroke);
            } else {
                drawVGridLine(g, x, y, zIndex, stroke);
            }
        }
    }

    // in: x center of bucket below
    // in: y center
    private void drawVGridStrip(MxGraphics g,
            int x, int y, int width, int height,
            boolean isBucketed, Color colors) {
        // sidewidth is how far the floor line drops across the strip's width, scaled from the axis
        // slope: width 20, extentY 30 and extentX 300 give round(600/300) = 2.
        int sidewidth = Math.round((float) (width * getExtentY()) / getExtentX());

        if (isBucketed) {
            // A bucketed call passes the center, so x is moved left by half the width and y
            // reduced by half the drop.
            x -= width / 2;
            y -= sidewidth / 2;
        }

        // Zero width draws lines instead: an optional floor line from front to back, then a line
        // height pixels up the back wall.
        if (width == 0) {
            if (hasBottomGrid()) {
                g.drawLine(x, y, x + dx, y - dy, colors);
            }
            g.drawLine(x + dx, y - dy, x + dx, y - dy - height, colors);
        } else {
            getPolygon();

            // With a floor the strip also covers it from the front edge; without one it covers
            // only the back wall. Its top is height - 1 above the base.
            if (hasBottomGrid()) {
                p.append(x, y);
            }

            p.append(x + dx, y - dy)
                    .append(x + dx, y - dy - height + 1)
                    .append(x + dx + width, y - dy - height + 1 + sidewidth)
                    .append(x + dx + width, y - dy + sidewidth);

            if (hasBottomGrid()) {
                p.append(x + width, y + sidewidth);
            }

            p.fill(g, colors);
        }
    }

    private void drawVGridLine(MxGraphics g,
            int x, int y, int height, MxElementStyle.Stroke stroke) {
        // With no depth, a straight line inset one pixel at each end; non-solid strokes go through
        // drawStrokedGridLine using the two points in p.
        if (dx == 0 && dy == 0) {
            if (stroke == MxElementStyle.Stroke.SOLID) {
                g.drawLine(x, y - 1, x, y - height + 1);
            } else {
                getPolygon();
                p.addPoint(x, y - 1);
                p.addPoint(x, y - height + 1);
                g.drawStrokedGridLine(p.xpoints, p.ypoints, p.npoints, stroke.value());
            }
        } else {
            // With depth, one polyline runs along the floor from the front point (only when
            // hasBottomGrid) to the back wall and then up it.
            getPolygon();
            if (hasBottomGrid()) {
                p.addPoint(x, y - 1);
            }
            p.addPoint(x + dx, y - dy - 1);
            p.addPoint(x + dx, y - dy - height + 1);
            if (stroke == MxElementStyle.Stroke.SOLID) {
                g.drawPolyline(p.xpoints, p.ypoints, p.npoints);                
            } else {
                g.drawStrokedGridLine(p.xpoints, p.ypoints, p.npoints, stroke.value());
            }
        }
    }

    private void drawHGridStrip(MxGraphics g,
            int x, int y, int height,
            boolean isBucketed, Color colors) {
        int backwidth = Math.abs(getExtentX());
        getPolygon();

        // Adds one to height so the fill reaches the lower boundary row as well.
        height += 1;

        if (isBucketed) {
            y -= height / 2;
        }

        // For dx >= 0 the optional side-wall part is at the origin side: the strip starts at the
        // front edge, crosses to the back plane and spans extentX - 1 after moving x right by one.
        // For dx < 0 it starts on the back plane and, with a side-wall grid, turns down the corner
        // side wall at x + |extentX|.
        if (dx >= 0) {
            x++;
            int width = getExtentX() - 1;
            int sidewidth = getExtentY();

            if (hasSideWallGrid()) {
                p.append(x, y);
            }

            p.append(x + dx, y - dy)
                    .append(x + dx + width, y - dy + sidewidth)
                    .append(x + dx + width, y - dy + sidewidth + height)
                    .append(x + dx, y - dy + height);

            if (hasSideWallGrid()) {
                p.append(x, y + height);
            }
        } else {
            p.addPoint(x + dx + 1, y - dy);
            p.addPoint(x + dx + backwidth, y - dy + getExtentY());
            if (hasSideWallGrid()) {
                p.append(x + backwidth, y + getExtentY())
                        .append(x + backwidth, y + getExtentY() + height);
            }
            p.addPoint(x + dx + backwidth, y - dy + getExtentY() + height);
            p.addPoint(x + dx + 1, y - dy + height);
        }

        p.fill(g, colors);
    }

    private void drawHGridLine(MxGraphics g, int x, int y, MxElementStyle.Stroke stroke) {
        // Same path as drawHGridLine's strip counterpart without height: it starts at the
        // origin-side front edge when dx >= 0, or ends at the corner-side front edge when dx < 0,
        // inset one pixel from the wall ends.
        int backwidth = Math.abs(getExtentX());
        getPolygon();
        if (dx >= 0) {
            if (hasSideWallGrid()) {
                p.addPoint(x + 1, y);
            }
            p.addPoint(x + dx + 1, y - dy);
            p.addPoint(x + dx + getExtentX() - 1, y - dy + getExtentY());
        } else {
            p.addPoint(x + dx + 1, y - dy);
            p.addPoint(x + dx + backwidth - 1, y - dy + getExtentY());
            if (hasSideWallGrid()) {
                p.addPoint(x + backwidth - 1, y + getExtentY());
            }
        }

        if (stroke == MxElementStyle.Stroke.SOLID) {
            g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
        } else {
            g.drawStrokedGridLine(p.xpoints, p.ypoints, p.npoints, stroke.value());
        }
    }
    
    // overridable
    protected boolean hasSideWallGrid() {
        // Side-wall parts appear only with horizontal depth; floor parts only with vertical depth
        // or a sloping axis.
        return dx != 0;
    }

    protected boolean hasBottomGrid() {
        return dy != 0 || getExtentY() != 0;
    }

    protected boolean showFirstGridLine(MxChartAxis axis) {
        // Both end-line hooks return false here, so unbucketed grids omit the first and last label
        // lines unless a subclass overrides them.
        return false;
    }

    protected boolean showFinalGridLine(MxChartAxis axis) {
        return false;
    }

    protected boolean hasBackWall() {
        return true;
    }

    protected boolean hasSideWall() {
        return dx != 0;
    }

    protected boolean hasBottom() {
        return dy != 0 || getExtentY() != 0;
    }

    public int getDashSize(int type) {
        // type is ignored here; subclasses may vary the size per type.
        return styles.dashSize;
    }

    //limit strip painting interface
    public void drawLimitStripH(MxGraphics g,
            MxChartAxis yAxis,
            double hi,
            double lo,
            Color color) {
        // Maps hi and lo to screen y on yAxis, starting at label 0's x. A range that lands on one
        // row is drawn as lines on the back wall, and on the side wall when shown, instead of a
        // zero-height strip. dx == 0 takes the second branch, whose back line is not inset at the
        // far end.
        int left_x = yAxis.getLabelPositionX(0);
        int hi_yAxis_y = yAxis.getPositionY(hi);
        int lo_yAxis_y = yAxis.getPositionY(lo);
        int strip_h = Math.abs(hi_yAxis_y - lo_yAxis_y);
        if (strip_h == 0) {
            if (dx > 0) {
                if (hasSideWallGrid()) {
                    g.drawLine(left_x + 1, hi_yAxis_y, left_x + 1 + dx, hi_yAxis_y - dy, color);
                }
                g.drawLine(left_x + dx + 1, hi_yAxis_y - dy, left_x + dx + getExtentX() - 1, hi_yAxis_y - dy + getExtentY(), color);
            } else {
                g.drawLine(left_x + dx + 1, hi_yAxis_y - dy, left_x + dx + getExtentX(), hi_yAxis_y - dy + getExtentY(), color);
                if (hasSideWallGrid()) {
                    g.drawLine(left_x + getExtentX(), hi_yAxis_y + getExtentY(), left_x + dx + getExtentX(), hi_yAxis_y - dy + getExtentY(), color);
                }
            }
        } else {
            drawHGridStrip(g, left_x, Math.min(hi_yAxis_y, lo_yAxis_y), strip_h, false, color);
        }
    }

    public void drawGroupStripH(MxGraphics g,
            MxChartAxis yAxis,
            int from_index,
            int to_index,
            Color color) {
        // Ends come from label indices, and because of abs and min their order does not matter.
        int left_x = yAxis.getLabelPositionX(0);
        int hi_yAxis_y = yAxis.getLabelPositionY(from_index);
        int lo_yAxis_y = yAxis.getLabelPositionY(to_index);
        int strip_h = Math.abs(hi_yAxis_y - lo_yAxis_y);
        if (strip_h == 0) {
            if (dx > 0) {
                if (hasSideWallGrid()) {
                    g.drawLine(left_x + 1, hi_yAxis_y, left_x + 1 + dx, hi_yAxis_y - dy, color);
                }
                g.drawLine(left_x + dx + 1, hi_yAxis_y - dy, left_x + dx + getExtentX() - 1, hi_yAxis_y - dy + getExtentY(), color);
            } else {
                g.drawLine(left_x + dx + 1, hi_yAxis_y - dy, left_x + dx + getExtentX(), hi_yAxis_y - dy + getExtentY(), color);

                if (hasSideWallGrid()) {
                    g.drawLine(left_x + getExtentX(), hi_yAxis_y + getExtentY(), left_x + dx + getExtentX(), hi_yAxis_y - dy + getExtentY(), color);
                }
            }
        } else {
            drawHGridStrip(g, left_x, Math.min(hi_yAxis_y, lo_yAxis_y), strip_h, false, color);
        }
    }

    public void drawLimitStripV(MxGraphics g,
            MxChartAxis xAxis,
            double hi,
            double lo,
            int zIndex,
            Color color) {
        
        // The base y is read at whichever value lies further left, since the floor line slopes.
        // The strip is never bucket-centered, and zIndex is its height.
        int hi_xAxis_x = xAxis.getPositionX(hi);
        int lo_xAxis_x = xAxis.getPositionX(lo);

        int down_y = xAxis.getPositionY((hi_xAxis_x < lo_xAxis_x) ? hi : lo);
        drawVGridStrip(g,
                Math.min(hi_xAxis_x, lo_xAxis_x), down_y,
                Math.abs(hi_xAxis_x - lo_xAxis_x), zIndex,
                false,
                color);
    }

    public void drawGroupStripV(MxGraphics g,
            MxChartAxis xAxis,
            MxChartAxis yAxis,
            int from_index, int to_index,
            Color color) {
        int left_x = xAxis.getLabelPositionX(from_index);
        int right_x = xAxis.getLabelPositionX(to_index);
        int down_y = xAxis.getLabelPositionY((left_x < right_x) ? from_index : to_index);
        // The strip height is the y axis's getExtentY().
        int zIndex = yAxis.getExtentY();

        int strip_x = Math.min(left_x, right_x);
        int strip_width = Math.abs(left_x - right_x);
        if (xAxis.isBucketed()) {
            // For a bucketed x axis the strip is widened by one bucket of bucket 0's size, half on
            // each side, and its base raised by half that bucket's drop: bucket 40, extentY 30 and
            // extentX 300 give a drop of round(1200/300) = 4, so x moves left 20, width grows 40
            // and down_y decreases by 2.
            int pos_strip_width = xAxis.getBucketSize(0);
            int pos_strip_height = Math.round((float) (pos_strip_width * getExtentY()) / getExtentX());

            strip_x -= pos_strip_width / 2;
            strip_width += pos_strip_width;

            down_y -= pos_strip_height / 2;
        }

        drawVGridStrip(g, strip_x, down_y, strip_width, zIndex, false, color);
    }
}
