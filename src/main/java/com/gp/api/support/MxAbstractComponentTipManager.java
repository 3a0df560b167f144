/*
 * Tracks the one tip shown at a time: showTip lays out the popup text and shifts it left of and
 * above the pointer when there is room. It also records the point, which isTipVisible reports.
 * Subclasses supply drawing, show and hide, chart size and font metrics.
 */
package com.gp.api.support;

import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPopup;

import java.awt.FontMetrics;
import java.awt.Point;

public abstract class MxAbstractComponentTipManager {

  protected MxPopup popup;
  protected Point pt;
  protected String text;
  public boolean followCursor = true;

  protected final void showTip(MxPopup popup, int x, int y, String text) {
    // With followCursor off, the same text (case ignored) keeps the tip where it already is.
    if (!followCursor && (this.text != null)
        && this.text.equalsIgnoreCase(text))
      return;
    hideTip();
    this.popup = popup;
    this.text = text;
    popup.layout(getFontMetrics(), text);

    // Example: with width 80, x 100 puts the left edge at 20, while x 50 stays at 50 because the
    // popup does not fit to its left.
    if (x >= popup.getWidth())
      x = x - popup.getWidth();
    if (y >= popup.getHeight())
      y = y - popup.getHeight();
    pt = new Point(x, y);
    show();
  }

  protected final void hideTip() {
    if (pt != null)
      hide();
    pt = null;
    text = null;
  }

  public final boolean isTipVisible() {
    return (pt != null);
  }

  public abstract void draw(MxGraphics g);

  protected abstract void show();

  protected abstract void hide();

  protected abstract int getChartWidth();

  protected abstract int getChartHeight();

  protected abstract FontMetrics getFontMetrics();
}
