package com.gp.design.widget.misc;

import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Base of the designer's editor panels: a panel that edits one value (GpPanelInterface) and tells
 * its ValueChangedListeners when the value changes. Subclasses place their children themselves,
 * so there is no layout manager unless a subclass sets one.
 */
public abstract class GpPanel extends JPanel implements GpPanelInterface {
  private ArrayList listeners;

  protected GpPanel() {
    setLayout(null);
  }

  public abstract Object getObject();

  public abstract void setObject(Object obj);

  public synchronized void addValueChangedListener(ValueChangedListener l) {
    // The list is created on first use.
    if (listeners == null) listeners = new ArrayList();
    // A listener added twice is notified once.
    if (l != null && !listeners.contains(l)) listeners.add(l);
  }

  public synchronized void removeValueChangedListener(ValueChangedListener l) {
    if (listeners != null) listeners.remove(l);
  }

  /**
   * Notifies the listeners with the current value. The list is copied first, so a listener may
   * add or remove listeners while it is notified; getObject is asked only when someone listens.
   */
  protected void fireChangedEvent() {
    ValueChangedListener[] ls;
    synchronized (this) {
      if (listeners == null || listeners.isEmpty()) return;
      ls = (ValueChangedListener[]) listeners.toArray(new ValueChangedListener[listeners.size()]);
    }
    // One event is shared by all listeners. getObject and the listeners run outside the lock.
    ValueChangedEvent e = new ValueChangedEvent(this, getObject());
    for (int i = 0; i < ls.length; i++) ls[i].valueChanged(e);
  }

  /**
   * Draws a sunken frame of w by h pixels at x, y in shades of the current colour: darker along
   * the top and left, brighter along the bottom and right. The current colour is kept.
   */
  public static void drawBeveledRect(Graphics g, int x, int y, int w, int h) {
    Color c = g.getColor();
    // A null colour is drawn as lightGray, and lightGray is also the colour left set afterwards.
    if (c == null) c = Color.lightGray;
    // r and b are the last pixel column and row. With x = 0 and w = 10, r = 9.
    int r = x + w - 1, b = y + h - 1;
    g.setColor(c.darker());
    g.drawLine(x, y, r, y);
    g.drawLine(x, y, x, b);
    g.setColor(c.brighter());
    // The bright lines start one pixel in, so the top-right and bottom-left corners keep the dark
    // pixel.
    g.drawLine(x + 1, b, r, b);
    g.drawLine(r, y + 1, r, b);
    g.setColor(c);
  }

  /**
   * Draws a groove from x1, y1 to x2, y2: a darker line with a brighter one just below it (or to
   * its right for a vertical line). The current colour is kept.
   */
  public static void drawBeveledLine(Graphics g, int x1, int y1, int x2, int y2) {
    Color c = g.getColor();
    if (c == null) c = Color.lightGray;
    // A single point counts as horizontal. A diagonal gets its bright copy one pixel lower.
    boolean vertical = x1 == x2 && y1 != y2;
    g.setColor(c.darker());
    g.drawLine(x1, y1, x2, y2);
    g.setColor(c.brighter());
    if (vertical) g.drawLine(x1 + 1, y1, x2 + 1, y2);
    else g.drawLine(x1, y1 + 1, x2, y2 + 1);
    g.setColor(c);
  }
}
