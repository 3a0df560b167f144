/*
 * Base for the Gantt chart axes: subclasses size themselves in computeSize and draw in paint.
 * requiredWidth and requiredHeight return the protected width and height fields as they stand, so
 * they report 0 until a subclass assigns them.
 */
package com.gp.client.gantt;

import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

public abstract class MxGanttAxis
{
    protected int width, height;
    protected final MxGanttStyle style;

    protected MxGanttAxis(final MxGanttStyle style)
    {
        this.style = style;
    }

    protected abstract void computeSize(final MxGraphics gfx, final MxTextRenderer rndr, final int width, final int height);

    protected abstract void paint(final MxGraphics gfx, final MxTextRenderer rndr, final int x0, final int y0, final int w, final int h, final boolean visible);

    public final int requiredWidth()
    {
        return width;
    }

    public final int requiredHeight()
    {
        return height;
    }
}
