/*
 * Extends the Metal look and feel by pointing component UI keys at delegate classes in this
 * package and putting a compound button border, empty tree icons and pale yellow tooltips into the
 * defaults. Its static gradient helpers are called by the delegates to paint backgrounds.
 */
package com.gp.design.lnf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MxLookAndFeel extends MetalLookAndFeel
{
	public String 	getName()
	{
		return "Brightfield Look and Feel";
	}
	public String	getID()
	{
		return "GreenpointLookAndFeel";
	}
	public boolean isSupportedLookAndFeel()
	{
		return true;
	}
	public boolean isNativeLookAndFeel()
	{
		return false;
	}
	public String getDescription()
	{
		return "WebCharts3D Look and Feel";
	}
	protected void initClassDefaults(UIDefaults table) 
	{
		super.initClassDefaults(table);
		// The UI class names below follow this package.
		String name = MxLookAndFeel.class.getPackage().getName();
		// Swing loads each delegate by these class names and calls its static createUI, so
		// renaming or moving a class requires updating its entry here.
		table.putDefaults(new Object[] {
			"ButtonUI", 	name+".MxButtonUI",
			"ToggleButtonUI", 	name+".MxToggleButtonUI",
			"CheckBoxUI", 	name+".MxCheckBoxUI",
			"RadioButtonUI", 	name+".MxRadioButtonUI",
			"TabbedPaneUI",	name+".MxTabbedPaneUI",
			"ComboBoxUI",	name+".MxComboBoxUI",
			"TableHeaderUI",	name+".MxTableHeaderUI",
			"TextFieldUI",	name+".MxTextFieldUI",
			"LabelUI",	name+".MxLabelUI",
			"TreeUI",		name+".MxlTreeUI",
			"ScrollBarUI",	name+".MxScrollBarUI",
			});
	}
	protected void initComponentDefaults(UIDefaults table)
	{
		super.initComponentDefaults(table);
		// The button border sits outside a margin border, so each button's margin still spaces its
		// content inside the painted frame.
		table.put("Button.border", new BorderUIResource.CompoundBorderUIResource(
			MxButtonUI.ButtonBorder, new BasicBorders.MarginBorder()));
		table.put("Tree.closedIcon", null);
		table.put("Tree.openIcon", null);
		table.put("Tree.leafIcon", null);
        table.put("ToolTip.background", new Color(255,255,196));
        table.put("ToolTip.foreground",Color.black);
	}
	public UIDefaults getDefaults()
	{
		UIDefaults defaults = super.getDefaults();
		return defaults;
	}
	public static Paint getPaint(JComponent c)
	{
		return new GradientPaint(0, 0, c.getBackground(), c.getWidth(), c.getHeight(), Color.white);
	}
	public static void update(Graphics g, JComponent c)
	{
			if (c.isOpaque()) 
			{
				update(g, 0, 0, c.getWidth(), c.getHeight(), c.getBackground());
			}
	}
	/**
	 * Splits the area at a third of its height: h = 30 gives ly = 10, so rows 0 to 9 fade from bg
	 * to its brighter shade and rows 10 to 29 fade back to bg. The gradient paint stays set on the
	 * Graphics, so callers set a colour before drawing further.
	 */
	public static void update(Graphics g, int x, int y, int w, int h, Color bg)
	{
			int ly = h/3;
			Color color =  bg.brighter();
			((Graphics2D)g).setPaint(
				new GradientPaint(x, y, bg, x, y + ly, color));
			g.fillRect(x, y, w, ly);
			((Graphics2D)g).setPaint(
				new GradientPaint(x, y+ly, color, x, y + h, bg));
			g.fillRect(x, y + ly, w, h - ly);
	}
}
