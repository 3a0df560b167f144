package com.gp.image.graphics.flash;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.IOException;

/**
 * A fill style of a shape: solid color, gradient or bitmap. Matrices use twips for scale and
 * pixels for translation, as FOutputStream.writeMatrix expects.
 */
public abstract class FFillStyle
{
  /** FILLSTYLE with RGBA colors, as in DefineShape3. */
  public abstract void writeTo(FOutputStream os) throws IOException;

  /**
   * MORPHFILLSTYLE. The end state uses endMatrix instead of the fill's matrix when it is not
   * null, and an endAlpha of 0 to 255 replaces the alpha of the end colors.
   */
  public abstract void writeMorphTo(FOutputStream os, AffineTransform endMatrix, int endAlpha) throws IOException;

  /**
   * Maps a null color to fully transparent black. An alpha outside 0 to 255, such as -1, keeps the
   * color's own alpha, and an unchanged alpha returns the color itself.
   */
  static Color withAlpha(Color c, int alpha)
  { if(c == null)
      c = TRANSPARENT;
    if(alpha < 0 || alpha > 255 || alpha == c.getAlpha())
      return c;
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha); }

  private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

  public static class Solid extends FFillStyle
  { public Color color;

    public void writeTo(FOutputStream os) throws IOException
    { os.writeUI8(0x00);
      // The -1 keeps the stored alpha and only replaces a null color.
      os.writeRGBA(withAlpha(color, -1)); }

    public void writeMorphTo(FOutputStream os, AffineTransform endMatrix, int endAlpha) throws IOException
    { os.writeUI8(0x00);
      os.writeRGBA(withAlpha(color, -1));
      // The end color differs only in alpha, so a morph can fade the fill without changing its
      // hue.
      os.writeRGBA(withAlpha(color, endAlpha)); }
  }

  /**
   * Colors at ratios 0 to 255 across the gradient square, which spans -16384 to 16384 twips
   * before the matrix.
   */
  public static class Gradient extends FFillStyle
  { public final AffineTransform matrix = new AffineTransform();
    /**
     * Ratios and colors pair up by index, and entries beyond the shorter array are ignored.
     */
    public int[]   ratios;
    public Color[] colors;
    private boolean radial;

    /** a linear gradient of three colors */
    public Gradient()
    { this(new Color[3], new int[3], false); }

    /**
     * The arrays are stored, not copied, so later changes to them show up in the styles written
     * afterwards.
     */
    private Gradient(Color[] colors, int[] ratios, boolean radial)
    { this.colors = colors;
      this.ratios = ratios;
      this.radial = radial; }

    public static Gradient newRadialGradient(Color[] colors, int[] ratios)
    { return new Gradient(colors, ratios, true); }

    // at most 8 stops in a version 3 movie
    private int count()
    { return Math.min(8, Math.min(colors.length, ratios.length)); }

    /**
     * Out-of-range ratios are clamped, so 300 writes 255 and -5 writes 0.
     */
    private int ratio(int i)
    { return Math.max(0, Math.min(255, ratios[i])); }

    public void writeTo(FOutputStream os) throws IOException
    { os.writeUI8(radial? 0x12 : 0x10);
      os.writeMatrix(matrix);

      // For example, 10 colors with 9 ratios write 8 stops.
      int n = count();
      os.writeUI8(n);
      for(int i = 0; i < n; i++)
      { os.writeUI8(ratio(i));
        os.writeRGBA(withAlpha(colors[i], -1)); } }

    public void writeMorphTo(FOutputStream os, AffineTransform endMatrix, int endAlpha) throws IOException
    { os.writeUI8(radial? 0x12 : 0x10);
      os.writeMatrix(matrix);
      // Without an end matrix, the gradient keeps its placement through the morph.
      os.writeMatrix(endMatrix != null? endMatrix : matrix);

      int n = count();
      os.writeUI8(n);
      for(int i = 0; i < n; i++)
      { os.writeUI8(ratio(i));
        os.writeRGBA(withAlpha(colors[i], -1));
        // The end stop keeps the start ratio, so only the alpha can change.
        os.writeUI8(ratio(i));
        os.writeRGBA(withAlpha(colors[i], endAlpha)); } }
  }

  /**
   * A bitmap character as fill; the matrix maps bitmap pixels to twips. A clipped bitmap is drawn
   * once, otherwise it repeats.
   */
  public static class Bitmap extends FFillStyle
  { public final AffineTransform matrix = new AffineTransform();
    private int     id;
    private boolean clipped;

    public Bitmap()
    { this(0, false); }

    public Bitmap(int id, boolean clipped)
    { this.id = id;
      this.clipped = clipped; }

    public void setTextureId(int id)
    { this.id = id; }

    public void writeTo(FOutputStream os) throws IOException
    { os.writeUI8(clipped? 0x41 : 0x40);
      os.writeUI16(id);
      os.writeMatrix(matrix); }

    /** a bitmap has no color to fade, so endAlpha is not used */
    public void writeMorphTo(FOutputStream os, AffineTransform endMatrix, int endAlpha) throws IOException
    { os.writeUI8(clipped? 0x41 : 0x40);
      os.writeUI16(id);
      os.writeMatrix(matrix);
      // Without an end matrix, the bitmap keeps its placement through the morph.
      os.writeMatrix(endMatrix != null? endMatrix : matrix); }
  }
}
