package com.gp.api.swing.designer;

import com.gp.api.swing.MxComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Transparent layer laid over the designed component. It outlines the component with a dashed
 * frame and carries three handles (right edge, bottom edge and corner) that resize it by dragging.
 * The layer itself listens to no mouse events, so everything off the handles reaches the component
 * below.
 */
public class MxGlassPanel extends JComponent
{
	/**
	 * With h = 7/2 = 3, each handle spans from 3 pixels before to 3 pixels after the edge it sits
	 * on, so it is centred on that edge.
	 */
	private static final int handleSize = 7;
	/**
	 * A drag never makes the target narrower or lower than this on the axis being dragged.
	 */
	private static final int minSize = 20;
	private static final Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {3, 3}, 0);

	private MxComponent target;
	private final Handle right = new Handle(true, false, Cursor.E_RESIZE_CURSOR);
	private final Handle bottom = new Handle(false, true, Cursor.S_RESIZE_CURSOR);
	private final Handle corner = new Handle(true, true, Cursor.SE_RESIZE_CURSOR);

	public MxGlassPanel()
	{
		setOpaque(false);
		// With no layout manager, the handles keep exactly the bounds that updateHandlePosition
		// gives them.
		setLayout(null);
		add(right);
		add(bottom);
		add(corner);
	}

	public void setTarget(MxComponent target)
	{
		this.target = target;
		updateHandlePosition();
	}

	/**
	 * The target's bounds in this panel's coordinates; both sit in the same parent in the design
	 * panel, otherwise they are converted through the screen.
	 */
	private Rectangle getTargetBounds()
	{
		if (target == null)
			return null;
		Rectangle r = target.getBounds();
		if (target.getParent() != null && getParent() != null && target.getParent() != getParent())
			return SwingUtilities.convertRectangle(target.getParent(), r, this);
		// When both share one parent, the target's bounds are already in parent coordinates, and
		// only this panel's own offset has to be removed.
		r.translate(-getX(), -getY());
		return r;
	}

	/**
	 * Moves the handles to the edges of the target's current bounds.
	 */
	public void updateHandlePosition()
	{
		Rectangle r = getTargetBounds();
		boolean visible = r != null;
		right.setVisible(visible);
		bottom.setVisible(visible);
		corner.setVisible(visible);
		if (visible)
		{
			int h = handleSize/2;
			right.setBounds(r.x + r.width - h, r.y + r.height/2 - h, handleSize, handleSize);
			bottom.setBounds(r.x + r.width/2 - h, r.y + r.height - h, handleSize, handleSize);
			corner.setBounds(r.x + r.width - h, r.y + r.height - h, handleSize, handleSize);
		}
		repaint();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		// The handle positions depend on this panel's location, so every move or resize has to
		// place them again.
		updateHandlePosition();
	}

	protected void paintComponent(Graphics g)
	{
		Rectangle r = getTargetBounds();
		if (r == null)
			return;
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			g2.setColor(Color.gray);
			g2.setStroke(dashed);
			// The frame runs from x - 1 to x + width, one pixel outside the target, so the
			// target's own edge pixels stay uncovered.
			g2.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
		}
		finally
		{
			g2.dispose();
		}
	}

	/**
	 * Resizes the target to a point given in this panel's coordinates, keeping a minimum size.
	 */
	private void resizeTo(Point p, boolean horizontal, boolean vertical)
	{
		Rectangle r = getTargetBounds();
		if (r == null)
			return;
		// The new size runs from the target's left or top edge to the pointer, so the target's
		// origin never moves.
		int w = horizontal ? Math.max(minSize, p.x - r.x) : r.width;
		int h = vertical ? Math.max(minSize, p.y - r.y) : r.height;
		// Each mouse event inside the same pixel would otherwise relayout and repaint for nothing.
		if (w == r.width && h == r.height)
			return;
		target.setSize(w, h);
		target.revalidate();
		target.repaint();
		updateHandlePosition();
		if (getParent() != null)
			getParent().repaint();
	}

	/**
	 * A small square that resizes the target along one or both axes while dragged.
	 */
	private final class Handle extends JComponent
	{
		private final boolean horizontal, vertical;
		private boolean dragging;

		Handle(boolean horizontal, boolean vertical, int cursor)
		{
			this.horizontal = horizontal;
			this.vertical = vertical;
			setCursor(Cursor.getPredefinedCursor(cursor));
			// Enabling these masks makes the handle a mouse target without any listener; events
			// are handled in the process methods below.
			enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(Color.white);
			// The fill is one pixel smaller so that the outline drawn next covers the right and
			// bottom edge.
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.setColor(Color.darkGray);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		protected void processMouseEvent(MouseEvent e)
		{
			switch (e.getID())
			{
				case MouseEvent.MOUSE_PRESSED:
					dragging = true;
					break;
				case MouseEvent.MOUSE_RELEASED:
					if (dragging)
						resizeTo(SwingUtilities.convertPoint(this, e.getPoint(), MxGlassPanel.this), horizontal, vertical);
					dragging = false;
					break;
			}
			super.processMouseEvent(e);
		}

		protected void processMouseMotionEvent(MouseEvent e)
		{
			if (e.getID() == MouseEvent.MOUSE_DRAGGED && dragging)
				resizeTo(SwingUtilities.convertPoint(this, e.getPoint(), MxGlassPanel.this), horizontal, vertical);
			super.processMouseMotionEvent(e);
		}
	}
}
