/*
 * Shows a modal dialog that hosts a DxBuilderPanel with Finish, Cancel, Prev and Next buttons, and
 * returns the widget picked in that panel. Open builds the dialog and its content, wires one
 * listener to both Finish and Cancel, centres the dialog over the owning frame, and blocks in
 * setVisible until that listener disposes it. The buttons are handed to the panel, which enables
 * them and reacts to Prev and Next. This class only places the buttons along the bottom edge and
 * sizes itself around the panel.
 */
package com.gp.design.designer.chartpanel;

import com.gp.client.MxWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;

public class DxBuilderDialog extends JPanel
{
  /**
   * Result of the dialog. It stays null unless the Ok/Finish button closed the dialog, so Cancel
   * or closing the window yields null.
   */
  private MxWidget retval = null;

  private final JButton ok     = new JButton("Ok");
  private final JButton cancel = new JButton("Cancel");
  private       JButton prev;
  private       JButton next;

  private final DxBuilderPanel panel;

  /**
   * The top-level ancestor of content becomes the owner, so it must be a JFrame or the cast fails.
   */
  public static MxWidget Open(JComponent content)
  {
    return Open((JFrame)content.getTopLevelAncestor(),true);
  }

  private static MxWidget Open(JFrame frame,boolean enableWizard)
  {
    final JDialog dialog  = new JDialog(frame);
    final DxBuilderDialog content = new DxBuilderDialog(enableWizard);

    ActionListener AL = new ActionListener()
    {
      // Both buttons share this listener. Only the Ok source copies the panel's widget into retval
      // before the dialog closes.
      public void actionPerformed(ActionEvent e)
      { if (e.getSource() == content.ok) content.retval = content.panel.getWidget();
        dialog.dispose();
      }
    };
    content.ok.addActionListener(AL);
    content.cancel.addActionListener(AL);
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setModal(true);
    Point  location = frame.getLocationOnScreen();
    Dimension size  = frame.getSize();
    // Centres the dialog over the frame: an 800x600 frame at (100,50) and a 600x440 dialog give
    // (100+100, 50+80) = (200,130).
    dialog.setLocation(location.x+(size.width-dialog.getWidth())/2,
                       location.y+(size.height-dialog.getHeight())/2);
    // Because the dialog is modal, setVisible blocks until the listener calls dispose, so retval
    // is read only after the user has chosen.
    dialog.setVisible(true);

    return content.retval;
  }

  private DxBuilderDialog(boolean enableWizard) throws HeadlessException 
  {
    // Ok takes Cancel's size so both buttons share one width. doLayout positions every button
    // using Cancel's width and height.
    cancel.setSize(cancel.getPreferredSize());
    ok.setSize(cancel.getSize());
    if (enableWizard)
    {
      ok.setText("Finish");
      add(prev=new JButton("<< Prev"));
      add(next=new JButton(">> Next"));
      // Prev and Next both get the wider of their two preferred widths, so they line up as equal
      // buttons.
      Dimension pd = prev.getPreferredSize();
      pd.width = Math.max(pd.width,next.getPreferredSize().width);
      prev.setSize(pd);
      next.setSize(pd);
      panel = new DxBuilderPanel(ok,next,prev);
    }
    else panel=null;

    panel.setBorder(BuilderPanelBorder);
    add(panel);
    add(ok);
    add(cancel);
  }

  /**
   * Places buttons right to left from the right inset, each one Cancel width plus 10 pixels
   * further left, all 1.5 Cancel heights above the bottom. The panel fills the area above a strip
   * two Cancel heights tall.
   */
  public void doLayout()
  {
    Insets insets = getInsets();
    int maxX = getWidth()-insets.right,
        maxY = getHeight()-insets.bottom;
    cancel.setLocation(maxX-cancel.getWidth(),maxY-cancel.getHeight()*3/2);
    ok.setLocation(maxX-cancel.getWidth()*2-10,maxY-cancel.getHeight()*3/2);
    if (prev!=null)
    {
      prev.setLocation(maxX-cancel.getWidth()*3-20,maxY-cancel.getHeight()*3/2);
      next.setLocation(maxX-cancel.getWidth()*4-30,maxY-cancel.getHeight()*3/2);
    }
    panel.setBounds(insets.left,insets.right,maxX-insets.left, maxY-insets.top-cancel.getHeight()*2);
  }

  /**
   * Returns the panel's preferred size plus the insets, with two Cancel heights added for the
   * button strip. This matches the space doLayout reserves below the panel.
   */
  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    Dimension pd = panel.getPreferredSize();
    Dimension rv = new Dimension(insets.left+insets.right,insets.top+insets.bottom);
    rv.width  +=pd.getWidth();
    rv.height +=2*cancel.getHeight()+pd.getHeight(); 
    return rv;
  }

  /**
   * Fixed 10-pixel margins on the top, left and right, and none at the bottom, where the button
   * strip already leaves room.
   */
  public Insets getInsets()
  {
    return new Insets(10,10,0,10);
  }

  /**
   * Shared one-pixel border: light grey on the top and left edges, white on the bottom and right,
   * with a one-pixel inset on each side. It is reported as not opaque.
   */
  public static final Border BuilderPanelBorder =
    new Border(){public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
     { g.setColor(Color.lightGray);
       g.drawLine(x,y,x+width-1,y);
       g.drawLine(x,y,x,y+height-1);
       g.setColor(Color.white);
       g.drawLine(x,y+height-1,x+width-1,y+height-1);
       g.drawLine(x+width-1,y,x+width-1,y+height-1);
     }
     public Insets getBorderInsets(Component c) { return new Insets(1,1,1,1);}
     public boolean isBorderOpaque() { return false; }
    };

  public static void ain(String[] args) throws 
   IllegalAccessException, UnsupportedLookAndFeelException,
   InstantiationException, ClassNotFoundException 
  { 
    // Registers the look and feel under a display name, then activates it by class name before any
    // dialog component is created, so the new components pick it up.
    UIManager.installLookAndFeel("WebCharts3D","com.gp.design.lnf.MxLookAndFeel");

    UIManager.setLookAndFeel("com.gp.design.lnf.MxLookAndFeel");

    Open(null,true);
  }
}
