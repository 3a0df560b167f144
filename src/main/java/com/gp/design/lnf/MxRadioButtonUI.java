package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

/**
 * Radio buttons with a round gradient icon matching MxCheckBoxUI.
 */
public class MxRadioButtonUI extends MetalRadioButtonUI
{
	private static final Color background = new Color(0xEBEBEB);
	/**
	 * One shared instance; the icon holds no per-button state.
	 */
	private static final MxRadioButtonUI mxRadioButtonUI = new MxRadioButtonUI();
	public static ComponentUI createUI(JComponent c)
	{
		return mxRadioButtonUI;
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
		/**
		 * The gradient is clipped to the circle; a selected button gets a dark dot of a third of
		 * the size in the middle.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2 = (Graphics2D)g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				int w = getIconWidth(), h = getIconHeight();
				g2.clip(new Ellipse2D.Float(x, y, w, h));
				MxLookAndFeel.update(g2, x, y, w, h, background);
				g2.setClip(null);
				g2.setColor(c.isEnabled() ? Color.gray : Color.lightGray);
				g2.drawOval(x, y, w - 1, h - 1);
				if (((AbstractButton)c).isSelected()) {
					g2.setColor(c.isEnabled() ? Color.darkGray : Color.gray);
					g2.fillOval(x + w/3, y + h/3, w - 2*(w/3), h - 2*(h/3));
				}
			}
			finally {
				g2.dispose();
			}
		}
	};
}
