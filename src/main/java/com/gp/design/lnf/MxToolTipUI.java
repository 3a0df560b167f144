/*
 * Returns one shared plain Metal tooltip delegate for every tooltip component rather than an
 * instance of this class.
 */
package com.gp.design.lnf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolTipUI;

public class MxToolTipUI extends MetalToolTipUI
{
	static MetalToolTipUI sharedInstance = new MetalToolTipUI();
	
	public static ComponentUI createUI(JComponent c) 
	{
		return sharedInstance;
	}
}
