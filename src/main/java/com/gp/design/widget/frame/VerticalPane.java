package com.gp.design.widget.frame;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stacks two panes in a column, each as wide as the column. The top one keeps its preferred
 * height and the bottom one takes the rest, so columns of equal height end on one line. It sizes
 * itself to its preferred size when built.
 */
class VerticalPane extends JPanel
{
	private final JComponent top, bottom;

	public VerticalPane(JComponent top, JComponent bottom)
	{
		super(null);
		this.top = top;
		this.bottom = bottom;
		add(top);
		add(bottom);
		// Without a layout manager the pane would otherwise start at zero size until a parent
		// sizes it.
		setSize(getPreferredSize());
	}

	public void doLayout()
	{
		// The top pane never gets more than the column's height. For example, a 100 high column
		// with a top pane that wants 120 gives the top 100 and the bottom 0.
		int h = Math.min(getHeight(), top.getPreferredSize().height);
		top.setBounds(0, 0, getWidth(), h);
		bottom.setBounds(0, h, getWidth(), getHeight() - h);
	}

	public Dimension getPreferredSize()
	{
		Dimension t = top.getPreferredSize(), b = bottom.getPreferredSize();
		// The panes are stacked, so the heights add and the wider pane sets the width.
		return new Dimension(Math.max(t.width, b.width), t.height + b.height);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
