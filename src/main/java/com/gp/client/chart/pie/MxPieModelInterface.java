package com.gp.client.chart.pie;

import com.gp.client.chart.MxChartImplementorInterface;

/**
 * A pie chart implementation: a chart implementor that can also tell the angle of a point, which
 * is how dragging the mouse rotates the pie.
 */
public interface MxPieModelInterface extends MxChartImplementorInterface
{
	/**
	 * @return the angle, in degrees counterclockwise from the positive X axis, of the point (x,y)
	 * seen from the centre of the pie
	 */
	public int angleTo(int x,int y);
}
