package com.gp.api.styles.elements;

import com.gp.api.styles.primitives.MxConstants;

/**
 * Hatch textures for the texture paint mode. The value is the pattern number that
 * MxFillStyleTexture draws in the element color: rising and falling diagonals, horizontal and
 * vertical lines, square and diagonal grid, dots, checks.
 */
public final class MxTextureStyle extends MxConstants
{
   /**
    * Each value is both the pattern number and the index of its constant in textures.
    */
   public static final int  Diagonal = 0;
   public static final int  BackDiagonal = 1;
   public static final int  Horizontal = 2;
   public static final int  Vertical = 3;
   public static final int  Cross = 4;
   public static final int  DiagonalCross = 5;
   public static final int  Dots = 6;
   public static final int  Checker = 7;

  public static final MxTextureStyle
    DIAGONAL = new MxTextureStyle( Diagonal, "Diagonal" ),
    BACKDIAGONAL = new MxTextureStyle( BackDiagonal, "BackDiagonal" ),
    HORIZONTAL = new MxTextureStyle( Horizontal, "Horizontal" ),
    VERTICAL = new MxTextureStyle( Vertical, "Vertical" ),
    CROSS = new MxTextureStyle( Cross, "Cross" ),
    DIAGONALCROSS = new MxTextureStyle( DiagonalCross, "DiagonalCross" ),
    DOTS = new MxTextureStyle( Dots, "Dots" ),
    CHECKER = new MxTextureStyle( Checker, "Checker" );

  /**
   * Order must follow the int values, 0 to 7; getUniqueTexture cycles through this array.
   */
  private static final MxTextureStyle[] textures =
    { DIAGONAL, BACKDIAGONAL, HORIZONTAL, VERTICAL, CROSS, DIAGONALCROSS, DOTS, CHECKER };

  /**
   * Private, so these eight constants are the only textures.
   */
  private MxTextureStyle( int style, String strV )
  {
  super( style, strV );
  }

  /**
   * Picks a texture per series number, cycling through all textures, so number 8 gives the first
   * texture again. A negative number counts from the end.
   */
  public static MxTextureStyle getUniqueTexture( int number )
  {
  // Java's % keeps the sign of the left operand: -1 % 8 is -1, shifted by 8 to 7 (CHECKER); 8 % 8
  // is 0 (DIAGONAL).
  int i = number % textures.length;
  return textures[ i < 0 ? i + textures.length : i ];
  }

}
