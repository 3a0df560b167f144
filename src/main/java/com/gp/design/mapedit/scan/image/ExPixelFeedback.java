/*
 * Shows the progress of an ExPixelScanner in a 300 by 300 window. scan wires a new feedback label
 * into the scanner and runs prepare, blackWhite and scan on a background thread. The scanner calls
 * run after each stage, which posts the current image to the Swing event thread.
 */
package com.gp.design.mapedit.scan.image;

import com.gp.api.model.mapmodel.FxMapItem;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ExPixelFeedback extends JLabel implements Runnable {
  private final ExPixelScanner scan;

  public static void scan(final Image image,final FxMapItem item) {
    final ExPixelScanner scanner=new ExPixelScanner();
    scanner.feedback=new ExPixelFeedback(scanner);

    new Thread() {
      public void run() {
        scanner.prepare(image,item);
        scanner.blackWhite();
        scanner.scan();

        System.out.println("done");
      }
    }.start();
  }

  private ExPixelFeedback(ExPixelScanner scan) {
    this.scan=scan;
    JFrame frame=new JFrame();
    frame.setContentPane(this);
    frame.setSize(300,300);
    frame.setVisible(true);
  }

  public void run() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setIcon(new ImageIcon(scan.getImage()));
        repaint();
      }
    });

    try {
      // Sleeps on the scanner's thread, pausing the scan half a second per stage so each stage
      // stays visible.
      Thread.sleep(500);  
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
