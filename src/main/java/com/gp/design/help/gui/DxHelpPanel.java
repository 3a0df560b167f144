/*
 * Builds the left side of the help viewer: a strip of state buttons that switches between a
 * scrolling contents tree and a search panel, which occupy the same area below the strip. Both
 * views are filled from one help model when the panel is built, and setActionListener gives both
 * the same listener, so a chosen topic reaches one handler whichever view produced it. With no
 * layout manager, getInsets reserves the logo's height at the top, doLayout places the children
 * below it, and paintComponent draws the logo and a rule under the strip. start and stop are
 * passed on to the search panel.
 */
package com.gp.design.help.gui;

import com.gp.MxResourceRepository;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.help.build.JpHelpModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

//---------------------------------------------------------------------------
public class DxHelpPanel extends javax.swing.JPanel
//---------------------------------------------------------------------------
{
  /**
   * Height in pixels of the button strip; doLayout and paintComponent both use it, so the strip
   * and the rule under it stay lined up.
   */
  final static private int groupHeight = 40;

  /**
   * May be null; getInsets and paintComponent then reserve and draw nothing for it.
   */
  final private Image logo;

  final private DxSearchPanel search = new DxSearchPanel();
  final private DxTreeComponent contents = new DxTreeComponent();
  final private DxScrollPanel scroll = new DxScrollPanel(contents);
  final private DxStateButtonGroup group = DxStateButtonGroup.newHelpButtonGroup();

  //---------------------------------------------------------------------------
  public DxHelpPanel(JpHelpModel model)
  //---------------------------------------------------------------------------  
  {
    setBackground(Color.white);
    // Without a layout manager, children are positioned only by the doLayout override below.
    setLayout(null);
    
    setHelpFont(DxMainFrame.options.gui.theme.helpFont);
    logo = MxResourceRepository.getLogo(this);
    // Replaces the white set above with the button group's background colour, which the child
    // panels also get below.
    setBackground(group.nbgcolor);

    try
    {
      // An IOException while loading the tree or search model is rethrown unchecked, so
      // construction fails instead of showing an empty panel.
      contents.setModel(model.getRoot());
      search.setModel(model);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    
    group.listener = new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // state 0 selects the contents tab, anything else the search tab
        if (e.getStateChange() == 0)
        {
          showContents();
        }
        else
        {
          showSearch();
        }
      }
    };

    add(group);
    add(scroll);
    add(search);

    search.setBackground(group.nbgcolor);
    contents.setBackground(group.nbgcolor);
    contents.setBackground(group.nbgcolor);

    // The two views overlap, so exactly one of them must be visible; the contents tree is shown
    // first.
    showContents();

    // The search panel is started as soon as the panel exists; a matching stop call is left to the
    // owner.
    start();
  }
  
  //---------------------------------------------------------------------------
  public void start()
  //---------------------------------------------------------------------------
  {
    search.start();
  }
  
  //---------------------------------------------------------------------------
  public void stop()
  //---------------------------------------------------------------------------
  {
    search.stop();
  }
  
  /**
   * Contents and search share one listener, so a selection from either view goes to the same
   * handler.
   */
  public void setActionListener(ActionListener listener)
  {
    contents.listener = listener;
    search.listener = listener;
  }

  public void setHelpFont(Font font)
  {
    search.setFont(font);
    contents.setFont(font);
    group.setFont(font);
    super.setFont(font);
  }

  public void paintComponent(Graphics graphics)
  {
    super.paintComponent(graphics);
    if (logo != null)
    {
      graphics.drawImage(logo, 0, 0, null);
    }
    graphics.setColor(Color.black);
    // The rule sits just under the button strip, e.g. with a 60-pixel logo it is drawn at y = 60 +
    // 40 = 100, across the full width.
    int y = getInsets().top + groupHeight;
    graphics.drawLine(0, y, getBounds().width, y);
  }

  public Insets getInsets()
  {
    // Only the top inset is used: it equals the logo height, or 0 without a logo.
    Insets insets = new Insets(0, 0, 0, 0);
    if (logo != null)
    {
      insets.top = logo.getHeight(null);
    }
    return insets;
  }

  public void doLayout()
  //---------------------------------------------------------------------------
  {
    Insets insets = getInsets();
    // The strip has a fixed width of 200 regardless of the panel width.
    group.setBounds(0, insets.top, 200, groupHeight);
    int gap = 1;
    if (scroll != null)
    {
      // Scroll and search get the same rectangle below the strip plus a 1-pixel gap, e.g. a
      // 300x500 panel with a 60-pixel logo gives y = 101 and height 500 - 40 - 60 - 1 = 399; the
      // tree is shifted 2 pixels right.
      scroll.setBounds(2, insets.top + groupHeight + gap, getBounds().width - 2, getBounds().height - groupHeight - insets.top - gap);
    }
    if (search != null)
    {
      search.setBounds(0, insets.top + groupHeight + gap, getBounds().width, getBounds().height - groupHeight - insets.top - gap);
    }
    super.doLayout();
  }

  //---------------------------------------------------------------------------
  public void toggle()
  //---------------------------------------------------------------------------
  {
    // The current view is judged by whether search is visible, so toggling always flips to the
    // other view.
    if(search.isVisible())
    {
      showContents();
    }
    else
    {
      showSearch();
    }
  }

//---------------------------------------------------------------------------
  public void showContents()
  //---------------------------------------------------------------------------
  {
    // The hidden view is also disabled so it does not take input while covered.
    search.setVisible(false);
    search.setEnabled(false);
    scroll.setVisible(true);
    scroll.setEnabled(true);
  }

  //---------------------------------------------------------------------------
  public void showSearch()
  //---------------------------------------------------------------------------
  {
    scroll.setVisible(false);
    scroll.setEnabled(false);
    search.setVisible(true);
    search.setEnabled(true);
  }
}
