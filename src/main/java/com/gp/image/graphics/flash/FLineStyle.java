package com.gp.image.graphics.flash;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Color;
import java.io.IOException;

/**
 * A line style: width in twips and color with alpha.
 */
public class FLineStyle
{
  public int   width;
  public Color color;

  public FLineStyle(int width, Color color)
  { this.width = width;
    this.color = color; }

  /** LINESTYLE with an RGBA color, as in DefineShape3. */
  public void writeTo(FOutputStream os) throws IOException
  { os.writeUI16(getWidth());
    os.writeRGBA(FFillStyle.withAlpha(color, -1)); }

  /**
   * MORPHLINESTYLE: the end state keeps width and color, except that an endAlpha of 0 to 255
   * replaces the alpha of the end color.
   */
  public void writeMorphTo(FOutputStream os, int endAlpha) throws IOException
  { os.writeUI16(getWidth());
    // The start and end widths are equal, so the outline thickness does not morph.
    os.writeUI16(getWidth());
    os.writeRGBA(FFillStyle.withAlpha(color, -1));
    os.writeRGBA(FFillStyle.withAlpha(color, endAlpha)); }

  /**
   * Clamped to fit the UI16 field, so 70000 writes 65535 and a negative width writes 0.
   */
  private int getWidth()
  { return Math.max(0, Math.min(0xFFFF, width)); }
}
