/*
 * Tabbed pane delegate that draws each tab as a flat rectangle, with no focus marking. The
 * selected tab is filled near-white and outlined light grey, and the others are filled light grey
 * and outlined grey. A new delegate is made for each tabbed pane.
 */
package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class MxTabbedPaneUI extends MetalTabbedPaneUI
{
	private static Color highlight=new Color(250, 250, 250);
	public static ComponentUI createUI(JComponent c)
	{
		return new MxTabbedPaneUI();
	}
	
	protected void paintTabBorder(Graphics g, int tabPlacement,
			int tabIndex,
			int x, int y, int w, int h,
			boolean isSelected ) {

				int bottom = y+(h-1);
				int right = x+(w-1);
		
		g.setColor( isSelected ? Color.lightGray : Color.gray );

		// Unknown placements fall through to the TOP geometry, and the fill in paintTabBackground
		// uses the same offsets and sizes for each placement.
		switch(tabPlacement) {
			case SwingConstants.LEFT :
				g.drawRect(x+1, y+1, w-2, h-3);
				break;
			case SwingConstants.BOTTOM :
				g.drawRect(x+1, y, w-3, h-1);
				break;
			case SwingConstants.RIGHT :
				g.drawRect(x, y+1, w-2, h-3);
				break;
			case SwingConstants.TOP :
			default :
				g.drawRect(x+1, y+1, w-3, h-1);
				break;
		}
		}

		/**
		 * Left empty, so no focus indicator is drawn on any tab.
		 */
		protected void paintFocusIndicator(Graphics g, int tabPlacement,
			 Rectangle[] rects, int tabIndex,
			 Rectangle iconRect, Rectangle textRect,
			 boolean isSelected) {
		}
		protected void paintTabBackground(
           Graphics g, int tabPlacement, int tabIndex,
           int x, int y, int w, int h, boolean isSelected ) {
		// Fill the tab with the highlight color
		g.setColor( isSelected ? highlight : Color.lightGray );
		switch(tabPlacement) {
			case SwingConstants.LEFT: 
				g.fillRect(x+1, y+1, w-2, h-3);
				break;
			case SwingConstants.BOTTOM:
				g.fillRect(x+1, y, w-3, h-1);
				break;
			case SwingConstants.RIGHT:
				g.fillRect(x, y+1, w-2, h-3);
				break;
			case SwingConstants.TOP:
			default:
				g.fillRect(x+1, y+1, w-3, h-1);
				break;
		}
	}
	
}
