/*
 * Connects an MxComponent Swing view to the shared component support. It paints the inherited
 * widget and tip manager into the view, passes mouse input as EventPoints to the inherited $mouse
 * handlers, and opens MxComponentPopup on non-left presses. It also prints the widget scaled to
 * fit one page. Widget bounds are refreshed from the view size minus insets before every paint and
 * print. Repaint requests go to the view, and dispatched tasks go to the Swing event thread.
 */
package com.gp.api.swing;

import com.gp.api.support.MxAbstractComponentSupport;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.JobAttributes;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MxComponentSupport
extends MxAbstractComponentSupport
implements MouseListener, MouseMotionListener
{

  private final MxComponent view;

  protected MxComponentSupport(MxComponent view, MxLicenseKey key)
  {
    // A DirectDraw tip manager is handed to the superclass, so tips are painted inside the view by
    // paint below.
    super(key, new MxComponentTipManager.DirectDraw(view));
    this.view = view;
  }


  protected void repaint()
  {
    view.repaint();
  }

  protected void dispatch(Runnable run)
  {
    // The task runs later on the Swing event dispatch thread.
    SwingUtilities.invokeLater(run);
  }

  protected void paint(Graphics graphics)
  {
    // Nothing is painted until a widget is set.
    if (widget != null)
    {
      mxg.setGraphics((Graphics2D) graphics);
      updateWidgetSize();
      try
      {
        widget.draw(mxg);
        tipManager.draw(mxg);
      }
      catch (Exception e)
      {
        // The exception text is drawn at the top left, with its baseline one font line down so it
        // stays visible.
        graphics.setColor(Color.black);
        graphics.drawString(e.toString(), 0, graphics.getFontMetrics().getHeight());
      }
    }
  }

  protected void updateWidgetSize()
  {
    Insets insets = view.getInsets();
    // Example: a 200x100 view with a 5-pixel border on every side gives bounds (5, 5, 190, 90).
    widget.setBounds(
        insets.left,
        insets.top,
        view.getWidth() - insets.left - insets.right,
        view.getHeight() - insets.top - insets.bottom
    );
  }

  public MxComponentEvent newEvent(int id)
  {
    return new MxComponentEvent(view, id);
  }

  public void mouseClicked(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e)
  {
    hideTipPopup();
  }

  /**
   * Focus is requested first. A non-left press opens the menu at the click point only if a widget
   * exists and the menu is enabled; a left press goes to the shared handler with its shift and
   * control state.
   */
  public void mousePressed(MouseEvent e)
  {
    requestFocus(e);
    if (!isLeftMouseEvent(e))
    {
      if (widget != null && view.isRightMouseButtonMenuEnabled())
      {
        MxComponentPopup.showAt(view, widget, e.getX(), e.getY());
      }
    }
    else
    {
      $mousePressed(new EventPoint(this, e.getX(), e.getY(), e.isShiftDown(), e.isControlDown()));
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    if (isLeftMouseEvent(e))
    {
      $mouseReleased(new EventPoint(this, e.getX(), e.getY(), e.isShiftDown(), e.isControlDown()));
    }
  }

  public void mouseDragged(MouseEvent e)
  {
    if (isLeftMouseEvent(e))
    {
      $mouseDragged(new EventPoint(this, e.getX(), e.getY(), e.isShiftDown(), e.isControlDown()));
    }
    else
    {
      // A drag with a non-left button is handled as a plain move.
      $mouseMoved(new EventPoint(this, e.getX(), e.getY(), e.isShiftDown(), e.isControlDown()));
    }
  }

  public void mouseMoved(MouseEvent e)
  {
    $mouseMoved(new EventPoint(this, e.getX(), e.getY(), e.isShiftDown(), e.isControlDown()));
  }


  private void requestFocus(MouseEvent e)
  {
    // Focus is taken only when the view is enabled and the event point lies within its bounds.
    if ((e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_PRESSED) &&
        view.isEnabled() &&
        view.getBounds().contains(e.getPoint()))
    {
      view.requestFocus();
    }
  }

  private boolean isLeftMouseEvent(MouseEvent e)
  {
    // In AWT, META_MASK equals BUTTON3_MASK, so right and middle buttons both count as non-left.
    return (e.getModifiers() & (InputEvent.META_MASK | InputEvent.BUTTON2_MASK)) == 0;
  }


  protected void print(String jobName)
  {
    updateWidgetSize();
    JobAttributes ja = new JobAttributes();
    ja.setMinPage(1);
    ja.setMaxPage(1);
    ja.setFromPage(1);
    ja.setToPage(1);
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    printerJob.setJobName(jobName);
    printerJob.setPrintable(
        new Printable()
        {
          public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
          {
            // Only page 0 exists, so the widget prints on a single page.
            if (pageIndex != 0)
            {
              return NO_SUCH_PAGE;
            }
            MxAWTGraphics mxg = MxAWTGraphics.newGraphics(graphics);
            mxg.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // Example: with a 468x648 imageable area and a 400x300 widget, the ratios are 1.17 and
            // 2.16. The smaller one, 1.17, fits the width and keeps the aspect ratio.
            double xRatio = pageFormat.getImageableWidth() / widget.bounds.width;
            double yRatio = pageFormat.getImageableHeight() / widget.bounds.height;
            double finalRatio = Math.min(xRatio, yRatio);
            mxg.scale(finalRatio, finalRatio);

            widget.draw(mxg);
            return PAGE_EXISTS;
          }
        }
    );
    // The saved cursor is restored in finally, so the wait cursor never stays after an error.
    Cursor savedCursor = view.getCursor();
    // A cancelled dialog returns false and nothing is printed.
    if (printerJob.printDialog())
    {
      try
      {
        view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        printerJob.print();
      }
      catch (PrinterException e)
      {
        // The dialog title is the simple class name: "java.awt.print.PrinterException" becomes
        // "PrinterException".
        String title = e.getClass().toString();
        int pos = title.lastIndexOf('.');
        if (pos != -1)
        {
          title = title.substring(pos + 1);
        }
        JOptionPane.showMessageDialog(
            view.getTopLevelAncestor(),
            e.getLocalizedMessage(),
            title,
            JOptionPane.ERROR_MESSAGE
        );
      }
      finally
      {
        view.setCursor(savedCursor);
      }

    }

  }


}
