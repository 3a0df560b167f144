/*
 * Lays out and draws the text around one chart axis: the tick labels, optional group labels that
 * span runs of equal consecutive entries, and an optional title. setAxis must run first, because
 * setFontMetrics, compute and draw all use the axis and the label renderer it builds. compute
 * thins the labels, measures them, then adds the tick length, the group band and the title to the
 * overall width, height and edge margins. draw paints ticks, labels, groups and the title,
 * offsetting each band by the sizes compute recorded. It then reruns compute.
 */
package com.gp.client.text;

import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.axis.MxAxisLabelStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.axis.MxAxisInterface;
import com.gp.client.text.axis.MxAxisTextRenderer;
import com.gp.client.text.axis.MxAxisTextRendererH;
import com.gp.client.text.axis.MxAxisTextRendererP;
import com.gp.client.text.axis.MxAxisTextRendererS;
import com.gp.client.text.axis.MxAxisTextRendererV;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Renders axis label text.
 */
public class MxAxisRenderer
{
    /**
     * Shared zero-length marker for blanked labels; precompute tests for it by identity to tell an
     * entry that skipping or hiding already blanked.
     */
    private static final char[] EMPTYSTRING = new char[0];
    /**
     * Holds the requested tick length plus 3. draw recovers the tick length as dashSize - 3 and
     * uses the remaining 3 pixels as a gap before the label.
     */
    private int dashSize            = 6;
    private boolean bDifferentLevel = true;

    /*
     * Renderers for axis labels, axis title and group labels
     */
    private MxAxisTextRenderer rndr, title, group;

    /** Maximal height required for drawing label */
    private int maxHeight;

    /** Maximal width required for drawing label */
    private int maxWidth;

    /** Space requested for the first and final label to avoid touching axis edge */
    private int requiredFirstMarginW, requiredFinalMarginW;

    /** Space requested for the first and final label to avoid touching axis edge */
    private int requiredFirstMarginH, requiredFinalMarginH;

    /** Indicates that axis is reversed (labels listed in reversed order) */
    private boolean isReversed = false;

    /** Indicates that axis labels are drown into centered bucket */
    private boolean isBucketed = false;

    /** Labels to draw */
    protected char[][] labelArray;

    /** Axis groups label array */
    protected char[][] groupArray;

    /**
     * Axis geometry and style source, set by setAxis and read by every layout and draw step.
     */
    private MxAxisInterface axis;
    /**
     * Label band size snapshotted in compute before group and title space is added; paintGroup and
     * drawTitle use these to step past the labels.
     */
    private int maxLabelWidth;
    private int maxLabelHeight;
    /**
     * Tallest label in lines, plus one when labels alternate between two levels; drawTitle uses it
     * to place a parallel title below the labels.
     */
    private int maxLineCount;
    /**
     * Group band size including the tick length; drawTitle adds it to the label band to place the
     * title beyond both.
     */
    private int maxGroupWidth;
    private int maxGroupHeight;

    public MxAxisRenderer()
    {
    }

    public void setAxis(MxAxisInterface axis)
    {
        this.axis = axis;
        MxAxisStyle style = axis.getStyle();
        // Label renderer chosen from the style's orientation code; see newRenderer for the
        // mapping.
        this.rndr = newRenderer(axis, axis.getStyle().labelStyle.orientation.value());
        this.bDifferentLevel = style.labelStyle.isMultilevel;
        // Multiline labels are turned off whenever labels alternate between two levels, so each
        // level stays one line.
        rndr.setMultiline(style.labelStyle.isMultiline && !bDifferentLevel);
        rndr.isAntialiasing(axis.getStyle().isAntialiased);
        isBucketed = axis.isBucketed();
        group = newRenderer(axis, axis.getStyle().groupStyle.orientation.value());
        group.setPlacement(axis.getPlacement());
        group.setMultiline(axis.getStyle().groupStyle.isMultiline);

        // The title renderer is only created when the title text is defined and visible; every
        // later title step checks it for null.
        if(
            axis.getStyle().titleStyle.text.isDefined()
            && axis.getStyle().titleStyle.isVisible
        )
        {
            // Left/right axes get a vertical title. A flat horizontal axis gets a horizontal one.
            // A sloped axis with PARALLEL labels gets a parallel title slanted by the axis
            // extents; other sloped axes fall back to horizontal.
            if(isVertical())
            {
                title = new MxAxisTextRendererV();
            }
            else
            {
                if(axis.getExtentY() == 0)
                {
                    title = new MxAxisTextRendererH();
                }
                else if(style.labelStyle.orientation == MxStandardConstants.TextOrientation.PARALLEL)
                {
                    title = new MxAxisTextRendererP();
                    title.setSlant(axis.getExtentX(), axis.getExtentY());
                }
                else
                {
                    title = new MxAxisTextRendererH();
                }
            }

            title.setAlignH(2);
            title.setAlignV(1);
            title.setText(axis.getStyle().titleStyle.text.value.toCharArray());
            title.setMultiline(axis.getStyle().titleStyle.isMultiline);
            title.setMargin(axis.getStyle().titleStyle.margin);
            title.isAntialiasing(axis.getStyle().isAntialiased);
        }
    }

    /**
     * Create renderer suitable for parent axis
     */
    private static MxAxisTextRenderer newRenderer(MxAxisInterface axis, int orientation)
    {
        // Codes 0, 1 and 2 map directly to the H, V and S renderers. Code 3 picks V on left/right
        // axes, H on a flat axis, and a P renderer slanted by the extents otherwise. Any other
        // code returns null.
        switch(orientation)
        {
            case 0:
                return new MxAxisTextRendererH();

            case 1:
                return new MxAxisTextRendererV();

            case 2:
                return new MxAxisTextRendererS();

            case 3:
                if(axis.isLeft() || axis.isRight())
                {
                    return new MxAxisTextRendererV();
                }
                else
                {
                    if(axis.getExtentY() == 0)
                    {
                        return new MxAxisTextRendererH();
                    }
                    else
                    {
                        MxAxisTextRenderer r = new MxAxisTextRendererP();
                        r.setSlant(axis.getExtentX(), axis.getExtentY());
                        return r;
                    }
                }

            default:
                return null;
        }
    }

    /**
     * This method enables user to set distance between axis and labels
     *
     * @param dashSize Length of the dash in pixels
     */
    public void setDashSize(int dashSize)
    {
        // Example: setDashSize(4) stores 7, so draw paints a 4-pixel tick and shifts labels 3 more
        // pixels outward.
        this.dashSize = dashSize + 3;
    }

    /**
    * Set labels array 
    */
    public void setLabelArray(char[][] array)
    {
        // The array is kept by reference; compute and draw replace entries with EMPTYSTRING in
        // this same array, so the caller's array is changed.
        this.labelArray = array;
    }

    /**
    * Set group labels array 
    */
    public void setGroupArray(char[][] array)
    {
        this.groupArray = array;
    }

    public char[][] getGroupArray()
    {
        return this.groupArray;
    }

    /**
     * Loads label i and its slot width from the axis into the shared label renderer and measures
     * it. Callers read rndr's sizes right after, before the next call overwrites them.
     */
    private void compute(int i)
    {
        rndr.setText(labelArray[i]);
        rndr.setExtent(axis.sizeAt(i));
        rndr.compute();
    }

    /**
     * The title and group renderers use their style font's metrics when one is set, otherwise the
     * graphics' current font.
     */
    public void setFontMetrics(MxGraphics g)
    {
        FontMetrics fm = g.getFontMetrics();
        rndr.setFontMetrics(fm);

        if(title != null)
        {
            // No font specified
            if(axis.getStyle().titleStyle.font == null)
            {
                title.setFontMetrics(fm);
            }
            else
            {
                title.setFontMetrics(g.getFontMetrics(axis.getStyle().titleStyle.font));
            }
        }

        if(group != null)
        {
            // No font specified
            if(axis.getStyle().groupStyle.font == null)
            {
                group.setFontMetrics(fm);
            }
            else
            {
                group.setFontMetrics(g.getFontMetrics(axis.getStyle().groupStyle.font));
            }
        }
    }

    /**
     * Get maximal required width (in pixels)
     *
     * @return Maximal required width (in pixels)
     */
    public int maxWidth()
    {
        return maxWidth;
    }

    /**
     * Get maximal required height (in pixels)
     *
     * @return Maximal required height (in pixels)
     */
    public int maxHeight()
    {
        return maxHeight;
    }

    /**
     * Get maximal axis extent (in pixels)
     *
     * @return Maximal axis extent (in pixels)
     */
    public int maxExtent()
    {
        // Returns the label dimension measured along the axis direction: height for left/right
        // axes, width otherwise.
        return isVertical() ? maxHeight : maxWidth;
    }

    /**
     * Pipeline order matters. Labels are first blanked by skipping, then by overlap hiding. Only
     * the survivors are measured, and group and title space is added on top.
     */
    public void compute()
    {
        removeSkipLabels(axis.getStyle().groupStyle.skipLabels);
        precompute();

        /** In bucketed mode half of the bucket is already available as margin */
        int halfBucket = isBucketed ? axis.sizeAt(0) >> 1 : 0;
        rndr.setPlacement(axis.getPlacement());
        rndr.setAlternateLevel(bDifferentLevel);
        maxHeight = 0;
        maxWidth = 0;
        maxLineCount = 0;

        if(labelArray != null)
        {
            for(int i = 0; i < labelArray.length; i++)
            {
                if(labelArray[i] == null || labelArray[i].length <= 0)
                {
                    continue;
                }

                compute(i);
                int rw = rndr.requiredWidth();
                int rh = rndr.requiredHeight();
                // With a reversed axis, the last array entry is the leading edge and entry 0 is
                // the trailing edge.
                boolean bEdge1 = isReversed ? (i == (labelArray.length - 1)) : i == 0;
                boolean bEdge2 = isReversed ? i == 0 : (i == (labelArray.length - 1));

                // Edge margins are only assigned when the edge label is non-empty; otherwise the
                // value held from before stands.
                if(bEdge1)
                {
                    requiredFirstMarginH = Math.max(0, rndr.getFirstMarginH(rh) - halfBucket);
                    requiredFirstMarginW = Math.max(0, rndr.getFirstMarginW(rw) - halfBucket);
                }

                if(bEdge2)
                {
                    requiredFinalMarginH = Math.max(0, rndr.getFinalMarginH(rh) - halfBucket);
                    requiredFinalMarginW = Math.max(0, rndr.getFinalMarginW(rw) - halfBucket);
                }

                maxHeight = Math.max(rh, maxHeight);
                maxWidth = Math.max(rw, maxWidth);
                maxLineCount = Math.max(maxLineCount, rndr.requiredLines());
            }
        }

        // The tick length is added across the axis: to the width for left/right axes and to the
        // height otherwise.
        if(isVertical())
        {
            this.maxWidth += dashSize;
        }
        else
        {
            this.maxHeight += dashSize;
        }

        maxLabelWidth = maxWidth;
        maxLabelHeight = maxHeight;
        maxGroupWidth = 0;
        maxGroupHeight = 0;

        // Two-level labels occupy one extra line, which the parallel title placement in drawTitle
        // accounts for.
        if(bDifferentLevel)
        {
            maxLineCount++;
        }

        if(groupArray != null)
        {
            // Walks runs of equal consecutive group entries as [p, n). Example {A, A, B}: the
            // inner loop moves n to 2, giving group [0, 2); then p = 2 and n = 3 give [2, 3). Runs
            // of nulls compare equal and are skipped as a whole.
            for(int p = 0, n = 1; p < groupArray.length; p = n++)
            {
                while(n < groupArray.length && equals(groupArray[p], groupArray[n]))
                {
                    n++;
                }

                if(groupArray[p] == null || p >= groupArray.length)
                {
                    continue;
                }

                int extent = 0;

                // A group's extent is the sum of its labels' slot sizes, so its text can be laid
                // out across the whole run.
                for(int i = p; i < n; i++)
                {
                    extent += axis.sizeAt(i);
                }

                group.setText(groupArray[p]);
                group.setExtent(extent);
                group.compute();
                maxGroupWidth = Math.max(maxGroupWidth, group.requiredWidth());
                maxGroupHeight = Math.max(maxGroupHeight, group.requiredHeight());
            }

            // The group band is stacked outside the label band, in the same direction as the tick
            // length.
            if(isVertical())
            {
                maxGroupWidth += dashSize;
                maxWidth += maxGroupWidth;
            }
            else
            {
                maxGroupHeight += dashSize;
                maxHeight += maxGroupHeight;
            }
        }

        layoutTitle();
    }

    /**
     * Blank skipped labels, group by group
     */
    private void removeSkipLabels(int skipLabels)
    {
        // Zero means keep every label. Otherwise skipping restarts in each group, so each group
        // keeps its own first label.
        if(skipLabels == 0)
        {
            return;
        }

        if(groupArray != null)
        {
            for(int p = 0, n = 1; p < groupArray.length; p = n++)
            {
                while(n < groupArray.length && equals(groupArray[p], groupArray[n]))
                {
                    n++;
                }

                if(groupArray[p] == null || p >= groupArray.length)
                {
                    continue;
                }

                removeSkipLabels(p, n, skipLabels);
            }
        }
        else
        {
            removeSkipLabels(0, labelArray.length, skipLabels);
        }
    }

    /**
     * Keep every (skipLabels + 1)-th label in range [p, n) and blank the others
     */
    private void removeSkipLabels(int p, int n, int skipLabels)
    {
        // Starting the counter at skipLabels keeps the first label of the range. Example
        // skipLabels = 2 over indices 0..5: 0 and 3 are kept, and 1, 2, 4 and 5 become
        // EMPTYSTRING.
        int count = skipLabels;

        for(int i = p; i < n; i++)
        {
            if(count++ == skipLabels)
            {
                count = 0;
            }
            else
            {
                labelArray[i] = EMPTYSTRING;
            }
        }
    }

    /**
     * Hide labels overlapping their neighbours
     */
    private void precompute()
    {
        MxAxisLabelStyle ls = axis.getStyle().labelStyle;

        // Hiding is skipped when disabled, for slanted labels and for scale axes; all labels then
        // stay.
        if(!ls.isHideOverlapped)
        {
            return;
        }

        if(ls.orientation == MxStandardConstants.TextOrientation.SLANTED)
        {
            return;
        }

        if(axis.isScale())
        {
            return;
        }

        // With two alternating levels, neighbours on the same level are two slots apart. So the
        // slot width is doubled, and each level (peak 0 and 1) is scanned with stride 2. Every
        // pass runs forwards and backwards. The slot width is taken from sizeAt(0) for every
        // label.
        boolean m = bDifferentLevel && (ls.orientation != MxStandardConstants.TextOrientation.VERTICAL);
        int extent = m ? 2 * axis.sizeAt(0) : axis.sizeAt(0);

        if(m)
        {
            precompute(isVertical(), 0, 2, extent);
            precompute(isVertical(), 0, -2, extent);

            precompute(isVertical(), 1, 2, extent);
            precompute(isVertical(), 1, -2, extent);
        }
        else
        {
            precompute(isVertical(), 0, 1, extent);
            precompute(isVertical(), 0, -1, extent);
        }
    }

    private void precompute(boolean bVertical, int peak, int inc, int extent)
    {
        // The start index is never blanked and the loop stops before the far end. So the first and
        // last labels always survive, and with two or fewer labels there is nothing to hide.
        if(this.labelArray.length <= 2)
        {
            return;
        }

        // Forward passes start at peak. Backward stride-1 passes start at the last index. Backward
        // stride-2 passes start at the last index with the same parity as peak. Example length 6:
        // peak 1 starts at 5 and peak 0 starts at 4.
        int i = inc > 0 ? peak : (Math.abs(inc) == 1) ? (this.labelArray.length - 1) : (peak == 1 == ((this.labelArray.length & 1) == 0) ? this.labelArray.length - 1 : this.labelArray.length - 2);
        int k = inc > 0 ? (this.labelArray.length - 1) : 0;

        float lastRW;

        if(labelArray[i] != null && labelArray[i].length > 0)
        {
            compute(i);
            // lastRW is the free space left on the near side of the last kept label, half of slot
            // minus label size.
            lastRW = (extent - (!bVertical ? (float)rndr.requiredWidth() : rndr.requiredHeight())) / 2.0F;
        }
        else
        {
            lastRW = 0;
        }

        for(i += inc; (inc > 0) ? (i < k) : (i > k); i += inc)
        {
            float rw;

            if(labelArray[i] != null && labelArray[i].length > 0)
            {
                compute(i);
                rw = !bVertical ? rndr.requiredWidth() : rndr.requiredHeight();
            }
            else
            {
                rw = 0;
            }

            // A label is hidden when its overhang, (size - slot) / 2, exceeds the free space left
            // by the previous kept label minus a 3-pixel gap. Example slot 40, previous width 30
            // (lastRW 5): a 50-wide label overhangs 5 > 2 and is blanked.
            if((labelArray[i] != EMPTYSTRING) && !((rw - extent) / 2.0F > (lastRW - 3)))
            {
                lastRW = (rw == 0) ? extent : (extent - rw) / 2.0F;
            }
            else
            {
                labelArray[i] = EMPTYSTRING;
                // A blanked label frees its whole slot, so the next label gets that much more
                // room. In the example, lastRW grows to 45 and a following 50-wide label fits.
                lastRW += extent;
            }
        }
    }

    private void layoutTitle()
    {
        if(title == null)
        {
            return;
        }

        title.setPlacement(axis.getPlacement());

        if(isVertical())
        {
            // A vertical title is limited to the axis's vertical extent. Its width is added across
            // the axis. Half of any excess height is requested as margin at both ends, e.g. 120
            // high on a 100 extent gives 10.
            title.setMaximumWidth(axis.getExtentY());
            title.compute();
            maxWidth += title.requiredWidth();
            int delta = (title.requiredHeight() - axis.getExtentY()) / 2;
            this.requiredFirstMarginH = Math.max(this.requiredFirstMarginH, delta);
            this.requiredFinalMarginH = Math.max(this.requiredFinalMarginH, delta);
        }
        else
        {
            if(axis.getExtentY() == 0 || title instanceof MxAxisTextRendererP)
            {
                title.setMaximumWidth(axis.getExtentX());
            }
            else
            {
                // A horizontal title on a sloped axis is narrowed by 2*extentX*extentY/length.
                // Example extentX 300, extentY 100, length 316: 60000/316 rounds to 190, leaving
                // 110 pixels.
                title.setMaximumWidth(Math.max(
                        0, axis.getExtentX() - Math.round((float)(2 * axis.getExtentX()) * axis.getExtentY() / axis.getLength())
                    )
                );
            }

            title.compute();

            if(axis.getExtentY() == 0 || title instanceof MxAxisTextRendererP)
            {
                maxHeight += title.requiredHeight();
            }
            else
            {
                // On a sloped axis, half the vertical extent is credited against the title height.
                // A 60-high title with extentY 100 adds only 10.
                int inset = Math.max(axis.getExtentY() / 2, 0);
                maxHeight += Math.max(0, title.requiredHeight() - inset);
            }

            // Half of any title width beyond the horizontal extent is requested at both ends; a
            // smaller title leaves the margins unchanged.
            int delta = (title.requiredWidth() - axis.getExtentX()) / 2;
            this.requiredFirstMarginW = Math.max(this.requiredFirstMarginW, delta);
            this.requiredFinalMarginW = Math.max(this.requiredFinalMarginW, delta);
        }
    }

    /**
     * Required space at the beginning of the first label.
     * The axis look first on the captions of the first element and on captions
     * from other elements. And after proposed to lay some free empty space at the beginning.
     *
     * @return Required space at the beginning(to fit leading label)
     */
    public int requiredFirstMarginWidth()
    {
        return requiredFirstMarginW;
    }

    public int requiredFinalMarginWidth()
    {
        return requiredFinalMarginW;
    }

    public int requiredFirstMarginHeight()
    {
        return requiredFirstMarginH;
    }

    public int requiredFinalMarginHeight()
    {
        return requiredFinalMarginH;
    }

    public int requiredWidth()
    {
        return maxWidth;
    }

    public int requiredHeight()
    {
        return maxHeight;
    }

    /**
     * [x,y] - first data chart scale point offset
     * [dx,dy] - diff vector between first,second
     */
    public void draw(MxGraphics g, Color color, int x, int y, int dx, int dy)
    {
        // px, py give the direction labels are pushed away from the axis: pure x for a vertical
        // axis, pure y for a horizontal one, and for a sloped axis extentY and extentX divided by
        // the axis length.
        int lx = axis.getExtentX(), ly = axis.getExtentY();
        float px = 0, py = 0;
        int s = dashSize - 3;

        if(lx == 0)
        {
            // Vertical axis
            px = 1;
        }
        else if(ly == 0)
        {
            // Horizontal axis
            py = 1;
        }
        else
        {
            float len = axis.getLength();
            px = ly / len;
            py = lx / len;
        }

        int ox = 0, oy = 0;

        // Without a step vector, the tick length goes along x for placements 0 and 2 and along y
        // for 1 and 3. Otherwise it follows the normalised step. Example dx 3, dy 4 with s 3: r =
        // 5, ox = 2, oy = 2.
        if((dx == 0) && (dy == 0))
        {
            switch(axis.getPlacement())
            {
                case 0:
                case 2:
                    ox = s;

                    break;

                case 1:
                case 3:
                    oy = s;

                    break;
            }
        }
        else
        {
            float r = (float)Math.sqrt(dx * dx + dy * dy);
            float prx = dx / r, pry = dy / r;
            ox = Math.round(s * prx);
            oy = Math.round(s * pry);
        }

        /** Orient tick offset and label shift by placement */
        switch(axis.getPlacement())
        {
            // Each placement zeroes the tick component along the axis and flips signs so ticks and
            // labels point outward for that side.
            case 0:
                oy = 0;
                ox = -ox;
                px = -px;

                break;

            case 1:
                ox = 0;
                oy = -oy;
                py = -py;

                break;

            case 2:
                oy = 0;
                py = -py;

                break;

            case 3:
                ox = 0;
                px = -px;

                break;
        }

        // The label shift is the 3-pixel gap (dashSize - s) along the outward direction.
        int shiftx = Math.round((dashSize - s) * px);
        int shifty = Math.round((dashSize - s) * py);
        boolean alt = true;

        if(labelArray != null)
        {
            for(int i = 0; i < labelArray.length; i++)
            {
                if(labelArray[i] == null || labelArray[i].length <= 0)
                {
                    continue;
                }

                compute(i);
                // With overlap hiding, the level comes from index parity, matching the two-level
                // split precompute used. Otherwise levels alternate over drawn labels, starting
                // with false.
                alt =
                    axis.getStyle().labelStyle.isHideOverlapped ? ((i & 1) == 1)
                                                                : !alt;
                int xx = axis.getLabelPositionX(i) + x + ox;
                int yy = axis.getLabelPositionY(i) + y + oy;

                if((ox != 0) || (oy != 0))
                {
                    // The tick runs from the label anchor back by the tick offset to the axis
                    // point.
                    g.drawLine(xx, yy, xx - ox, yy - oy, color);
                }

                rndr.draw(
                    g,
                    alt, xx + shiftx, yy + shifty,
                    axis.sizeAt(i),
                    color
                );
            }
        }

        if(groupArray != null)
        {
            // Groups start from the tick-offset origin and are then pushed past the label band
            // inside paintGroup.
            paintGroup(g, x + ox, y + oy, px, py, color);
        }

        // Paint axis title
        if(title != null)
        {
            drawTitle(g, color, x, y, px, py);
        }

        // Reruns the layout so sizes, margins and the group and title renderers match the label
        // array as it now stands; skipping and overlap hiding are applied again.
        compute();
    }

    private void paintGroup(MxGraphics g, int x, int y, float px, float py, Color color)
    {
        // The graphics font is saved and restored at the end so a group font does not leak into
        // later drawing.
        Font font = g.getFont();

        if(axis.getStyle().groupStyle.font != null)
        {
            g.setFont(axis.getStyle().groupStyle.font);
        }

        Color fg = (axis.getStyle().groupStyle.foreground == null) ? color : axis.getStyle().groupStyle.foreground;

        for(int p = 0, n = 1; p < groupArray.length; p = n++)
        {
            while(n < groupArray.length && equals(groupArray[p], groupArray[n]))
            {
                n++;
            }

            if(groupArray[p] == null || p >= groupArray.length)
            {
                continue;
            }

            int extent = 0;

            for(int i = p; i < n; i++)
            {
                extent += axis.sizeAt(i);
            }

            group.setText(groupArray[p]);
            group.setExtent(extent);
            group.compute();
            int xx = x, yy = y;

            // The group anchor sits at the first label, the last label or their midpoint. Note
            // that Top uses the last label's y and Bottom the first's.
            switch(axis.getStyle().groupStyle.hAlign.value())
            {
                case MxStandardConstants.HAlignment.Left:
                    xx += axis.getLabelPositionX(p);

                    break;

                case MxStandardConstants.HAlignment.Right:
                    xx += axis.getLabelPositionX(n - 1);

                    break;

                case MxStandardConstants.HAlignment.Center:
                    xx += (axis.getLabelPositionX(p) + axis.getLabelPositionX(n - 1)) / 2;

                    break;
            }

            switch(axis.getStyle().groupStyle.vAlign.value())
            {
                case MxStandardConstants.VAlignment.Top:
                    yy += axis.getLabelPositionY(n - 1);

                    break;

                case MxStandardConstants.VAlignment.Middle:
                    yy += (axis.getLabelPositionY(p) + axis.getLabelPositionY(n - 1)) / 2;

                    break;

                case MxStandardConstants.VAlignment.Bottom:
                    yy += axis.getLabelPositionY(p);

                    break;
            }

            // Placements 0 and 2 move the group past the label width along x; all others move it
            // past the label height along y.
            switch(axis.getPlacement())
            {
                case 0:
                    xx += Math.round(maxLabelWidth * px);

                    break;

                case 2:
                    xx += Math.round(maxLabelWidth * px);

                    break;

                default:
                    yy += Math.round(maxLabelHeight * py);
            }

            group.draw(g, false, xx, yy, extent, fg);
        }

        g.setFont(font);
    }

    /**
     * Get size (number of labels) of group
     *
     * @param i Given label index
     */
    public int getGroupSize(int i)
    {
        if(groupArray == null)
        {
            return -1;
        }

        // Counts equal entries from i onward, not from the start of i's run. Example {A, A, B}:
        // index 0 gives 2 and index 1 gives 1. Returns -1 when there are no groups.
        int n = i + 1;

        while(n < groupArray.length && equals(groupArray[i], groupArray[n]))
        {
            n++;
        }

        return n - i;
    }

    private void drawTitle(MxGraphics g, Color color, int x, int y, float px, float py)
    {
        Font font = g.getFont();

        if(axis.getStyle().titleStyle.font != null)
        {
            g.setFont(axis.getStyle().titleStyle.font);
        }

        if(axis.getStyle().titleStyle.foreground != null)
        {
            color = axis.getStyle().titleStyle.foreground;
        }

        // The title starts at the axis midpoint and is then moved outward past the label and group
        // bands for its placement.
        int cx = x + axis.getOriginX() + axis.getExtentX() / 2;
        int cy = y + axis.getOriginY() + axis.getExtentY() / 2;

        switch(axis.getPlacement())
        {
            case 0:
            {
                cx += (int)((maxLabelWidth + maxGroupWidth) * px);
                title.draw(g, false, cx, cy, axis.getExtentY(), color);

                break;
            }

            case 2:
            {
                cx = cx + (int)((maxLabelWidth + maxGroupWidth) * px);
                title.draw(g, false, cx, cy, axis.getExtentY(), color);

                break;
            }

            case 1:
            {
                if(axis.getExtentY() == 0)
                {
                    cy = cy + ((int)(maxLabelHeight * py) + (int)(maxGroupHeight * py));
                    title.draw(g, false, cx, cy, axis.getExtentY(), color);
                }
                else if(title instanceof MxAxisTextRendererP)
                {
                    ((MxAxisTextRendererP)title).drawTitle(
                        g, x + axis.getOriginX(), y + axis.getOriginY() + dashSize, maxLineCount * (rndr.getLineHeight()) + (int)(maxGroupHeight * py),
                        color
                    );
                }
                else
                {
                    // On a sloped axis the centre is pulled back by extentX*extentY/length, but
                    // never before the axis start.
                    cx = Math.max((int)(cx - (axis.getExtentX() * axis.getExtentY()) / axis.getLength()), x + axis.getOriginX());
                    cy = cy + ((int)(maxLabelHeight * py) + (int)(maxGroupHeight * py));
                    title.draw(g, false, cx, cy, axis.getExtentY(), color);
                }

                break;
            }

            case 3:
            {
                if(axis.getExtentY() == 0)
                {
                    cy = cy + ((int)(maxLabelHeight * py) + (int)(maxGroupHeight * py));
                    title.draw(g, false, cx, cy, axis.getExtentY(), color);
                }
                else if(title instanceof MxAxisTextRendererP)
                {
                    ((MxAxisTextRendererP)title).drawTitle(
                        g, x + axis.getOriginX(), y + axis.getOriginY() + dashSize, maxLineCount * (rndr.getLineHeight()) + (int)(maxGroupHeight * py),
                        color
                    );
                }
                else
                {
                    cx = Math.max((int)(cx - (axis.getExtentX() * axis.getExtentY()) / axis.getLength()), x + axis.getOriginX());
                    cy = cy + ((int)(maxLabelHeight * py) + (int)(maxGroupHeight * py));
                    title.draw(g, false, cx, cy, axis.getExtentY(), color);
                }

                break;
            }
        }

        g.setFont(font);
    }

    private boolean isVertical()
    {
        return axis.isLeftRight();
    }

    /**
     * Compares contents, with two nulls counted equal and null unequal to any array; used to
     * detect runs of identical group entries.
     */
    private static final boolean equals(char[] a, char[] b)
    {
        if(a == null)
        {
            return b == null;
        }
        else if(b == null)
        {
            return false;
        }

        if(a.length == b.length)
        {
            for(int i = 0; i < a.length; i++)
            {
                if(a[i] != b[i])
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
