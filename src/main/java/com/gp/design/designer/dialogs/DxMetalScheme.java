/*
 * Each getter reads one value from the options' current theme and hands it, together with the
 * Metal default from the superclass, to the color or font helper. The helper keeps the theme value
 * when it is set and wraps it as a UI resource. Nothing is cached, so the options are consulted on
 * every call.
 */
package com.gp.design.designer.dialogs;

import com.gp.design.designer.options.DxOptions;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme built from the designer's options. The colors and fonts are read from the options'
 * theme each time the look and feel asks, so a theme edited in place takes effect on the next
 * look and feel update. A theme value left null falls back to the default Metal value.
 */
public class DxMetalScheme extends DefaultMetalTheme
{
  /**
   * Held by reference, so later edits to these options show through in the theme.
   */
  private final DxOptions options;

  public DxMetalScheme(DxOptions options)
  {
    this.options = options;
  }

  public String getName()
  { return "Designer"; }

  /**
   * Looks up options.gui.theme anew on each call, so a theme object replaced in the options is
   * picked up as well.
   */
  private DxOptions.GuiOptions.Theme theme()
  { return options.gui.theme; }

  private static ColorUIResource color(Color c, ColorUIResource def)
  {
    if (c == null)
      return def;
    // Swing replaces only UIResource values when it installs a look and feel. Wrapping a plain
    // color, e.g. new Color(255, 0, 0) becoming a ColorUIResource of the same value, lets
    // components take the new colors on the next update.
    return c instanceof ColorUIResource ? (ColorUIResource)c : new ColorUIResource(c);
  }

  /**
   * Works like color: a null font yields the Metal default, and a plain font is wrapped as a
   * FontUIResource for the same reason.
   */
  private static FontUIResource font(Font f, FontUIResource def)
  {
    if (f == null)
      return def;
    return f instanceof FontUIResource ? (FontUIResource)f : new FontUIResource(f);
  }

  protected ColorUIResource getPrimary1()   { return color(theme().primary1, super.getPrimary1()); }
  protected ColorUIResource getPrimary2()   { return color(theme().primary2, super.getPrimary2()); }
  protected ColorUIResource getPrimary3()   { return color(theme().primary3, super.getPrimary3()); }
  protected ColorUIResource getSecondary1() { return color(theme().secondary1, super.getSecondary1()); }
  protected ColorUIResource getSecondary2() { return color(theme().secondary2, super.getSecondary2()); }
  protected ColorUIResource getSecondary3() { return color(theme().secondary3, super.getSecondary3()); }

  public FontUIResource getControlTextFont() { return font(theme().controlFont, super.getControlTextFont()); }
  public FontUIResource getUserTextFont()    { return font(theme().userFont, super.getUserTextFont()); }
  public FontUIResource getSystemTextFont()  { return font(theme().systemFont, super.getSystemTextFont()); }
  public FontUIResource getWindowTitleFont() { return font(theme().windowFont, super.getWindowTitleFont()); }
  public FontUIResource getSubTextFont()     { return font(theme().subtextFont, super.getSubTextFont()); }
  public FontUIResource getMenuTextFont()    { return font(theme().menuFont, super.getMenuTextFont()); }

  public ColorUIResource getMenuBackground()         { return color(theme().menuBackground, super.getMenuBackground()); }
  public ColorUIResource getMenuForeground()         { return color(theme().menuForeground, super.getMenuForeground()); }
  public ColorUIResource getMenuSelectedBackground() { return color(theme().menuSelectedBackground, super.getMenuSelectedBackground()); }
  public ColorUIResource getMenuSelectedForeground() { return color(theme().menuSelectedForeground, super.getMenuSelectedForeground()); }
  public ColorUIResource getMenuDisabledForeground() { return color(theme().menuDisabledForeground, super.getMenuDisabledForeground()); }
  /**
   * The separator colors come from the theme's menu separator entries, not from separate general
   * ones.
   */
  public ColorUIResource getSeparatorBackground()    { return color(theme().menuSeparatorBackground, super.getSeparatorBackground()); }
  public ColorUIResource getSeparatorForeground()    { return color(theme().menuSeparatorForeground, super.getSeparatorForeground()); }
  public ColorUIResource getAcceleratorForeground()  { return color(theme().menuAcceleratorForeground, super.getAcceleratorForeground()); }
  public ColorUIResource getAcceleratorSelectedForeground() { return color(theme().menuAcceleratorSelectedForeground, super.getAcceleratorSelectedForeground()); }
}
