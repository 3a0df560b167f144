package com.gp.design.lnf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;

/**
 * Table header painted over the look and feel's gradient. A new UI per header, because the basic
 * UI keeps the header it serves. The header's own default renderer is made transparent while this
 * UI is installed so that the gradient shows through; renderers set by the application are left
 * alone.
 */
public class MxTableHeaderUI extends BasicTableHeaderUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MxTableHeaderUI();
	}

	protected void installDefaults()
	{
		super.installDefaults();
		// Only the default UIResource renderer is touched.
		setRendererOpaque(false);
	}

	protected void uninstallDefaults()
	{
		// Restored first, so a UI installed after this one gets an opaque renderer back.
		setRendererOpaque(true);
		super.uninstallDefaults();
	}

	private void setRendererOpaque(boolean opaque)
	{
		TableCellRenderer renderer = header.getDefaultRenderer();
		if (renderer instanceof UIResource && renderer instanceof JComponent)
			((JComponent)renderer).setOpaque(opaque);
	}

	public void update(Graphics g, JComponent c)
	{
		// Paints the gradient first and the header over it, instead of the plain background fill.
		MxLookAndFeel.update(g, c);
		paint(g, c);
	}
}
