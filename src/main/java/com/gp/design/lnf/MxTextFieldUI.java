/*
 * Text field delegate, one per field, that replaces the installed border with a new
 * MxComponentBorder after the Metal delegate installs its defaults.
 */
package com.gp.design.lnf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

public class MxTextFieldUI extends MetalTextFieldUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MxTextFieldUI();
	}
	public void installUI(JComponent c)
	{
		super.installUI(c);
		c.setBorder(new MxComponentBorder());
	}
}
