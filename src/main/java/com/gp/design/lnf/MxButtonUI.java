package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

public class MxButtonUI extends MetalButtonUI
{
	/**
	 * One stateless instance is shared by every button; it must hold no per-component state.
	 */
	private static final MxButtonUI mxButtonUI = new MxButtonUI() ;
	public static ComponentUI createUI(JComponent c)
	{
		return mxButtonUI;
	}
	
	protected void paintButtonPressed(Graphics g, AbstractButton b) 
	{
	}
	
	/**
	 * The text shifts one pixel right and down while the button is armed and pressed, or a toggle
	 * button selected; translating back afterwards keeps later painting on the same Graphics
	 * unshifted.
	 */
	protected void paintText(Graphics g, JComponent c,
		Rectangle textRect, String text)
	{
		ButtonModel model = ((AbstractButton)c).getModel();
		boolean pressIt = model.isSelected() || model.isArmed() && model.isPressed();
		int off = pressIt ? 1 : 0;
		g.translate(off, off);
		super.paintText(g, c, textRect, text);
		g.translate(-off, -off);
	}
	
	/**
	 * Paints the gradient over all but a 4-pixel strip at the right and bottom, then fills that
	 * strip flat; a pressed button, or a selected toggle button, uses white as the base colour.
	 */
	public void update(Graphics g, JComponent c)
	{
		if (c.isOpaque()) 
		{
			ButtonModel model = ((AbstractButton)c).getModel();
			boolean pressed = model.isSelected() || model.isArmed() && model.isPressed();
			Color bg = c.getBackground();
			if (pressed)
				bg = Color.white;
			MxLookAndFeel.update(g, 0, 0, c.getWidth()-4, c.getHeight() -4, bg);
			g.setColor(bg);
			// For a 100x30 button the gradient covers 96x26 and these two fills cover rows 26 to
			// 29 and columns 96 to 99.
			g.fillRect(0, c.getHeight()-4, c.getWidth(), 4);
			g.fillRect(c.getWidth()-4, 0, 4, c.getHeight());
			g.setColor(c.getBackground());
		}
		paint(g, c);
	}
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
	{
	}
	/**
	 * Shared by all buttons, so the Insets it returns are one instance and must not be altered by
	 * callers.
	 */
	public static final Border 	ButtonBorder = new Border()
	{
		private Insets 	insets 	= new Insets(2, 2, 2, 2);
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
				ButtonModel model = ((JButton)c).getModel();
				boolean pressed = model.isArmed() && model.isPressed();
				Color line 	= Color.white;
				Color dark 	= Color.gray;
				int off = 0;
				g.setColor(line);
				// The white double outline is left out when pressed, so only the gray line shows
				// and the button looks sunk.
				if (!pressed)
				{
					g.drawRect(x+off, y+off, width-1, height-1);
					g.drawRect(x+off+1, y+off+1, width-2, height-2);
				}
				g.setColor(dark);
				g.drawRect(x+off, y+off, width-2, height-2);
				// The focus ring sits two pixels in, inside the 2-pixel insets.
				if (!pressed && c.hasFocus()) {
					g.setColor(Color.lightGray);
					g.drawRect(x+2, y+2, width -6, height -6);
				}
		}
		public Insets getBorderInsets(Component c)
		{
			return insets;
		}
		public boolean isBorderOpaque()
		{
			return true;
		}
	};
}
