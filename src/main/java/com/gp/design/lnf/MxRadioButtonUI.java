package com.gp.design.lnf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Radio buttons with the icon of MxCheckBoxUI.
 */
public class MxRadioButtonUI extends MxCheckBoxUI
{
	private static final MxRadioButtonUI mxRadioButtonUI = new MxRadioButtonUI();
	public static ComponentUI createUI(JComponent c)
	{
		return mxRadioButtonUI;
	}
}
