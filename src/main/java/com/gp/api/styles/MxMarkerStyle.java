/*
 * Holds a marker's type and bitmap reference and builds the drawable shape for it. getShape turns
 * the current Marker constant into a shape placed around the origin with half-size sz,
 * getUniqueMarker makes a fresh style whose type is chosen from an index, and the nested Marker
 * class supplies the fixed constants both compare against. For sz 3 the rectangle starts at -2
 * with width 5, spanning -2 to 2, while the other shapes start at -3 with extent 6.
 */
package com.gp.api.styles;

import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.client.awt.MxCircle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.awt.MxShape;
import com.gp.client.awt.MxTriangle;
import com.gp.client.graphics.general.images.MxImageHeap;

import java.io.FileNotFoundException;

/**
 * Marker style parameters holder.<br><br>
 *                                
 */

public class MxMarkerStyle 
        extends MxStructure
{
/**
 * Field initializers give the defaults: a rectangle marker and a bitmap reference of marker.gif.
 */
public MxMarkerStyle()
{
}


//**** Properties ********************************************************
/** Marker type */
public Marker type = Marker.RECTANGLE;


/** Path to image (used if <b>type</b> is <b>Bitmap</b>) */
public MxResourceRef bitmap = new MxResourceRef("marker.gif");

    
//**** Custom Methods ****************************************************
/**
 * Returns appropriate shape for the current marker.
 */
public MxShape getShape(int sz) 
{
  //--- none
  if (type == Marker.NONE) return null;

  //--- rectangle
  if (type == Marker.RECTANGLE)
    return new MxRectangle(1-sz, 1-sz, (sz<<1)-1, (sz<<1)-1);

  //--- diamond
  if (type == Marker.DIAMOND)
    return MxPolygon.newDiamond(-sz, -sz, sz<<1, sz<<1);

  //--- circle
  if (type == Marker.CIRCLE)
    return new MxCircle(0,0,sz);

  //--- triangle
  if (type == Marker.TRIANGLE)
    return new MxTriangle(-sz, -sz, sz<<1, sz<<1);

  //--- letter x
  if (type == Marker.LETTERX)
    return MxPolygon.newCross(-sz, -sz, sz<<1, sz<<1, true);

  //--- snow
  if (type == Marker.SNOW)
    return MxPolygon.newCross(-sz, -sz, sz<<1, sz<<1, false);

  //--- rcross
  if (type == Marker.RCROSS)
    return MxPolygon.newStar(-sz, -sz, sz<<1, sz<<1, true);

  //--- mcross
  if (type == Marker.MCROSS)
    return MxPolygon.newStar(-sz, -sz, sz<<1, sz<<1, false);

  //--- bitmap
  if (type == Marker.BITMAP)
    try {
      // Only the BITMAP type reads the bitmap field; the entry is looked up by the reference's
      // string, and a missing file yields null, as NONE does.
      return MxImageHeap.getImageEntry(bitmap.toString());
    } catch (FileNotFoundException ex) {
      return null;
    }

  return null;
}// getShape()

public static MxMarkerStyle getUniqueMarker(int number)
{
  // The id requested is number % 8, so indexes cycle through ids 0 to 7 and skip None (8) and
  // Bitmap (9); for example 10 and 2 both ask for 2, the Triangle id.
  Marker marker =
       (Marker) MxConstants.getById(
        Marker.class, number % 8);
  //**** create marker
  MxMarkerStyle weight = new MxMarkerStyle();
  weight.type = marker;
  return weight;
}// getUniqueMarker()

//**** Local types ***************************************************
/**
 *  Marker type.
 */
public static class Marker extends MxConstants
{
    /**
     * Ids 0 to 7 are the drawable shapes that getUniqueMarker cycles through; None and Bitmap come
     * after them.
     */
    public final static int Circle = 0, Rectangle = 1, Triangle = 2,
    Diamond = 3, LetterX = 4, MCross = 5, Snow = 6, RCross = 7,
    None = 8, Bitmap = 9;

    /**
     * Private, so the constants below are the only Marker instances.
     */
    private Marker(int value, String name){super(value, name);}
    public boolean isNone()
    {
        return value == None;
    }
    public static final Marker NONE = new Marker(None, "None");
    public static final Marker CIRCLE = new Marker(Circle, "Circle");
    public static final Marker RECTANGLE = new Marker(Rectangle, "Rectangle");
    public static final Marker TRIANGLE = new Marker(Triangle, "Triangle");
    public static final Marker DIAMOND = new Marker(Diamond, "Diamond");
    public static final Marker LETTERX = new Marker(LetterX, "LetterX");
    public static final Marker SNOW = new Marker(Snow, "Snow");
    public static final Marker RCROSS = new Marker(RCross, "RCROSS");
    public static final Marker MCROSS = new Marker(MCross, "MCROSS");
    public static final Marker BITMAP = new Marker(Bitmap, "Bitmap");
}

}// MxMarkerStyle
