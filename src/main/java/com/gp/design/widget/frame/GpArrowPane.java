package com.gp.design.widget.frame;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Six small buttons that turn a 3D frame: Up, Down, Left and Right placed like a compass, and the
 * two rotations between them. The owner tells them apart by the event source.
 */
class GpArrowPane extends JPanel
{
	/**
	 * CW and CCW fall to the default branch of the icon and draw arcs.
	 */
	private static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, CW = 4, CCW = 5;

	/**
	 * These fields must be declared before buttons, which reads them while the instance is
	 * initialised.
	 */
	public final JButton Up = newButton(UP);
	public final JButton Down = newButton(DOWN);
	public final JButton Left = newButton(LEFT);
	public final JButton Right = newButton(RIGHT);
	public final JButton Clockwise = newButton(CW);
	public final JButton Counterclockwise = newButton(CCW);

	private final JButton[] buttons = {Up, Down, Left, Right, Clockwise, Counterclockwise};
	/**
	 * Keeps this pane as large as its parent, so the buttons can be spread over the whole parent
	 * whether this pane or the parent places them.
	 */
	private final HierarchyBoundsListener follower = new HierarchyBoundsAdapter()
	{
		public void ancestorResized(HierarchyEvent e)
		{
			fillParent();
		}
	};

	public GpArrowPane()
	{
		// There is no layout manager; doLayout places the buttons.
		super(null);
		setOpaque(false);
		for (int i=0; i<buttons.length; i++)
			add(buttons[i]);
		addHierarchyBoundsListener(follower);
	}

	public void addNotify()
	{
		super.addNotify();
		// The pane is sized once it is added, since no ancestor resize may follow.
		fillParent();
	}

	private void fillParent()
	{
		// While the parent has no size yet, the bounds are left alone so they never drop to zero.
		if (getParent() != null && getParent().getWidth() > 0 && getParent().getHeight() > 0)
			setBounds(0, 0, getParent().getWidth(), getParent().getHeight());
	}

	private static JButton newButton(int direction)
	{
		JButton b = new JButton(new Arrow(direction));
		b.setMargin(new Insets(1, 1, 1, 1));
		b.setFocusPainted(false);
		return b;
	}

	/**
	 * One listener serves all six buttons; the event source tells which one fired.
	 */
	public void addActionListener(ActionListener l)
	{
		for (int i=0; i<buttons.length; i++)
			buttons[i].addActionListener(l);
	}

	public void removeActionListener(ActionListener l)
	{
		for (int i=0; i<buttons.length; i++)
			buttons[i].removeActionListener(l);
	}

	/**
	 * Up and Down centred across the top and bottom, Left and Right centred down the sides, the
	 * rotations a quarter of the width either side of the centre, a quarter of the height above
	 * the middle.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int w = getWidth() - (insets.left + insets.right);
		int h = getHeight() - (insets.top + insets.bottom);
		Dimension d = Up.getPreferredSize();
		Up.setBounds(insets.left + w/2 - d.width/2, insets.top, d.width, d.height);
		d = Left.getPreferredSize();
		Left.setBounds(insets.left, insets.top + h/2 - d.height/2, d.width, d.height);
		d = Right.getPreferredSize();
		Right.setBounds(insets.left + w - d.width, insets.top + h/2 - d.height/2, d.width, d.height);
		d = Down.getPreferredSize();
		Down.setBounds(insets.left + w/2 - d.width/2, insets.top + h - d.height, d.width, d.height);
		d = Clockwise.getPreferredSize();
		// Left edges are placed, not centres. For w = 80 and h = 60, CW is at x 60 and CCW at x
		// 20, both at y 15.
		Clockwise.setBounds(insets.left + w/2 + w/4, insets.top + h/2 - h/4, d.width, d.height);
		d = Counterclockwise.getPreferredSize();
		Counterclockwise.setBounds(insets.left + w/2 - w/4, insets.top + h/2 - h/4, d.width, d.height);
	}

	/**
	 * Three buttons across and three down, with a button's room between them.
	 */
	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		Dimension d = new Dimension(0, 0);
		for (int i=0; i<buttons.length; i++)
		{
			Dimension b = buttons[i].getPreferredSize();
			d.width = Math.max(d.width, b.width);
			d.height = Math.max(d.height, b.height);
		}
		// Example: 17x17 buttons give 68x51 before insets.
		return new Dimension(d.width*4 + insets.left + insets.right, d.height*3 + insets.top + insets.bottom);
	}

	/**
	 * A triangle pointing one way, or a curved arrow turning one way.
	 */
	private static final class Arrow implements Icon
	{
		private static final int size = 11;
		private final int direction;

		Arrow(int direction)
		{
			this.direction = direction;
		}

		public int getIconWidth()
		{
			return size;
		}

		public int getIconHeight()
		{
			return size;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// Drawing on a copy keeps the hint, stroke and translation off the caller's Graphics.
			// The copy is disposed in finally.
			Graphics2D g2 = (Graphics2D)g.create();
			try
			{
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(c.isEnabled() ? c.getForeground() : java.awt.Color.gray);
				g2.translate(x, y);
				// For size 11, m is 5 and e is 10.
				int m = size/2, e = size - 1;
				switch (direction)
				{
					case UP:
						g2.fillPolygon(new int[] {m, e, 0}, new int[] {1, e - 1, e - 1}, 3);
						break;
					case DOWN:
						g2.fillPolygon(new int[] {0, e, m}, new int[] {1, 1, e - 1}, 3);
						break;
					case LEFT:
						g2.fillPolygon(new int[] {1, e - 1, e - 1}, new int[] {m, 0, e}, 3);
						break;
					case RIGHT:
						g2.fillPolygon(new int[] {1, e - 1, 1}, new int[] {0, m, e}, 3);
						break;
					default:
						g2.setStroke(new BasicStroke(1.5f));
						// The arc starts at 200 degrees and sweeps 220 degrees clockwise, ending
						// at -20.
						g2.drawArc(1, 2, e - 2, e - 2, 200, -220);
						// the head sits at the end the arc turns towards
						if (direction == CW)
							g2.fillPolygon(new int[] {e - 3, e + 1, e - 1}, new int[] {m - 1, m - 1, m + 3}, 3);
						else
							g2.fillPolygon(new int[] {3, -1, 1}, new int[] {m - 1, m - 1, m + 3}, 3);
						break;
				}
			}
			finally
			{
				g2.dispose();
			}
		}
	}
}
