/*
 * Tree delegate, one per tree, that reports no expanded or collapsed handle icons and defines a
 * small plus or minus box icon.
 */
package com.gp.design.lnf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

public class MxlTreeUI extends MetalTreeUI
{
	public static ComponentUI createUI(JComponent c) {
		return new MxlTreeUI();		
	}
	public Icon getExpandedIcon()
	{
		return null;
	}
	public Icon 	getCollapsedIcon()
	{
		return null;
	}
	private static TreeIcon expandedIcon 		= new TreeIcon(true);
	private static TreeIcon collapsedIcon 	= new TreeIcon(false);
	public static class TreeIcon implements Icon
	{
		public TreeIcon(boolean plus)
		{
			isPlus 	=	plus;
		}
		/**
		 * The square starts 4 pixels in from x. Because drawRect with size 8 covers 9 pixels, the
		 * bars run from 2 to 6 through the middle row or column at 4.
		 */
		public void 	paintIcon(Component c, Graphics g, int x, int y)
		{
			x+=leftMargin;
			g.drawRect(x, y, size, size);
			g.drawLine(x+2, y+half, x+size-2, y+half);
			if (isPlus)
				g.drawLine(x+half, y+2, x+half, y+size-2);
		}
		public int 	getIconWidth()
		{
			return 	size+leftMargin;
		}

		public int 	getIconHeight()
		{
			return size;
		}
		private final boolean	isPlus;
		private static final int 		size 				= 8;
		private static final int 		half 				= size/2;
		private static final int 		leftMargin 			= 4;

	}
}
