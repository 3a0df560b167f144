/*
 * Label delegate that hands every label one shared instance and paints exactly as the Metal label
 * delegate does.
 */
package com.gp.design.lnf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

public class MxLabelUI extends MetalLabelUI
{
	protected static  		MxLabelUI lLabelUI 		= 	new MxLabelUI();
	public static ComponentUI createUI(JComponent c)
	{
		return 	lLabelUI;
	}
	public void paint(Graphics g, JComponent c)
	{
		super.paint(g, c);
	}
}
