package com.gp.api.styles;

/**
 * Parameters of dataseries visualization.<br><br>
 *                                
 */

public class MxSeriesStyle 
        extends MxColumnStyle
{
public MxSeriesStyle()
{
}


//**** Properties **********************************************************
//*** common series properties ***

public MxElementStyle.Place place = null;

/**
 *  Shape of series
 */
public MxElementStyle.Shape shape = null;


public MxMorphStyle morph = new MxMorphStyle();


//**** line series properties ***

/**
 *  Display series as second axis
 */         
public boolean isSecondAxis = false;

/**
 *  Force a break in line series if there is no point
 */         
public boolean forceBreak = false;


/**
 * Width of line.
 */         
public Integer lineWidth = null;


/**
 * Style for line.
 */         
public MxElementStyle.Stroke lineStroke = MxElementStyle.Stroke.SOLID;

/**
 * Each series gets its own marker instance so that copying keeps them separate.
 */
public MxMarkerStyle marker = new MxMarkerStyle();

}// MxSeriesStyle
