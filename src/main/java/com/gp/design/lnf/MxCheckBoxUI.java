/*
 * Supplies a check box delegate whose box is a 12-pixel square filled with the shared gradient
 * over a light grey base, outlined in grey and ticked in dark grey when selected. Every check box
 * gets the same delegate instance, and so the same icon.
 */
package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

public class MxCheckBoxUI extends MetalCheckBoxUI
{
	private static final Color background = new Color(0xEBEBEB);
	private static final MxCheckBoxUI mxButtonUI = new MxCheckBoxUI() ;
	public static ComponentUI createUI(JComponent c)
	{
		return mxButtonUI;
	}
	
	public Icon getDefaultIcon() {
		return defaultIcon;
	}
	
	private Icon defaultIcon = new Icon()
	{
		public int getIconHeight() {
			return 12;
		}
		public int getIconWidth() {
			return 12;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			MxLookAndFeel.update(g, x, y, getIconWidth(), getIconHeight(), background);
			g.setColor(Color.gray);
			g.drawRect(x, y, getIconWidth(), getIconHeight());
			g.setColor(Color.darkGray);
			// The cast assumes a JCheckBox. The tick is two pixels thick: a short vertical stroke
			// at columns 3 to 4 from row 5 to 9, then a diagonal rising to (9,3).
			if (((JCheckBox)c).isSelected()) {
				g.drawLine(x+3, y+5, x+3, y+9);
				g.drawLine(x+4, y+5, x+4, y+9);
				g.drawLine(x+3, y+9, x+9, y+3);
				g.drawLine(x+4, y+9, x+9, y+4);
			}
		}
	};
}
