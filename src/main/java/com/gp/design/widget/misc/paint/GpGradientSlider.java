package com.gp.design.widget.misc.paint;

import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.design.widget.misc.GpPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Slider over a gradient bar with two handles, for the lower and upper bound (0..1) of a
 * gradient paint. The bar shows the whole gradient of the paint style given by getGradientStyle
 * (its colour and paint); the lower handle is drawn below the bar and the upper one above it.
 * Dragging a handle tells the action listeners at every move.
 */
public class GpGradientSlider extends JComponent {
  /**
   * The height of the handle triangles. It is also the margin left at each end of the bar so a
   * handle at 0 or 1 stays inside.
   */
  private static final int HANDLE = 6;
  private static final int BAR = 12;

  private final MxFillStyleGradient3 gradient = new MxFillStyleGradient3();
  private float lBound = 0f;
  /**
   * Nothing keeps lBound at or below uBound; either handle can pass the other.
   */
  private float uBound = 0.5f;
  /**
   * 0 while no handle is dragged, -1 for the lower one, 1 for the upper one.
   */
  private int dragging;
  private ArrayList listeners;

  public GpGradientSlider() {
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  /**
   * The style the bar is painted with; its colour and paint may be changed, its range is the full
   * 0..1 when painted.
   */
  public MxFillStyleGradient3 getGradientStyle() {
    return gradient;
  }

  public float getlBound() {
    return lBound;
  }

  public void setlBound(float value) {
    lBound = clamp(value);
    repaint();
  }

  public float getuBound() {
    return uBound;
  }

  public void setuBound(float value) {
    uBound = clamp(value);
    repaint();
  }

  private static float clamp(float v) {
    // NaN becomes 0. Other values are clamped to 0..1.
    return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
  }

  public synchronized void addActionListener(ActionListener l) {
    if (listeners == null) listeners = new ArrayList();
    if (l != null && !listeners.contains(l)) listeners.add(l);
  }

  public synchronized void removeActionListener(ActionListener l) {
    if (listeners != null) listeners.remove(l);
  }

  protected void fireActionEvent() {
    ActionListener[] ls;
    synchronized (this) {
      if (listeners == null || listeners.isEmpty()) return;
      ls = (ActionListener[]) listeners.toArray(new ActionListener[listeners.size()]);
    }
    // The command string holds both bounds, for example "0.25:0.75".
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, lBound + ":" + uBound);
    for (int i = 0; i < ls.length; i++) ls[i].actionPerformed(e);
  }

  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) return super.getPreferredSize();
    Insets i = getInsets();
    // Height: the 12 pixel bar, a 6 pixel handle above and below, and 2 pixels for the frame, 26
    // pixels in all plus the insets.
    return new Dimension(100 + i.left + i.right, BAR + 2 * HANDLE + 2 + i.top + i.bottom);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  private int barLeft() {
    return getInsets().left + HANDLE;
  }

  private int barWidth() {
    Insets i = getInsets();
    // At least 1, so toX and toBound stay defined when the component is narrower than the handles.
    return Math.max(1, getWidth() - i.left - i.right - 2 * HANDLE);
  }

  private int barTop() {
    return getInsets().top + HANDLE + 1;
  }

  private int toX(float bound) {
    // The bound 1 maps to the last pixel of the bar. With barWidth 101, the bound 0.5 maps to
    // barLeft + 50.
    return barLeft() + Math.round(bound * (barWidth() - 1));
  }

  private float toBound(int x) {
    // Clamped, so dragging past either end stops the handle at 0 or 1.
    return clamp((x - barLeft()) / (float) Math.max(1, barWidth() - 1));
  }

  public void paintComponent(Graphics g) {
    int x0 = barLeft(), w = barWidth(), y0 = barTop();
    // The bar shows the whole 0..1 range; the bounds the paint uses are marked by the handles.
    float min = gradient.getLBound(), max = gradient.getUBound();
    // The style's own range is saved and put back at the end, so painting the whole bar leaves the
    // bounds used by the paint unchanged.
    gradient.setRange(0f, 1f);
    if (isEnabled()) {
      for (int x = 0; x < w; x++) {
        g.setColor(gradient.getGradientColor(x, w));
        g.drawLine(x0 + x, y0, x0 + x, y0 + BAR - 1);
      }
    } else {
      g.setColor(getBackground());
      g.fillRect(x0, y0, w, BAR);
    }
    gradient.setRange(min, max);
    g.setColor(Color.lightGray);
    // The frame lies one pixel outside the bar on every side.
    GpPanel.drawBeveledRect(g, x0 - 1, y0 - 1, w + 2, BAR + 2);

    Color handle = isEnabled() ? getForeground() : Color.gray;
    if (handle == null) handle = Color.black;
    // The span between the bounds is marked along the bottom of the bar.
    g.setColor(handle);
    g.drawLine(toX(lBound), y0 + BAR, toX(uBound), y0 + BAR);
    // The lower handle points up at the bottom edge of the bar. The upper handle points down, its
    // tip 2 pixels above the bar.
    paintHandle(g, toX(lBound), y0 + BAR + 1, 1, handle);
    paintHandle(g, toX(uBound), y0 - 2, -1, handle);
  }

  /**
   * A triangle with its tip at x, y, pointing up (dir 1) or down (dir -1).
   */
  private static void paintHandle(Graphics g, int x, int y, int dir, Color c) {
    Polygon p = new Polygon();
    p.addPoint(x, y);
    p.addPoint(x - HANDLE + 1, y + dir * (HANDLE - 1));
    p.addPoint(x + HANDLE - 1, y + dir * (HANDLE - 1));
    g.setColor(c);
    g.fillPolygon(p);
    g.setColor(Color.white);
    g.drawLine(x, y, x - HANDLE + 1, y + dir * (HANDLE - 1));
  }

  protected void processMouseEvent(MouseEvent e) {
    // Other mouse listeners get the event first, even while the slider is disabled.
    super.processMouseEvent(e);
    if (!isEnabled()) return;
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // Below the middle of the bar takes the lower handle, above it the upper one; the
        // handle jumps to the pointer.
        dragging = e.getY() >= barTop() + BAR / 2 ? -1 : 1;
        moveTo(e.getX());
        break;
      case MouseEvent.MOUSE_RELEASED:
        // Drag events after the release move nothing.
        dragging = 0;
        break;
    }
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    super.processMouseMotionEvent(e);
    if (isEnabled() && e.getID() == MouseEvent.MOUSE_DRAGGED && dragging != 0) moveTo(e.getX());
  }

  private void moveTo(int x) {
    float v = toBound(x);
    if (dragging < 0) {
      // A move within the same bound does not repaint and sends no event.
      if (v == lBound) return;
      lBound = v;
    } else {
      if (v == uBound) return;
      uBound = v;
    }
    repaint();
    fireActionEvent();
  }
}
