/*
 * Paints a chart frame with no side wall, floor or their grids, keeping a back wall only when
 * horizontal or vertical strips are on. paintFrame fills the background, then, if the x axis is
 * visible, outlines the base: a single line from origin to corner when there is no depth and the Y
 * extent is zero, otherwise a four-point polygon shifted by the depth offset dx, -dy. Axes are
 * placed at the back, and both their front and back lines are painted.
 */
package com.gp.client.chart.axis.frame;

import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

public class MxEmptyFrameDecoration extends MxFrameDecoration {

	public MxEmptyFrameDecoration(MxAxisFrame source) {
		super(source);
	}

	@Override
	public void paintFrame(MxGraphics g) {
		super.fillBackground(g);
		if (frame.style.xAxis.isVisible)
			if (dx == 0 && dy == 0 && getExtentY() == 0)
				g.drawLine(getOriginX(), getOriginY(), getCornerX(), getCornerY(), styles.outline);
			else
				g.drawPolygon(getPolygon().append(getOriginX(), getOriginY()).append(getOriginX() + dx,
						getOriginY() - dy).append(getCornerX() + dx, getCornerY() - dy).append(getCornerX(),
						getCornerY()), styles.outline);
	}

	@Override
	protected boolean paintFrontAxisLine(MxChartAxis axis) {
		return true;
	}

	@Override
	protected boolean paintBackAxisLine(MxChartAxis axis) {
		return true;
	}

	@Override
	protected MxFrameStyle.AxisPlacement getDefaultAxisPlacement(boolean side) {
		return MxFrameStyle.AxisPlacement.BACK;
	}

	@Override
	protected boolean hasSideWallGrid() {
		return false;
	}

	@Override
	protected boolean hasBottomGrid() {
		return false;
	}

	@Override
	protected boolean hasSideWall() {
		return false;
	}

	@Override
	protected boolean hasBottom() {
		return false;
	}

	@Override
	protected boolean hasBackWall() {
		return frame.style.frame.isHStripVisible || frame.style.frame.isVStripVisible;
	}

	@Override
	protected boolean showFinalGridLine(MxChartAxis axis) {
		return true;
	}

	@Override
	protected boolean showFirstGridLine(MxChartAxis axis) {
		// The first grid line appears only when both the x axis and the given axis are hidden.
		if (frame.style.xAxis.isVisible)
			return false;
		return !axis.isVisible();
	}
}
