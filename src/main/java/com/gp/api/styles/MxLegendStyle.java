package com.gp.api.styles;

import com.gp.MxResourceRepository;
import com.gp.api.styles.primitives.MxText;

/**
 * Legend style parameters holder.<br><br>
 *                                
 */

public class MxLegendStyle 
        extends MxDecoratedTextStyle
{
/**
 * The constructor replaces the inherited decoration with a shadow and keeps legend text on a
 * single line.
 */
public MxLegendStyle()
{
  decoration.style = MxStandardConstants.Decoration.SHADOW;
  isMultiline = false;
}


//**** Properties *****************************************
/** 
 * spacing between borders and text
 */         
public int spacing = 5;

/** 
 * Allow to create columns, for example
 * first row is [1 2 3] and second row is [4 5]
 */         
public boolean allowSpan = false;

/** 
 * Equalize columns to get square matrix.
 * Valid when <b>allowSpan</b> is false
 */         
public boolean equalCols = true;      

/** 
 * Legend visibility
 */      
public boolean isVisible = true;

/** 
 * Show legend of columns
 */         
public boolean showColumnLegend = true;

/** 
 * Legend location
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
 * Use series markers instead of solid rectangles
 */         
public boolean useMarkers = false;

/** 
 * Text to be displayed
 */         
public MxText.CData text = new MxText.CData();

/** 
 * Style of insets
 */         
public MxInsetStyle insets = new MxInsetStyle();


//**** Overridden Methods **************************************
/** {@inheritDoc} */
public String toString()
{
  // A hidden legend reports a localized "Invisible" label instead of its placement.
  return isVisible ? placement.toLocalizedString()
                   : MxResourceRepository.getLocalString("Invisible");
}

}// MxLegendStyle
