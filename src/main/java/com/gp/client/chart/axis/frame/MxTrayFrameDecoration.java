/*
 * Tray-style decoration: the back wall stops styles.frameSize above the base, and a thick frame of
 * that height, sized in layout, rechecked in check and painted in paintFrame, forms the tray rim.
 * layout must run first so the thick frame has its size.
 */
package com.gp.client.chart.axis.frame;

import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

import java.awt.Insets;

public class MxTrayFrameDecoration extends MxWalledFrameDecoration {

    private final MxThickFrame thickFrame = new MxThickFrame(this, 0);

    public MxTrayFrameDecoration(MxAxisFrame frame) {
        super(frame);
    }

    @Override
    public void layout(Insets innerInsets) throws MxLayoutFailedException {
        super.layout(innerInsets);// first check general conditions

        thickFrame.frameSize = styles.frameSize;
        thickFrame.height = styles.frameSize;
        thickFrame.layout(innerInsets);
    }

    @Override
    public void check() throws MxLayoutFailedException {
        thickFrame.check();
    }

    public void paintFrame(MxGraphics g) {
        // The background ends styles.frameSize above the base, leaving that band to the thick
        // frame painted next.
        g.drawBackground(getOriginX() + dx,
                getOriginY() - dy - frame.getHeight(),
                getOriginX() + dx,
                getOriginY() - dy - styles.frameSize,
                getExtentX(), getExtentY(),
                styles.background,
                null, null);

        thickFrame.paintFrame(g);

        if (paintPlainWalls()) {
            drawPlainWalls(g, getHeight());
        }
    }

    private boolean paintPlainWalls() {
        // When any grid is visible, plain walls are drawn and the back axis line is dropped, while
        // the front axis line defers to the inherited answer.
        return frame.style.frame.isHGridVisible || frame.style.frame.isVGridVisible;
    }

    @Override
    protected boolean paintFrontAxisLine(MxChartAxis yAxis) {
        return !paintPlainWalls() || super.paintFrontAxisLine(yAxis);
    }

    @Override
    protected boolean paintBackAxisLine(MxChartAxis yAxis) {
        return !paintPlainWalls();
    }

    @Override
    public void fillBackground(MxGraphics g, int frameHeight) {
        // frameHeight is ignored in favor of the thick frame's height. hasBackWall is false, so a
        // fill that checks it, as the base class's does, skips the back wall. The tray band is
        // then filled on a new polygon, leaving the shared p untouched.
        super.fillBackground(g, thickFrame.height);
        fillTrayBackground(g);
    }

    @Override
    protected boolean hasBackWall() {
        return false;
    }

    private void fillTrayBackground(MxGraphics g) {
        MxPolygon polygon = new MxPolygon();

        polygon.addPoint(getOriginX() + dx, getOriginY() - dy);
        polygon.addPoint(getOriginX() + dx, getOriginY() - dy - styles.frameSize);
        polygon.addPoint(getCornerX() + dx, getCornerY() - dy - styles.frameSize);
        polygon.addPoint(getCornerX() + dx, getCornerY() - dy);

        g.fillPolygon(polygon, styles.lightColor);
    }

    @Override
    public void paintDiv(MxGraphics g, int vlow, int vhigh) {
        // Side lines follow hasSideWallGrid rather than hasSideWall.
        paintDiv(g, vlow, vhigh, hasSideWallGrid());
    }

    @Override
    public int getDashSize(int type) {
        // Type 3 dashes use the tray's frame size.
        return (type == 3) ? styles.frameSize : styles.dashSize;
    }
}
