package com.gp.client.text;

import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * A block of content (text, legend, slide) that is measured against limits and then drawn into a
 * box. The calls go: setFontMetrics, setMaximumWidth, optionally setMaximumHeight, compute, then
 * requiredWidth/requiredHeight and draw.
 */
public interface MxRendererInterface
{
  /**
   * Must come first, as every size measured later depends on the font.
   */
  public void setFontMetrics(FontMetrics fm);

  /**
   * Sets the width limit; implementations clear any height limit here, so setMaximumHeight must
   * come after it.
   */
  public void setMaximumWidth(int width);

  public void setMaximumHeight(int height);

  /** Lays the content out against the limits set before. */
  public void compute();

  /**
   * Valid only after compute.
   */
  public int requiredWidth();

  public int requiredHeight();

  /**
   * The box comes from the caller and may differ from the required size.
   */
  public void draw(MxGraphics g, int x, int y, int width, int height, Color color);
}
