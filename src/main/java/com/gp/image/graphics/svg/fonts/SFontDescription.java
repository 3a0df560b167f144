/*
 * Holds a font's SVG glyph outlines as path text, in a char[][] indexed by glyph ordinal and
 * filled on demand. newBuilder has one overload per source. A java.awt Font gets SwingBuilder,
 * which converts outline Shapes with SGlyphBuilder. An FFontDescription gets ArchiveBuilder, which
 * parses stored glyph bytes with SGlyphParser. Both builders store their result into glyphs
 * through setGlyph, and getGlyph asks the inherited builder to load an ordinal before reading its
 * slot.
 */
package com.gp.image.graphics.svg.fonts;

import com.gp.client.graphics.general.fonts.UArchiveFontBuilder;
import com.gp.client.graphics.general.fonts.UFontBuilder;
import com.gp.client.graphics.general.fonts.UFontDescription;
import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.client.graphics.general.fonts.USwingFontBuilder;
import com.gp.image.graphics.flash.fonts.FFontDescription;
import com.gp.image.graphics.svg.SFont;

import java.awt.Font;
import java.awt.Shape;

/**
 * Description of the font that is used by SVG exporter.
 */
public class SFontDescription extends UFontDescription {

  /**
   * Identifier of font in the xml markup.
   */
  public final String id;
  /**
   * Path data per glyph ordinal. It is null until newGlyphs allocates it, and each slot stays null
   * until its glyph is stored.
   */
  protected char[][] glyphs;

  public SFontDescription(FFontDescription dsc, String id) {
    super(dsc);
    this.id = id;
  }

  public SFontDescription(Font font, String id) {
    super(font);
    this.id = id;
  }

  protected UFontBuilder newBuilder(Font font) {
    return new SwingBuilder(this, font);
  }

  protected UFontBuilder newBuilder(FFontDescription dsc) {
    return new ArchiveBuilder(this, dsc);
  }

  /**
   * Ordinal -1 returns null without touching the builder.
   */
  public final char[] getGlyph(int ordinal) {
    if (ordinal == -1) {
      return null;
    }
    builder.loadGlyph(ordinal);
    return glyphs[ordinal];
  }

  public boolean hasGlyphs() {
    return glyphs != null;
  }

  /**
   * Requires newGlyphs to have run. Unlike getGlyph it does not load the glyph, so it reports only
   * what is already stored.
   */
  public boolean hasGlyph(int ordinal) {
    return glyphs[ordinal] != null;
  }

  protected void newGlyphs(int length) {
    glyphs = new char[length][];
  }

  /**
   * Runs the inherited check before creating the SFont that reads this description.
   */
  public UFontInterface newFont() {
    check();
    return new SFont(this);
  }

  private static final class SwingBuilder extends USwingFontBuilder {

    private final SGlyphBuilder builder = new SGlyphBuilder();

    protected SwingBuilder(SFontDescription dsc, Font font) {
      super(dsc, font);
    }

    protected void setGlyph(int ordinal, Shape shape) {
      ((SFontDescription) dsc).glyphs[ordinal] = builder.toCharArray(shape);
    }
  }

  private static final class ArchiveBuilder extends UArchiveFontBuilder {

    private final SGlyphParser builder = new SGlyphParser();

    protected ArchiveBuilder(SFontDescription dsc, FFontDescription font) {
      super(dsc, font);
    }

    protected void setGlyph(int ordinal, byte[] data) {
      ((SFontDescription) dsc).glyphs[ordinal] = builder.toCharArray(data);
    }
  }
}
