package com.gp.client.chart.axis.frame;

import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.graphics.MxGraphics;

/**
 * The simple frame: filled back wall, side wall and floor with their outlines; without 3D just the
 * outlined background of the plot area.
 */
public class MxPlainFrameDecoration extends MxWalledFrameDecoration {

    public MxPlainFrameDecoration(MxAxisFrame frame) {
        super(frame);
    }

    public void paintFrame(MxGraphics g) {
        // Background first, so the wall outlines drawn after it stay on top.
        fillBackground(g);
        drawPlainWalls(g, getHeight());
    }
}
