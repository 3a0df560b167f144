/*
 * Places a DxScrollComponent and two scroll bars by hand, with no layout manager, and keeps the
 * bars and the component's topCorner in step both ways. doLayout reads the content size from
 * hScrollMax/vScrollMax, decides which bars are needed, sizes the component, clamps topCorner and
 * then pushes the values to the bars. A bar move calls the component's scroll methods, which
 * change topCorner and call updateScrollbars back. The adjusting flag keeps that echo from being
 * taken as a new user move. The component's paint calls isExtentChanged and queues doLayout when
 * the content size has changed.
 */
package com.gp.design.help.gui;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Holds a DxScrollComponent with a vertical and a horizontal scroll bar, each shown only while the
 * content does not fit.
 */
public class DxScrollPanel extends JPanel implements AdjustmentListener, MouseWheelListener {
  private final DxScrollComponent component;
  private final JScrollBar vbar = new JScrollBar(JScrollBar.VERTICAL);
  private final JScrollBar hbar = new JScrollBar(JScrollBar.HORIZONTAL);

  /** content size at the last layout */
  private int lastWidth = -1, lastHeight = -1;
  private boolean adjusting;

  /**
   * Setting scrollPanel lets the component's scroll methods update the bars; the layout is null
   * because doLayout sets every child's bounds itself.
   */
  public DxScrollPanel(DxScrollComponent component) {
    this.component = component;
    component.scrollPanel = this;
    setLayout(null);
    add(component);
    add(vbar);
    add(hbar);
    vbar.addAdjustmentListener(this);
    hbar.addAdjustmentListener(this);
    component.addMouseWheelListener(this);
  }

  /**
   * Compares with the size recorded by the last doLayout; this is always true before the first
   * layout, since both values start at -1.
   */
  boolean isExtentChanged() {
    return component.hScrollMax() != lastWidth || component.vScrollMax() != lastHeight;
  }

  public void doLayout() {
    Dimension size = getSize();
    int cw = lastWidth = component.hScrollMax();
    int ch = lastHeight = component.vScrollMax();
    int vw = vbar.getPreferredSize().width;
    int hh = hbar.getPreferredSize().height;

    // a bar takes room from the other direction, so the second test depends on the first
    boolean needV = ch > size.height;
    boolean needH = cw > size.width - (needV ? vw : 0);
    // Example: a 200x200 panel with 16 pixel bars and 250x190 content: needV is first false, needH
    // is 250 > 200, then needV is 190 > 184, so both bars show.
    if (needH && !needV) needV = ch > size.height - hh;

    int w = Math.max(0, size.width - (needV ? vw : 0));
    int h = Math.max(0, size.height - (needH ? hh : 0));

    component.setBounds(0, 0, w, h);
    vbar.setVisible(needV);
    hbar.setVisible(needH);
    if (needV) vbar.setBounds(w, 0, vw, h);
    if (needH) hbar.setBounds(0, h, w, hh);

    // keep the view inside the content
    if (!needV) component.topCorner.y = 0;
    else component.topCorner.y = Math.max(0, Math.min(component.topCorner.y, ch - h));
    if (!needH) component.topCorner.x = 0;
    else component.topCorner.x = Math.max(0, Math.min(component.topCorner.x, cw - w));

    updateScrollbars();
    component.repaint();
  }

  void updateScrollbars() {
    // setValues fires adjustment events; while this flag is set they are ignored, and finally
    // clears it even if a call fails.
    adjusting = true;
    try {
      int w = component.getWidth(), h = component.getHeight();
      // The maximum is never below the visible amount, so content shorter than the view still
      // gives a valid bar.
      vbar.setValues(component.topCorner.y, h, 0, Math.max(h, component.vScrollMax()));
      vbar.setUnitIncrement(Math.max(1, component.vScrollStep()));
      vbar.setBlockIncrement(Math.max(1, h));
      hbar.setValues(component.topCorner.x, w, 0, Math.max(w, component.hScrollMax()));
      hbar.setUnitIncrement(Math.max(1, component.hScrollStep()));
      hbar.setBlockIncrement(Math.max(1, w));
    }
    finally {
      adjusting = false;
    }
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    if (adjusting) return;
    // hbar is the only other source of these events.
    if (e.getAdjustable() == vbar) component.scrollVerticalTo(e.getValue());
    else component.scrollHorizontalTo(e.getValue());
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    // With a step of 20, each wheel unit moves 5 pixels; any step below 4 gives 1 pixel.
    if (!vbar.isVisible()) return;
    // a wheel unit is a quarter of the scroll step, about one row
    component.scrollVerticalTo(component.topCorner.y + e.getUnitsToScroll() * Math.max(1, component.vScrollStep() / 4));
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    component.setEnabled(enabled);
    vbar.setEnabled(enabled);
    hbar.setEnabled(enabled);
  }
}
