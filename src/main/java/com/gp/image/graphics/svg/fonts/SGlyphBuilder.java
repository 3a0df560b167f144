/*
 * Turns a Shape outline into compact SVG path data for a font glyph, appended to a reusable buffer
 * that init clears. Coordinates are multiplied by scale and rounded, and y is negated to flip
 * upward font coordinates into SVG's downward axis. shift keeps the previous and current points,
 * so every segment after the absolute move is written as relative offsets. toCharArray(Shape) runs
 * the inherited build and copies out whatever the callbacks appended.
 */
package com.gp.image.graphics.svg.fonts;

import com.gp.client.graphics.general.UGlyphBuilder;

import java.awt.Shape;

/**
 * Glyph builder for SVG fonts.
 */
public class SGlyphBuilder extends UGlyphBuilder {

  private final StringBuffer sb;
  private final float scale;
  /**
   * Current point and the point before it, both already scaled and y-flipped.
   */
  private int thisX, thisY;
  private int lastX, lastY;

  public SGlyphBuilder(float scale) {
    this.sb = new StringBuffer(2046);
    this.scale = scale;
  }

  public SGlyphBuilder() {
    this.sb = new StringBuffer(2046);
    this.scale = 1;
  }

  public char[] toCharArray() {
    final char[] a = new char[sb.length()];
    sb.getChars(0, sb.length(), a, 0);
    return a;
  }

  public char[] toCharArray(Shape s) {
    build(s);
    return toCharArray();
  }

  protected void init() {
    sb.setLength(0);
  }

  protected void move(float x, float y) {
    shift(x, y);
    sb.append('M').append(thisX).append(' ').append(thisY);
  }

  /**
   * Picks the shortest relative command. From (10,20) to (10,35) at scale 1, thisY is -35 and
   * lastY is -20, so dx is 0 and it writes v-15.
   */
  protected void line(float x, float y) {
    shift(x, y);

    int dx = thisX - lastX;
    int dy = thisY - lastY;

    if (dx == 0) {
      sb.append('v').append(dy);
    } else if (dy == 0) {
      sb.append('h').append(dx);
    } else {
      sb.append('l').append(dx).append(' ').append(dy);
    }
  }

  protected void quadratic(float a1, float a2, float x, float y) {
    shift(x, y);

    final int dx = thisX - lastX;
    final int dy = thisY - lastY;
    // Control points are scaled and flipped like endpoints and made relative to the previous
    // point, because SVG relative curves measure every coordinate from the segment start.
    final int a1d = scaled(a1) - lastX;
    final int a2d = -scaled(a2) - lastY;

    sb.append('q').append(a1d).append(' ').append(a2d)
      .append(' ').append(dx).append(' ').append(dy);
  }

  protected void cubic(float a1, float a2, float a3, float a4, float x, float y) {
    shift(x, y);

    final int dx = thisX - lastX;
    final int dy = thisY - lastY;
    final int a1d = scaled(a1) - lastX;
    final int a2d = -scaled(a2) - lastY;
    final int a3d = scaled(a3) - lastX;
    final int a4d = -scaled(a4) - lastY;

    sb.append('c').append(a1d).append(' ').append(a2d).append(' ')
      .append(a3d).append(' ').append(a4d).append(' ')
      .append(dx).append(' ').append(dy);
  }

  /**
   * The trailing space separates the next command. The other callbacks need none, because the next
   * command letter ends each number.
   */
  protected void close() {
    sb.append('Z').append(' ');
  }

  protected void finish() {
  }

  private int scaled(float v) {
    return Math.round(v * scale);
  }

  private void shift(float x, float y) {
    lastX = thisX;
    lastY = thisY;
    thisX = scaled(x);
    thisY = -scaled(y);
  }
}
