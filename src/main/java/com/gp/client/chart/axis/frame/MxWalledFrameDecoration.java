package com.gp.client.chart.axis.frame;

import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.graphics.MxGraphics;

/**
 * Base for the frame decorations that close the plot area with walls: a back wall, a side wall on
 * the side the depth comes from, and a floor, each drawn with the frame outline.
 */
public abstract class MxWalledFrameDecoration extends MxFrameDecoration {

    public MxWalledFrameDecoration(MxAxisFrame frame) {
        super(frame);
    }

    /**
     * Outlines the walls: the back wall (always, it bounds the grid lines), the side wall when
     * there is depth along x, and the floor when there is depth or tilt.
     */
    protected void drawPlainWalls(MxGraphics g, int frameHeight) {
        // back wall, at the depth offset
        g.drawPolygon(getPolygon()
                .append(getOriginX() + dx, getOriginY() - dy)
                .append(getCornerX() + dx, getCornerY() - dy)
                .append(getCornerX() + dx, getCornerY() - dy - frameHeight)
                .append(getOriginX() + dx, getOriginY() - dy - frameHeight),
                styles.outline);

        // side wall: at the origin when depth points right, at the corner when it points left
        if (dx != 0) {
            int x = (dx > 0) ? getOriginX() : getCornerX();
            int y = (dx > 0) ? getOriginY() : getCornerY();
            g.drawPolygon(getPolygon()
                    .append(x, y)
                    .append(x, y - frameHeight)
                    .append(x + dx, y - dy - frameHeight)
                    .append(x + dx, y - dy),
                    styles.outline);
        }

        // floor
        if (dy != 0 || getExtentY() != 0) {
            g.drawPolygon(getPolygon()
                    .append(getOriginX(), getOriginY())
                    .append(getCornerX(), getCornerY())
                    .append(getCornerX() + dx, getCornerY() - dy)
                    .append(getOriginX() + dx, getOriginY() - dy),
                    styles.outline);
        }
    }

    /**
     * The axis on the side of the side wall stands at its front edge; the other one at the back
     * wall, so it does not float in front of the data.
     */
    @Override
    protected MxFrameStyle.AxisPlacement getDefaultAxisPlacement(boolean first) {
        // Depth pointing right puts the first axis at the front; pointing left, the second one.
        return (first == (frame.dx() >= 0))
                ? MxFrameStyle.AxisPlacement.FRONT
                : MxFrameStyle.AxisPlacement.BACK;
    }
}
