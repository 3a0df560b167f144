package com.gp.api.styles;

import com.gp.api.styles.elements.MxPaletteStyle;
import com.gp.api.styles.elements.MxTextureStyle;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxFillStyleTexture;
import com.gp.client.graphics.general.images.MxImageHeap;

import java.awt.Color;
import java.io.FileNotFoundException;

/**
 * Paint style parameters holder.<br><br>
 *                                
 */

public final class MxPaintStyle 
        extends MxStructure
{
/**
 * The default paint shades from 0 to 50 percent with the standard palette.
 */
public MxPaintStyle()
{
}


//**** Properties **********************************************
/**
 * Color palette
 */
public MxPaletteStyle palette = MxPaletteStyle.STANDARD;


/**
 * Paint mode
 */
public MxElementStyle.Paint paint = MxElementStyle.Paint.SHADE;


/**
 * Use vertical gradient
 */
public boolean isVertical = false;


/**
 * Minimal level of gradient in percents.
 */
public int min = 0;


/**
 * Maximal level of gradient in percents.
 */
public int max = 50;

public MxResourceRef image = new MxResourceRef();

//**** Methods **********************************************
public float min(){return Math.max(0f, min/100f);}
/**
 * Both bounds are clamped to the 0..1 range, so min 120 gives 1.0 and min -10 gives 0.0.
 */
public float max(){return Math.min(max/100f, 1f);}


/**
 * Returns fill style object according to the style.
 */
public MxFillStyle getFillStyle(Color color, MxTextureStyle ts, String imageName)
{
  // Shade and Light build a gradient, Pattern a texture, Image an image texture and anything else
  // a solid fill.
  switch (paint.value())
  {
    case MxElementStyle.Paint.Shade:
    case MxElementStyle.Paint.Light:
      return new MxFillStyleGradient3(paint, color,
                                      min(), max(), isVertical);
    case MxElementStyle.Paint.Pattern: return new MxFillStyleTexture(color, ts.value());
    case MxElementStyle.Paint.Image:
      try
      {
        // If the image cannot be found, control falls through to the solid fill below.
        return new MxFillStyleTexture( MxImageHeap.getImageEntry(imageName).getImage() );
      } catch (FileNotFoundException ex) {}

    // Solid
    default:
  }// switch

  return new MxFillStyleSolid(color);
}// getFillStyle()


/**
 * Builds a preview fill from the first palette color, the first texture and this style's image.
 */
public MxFillStyle getSampleStyle()
{
  return getFillStyle(palette.getColor(0),
                      MxTextureStyle.getUniqueTexture(0),
                      image.value);
}// getSampleStyle()


public Color getUniqueColor(int index)
{
  return palette.getColor(index);
}// getUniqueColor()


public String toString()
{
  StringBuffer sb = new StringBuffer();
  sb.append(paint.toLocalizedString());

  switch(paint.value())
  {
    // Texture mode adds no bracketed suffix, image mode shows the image and every other mode shows
    // the palette.
    case MxElementStyle.Paint.Pattern :
    break;
    case MxElementStyle.Paint.Image :
      sb.append(" [").append(image.toString()).append(']');
    break;
    default :
      sb.append(" [").append(palette.toLocalizedString()).append(']');
  }
  return sb.toString();
}// toString()

}// MxPaintStyle
