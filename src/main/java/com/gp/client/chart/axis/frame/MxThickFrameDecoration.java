package com.gp.client.chart.axis.frame;

import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;

import java.awt.Insets;

/**
 * Frame whose walls and floor are boards of styles.frameSize thickness, as tall as the plot area.
 */
public class MxThickFrameDecoration extends MxWalledFrameDecoration {

    private final MxThickFrame thickFrame;

    public MxThickFrameDecoration(MxAxisFrame frame) {
        super(frame);
        thickFrame = new MxThickFrame(this, styles.frameSize);
    }

    @Override
    public void layout(Insets innerInsets) throws MxLayoutFailedException {
        // sets dx and dy, which the thick frame's layout relies on
        super.layout(innerInsets);

        // Re-read on every layout, so a frame size changed after construction applies.
        thickFrame.frameSize = styles.frameSize;
        // The wall height follows the plot height, which can change between layout, check and
        // paint, hence the resync in each.
        thickFrame.height = getHeight();
        thickFrame.layout(innerInsets);
    }

    @Override
    public void check() throws MxLayoutFailedException {
        // the plot height is only final after the axes are laid out
        thickFrame.height = getHeight();
        thickFrame.check();
    }

    public void paintFrame(MxGraphics g) {
        thickFrame.height = getHeight();
        thickFrame.paintFrame(g);
        // Outlines after the boards, so they stay visible over the fills.
        drawPlainWalls(g, getHeight());
    }

    /**
     * The x axis dashes (type 3) and those of the y axis on the side wall's side (type 0 when the
     * depth points right, 2 when it points left) span the board, so the labels sit outside it
     * (as the tray does for its rim).
     */
    @Override
    public int getDashSize(int type) {
        boolean onBoard = type == 3 || type == ((frame.dx() >= 0) ? 0 : 2);
        return onBoard ? styles.frameSize : styles.dashSize;
    }
}
