package com.gp.api.styles;

import com.gp.client.text.MxDecoratedTextRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;

/**
 * Style of a text drawn inside a decoration (border, shadow...) over an optional background,
 * such as titles, legends and data labels.<br><br>
 */

public class MxDecoratedTextStyle 
        extends MxTextStyle
{
/**
 * A fully transparent color, for areas that must exist (e.g. to catch user actions) but show
 * nothing.
 */
public static final Color Transparent = new Color(0, 0, 0, 0);

/**
 * Defaults: no background, a fresh decoration of its own (not shared), no antialiasing; font and
 * foreground stay null, so they are taken from the enclosing style.
 */
public MxDecoratedTextStyle()
{
}


//**** Properties **********************************************************
/**
 * Background color of the text area; null draws no background.
 */
public Color background = null;

/**
 * Decoration around the text
 */
public MxDecorationStyle decoration = new MxDecorationStyle();

/**
 * Draw the text antialiased
 */
public boolean isAntialiased = false;


//**** Overridden methods **************************************************
/** {@inheritDoc} */
public MxTextRenderer newTextRenderer()
{
  // The decorated renderer takes wrapping, antialiasing and decoration from this style.
  return new MxDecoratedTextRenderer(this);
}// newTextRenderer()

}// MxDecoratedTextStyle
