package com.gp.design.lnf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Toggle buttons painted by MxButtonUI: a gradient face, white while pressed or selected, with
 * the text shifted by one pixel while down.
 */
public class MxToggleButtonUI extends MxButtonUI
{
	/**
	 * One stateless instance is shared by every toggle button.
	 */
	private static final MxToggleButtonUI mxToggleButtonUI = new MxToggleButtonUI();
	public static ComponentUI createUI(JComponent c)
	{
		return mxToggleButtonUI;
	}

	protected String getPropertyPrefix()
	{
		// Selects the ToggleButton.* defaults instead of Button.*.
		return "ToggleButton.";
	}
}
