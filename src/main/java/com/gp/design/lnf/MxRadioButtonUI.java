package com.gp.design.lnf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

/**
 * Radio buttons with the round icon of MetalRadioButtonUI.
 */
public class MxRadioButtonUI extends MetalRadioButtonUI
{
	/**
	 * Stateless, so one instance serves every radio button.
	 */
	private static final MxRadioButtonUI mxRadioButtonUI = new MxRadioButtonUI();
	public static ComponentUI createUI(JComponent c)
	{
		return mxRadioButtonUI;
	}
}
