package com.gp.api.styles;

import com.gp.api.styles.primitives.MxText;

import java.awt.Font;

/**
 * Title style parameters holder.<br><br>
 *                                
 */

public class MxTitleStyle 
        extends MxDecoratedTextStyle
{
/**
 * Titles default to bold 16 point Arial with a shadow and may span several lines.
 */
public MxTitleStyle()
{
  font = new Font( "Arial", Font.BOLD, 16 );
  decoration.style = MxStandardConstants.Decoration.SHADOW;
  isMultiline = true;
}

//**** Properties ****************************************************
/**
 * Custom title text
 */
public MxText.CData text = new MxText.CData();

/** 
 * Title placement
 */
public MxStandardConstants.Placement placement = MxStandardConstants.Placement.TOP;

/** 
 * Vertical text align
 */         
public MxStandardConstants.VAlignment valign = MxStandardConstants.VAlignment.MIDDLE;

/** 
 * Horizontal text align
 */         
public MxStandardConstants.HAlignment halign = MxStandardConstants.HAlignment.CENTER;


/** 
 * Space between divider and the title
 */         
public int spacing = 5;

/** 
 * Style of insets
 */         
public MxInsetStyle insets = new MxInsetStyle();

//**** Overridden methods ********************************************
/**
 * Returns text representation of current object.
 */
public String toString()
{
  // The title is described by its own text, which may be empty.
  return text.toString();
}// toString

}// MxTitleStyle
