package com.gp.client.awt;

import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;

/**
 * A circle given by its centre and radius, drawn as a full oval through the pie renderer.
 */
public class MxCircle implements MxShape {

    public int cx, cy;
    public int radius;

    public MxCircle(int cx_, int cy_, int radius_) {
        cx = cx_;
        cy = cy_;
        radius = radius_;
    }

    public void drawAt(MxGraphics g_, int x_, int y_, MxLineStyle linestyle_, MxFillStyle fillstyle_, int width_, int height_) {
        // Gradient fills are drawn radially from the centre by the pie renderer.
        g_.fillOval(new MxPieOval(cx + x_, cy + y_, radius, radius), linestyle_, fillstyle_);
    }

    public boolean contains(int x, int y) {
        int dx = x - cx;
        int dy = y - cy;
        // Points exactly on the circle count as inside.
        return dx * dx + dy * dy <= radius * radius;
    }

    public void translate(int dx, int dy) {
        // Only the centre moves; the radius stays the same.
        cx += dx;
        cy += dy;
    }
}
