/*
 * Hosts a set of panes stacked at the same spot above a bottom strip that holds a tab bar and a
 * zoom status bar, and shows only the pane whose tab is selected. The constructor stores each pane
 * and its localized caption in two lists, indexed like the tabs. A tab change runs currentView,
 * which hides the old pane and calls its onHide, then the onTabChange hook, then the new pane's
 * onShow, and then makes the new pane visible. doLayout sizes every pane to the panel minus the
 * bottom strip and reapplies visibility so that only the current pane shows.
 */
package com.gp.design.mapedit.view;

import com.gp.MxResourceRepository;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.DxTabView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

 public class FxTabPanel  extends JPanel implements ItemListener
 {
  /**
   * Kept in step with widgets: entry i of each belongs to tab i, so an index from the tab bar maps
   * straight into widgets.
   */
  private ArrayList labels = new ArrayList();
  private ArrayList widgets = new ArrayList();
  private JComponent currentPane;
  private DxTabView tabs = new DxTabView();
  private JPanel bottom = new JPanel();
  /**
   * The fixed 1-pixel insets match the 1-pixel offsets used in doLayout.
   */
  public final Insets getInsets() { return new Insets(1, 1, 1, 1); }
  public final FxStatusBar zoom = new FxStatusBar();
  /**
   * Hook that currentView calls after the old pane's onHide and before the new pane's onShow; it
   * is empty here and can be overridden.
   */
  public void onTabChange() { }
  
  public FxTabPanel(DxPaneInterface[] dpis)
  {
   for (int i = 0; i < dpis.length; i++)
   {  
    // getTitle gives a resource key, and the localized caption becomes both the tab label and the
    // component name; the cast below needs each pane to also be a JComponent, or it throws
    // ClassCastException.
    String caption = MxResourceRepository.getLocalString(dpis[i].getTitle());
    
    ((JComponent)dpis[i]).setName(caption);
    
    labels.add(caption);
    widgets.add(dpis[i]);
   }
   tabs.setActiveBackground (Color.white);
   tabs.setInactiveBackground(Color.lightGray);
   tabs.setItems(labels.toArray());
   tabs.setBorder(new CompoundBorder(new EmptyBorder(0, 2, 0, 0), DxTabView.Border));
   
   zoom.setBorder(new CompoundBorder(new EmptyBorder(0, 2, 0, 0), DxTabView.Border));
   
   bottom.setLayout(new BorderLayout());
   bottom.add(tabs, "Center");
   bottom.add(zoom, "East");
   // With no layout manager, every position and size is set by hand in doLayout.
   setLayout(null);
   setSize(550, 400);
   // All panes are added as children at once; visibility, not membership, decides which one shows.
   JComponent[] components = (JComponent[])widgets.toArray(new JComponent[widgets.size()]);
   for (int i = 0; i < components.length; i++)
    add(components[i]);
   tabs.addItemListener(this);
   add(bottom);
   // Selecting tab 0 shows the first pane and sends it onShow.
   setSelectedIndex(0);
   setZoom(1.0F);
  }

  public int indexOf(DxPaneInterface pane) { return widgets.indexOf(pane); }

  /**
   * A pane that was never registered gives index -1, which is passed on to enableTab unchanged.
   */
  public void setEnabled(DxPaneInterface pane, boolean status)
  {
   int index = indexOf(pane);
   tabs.enableTab(index, status);
  }

  private void doEnable(JComponent comp, boolean enable)
  {
   // Changes state only when visibility differs, so repeated doLayout calls cause no redundant
   // visibility or enabled changes.
   if (comp.isVisible() != enable)
   { 
    comp.setVisible(enable);
    comp.setEnabled(enable);
   }
  }

  /**
   * A pane is shown and enabled exactly when it is the current pane.
   */
  private void doEnable(JComponent comp) { doEnable(comp, (currentPane == comp)); }

  public final void itemStateChanged(ItemEvent event)
  {
   if (event.getSource() == tabs)
    currentView();
  }

  public void setSelectedIndex(int index)
  { 
   tabs.select(index);
   currentView();
  }

  private void currentView()
  {
   // Clearing the selected menu path closes any open popup menus before the view switches.
   MenuSelectionManager.defaultManager().setSelectedPath(null);
   if (currentPane != null)
    doEnable(currentPane, false);
   JComponent currentWidget = (JComponent)widgets.get(tabs.getSelectedIndex());  
   // currentPane still holds the previous pane here, so onHide goes to the pane being left; on the
   // first call it is null and no onHide is sent.
   if (currentPane instanceof DxPaneInterface)
    ((DxPaneInterface)currentPane).onHide();
   onTabChange();
   currentPane = currentWidget;
   if (currentPane instanceof DxPaneInterface)
    ((DxPaneInterface)currentPane).onShow();
   if(currentPane != null)
    doEnable(currentPane, true);
  }

  public final void doLayout()
  {
   for(int i = 0; i < widgets.size(); i++)
   {
    JComponent comp = (JComponent) widgets.get(i);
    comp.setLocation(1, 1);
    // Leaves 26 pixels at the bottom for the strip; for example, at 550x400 each pane is 548x374
    // at (1,1).
    comp.setSize(getBounds().width - 2, getBounds().height - 26);
    doEnable(comp);
   }
   int height = bottom.getPreferredSize().height;
   int width = this.getWidth();
   // The strip sits 1 pixel above the bottom edge, is as tall as its preferred height, and spans
   // the width minus 2.
   bottom.setLocation(1, getBounds().height - height - 1);
   bottom.setSize(width - 2, height);
  }

  public void setZoom(float newZoom) 
  { 
   zoom.setZoom(newZoom);
  }
 }
