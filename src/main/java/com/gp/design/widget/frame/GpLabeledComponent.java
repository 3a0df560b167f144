package com.gp.design.widget.frame;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A widget with a caption on its left. A group of them is laid out as a form by the static
 * methods: one row each, stacked from the top, all captions as wide as the widest one, so the
 * widgets line up in one column.
 */
public class GpLabeledComponent extends JPanel
{
	/**
	 * Space between caption and widget, and between rows.
	 */
	private static final int gap = 4, rowGap = 2;

	public final JLabel label;
	public final JComponent widget;
	/**
	 * Width given to the caption, gap included. layout() sets it to the widest caption of the
	 * group.
	 */
	public int labelWidth;
	/**
	 * Preferred width of the widget when the row was made: a field keeps at least the width of
	 * its first text, so emptying it does not shrink the form to nothing.
	 */
	private final int widgetWidth;

	public GpLabeledComponent(String text, JComponent widget)
	{
		// There is no layout manager; doLayout places caption and widget.
		super(null);
		this.label = new JLabel(text);
		this.widget = widget;
		setOpaque(false);
		add(label);
		add(widget);
		// The row's own caption width is used until layout() gives it the group's width.
		labelWidth = getCaptionWidth();
		widgetWidth = widget.getPreferredSize().width;
		// The row sizes itself, so it shows even without a layout pass.
		setSize(getPreferredSize());
	}

	private int getCaptionWidth()
	{
		return label.getPreferredSize().width + gap;
	}

	public void doLayout()
	{
		int h = getHeight();
		// The caption is clipped to the row; the widget gets the rest, never a negative width.
		label.setBounds(0, 0, Math.min(labelWidth, getWidth()), h);
		widget.setBounds(labelWidth, 0, Math.max(0, getWidth() - labelWidth), h);
	}

	public Dimension getPreferredSize()
	{
		Dimension l = label.getPreferredSize();
		Dimension w = widget.getPreferredSize();
		// The row prefers the group caption width once layout() has set it.
		return new Dimension(Math.max(labelWidth, l.width + gap) + Math.max(w.width, widgetWidth), Math.max(l.height, w.height));
	}

	public Dimension getMinimumSize()
	{
		// Minimum equals preferred, so layouts do not squeeze the row.
		return getPreferredSize();
	}

	/**
	 * Caption and widget follow the row's state.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		widget.setEnabled(enabled);
	}

	/**
	 * The tip is shown over both caption and widget.
	 */
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		label.setToolTipText(text);
		widget.setToolTipText(text);
	}

	/**
	 * Adds every row to a container.
	 */
	public static void addTo(Container container, GpLabeledComponent[] rows)
	{
		for (int i=0; i<rows.length; i++)
			container.add(rows[i]);
	}

	private static int getMaxCaptionWidth(GpLabeledComponent[] rows)
	{
		// An empty array gives 0.
		int lw = 0;
		for (int i=0; i<rows.length; i++)
			lw = Math.max(lw, rows[i].getCaptionWidth());
		return lw;
	}

	/**
	 * Lays the rows out from x, y down, each width wide and as high as it prefers, with all
	 * captions as wide as the widest. Hidden rows keep their place. Returns the y just below the
	 * last row. The height is not used to stretch the rows.
	 */
	public static int layout(GpLabeledComponent[] rows, int x, int y, int width, int height)
	{
		int lw = getMaxCaptionWidth(rows);
		for (int i=0; i<rows.length; i++)
		{
			GpLabeledComponent row = rows[i];
			// This must be set before doLayout below, which reads it.
			row.labelWidth = lw;
			Dimension l = row.label.getPreferredSize();
			Dimension w = row.widget.getPreferredSize();
			int h = Math.max(l.height, w.height);
			row.setBounds(x, y, width, h);
			// the bounds may be unchanged while the caption width changed
			row.doLayout();
			// The gap is added after every row, the last one too.
			y += h + rowGap;
		}
		return y;
	}

	/**
	 * The size layout() needs for the rows: the widest caption plus the widest widget, and the
	 * sum of the row heights.
	 */
	public static Dimension getPreferredSize(GpLabeledComponent[] rows)
	{
		int lw = getMaxCaptionWidth(rows);
		Dimension d = new Dimension(0, 0);
		for (int i=0; i<rows.length; i++)
		{
			Dimension l = rows[i].label.getPreferredSize();
			Dimension w = rows[i].widget.getPreferredSize();
			d.width = Math.max(d.width, lw + Math.max(w.width, rows[i].widgetWidth));
			// The gap is counted for every row. Three rows 20 high give 66.
			d.height += Math.max(l.height, w.height) + rowGap;
		}
		return d;
	}
}
