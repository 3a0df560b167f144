package com.gp.api.styles;

import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Font;

/**
 * Text style parameters holder: font, color and line wrapping of a text element.<br><br>
 * A null font or foreground means the element takes the value of its enclosing style.
 */

public class MxTextStyle 
        extends MxStructure
{
/**
 * Font and foreground stay null, so they are taken from the enclosing style.
 */
public MxTextStyle()
{
}

/**
 * Either argument may be null, to take that value from the enclosing style.
 */
public MxTextStyle(Font font, Color foreground)
{
  this.font = font;
  this.foreground = foreground;
}


//**** Properties **********************************************************
/**
 * Text font
 */
public Font font = null;

/**
 * Text color
 */
public Color foreground = null;

/**
 * Allow the text to span several lines
 */
public boolean isMultiline = false;


//**** Methods *************************************************************
/**
 * Returns a new renderer that wraps lines as this style says.
 */
public MxTextRenderer newTextRenderer()
{
  // Each call gives a new renderer; here only the multiline flag comes from the style.
  MxTextRenderer renderer = new MxTextRenderer();
  renderer.setMultiline(isMultiline);
  return renderer;
}// newTextRenderer()


//**** Overridden methods **************************************************
/**
 * Describes the text by its font, e.g. "Arial 11"; empty when no font is set.
 */
public String toString()
{
  // Font.getSize gives the point size as a whole number; the color is not described.
  return (font == null) ? "" : font.getName() + " " + font.getSize();
}// toString()

}// MxTextStyle
