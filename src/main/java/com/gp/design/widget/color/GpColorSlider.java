package com.gp.design.widget.color;

import com.gp.design.widget.misc.GpPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * The slider part of a GpColorChooser: a bar showing how the chooser's colour varies along one
 * aspect, with a triangular handle at the current value. Like GpColorSquare it is no component of
 * its own; the chooser paints it and hands it its mouse events. The bar is inset by half a handle
 * at both ends, so the handle stays inside the given bounds.
 */
public class GpColorSlider
{
	/**
	 * Orientation of a slider that edits the chooser's current aspect; any other edits alpha.
	 */
	public static final int VERTICAL = 1;

	private final GpColorChooser window;
	private final int orientation;
	/**
	 * True from a press inside the bounds until release; drags that start outside are ignored.
	 */
	private boolean bDrag = false;

	int x, y, width, height;

	public GpColorSlider(GpColorChooser window, int orientation, int x, int y, int width, int height)
	{
		this.window = window;
		this.orientation = orientation;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	private boolean isVertical()
	{
		return orientation == VERTICAL;
	}

	private int aspect()
	{
		return isVertical() ? window.forAspect : GpColorChooserPanel.Alpha;
	}

	/**
	 * Length of the bar in pixels, between the two half-handle insets.
	 */
	private int length()
	{
		// Height 100 with handleSize 10 gives a bar of 90 pixels.
		return (isVertical() ? height : width) - GpColorChooser.handleSize;
	}

	/**
	 * Thickness of the bar: what is left across after the handle.
	 */
	private int thickness()
	{
		// Width 20 with handleSize 10 gives 20 - 5 - 2 = 13 pixels.
		return (isVertical() ? width : height) - GpColorChooser.handleSize/2 - 2;
	}

	public void paint(Graphics g)
	{
		int half = GpColorChooser.handleSize/2;
		int len = length(), th = thickness();
		// Bounds too small to hold a bar draw nothing.
		if (len <= 0 || th <= 0)
			return;
		int bx = x, by = y + half;
		if (!isVertical())
		{
			bx = x + half;
			by = y;
		}
		g.setColor(Color.lightGray);
		if (isVertical())
			GpPanel.drawBeveledRect(g, bx - 2, by - 2, th + 4, len + 4);
		else
			GpPanel.drawBeveledRect(g, bx - 2, by - 2, len + 4, th + 4);
		Color c = window.current;
		if (c != null)
		{
			int aspect = aspect();
			for (int i=0; i<len; i++)
			{
				// The fraction runs from 0 to just under 1 along the bar.
				g.setColor(GpColorChooser.getColor(c, aspect, i/(float)len));
				if (isVertical())
					g.fillRect(bx, by + i, th, 1);
				else
					g.fillRect(bx + i, by, 1, th);
			}
		}
		// the handle: a small triangle pointing at the bar from the far side
		int pos = (int)(len * GpColorChooser.getRatio(c, aspect()));
		int hs = half;
		g.setColor(Color.darkGray);
		if (isVertical())
		{
			// The handle sits 2 pixels past the bar, on its far side.
			int hx = bx + th + 2, hy = by + pos;
			g.fillPolygon(new int[] {hx, hx + hs, hx + hs}, new int[] {hy, hy - hs, hy + hs}, 3);
		}
		else
		{
			int hx = bx + pos, hy = by + th + 2;
			g.fillPolygon(new int[] {hx, hx - hs, hx + hs}, new int[] {hy, hy + hs, hy + hs}, 3);
		}
	}

	/**
	 * A press inside starts a drag and sets the value at once; dragging follows the mouse,
	 * clamped to the bar, until release.
	 */
	public void processMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				if (!contains(e.getX(), e.getY()))
					return;
				bDrag = true;
				update(e);
				break;
			case MouseEvent.MOUSE_DRAGGED:
				if (bDrag)
					update(e);
				break;
			case MouseEvent.MOUSE_RELEASED:
				bDrag = false;
				break;
		}
	}

	private void update(MouseEvent e)
	{
		int len = length();
		if (len <= 0)
			return;
		int half = GpColorChooser.handleSize/2;
		// Half a handle is taken off, so the pointer lines up with the start of the bar.
		int pos = isVertical() ? e.getY() - y - half : e.getX() - x - half;
		// Clamped to 0..len, so the end of the bar gives a fraction of exactly 1.
		pos = Math.max(0, Math.min(len, pos));
		window.setColor(GpColorChooser.getColor(window.current, aspect(), pos/(float)len));
	}

	private boolean contains(int x, int y)
	{
		// Edges are inclusive, so a press on the right or bottom edge still counts.
		return this.x <= x && this.x + width >= x && this.y <= y && this.y + height >= y;
	}
}
