package com.gp;

import com.gp.client.MxWidget;
import com.gp.client.graphics.swing.MxAWTGraphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/** Helpers that several tests share: the event thread, waiting for a condition, drawing a chart */
public final class TestSupport {
  /** Runs the task on the event thread, at once when called there, and hands back its result */
  public static <T> T onEdt(Callable<T> task) throws Exception {
    // invokeAndWait cannot be called on the event thread itself, so the task runs directly there.
    if (SwingUtilities.isEventDispatchThread()) return task.call();
    Object[] result = new Object[1];
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = task.call();
      } catch (Exception e) {
        // The failure is carried back and rethrown on the calling thread as the task's own
        // exception.
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
    @SuppressWarnings("unchecked") T t = (T) result[0];
    return t;
  }

  /** Waits up to 15 seconds for the condition, and fails after that */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      // Polls every 50 ms until the deadline.
      Thread.sleep(50);
    }
  }

  /** The widget drawn at 400x300 on white */
  public static BufferedImage draw(MxWidget widget) {
    widget.setBounds(0, 0, 400, 300);
    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    // A new RGB image starts black, so it is filled white first, and pixels the widget leaves
    // alone read as white.
    g.setColor(Color.white);
    g.fillRect(0, 0, 400, 300);
    widget.draw(MxAWTGraphics.newGraphics(g));
    return image;
  }
}
