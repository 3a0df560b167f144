package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * Toggle buttons painted like MxButtonUI: a gradient face, white while pressed or selected, with
 * the text shifted by one pixel while down.
 */
public class MxToggleButtonUI extends MetalToggleButtonUI
{
	/**
	 * One stateless instance is shared by every toggle button.
	 */
	private static final MxToggleButtonUI mxToggleButtonUI = new MxToggleButtonUI();
	public static ComponentUI createUI(JComponent c)
	{
		return mxToggleButtonUI;
	}

	/**
	 * The selected state is already shown by the white face painted in update.
	 */
	protected void paintButtonPressed(Graphics g, AbstractButton b)
	{
	}

	private static boolean isDown(ButtonModel model)
	{
		return model.isSelected() || (model.isArmed() && model.isPressed());
	}

	protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text)
	{
		int off = isDown(((AbstractButton)c).getModel()) ? 1 : 0;
		g.translate(off, off);
		super.paintText(g, c, textRect, text);
		g.translate(-off, -off);
	}

	/**
	 * Same face as MxButtonUI: the gradient leaves a 4-pixel flat strip at the right and bottom.
	 */
	public void update(Graphics g, JComponent c)
	{
		if (c.isOpaque())
		{
			Color bg = c.getBackground();
			if (isDown(((AbstractButton)c).getModel()))
				bg = Color.white;
			MxLookAndFeel.update(g, 0, 0, c.getWidth()-4, c.getHeight()-4, bg);
			g.setColor(bg);
			g.fillRect(0, c.getHeight()-4, c.getWidth(), 4);
			g.fillRect(c.getWidth()-4, 0, 4, c.getHeight());
			g.setColor(c.getBackground());
		}
		paint(g, c);
	}

	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
	{
	}
}
