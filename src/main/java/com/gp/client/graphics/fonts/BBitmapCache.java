package com.gp.client.graphics.fonts;

/**
 * The bitmaps of one font at one pixel size, by glyph index; filled as glyphs are first drawn.
 */
public final class BBitmapCache {

  private BBitmap[] bitmaps;

  public BBitmapCache(final BFontDescription font, final int size) {
    // At least 16 slots, even for a font with fewer glyphs.
    bitmaps = new BBitmap[Math.max(font.nGlyph, 16)];
  }

  public synchronized BBitmap getAt(final int index) {
    // An index past the end means no bitmap yet, not an error.
    return index < bitmaps.length ? bitmaps[index] : null;
  }

  public synchronized void setAt(final int index, final BBitmap bitmap) {
    if(index >= bitmaps.length) {
      // Grows to at least double: with 16 slots, index 20 gives 32 slots and index 40 gives 41.
      final BBitmap[] grown = new BBitmap[Math.max(index + 1, bitmaps.length * 2)];
      System.arraycopy(bitmaps, 0, grown, 0, bitmaps.length);
      bitmaps = grown;
    }
    bitmaps[index] = bitmap;
  }
}
