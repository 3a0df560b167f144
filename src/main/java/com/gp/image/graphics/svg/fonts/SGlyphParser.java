package com.gp.image.graphics.svg.fonts;

import com.gp.client.graphics.general.UGlyphParser;

import java.io.IOException;

/**
 * <code>SGlyphParser</code> parses font glyphs representing vectors in each
 * glyph. It rewrites them into charArray for reducing output in SVG documents.
 *
 */
public final class SGlyphParser extends UGlyphParser {

  private StringBuffer sb;

  public SGlyphParser() {
    sb = new StringBuffer(2046);
  }

  /**
   * Y is negated to flip font coordinates into SVG coordinates.
   */
  public void move(int x, int y) {
    sb.append('M').append(x).append(',').append(-y).append(' ');
  }

  public void line(int x, int y) {
    sb.append('l').append(x).append(',').append(-y).append(' ');
  }

  public void vline(int y) {
    sb.append("v").append(-y).append(' ');
  }

  public void hline(int x) {
    sb.append("h").append(x).append(' ');
  }

  /**
   * The second point is stored relative to the control point; adding c1 makes it relative to the
   * current point, as q requires.
   */
  public void curve(int c1x, int c1y, int c2x, int c2y) {
    sb.append("q").append(c1x).append(',').append(-c1y).append(' ')
      .append(c2x + c1x).append(',').append(-c2y - c1y).append(' ');
  }

  public void reset() {
    sb.setLength(0);
  }

  public char[] toCharArray() {
    final char[] a = new char[sb.length()];
    sb.getChars(0, sb.length(), a, 0);
    return a;
  }

  /**
   * The buffer is cleared first so output from a previous glyph is not carried over.
   */
  public char[] toCharArray(byte[] data) {
    reset();
    try {
      load(data);
    } catch (IOException ex) {
      // ignored; the path parsed so far is returned
    }
    return toCharArray();
  }
}
