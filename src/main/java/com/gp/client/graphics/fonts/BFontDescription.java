/*
 * Describes a font whose vector glyphs are filled in on demand by a builder for its source, either
 * a Swing Font or a Flash font description. getGlyph asks the builder to load an index, and the
 * builder's setGlyph callback stores the converted glyph in the glyphs array. getFont hands out
 * one BFont per pixel size. All builders and fonts share the static rasterizer and vectorizer.
 */
package com.gp.client.graphics.fonts;

import com.gp.client.graphics.general.fonts.UArchiveFontBuilder;
import com.gp.client.graphics.general.fonts.UFontBuilder;
import com.gp.client.graphics.general.fonts.UFontDescription;
import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.client.graphics.general.fonts.USwingFontBuilder;
import com.gp.image.graphics.flash.fonts.FFontDescription;

import java.awt.Font;
import java.awt.Shape;
import java.util.ArrayList;

public class BFontDescription extends UFontDescription implements UFontInterface {
  
  /**
   * Shared by every font; BFont locks the rasterizer and the builders lock the vectorizer around
   * each use.
   */
  public static final BFontRasterizer defaultFontRasterizer = new BFontRasterizer();
  public static final BFontVectorizer defaultFontVectorizer = new BFontVectorizer();
  
  protected BVectorGlyph[] glyphs;

  public BFontDescription(final FFontDescription flashDescription) {
    super(flashDescription);
  }

  public BFontDescription(final Font swingFont) {
    super(swingFont);
  }

  protected UFontBuilder newBuilder(final Font swingFont) {
    return new SwingBuilder(this, swingFont);
  }

  protected UFontBuilder newBuilder(final FFontDescription flashDescription) {
    return new ArchiveBuilder(this, flashDescription);
  }

  public boolean hasGlyphs() { return glyphs != null; }

  /**
   * Requires newGlyphs to have allocated the array first.
   */
  public boolean hasGlyph(final int index) { return glyphs[index] != null; }
  
  protected void newGlyphs(final int length) { glyphs = new BVectorGlyph[length]; }

  public BVectorGlyph getGlyph(final int index) {
    // Loading goes through the builder, whose setGlyph below writes the slot that is then
    // returned.
    builder.loadGlyph(index);
    return glyphs[index];
  }
  
  public UFontInterface newFont() { return this; }

  private ArrayList fontCache = new ArrayList();

  /**
   * Searches linearly by size under the lock, so concurrent requests for the same size get the
   * same instance; entries are never removed.
   */
  public BFont getFont(final int size) {
    synchronized(fontCache) {
      for(int i = 0; i < fontCache.size(); i++) {
        final BFont font = (BFont)fontCache.get(i);
        if(font.getSize() == size) return font;          // if found, return
      }

      final BFont font = new BFont(this, size);                        // create new
      fontCache.add(font);
      return font;
      
    }
  }

  private final static class ArchiveBuilder extends UArchiveFontBuilder {

    private final BGlyphParser parser;

    public ArchiveBuilder(final BFontDescription fontDescription, final FFontDescription flashDescription) {
      super(fontDescription, flashDescription);
      // The parser is built on the shared vectorizer, so setGlyph locks on that vectorizer while
      // parsing a body.
      parser = new BGlyphParser(defaultFontVectorizer, 2);
    }
    
    protected void setGlyph(final int index, final byte[] body) {
      synchronized(defaultFontVectorizer) {
        ((BFontDescription)dsc).glyphs[index] = parser.process((char)dsc.getCodeAt(index), body);
      }
    }
  }
  
  private final static class SwingBuilder extends USwingFontBuilder {

    private final BGlyphBuilder builder;

    public SwingBuilder(final UFontDescription fontDescription, final Font swingFont) {
      super(fontDescription, swingFont);
      builder = new BGlyphBuilder(defaultFontVectorizer, 2);
    }
    
    /**
     * Converts the Swing outline shape into a vector glyph at scale 1 for the character at that
     * index, under the same vectorizer lock.
     */
    protected void setGlyph(final int index, final Shape shape) {
      synchronized(defaultFontVectorizer) {
        ((BFontDescription)dsc).glyphs[index] = builder.process((char)dsc.getCodeAt(index), shape, 1.f);
      }
    }
  }
}
