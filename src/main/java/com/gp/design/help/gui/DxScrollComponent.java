package com.gp.design.help.gui;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A component that draws its own content shifted by topCorner, the point of the content shown at
 * the top left of the view. A DxScrollPanel around it keeps the scroll bars and topCorner in step.
 */
public abstract class DxScrollComponent extends JComponent {
  /** content coordinates of the top left corner of the view */
  protected final Point topCorner = new Point(0, 0);

  /**
   * Set by the DxScrollPanel constructor; while it is null, scrolling only repaints.
   */
  DxScrollPanel scrollPanel;

  protected DxScrollComponent() {
    setOpaque(true);
  }

  /** Width of the content. */
  public abstract int hScrollMax();
  /** Horizontal unit increment. */
  public abstract int hScrollStep();
  /** Height of the content. */
  public abstract int vScrollMax();
  /** Vertical unit increment. */
  public abstract int vScrollStep();

  public void scrollHorizontalTo(int x) {
    // With content 500 wide and a view 300 wide, x stays in 0..200; when the content is narrower
    // the bound goes negative and 0 wins.
    x = Math.max(0, Math.min(x, hScrollMax() - getWidth()));
    // No change means no scroll bar update and no repaint.
    if (x == topCorner.x) return;
    topCorner.x = x;
    if (scrollPanel != null) scrollPanel.updateScrollbars();
    repaint();
  }

  public void scrollVerticalTo(int y) {
    y = Math.max(0, Math.min(y, vScrollMax() - getHeight()));
    if (y == topCorner.y) return;
    topCorner.y = y;
    if (scrollPanel != null) scrollPanel.updateScrollbars();
    repaint();
  }

  /**
   * The content is laid out while painting, so its size is known only afterwards; when it changed
   * the scroll panel is laid out again.
   */
  public void paint(Graphics g) {
    super.paint(g);
    final DxScrollPanel panel = scrollPanel;
    if (panel != null && panel.isExtentChanged()) {
      // The layout is deferred so that no bounds are set from inside paint.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          panel.doLayout();
        }
      });
    }
  }
}
