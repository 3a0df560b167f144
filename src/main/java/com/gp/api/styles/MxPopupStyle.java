/*
 * Holds the settings of a popup tag: when it shows, its decoration, background and antialiasing,
 * plus string settings grouped for HTML output. It builds on the text style, replacing two
 * inherited defaults in the constructor, reporting showOn from toString and adding its
 * antialiasing flag to the renderer the superclass creates.
 */
package com.gp.api.styles;

import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;

/**
 * Popup tag style parameters holder.<br><br>
 */

public class MxPopupStyle 
        extends MxTextStyle
{
/**
 * Overrides the inherited foreground and multiline defaults.
 */
public MxPopupStyle()
{
  foreground = Color.blue;
  isMultiline = false;
}


//**** Properties **********************************************************
public Popup showOn = Popup.MOUSEOVER;
public MxStandardConstants.Decoration decoration = MxStandardConstants.Decoration.BORDER;
/**
 * Yellow with alpha 128 of 255, so about half transparent.
 */
public java.awt.Color background =  new Color( 255, 255, 0, 128 );
public boolean isAntialiased = false;
public boolean provideAltText = false;


//**** HTML properties ****************************************************
public String jsShow = "xx_set_visible";
public String jsMove = "xx_move_tag";
public String jsFocus = "";
public String jsBlur = "";


//**** External types ****************************************************
/**
 *  <b>Showing tooltip information</b>
 */
public static class Popup extends MxConstants
{
    public final static int Disabled = 0, MouseOver = 1, MouseDown = 2;

    private Popup(int value, String name){super(value, name);}
    public static final Popup DISABLED = new Popup(Disabled, "Disabled");
    public static final Popup MOUSEOVER = new Popup(MouseOver, "MouseOver");
    public static final Popup MOUSEDOWN = new Popup(MouseDown, "MouseDown");
}

//**** Overridden methods ************************************************
/** {@inheritDoc} */
public String toString()
{
  return showOn.toLocalizedString();
}// toString()

/** {@inheritDoc} */
public MxTextRenderer newTextRenderer()
{
  // The superclass builds the renderer first; antialiasing is set afterwards, so this field
  // decides it.
  MxTextRenderer renderer = super.newTextRenderer();
  renderer.setAntialiased(isAntialiased);
  return renderer;
}// newTextRenderer()

}// MxPopupStyle
