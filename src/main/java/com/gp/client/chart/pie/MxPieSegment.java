/*
 * Fills and outlines one pie slice, flat or 3D, by sending path commands to an MxPieRenderer: each
 * primitive calls init with line and fill colors, adds arcs, points or center moves, then closes
 * and/or draws. Geometry comes from the shared MxSliceVector (exterior and optional interior oval,
 * depth, 3D flag) and from the slice field. Every method reads angles and offsets from slice, so
 * it must be set before any call. fill paints the top face and, when depth is positive, the front
 * wall; draw picks a 2D or 3D outline from the depth. Methods that change antialiasing save the
 * previous setting and restore it before returning.
 */
package com.gp.client.chart.pie;

import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.MxPieRenderer;

import java.awt.Color;

/**
 * A segment - or - slice of a pie, both 2d and 3d.
 */

public final class MxPieSegment
{
	/**
	 * Shared pie geometry: when interior is null, edges run to the exterior oval's center instead
	 * of an inner arc, and depth is added to y to reach the bottom edges.
	 */
	private final MxSliceVector slices;
	/**
	 * Not set by the constructor; its offsetX/offsetY shift every point drawn, which is how a
	 * slice given offsets by prebind is moved off center.
	 */
	protected MxPieSlice slice;

	public MxPieSegment(MxSliceVector slices)
	{
		this.slices = slices;
	}

	/**
	* fill this segment/slice
	*/
	public final void fill(MxPieRenderer renderer,MxFillStyle style)
	{
		// Gradient styles are handed whole to the renderer's gradientH with both ovals, angles,
		// quadrant, depth, offsets and the 3D flag; the solid path below builds the shapes itself.
		if(style.isGradient())
		{
			MxFillStyleGradient fillStyle = (MxFillStyleGradient)style;
			int ccw = 0;
			int cw = 0;
			// Sums the sweep angles of every slice before this one through the prev links, then of
			// every slice after it through the next links.
			MxPieSlice aSlice = slice.prev;
			while(aSlice != null)
			{
				ccw += aSlice.getSweepAngle();
				aSlice = aSlice.prev;
			}
			aSlice = slice.next;
			while(aSlice != null)
			{
				cw += aSlice.getSweepAngle();
				aSlice = aSlice.next;
			}
			int sliceStartAngle = slice.getStartAngle();
			int sliceSweepAngle = slice.getSweepAngle();
			if(fillStyle.isVertical());
			int sliceQuadrant = slice.getQuadrant();
			renderer.gradientH
				(
				slices.exterior,
				slices.interior,
				sliceStartAngle,
				sliceSweepAngle,
				sliceQuadrant,
				fillStyle,
				slices.depth,
				slice.offsetX,
				slice.offsetY,
				slices.is3D
				);
		}
		else
		{
			fillTop(renderer,style);
			// Depth 0 is a flat pie, so there is no front wall; otherwise the wall is filled a
			// darker shade of the top color with no outline color.
			if(slices.depth > 0)
				{
				fillFront(renderer,slice.getQuadrant(),null,style.getFillColor().darker());
				}
		}
	}

	/**
	* Draws the outline of this segment/slice in the renderer using the
	* given line style and fill style.
	*/
	public final void draw(MxPieRenderer renderer,MxLineStyle style,MxFillStyle fillStyle)
	{
	// With depth 0 and no line style nothing is outlined.
	if(slices.depth == 0)
		{
		if(style != null)
			draw2D(renderer,style);
		}
	else
		{
		if(style != null || fillStyle.isGradient())
			draw3D(renderer,style,fillStyle);

		}
	}

	private final void draw2D(MxPieRenderer renderer,MxLineStyle style)
	{
	if(style != null)
		{
		drawTop(renderer,style.color);
		// Radial edges are drawn only at the ends of a run: the start edge for a FIRST or SINGLE
		// slice, the end edge for LAST or SINGLE; MIDDLE slices draw none.
		if(slice.isFirst())
			drawSide(renderer,slice.getStartAngle(),style.color);
		if(slice.isLast())
			drawSide(
					renderer,
					slice.getFinalAngle(),
					style.color
				);
		}
	}

	private void draw3D(MxPieRenderer renderer,MxLineStyle style,MxFillStyle fillStyle)
	{
		if(style == null)
			return;
		int sliceQuadrant = slice.getQuadrant();
		Color color =
			(style != null)
				? style.color
				: fillStyle.getFillColor().darker();

		// Antialiasing is forced on for these outlines and restored from this saved value at the
		// end.
		boolean antialiasing = renderer.getGraphics().isAntialiasing();
		renderer.getGraphics().setAntialiasing(true);
		drawTop(renderer,color);
		// The bottom arc follows the same oval choice as fillFront: exterior in quadrants 2 and 3,
		// otherwise interior if present.
		drawBottom(renderer,sliceQuadrant,color);
		// The start edge of a first slice is drawn only outside quadrants 0 and 3; its vertical
		// line sits on the exterior oval in quadrant 2, otherwise on the interior oval when there
		// is one.
		if
			(
			slice.isFirst()
			&& (sliceQuadrant != 0)
			&& (sliceQuadrant !=3)
			)
		{
			if(color != null)
				{
				drawSide(renderer,slice.getStartAngle(),color);
				if(style != null || !fillStyle.isSolid())
					{
					if(sliceQuadrant == 2)
						drawLine(renderer,slices.exterior,slice.getStartAngle(),color);
					else
						if(slices.interior != null)
							drawLine(renderer,slices.interior,slice.getStartAngle(),color);
					}
				}
		}
		// Mirror of the start-edge case for a last slice outside quadrants 1 and 2, with quadrant
		// 3 using the exterior oval for the vertical line.
		if
			(
				slice.isLast()
				&& (sliceQuadrant != 1)
				&& (sliceQuadrant != 2)
			)
		{
			if(color != null)
				{
				drawSide(renderer,slice.getFinalAngle(),color);
				if(style != null || !fillStyle.isSolid())
					{
					if(sliceQuadrant == 3)
						drawLine(renderer,slices.exterior,slice.getFinalAngle(),color);
                    else
						if(slices.interior != null)
							drawLine(renderer,slices.interior,slice.getFinalAngle(),color);
					}
				}
		}
	renderer.getGraphics().setAntialiasing(antialiasing);
	}

	/**
	* Fills the front wall of a 3d slice, between its top arc and its
	* bottom arc, on the outer or inner oval depending on the quadrant.
	*/
	private void fillFront(MxPieRenderer renderer,int quadrant,Color lineColor,Color fillColor)
	{

	// Quadrants 2 and 3 take the exterior oval, the others the interior; with no interior oval
	// nothing is filled.
	MxPieOval oval =
		(quadrant == 3 ||quadrant == 2)
			? slices.exterior
			: slices.interior;
	if(oval != null)
		{
		renderer.init(lineColor,fillColor);
		// The path runs forward along the top arc, then back from the final angle along the same
		// arc shifted down by depth, so close joins them into one band.
		renderer.arc
			(
			oval,slice.offsetX,
			slice.offsetY,
			slice.getStartAngle(),
			slice.getSweepAngle()
			);
		renderer.arc
			(
			oval,
			slice.offsetX,
			slice.offsetY + slices.depth,
			slice.getFinalAngle(),
			-slice.getSweepAngle()
			);
		renderer.close();
		renderer.draw();
		}
	}

	protected void fillTop(MxPieRenderer renderer,MxFillStyle style)
	{
		// A full pie starts at the center; a ring starts with the inner arc traced backwards from
		// the final angle, so the outer arc forward from the start angle plus close form one
		// closed wedge.
		renderer.init(null,style);
		if(slices.interior == null)
			renderer.center(slices.exterior,slice.offsetX,slice.offsetY);
		else
			renderer.arc
				(
				slices.interior,
				slice.offsetX,
				slice.offsetY,
				slice.getFinalAngle(),
				-slice.getSweepAngle()
				);
		renderer.arc
			(
			slices.exterior,
			slice.offsetX,
			slice.offsetY,
			slice.getStartAngle(),
			slice.getSweepAngle()
			);
		renderer.close();
		renderer.draw();
	}

	public void fillSide(MxPieRenderer renderer,int degree,Color lineColor,Color fillColor)
	{
		boolean antialiasing = renderer.getGraphics().isAntialiasing();

		// Antialiasing is on only when an outline color is given.
		renderer.getGraphics().setAntialiasing(lineColor != null);

		renderer.init(lineColor,fillColor);

		// top line
		if(slices.interior == null)
			renderer.center(slices.exterior,slice.offsetX,slice.offsetY);
		else
			renderer.move(slices.interior,degree,slice.offsetX,slice.offsetY);

		// Together with the bottom pair, gives four points: inner (or center) and outer at the
		// top, then outer and inner shifted by depth, a quadrilateral wall at the given angle.
		renderer.move(slices.exterior,degree,slice.offsetX,slice.offsetY);

		//bottom line
		renderer.move(slices.exterior,degree,slice.offsetX,slice.offsetY + slices.depth);

		if(slices.interior == null)
			renderer.center(slices.exterior,slice.offsetX,slice.offsetY + slices.depth);
		else
			renderer.move(slices.interior,degree,slice.offsetX,slice.offsetY + slices.depth);
		  renderer.close();
		renderer.draw();
		renderer.getGraphics().setAntialiasing(antialiasing);

	}

	/**
	 * Strokes only the top radial edge at degree, from the inner point or center to the outer
	 * oval, with no fill.
	 */
	public void drawSide(MxPieRenderer renderer,int degree,Color color)
	{
		renderer.init(color,(Color)null);

		// top line
		if(slices.interior == null)
			renderer.center(slices.exterior,slice.offsetX,slice.offsetY);
		else
			renderer.move(slices.interior,degree,slice.offsetX,slice.offsetY);

		renderer.move(slices.exterior,degree,slice.offsetX,slice.offsetY);
		renderer.draw();
	}

	/**
	 * Outer and inner arcs are stroked as separate paths so no connecting line is drawn between
	 * them.
	 */
	protected void drawTop(MxPieRenderer renderer,Color color)
	{
		renderer.init(color,(Color)null);
		renderer.arc
			(
			slices.exterior,
			slice.offsetX,
			slice.offsetY,
			slice.getStartAngle(),
			slice.getSweepAngle()
			);
		renderer.draw();
		if(slices.interior != null)
			{
			renderer.init(color,(Color)null);
			renderer.arc
				(
				slices.interior,
				slice.offsetX,
				slice.offsetY,
				slice.getStartAngle(),
				slice.getSweepAngle()
				);
			renderer.draw();
			}
	}

	private void drawBottom(MxPieRenderer renderer,int quadrant,Color color)
	{
		if(quadrant == 3 ||quadrant == 2)
			{
			renderer.init(color,(Color)null);
			renderer.arc
				(
				slices.exterior,
				slice.offsetX,
				slice.offsetY + slices.depth,
				slice.getStartAngle(),
				slice.getSweepAngle()
				);
			renderer.draw();
			}
		else
			if(slices.interior != null)
				{
				renderer.init(color,(Color)null);
				renderer.arc
					(
					slices.interior,
					slice.offsetX,
					slice.offsetY + slices.depth,
					slice.getStartAngle(),
					slice.getSweepAngle()
					);
				renderer.draw();
				}
	}

	/**
	 * Same oval choice as drawBottom, but the color comes from style, which must not be null.
	 */
	public final void drawHidden(MxPieRenderer renderer,MxLineStyle style,int quadrant)
	{
		if(quadrant == 3 ||quadrant == 2)
		{
			renderer.init(style.color,(Color)null);
			renderer.arc
				(
				slices.exterior,
				slice.offsetX,
				slice.offsetY + slices.depth,
				slice.getStartAngle(),
				slice.getSweepAngle()
				);
			renderer.draw();
		}
		else
			if(slices.interior != null)
			{
				renderer.init(style.color,(Color)null);
				renderer.arc
					(
					slices.interior,
					slice.offsetX,
					slice.offsetY + slices.depth,
					slice.getStartAngle(),
					slice.getSweepAngle()
					);
				renderer.draw();
			}
	}

	public void drawLine(MxPieRenderer renderer,MxPieOval oval,int degree,Color color)
	{
		boolean antialiasing = renderer.getGraphics().isAntialiasing();
		// Antialiasing is turned off for this vertical line from the top point down by depth, then
		// restored.
		renderer.getGraphics().setAntialiasing(false);
		renderer.init(color,(Color)null);
		renderer.move(oval,degree,slice.offsetX,slice.offsetY);
		renderer.move(oval,degree,slice.offsetX,slice.offsetY + slices.depth);
		renderer.draw();
		renderer.getGraphics().setAntialiasing(antialiasing);
	}

}
