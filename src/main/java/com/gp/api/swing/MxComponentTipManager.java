/*
 * Provides Swing tip managers for an MxComponent, built on MxAbstractComponentTipManager, which
 * supplies the pt location and popup. The base class gives chart size and popup font metrics.
 * DirectDraw paints the tip during the chart's own painting, and its show and hide only repaint
 * the tip area. TipWindow places the tip in a separate Swing Popup at screen coordinates, using a
 * small component that draws it.
 */
package com.gp.api.swing;

import com.gp.api.support.MxAbstractComponentTipManager;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPopup;
import com.gp.client.graphics.swing.MxAWTGraphics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public abstract class MxComponentTipManager
  extends MxAbstractComponentTipManager
{

  protected final MxComponent chart;

  public MxComponentTipManager(MxComponent chart)
  {
    this.chart = chart;
  }


  protected final int getChartWidth()
  {
    return chart.getWidth();
  }

  protected final int getChartHeight()
  {
    return chart.getHeight();
  }

  protected final FontMetrics getFontMetrics()
  {
    // This follows chart.support.widget.style, so a widget must already be set.
    return chart.getFontMetrics(chart.support.widget.style.getPopupFont());
  }


  public static final class DirectDraw
    extends MxComponentTipManager
  {
    public DirectDraw(MxComponent chart)
    {
      super(chart);
    }

    public void draw(MxGraphics mxg)
    {
      // A null pt means no tip is showing.
      if (pt != null)
      {
        popup.draw(mxg, pt.x, pt.y);
      }
    }

    protected void show()
    {
      // The repaint area is one pixel wider on each side: a 60x20 tip at (10,10) repaints (9, 9,
      // 62, 22). Hide repaints the same area, and the chart's paint then draws or leaves out the
      // tip according to pt.
      chart.repaint(pt.x - 1, pt.y - 1, popup.getWidth() + 2, popup.getHeight() + 2);
    }

    protected void hide()
    {
      chart.repaint(pt.x - 1, pt.y - 1, popup.getWidth() + 2, popup.getHeight() + 2);
    }
  }

  public static final class TipWindow
    extends MxComponentTipManager
  {

    private PopupTipPanel tipPanel = new PopupTipPanel();
    private Popup tipWindow;

    public TipWindow(MxComponent chart)
    {
      super(chart);
    }

    /**
     * Empty because the tip is drawn in its own window.
     */
    public void draw(MxGraphics mxg)
    {
    }

    protected void show()
    {
      // pt is relative to the chart and becomes a screen position; getLocationOnScreen needs the
      // chart to be showing.
      Point screenLocation = chart.getLocationOnScreen();
      PopupFactory tipFactory = PopupFactory.getSharedInstance();
      tipPanel.setPopup(popup);
      tipWindow = tipFactory.getPopup(chart, tipPanel, pt.x + screenLocation.x, pt.y + screenLocation.y);
      tipWindow.show();
    }

    protected void hide()
    {
      if (tipWindow != null)
      {
        tipWindow.hide();
        // Clearing the reference makes a second hide do nothing.
        tipWindow = null;
      }
    }


    private static final class PopupTipPanel
        extends JComponent
    {
      private final MxAWTGraphics mxg = MxAWTGraphics.newGraphics();
      private MxPopup popup;

      public void setPopup(MxPopup popup)
      {
        this.popup = popup;
      }

      protected void paintComponent(Graphics g)
      {
        mxg.setGraphics((Graphics2D) g);
        popup.draw(mxg, 0, 0);
      }

      public Dimension getPreferredSize()
      {
        // The preferred size follows the popup, so the Popup window matches the tip.
        return popup == null ? new Dimension(0, 0) : new Dimension(popup.getWidth(), popup.getHeight());
      }
    }

  }


}
