package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The arrow of a combo box button: a small filled triangle pointing down, drawn in the
 * component's foreground, or gray when the component is disabled.
 */
public class MxComboBoxIcon implements Icon
{
	public int getIconWidth()
	{
		return 9;
	}
	public int getIconHeight()
	{
		return 5;
	}
	/**
	 * Each row is two pixels narrower than the one above, so a 9 wide icon ends in a single pixel
	 * on row 4.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Color prev = g.getColor();
		// A null component draws black; only a disabled component draws gray.
		g.setColor(c == null || c.isEnabled() ? (c == null ? Color.black : c.getForeground()) : Color.gray);
		int w = getIconWidth();
		for (int row = 0; row < getIconHeight() && w > 0; row++, w -= 2)
		{
			// Each row starts one pixel further right: widths 9, 7, 5, 3, 1 centred on the fifth
			// column.
			g.drawLine(x + row, y + row, x + row + w - 1, y + row);
		}
		// Restores the caller's colour.
		g.setColor(prev);
	}
}
