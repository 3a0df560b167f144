/*
 * Draws text at one pixel size from a BFontDescription's vector glyphs. Each character is looked
 * up by index, rasterized at EM_SIZE with the shared rasterizer and compressed. Below size 64 it
 * is drawn through a per-size BBitmap cache; at larger sizes it is drawn straight from a fresh
 * raster glyph. The pen advances by the glyph's advance, scaled from em units to the font size.
 */
package com.gp.client.graphics.fonts;

import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

public class BFont {                          

  // default EM size
  private final int EM_SIZE = MxGraphicsEnvironment.EM_SIZE();

  private static final int MAXCACHEDFONTSIZE = 64;
  
  private final int                   size;   // the size of the font
  private final BBitmapCache        cache;
  private final BFontDescription      font;
  private final int                   yAdj;   // font baseline y adjustment
  private final int                   yOff;
  private final float                 xAdv;

  public BFont(final BFontDescription font, final int size) {

    this.font = font;
    this.size = size;

    // Share of the line height above the baseline. Example: ascent 800, descent 200 and leading 0
    // give 0.8, so at size 20 yAdj = 16. yOff is the same share of EM_SIZE and serves as the
    // raster offset.
    final float ratio = (float)(font.getAscent() + font.getLeading()) / (font.getAscent() + font.getDescent() + font.getLeading());
    yAdj = Math.round(size * ratio);
    yOff = Math.round(EM_SIZE * ratio);
    xAdv = (float)size / MxGraphicsEnvironment.EM_SIZE();
    // No cache is built at MAXCACHEDFONTSIZE and above, and display never reaches getBitmap at
    // those sizes.
    cache = size < MAXCACHEDFONTSIZE ? new BBitmapCache(font, size) : null;
  }

  public void drawString(final Graphics g, final String str, int x, int y, final Color color) {

    // Converts the caller's baseline y into the top of the glyph box.
    y -= yAdj;
    for(int i = 0; i < str.length(); i++) {
      int index;
      // Characters the font lacks are skipped without moving the pen.
      if((index = font.indexOf(str.charAt(i))) != -1) {
        display(index, size, g, x, y, color);
        // The compound assignment truncates to int at each character. With an EM_SIZE of 1000 and
        // size 15, an advance of 700 moves x by 10, not 10.5.
        x += font.getAdvance(index) * xAdv;
      }
    }
  }

  public void drawChars(final Graphics g, final char[] ca, final int start, final int len, int x, int y, final Color color) {

    y -= yAdj;
    for(int i = 0; i < len; i++) {
      int index;
      if((index = font.indexOf(ca[start + i])) != -1) {
        display(index, size, g, x, y, color);
        x += font.getAdvance(index) * xAdv;
      }
    }
  }

  private void display(final int fontIndex, final int size, final Graphics g, final int x, final int y, final Color color) {
    if(size >= MAXCACHEDFONTSIZE) newGlyph(fontIndex).drawOnAt(g, x, y, size, size, color);
    else getBitmap(fontIndex, size).drawOnAt(g, x, y, color);
  }

  /**
   * Rasterizes and clips a glyph on the first request for that index, then reuses it for every
   * later draw.
   */
  private BBitmap getBitmap(final int index, final int size) {
    if(cache.getAt(index) == null) {
      final BRasterGlyph g = newGlyph(index);
      cache.setAt(index, new BBitmap(g, size, size, true));
    }
    return cache.getAt(index);
  }

  private BRasterGlyph newGlyph(final int index) {
    final char c = (char)font.getCodeAt(index);
    return newGlyph(font.getGlyph(index), bUseFillArea(c), 2, 0);
  }

  private BRasterGlyph newGlyph(final BVectorGlyph g, final boolean fill, final int scale, final int softWrap) {

    // A missing vector glyph yields null instead of a raster glyph.
    if(g == null) return null;
    // All fonts share one static rasterizer and scale is a field on it, so setting scale and
    // rasterizing must happen under one lock.
    synchronized(BFontDescription.defaultFontRasterizer) {
      BFontDescription.defaultFontRasterizer.scale = scale;
      return BFontDescription.defaultFontRasterizer.getGlyph(g, EM_SIZE, EM_SIZE, 0, yOff, fill).copyCompressed(softWrap);
    }
  }

  // a list of cjk characters which need fill area false
  // while being rasterized; searched linearly.
  private boolean bUseFillArea(char C) {
    for(int i = 0; i < scanFill.length; i++) if(scanFill[i] == C) return false;
    return true;
  }

  private final static char[] scanFill =
    {'\u337f', '\u51c8', '\u524f', '\u52f7', '\u530b', '\u56a6', '\u57f5', '\u58ea',
      '\u5b06', '\u5d79', '\u5e11', '\u6170', '\u6289', '\u6433', '\u6476', '\u65dd',
      '\u686e', '\u699b', '\u6ac8', '\u6aec', '\u6eba', '\u6f06', '\u6f18', '\u6f7e',
      '\u6fa9', '\u7002', '\u702a', '\u7380', '\u74fb', '\u7917', '\u7d61', '\u7e95',
      '\u80d4', '\u80fe', '\u81f5', '\u81f7', '\u8252', '\u82a9', '\u8420', '\u8460',
      '\u8629', '\u87c3', '\u87d2', '\u8855', '\u892a', '\u8a77', '\u8dad', '\u8def',
      '\u8e40', '\u92f5', '\u9416', '\u97f8', '\u98b6', '\u98c2', '\u9907', '\u99fb',
      '\u9a43', '\u9bc0', '\u9c5f', '\u9c75', '\u9d61', '\u9df0', '\u9ec1', '\uf937',
      '\uf993', '\uf9ec'};

  public void writeTo(final UOutputStreamInterface fs) throws IOException {
  }

  /**
   * BFontDescription.getFont matches cached fonts by this value.
   */
  public int getSize() { return size; }
}
