/*
 * Defines a fixed set of twelve-colour chart palettes, each a singleton with a numeric code and
 * name passed to MxConstants. Four base colour tables are declared first, and the static instances
 * are built from them either directly or through changeTo, which copies a table and can darken
 * each colour and fix its alpha. Callers pick colours by index with getColor, which wraps around
 * the table.
 */
package com.gp.api.styles.elements;

import com.gp.api.styles.primitives.MxConstants;

import java.awt.Color;

public final class MxPaletteStyle extends MxConstants
{
/**
 * Shared by reference: the constructor stores the array it is given, and getColors hands out that
 * same array.
 */
private final Color[] palette;

  /**
   * Wraps by remainder, e.g. pos 13 in a twelve-colour palette gives index 1; a negative pos gives
   * a negative remainder and an ArrayIndexOutOfBoundsException.
   */
  public Color getColor( int pos )
  {
    return palette[ pos % palette.length ];
  }

  /**
   * Returns the internal array itself, so writing into it changes the colours of this constant for
   * every caller.
   */
  public Color[] getColors() { return palette; }
  
  private static Color[] transluent( Color[] tpalette )
   { return changeTo( tpalette, true, false ); }

  private static Color[] dark( Color[] tpalette )
   { return changeTo( tpalette, false, true ); }

  private static Color[] darkTransluent( Color[] tpalette )
   { return changeTo( tpalette, true, true ); }

  /**
   * Builds a new array of Color.brighter() copies, leaving the source table unchanged.
   */
  private static Color[] brighter( Color[] tpalette )
   { 
   Color[] cpalette = new Color[ tpalette.length ];
   for ( int i = 0; i < cpalette.length; i++ )
    cpalette[i] = tpalette[i].brighter();
   return cpalette;
   }
  
  /**
   * Always returns a new array, so the base tables stay intact. Darkening runs first, and the
   * alpha pass then rebuilds each colour from its RGB with alpha 0x90 out of 255, so any alpha
   * left by the first pass is replaced.
   */
  private static Color[] changeTo( Color[] tpalette, boolean transparent, boolean darker )
   { 
   Color[] cpalette = new Color[ tpalette.length ];
   for ( int i = 0; i < cpalette.length; i++ )
    cpalette[i] = darker ? tpalette[i].darker() : tpalette[i];

   if ( transparent )
    for ( int i = 0; i < cpalette.length; i++ )
     cpalette[i] = new Color( cpalette[i].getRed(), cpalette[i].getGreen(), cpalette[i].getBlue(), 0x90  );
   return cpalette;
   }

  /**
   * These tables must stay above the instance declarations below: static fields initialise in text
   * order, and dark(...) or transluent(...) on a still-null table would throw during class
   * initialisation.
   */
  private static final Color[]
   Palette_Standard = { Color.red, Color.green, Color.blue, new Color( 0, 255, 255 ), new Color( 255, 0, 255),
                    new Color( 255, 255, 0 ), new Color( 0, 128, 255 ), new Color( 128, 0, 255 ),
                     new Color( 255, 128, 0), new Color( 0, 255, 128 ), new Color( 255, 0, 128 ), new Color( 128, 255, 0 ) },
   Palette_Pastel =
   { new Color(153, 204, 255), new Color( 153, 255, 204 ), new Color( 204, 153, 255 ), new Color( 204, 255, 153 ),
     new Color(255, 153, 204), new Color( 255, 204, 153 ), new Color( 102, 153, 204 ), new Color( 102, 204, 153 ),
     new Color(153, 102, 204), new Color( 153, 204, 102 ), new Color( 204, 102, 153 ), new Color( 204, 153, 102) },
   Palette_Sunburn =
 { new Color( 211, 248, 230 ), new Color( 211, 230, 248 ), new Color( 248, 211, 230 ), new Color( 248, 230, 211 ),
   new Color( 230, 211, 248 ), new Color( 230, 248, 211 ), new Color( 243, 232, 214 ), new Color( 243, 214, 232),
   new Color( 232, 243, 214 ), new Color( 232, 214, 243 ), new Color( 214, 243, 232 ), new Color( 214, 232, 243 ) },
   Palette_Fiesta =
  {  new Color( 244, 216, 122 ), new Color( 216, 122, 244 ), new Color( 122, 216, 244 ), new Color( 244, 122, 216 ),
     new Color( 216, 244, 122 ), new Color( 122, 244, 216 ), new Color( 204, 102, 0 ), new Color( 0, 204, 102),
     new Color( 102, 0, 204 ), new Color( 204, 0, 102 ), new Color( 0, 102, 204 ), new Color( 102, 204, 0 ) };


   public static final int  Standard = 0;
   public static final int  Pastel = 1;
   public static final int  Sunburn = 2;
   public static final int  Dawn = 3;
   public static final int  Modern = 4;
   public static final int  Steel = 5;
   public static final int  Fiesta = 6;

   /**
    * Each translucent code is 0x10 plus its base code, e.g. PastelTransluent 0x11 = 0x10 + Pastel
    * (1).
    */
   public static final int  Transluent = 0x10;
   public static final int  PastelTransluent = 0x11;
   public static final int  SunburnTransluent = 0x12;
   public static final int  DawnTransluent = 0x13;
   public static final int  ModernTransluent = 0x14;
   public static final int  SteelTransluent= 0x15;
   public static final int  FiestaTransluent = 0x16;

  /**
   * Dark variants run changeTo with darker only, and translucent ones with alpha only; the Dawn,
   * Modern and Steel entries are the darkened Standard, Pastel and Sunburn tables.
   */
  public static final MxPaletteStyle
    STANDARD = new MxPaletteStyle(Standard, "Standard", Palette_Standard ),
    PASTEL = new MxPaletteStyle(Pastel, "Pastel", Palette_Pastel ),
    SUNBURN = new MxPaletteStyle(Sunburn, "Sunburn", Palette_Sunburn  ),
    DAWN = new MxPaletteStyle(Dawn, "Dawn",  dark(Palette_Standard ) ),
    PASTELDARK = new MxPaletteStyle(Modern, "Modern", dark( Palette_Pastel ) ),
    SUNBURNTDARK = new MxPaletteStyle(Steel, "Steel", dark( Palette_Sunburn ) ),
    FIESTA = new MxPaletteStyle(Fiesta, "Fiesta", Palette_Fiesta ),

    TRANSLUENT = new MxPaletteStyle( Transluent, "Transluent", transluent( Palette_Standard ) ),
     PASTELTRANSLUENT = new MxPaletteStyle(PastelTransluent, "PastelTransluent", transluent( Palette_Pastel ) ),
     SUNBURNTRANSLUENT = new MxPaletteStyle(SunburnTransluent, "SunburnTransluent", transluent( Palette_Sunburn ) ),
     DAWNTRANSLUENT = new MxPaletteStyle(DawnTransluent, "DawnTransluent", darkTransluent( Palette_Standard ) ),
     MODERNTRANSLUENT = new MxPaletteStyle(ModernTransluent, "ModernTransluent", darkTransluent( Palette_Pastel ) ),
     STEELTRANSLUENT = new MxPaletteStyle( SteelTransluent, "SteelTransluent", darkTransluent( Palette_Sunburn ) ),
     FIESTA_TRANSLUENT = new MxPaletteStyle(FiestaTransluent, "FiestaTransluent", transluent( Palette_Fiesta ) );

    /**
     * Private, so the fourteen constants above are the only instances; colors is stored without
     * copying.
     */
    private MxPaletteStyle( int style, String strV, Color[] colors )
    {
    super( style, strV );
    this.palette = colors;
    }

   public int size() { return palette.length; }

}
