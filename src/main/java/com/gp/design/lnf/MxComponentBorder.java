/*
 * A one-pixel line border, black when the component is enabled and grey when not, with a two-pixel
 * left inset; for a combo box acting as a table cell editor it neither paints nor adds insets.
 */
package com.gp.design.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

public final class MxComponentBorder extends LineBorder
{	
	public MxComponentBorder()
	{
		super(Color.black);
	}
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		lineColor = c.isEnabled()?Color.black:Color.gray;
		if(!inTable(c))super.paintBorder(c,g, x, y, width,height);
	}
	public Insets getBorderInsets(Component c)
	{
		Insets insets = new Insets(0,0,0,0);
		getBorderInsets(c,insets);
		return insets;
	}
	public Insets getBorderInsets(Component c, Insets i)
	{
		if(!inTable(c))
		{
			super.getBorderInsets(c,i);
			i.left = 2;			
		}
		// For a table cell editor the passed Insets come back unchanged, so the one-argument
		// overload yields all zeros.
		return i;
	}
	private boolean inTable(Component c)
	{
		if(c instanceof JComboBox)
		{
			Boolean obj = (Boolean)((JComboBox)c).getClientProperty("JComboBox.isTableCellEditor");		 
			if(obj == null) return false;
			return (obj.equals(Boolean.TRUE))?true:false;
		}
		return false;		
	}
}
