/*
 * Scroll bar delegate that paints the thumb as a border-coloured block overlaid with a stepwise
 * gradient from near-white to grey, across its width when vertical or its height when horizontal.
 * Both arrow buttons get a pale fixed background, each scroll bar gets its own delegate, and its
 * background is set white on install.
 */
package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;
import javax.swing.plaf.metal.MetalScrollButton;

public class MxScrollBarUI extends MetalScrollBarUI
{
	private static Color panelBorderColor = Color.red;
	private static Color arrowColor 				= 	new Color(238,245,244);
 
	private BumpIcon bumps = new BumpIcon();
	public static ComponentUI createUI(JComponent c)
	{
		return new MxScrollBarUI();
	}
	
	public void installUI(JComponent c)
	{
		super.installUI(c);
		c.setBackground(Color.white);
	}

	protected JButton createDecreaseButton(int orientation) 
	{
        decreaseButton = new MetalScrollButton(orientation,scrollBarWidth, isFreeStanding);

		decreaseButton.setBackground(arrowColor);
        return decreaseButton;
    }
    
	protected JButton createIncreaseButton(int orientation) {
	 increaseButton = new MetalScrollButton(orientation, scrollBarWidth, isFreeStanding );
	 increaseButton.setBackground(arrowColor);
	 return increaseButton;
	}
	
	int sr = 238, sg = 245, sb = 244;
	int er = 86, eg = 105, eb = 110;
	/**
	 * A disabled scroll bar gets no thumb at all. Drawing is translated to the thumb origin and
	 * back at the end, and the two-pixel widening for a scroll bar that is not free-standing is
	 * undone afterwards, so the rectangle passed in is left as it was.
	 */
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		panelBorderColor = new Color(0,128,0);
		panelBorderColor = new Color(81, 106, 105);
		// gradient runs from the start color to the end color across the thumb
		int startR = 243, startG = 248, startB = 246;
		int endR = 194, endG = 198, endB = 196;
		if (!c.isEnabled()) {
			return;
		}
		g.translate(thumbBounds.x, thumbBounds.y);
		if ( scrollbar.getOrientation() == JScrollBar.VERTICAL ) {
			if (!isFreeStanding) {
				thumbBounds.width += 2;
			}
			g.setColor( panelBorderColor );
			g.fillRect(0, 0, thumbBounds.width, thumbBounds.height);
			int w = thumbBounds.width - 5;
			for (int i = 0; i <= w; i++) {
				// Integer division makes the step per column whole: with width 17, w = 12 and red
				// falls by (243 - 194) / 12 = 4 per column, reaching 195 rather than 194 at the
				// last one.
				g.setColor(new Color(startR - (startR - endR)/w*i, startG - (startG - endG)/w*i, startB - (startB - endB)/w*i));
				g.drawRect(i+1, 1, 1, thumbBounds.height - 3);
			}
			if (!isFreeStanding) {
				thumbBounds.width -= 2;
			}
			
		} else {
			if (!isFreeStanding) {
				thumbBounds.height += 2;
			}
			g.setColor( panelBorderColor );
			g.fillRect(0, 0, thumbBounds.width, thumbBounds.height);
			int h = thumbBounds.height - 5;
			for (int i = 0; i <= h; i++) {
				g.setColor(new Color(startR - (startR - endR)/h*i, startG - (startG - endG)/h*i, startB - (startB - endB)/h*i));
				g.drawRect(1, i + 1, thumbBounds.width - 3, 1);
			}
			if (!isFreeStanding) {
				thumbBounds.height -= 2;
			}
		}
		g.translate(-thumbBounds.x, -thumbBounds.y);
	}
	/**
	 * Draws three red horizontal lines two pixels apart, the middle one longest, near the top of a
	 * 16 by 16 icon.
	 */
	private static class BumpIcon implements Icon
	{
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(Color.red);
			y+=2;
			g.drawLine(x+2, y, x+10, y);
			g.drawLine(x, y+2, x+12, y+2);
			g.drawLine(x+2, y+4, x+10, y+4);
		}
		public int getIconWidth()
		{
			return 16;
		}
		public int getIconHeight()
		{
			return 16;
		}
	}
    
}
