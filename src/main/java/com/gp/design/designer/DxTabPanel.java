/*
 * Base panel that stacks several panes in one area and switches between them with a DxTabView
 * strip along the bottom, next to a help button and a memory indicator. A subclass registers panes
 * from buildTabs through addPane, and the constructor then builds the tab strip once from the
 * collected titles. On each tab change currentView hides the old pane, runs the onHide,
 * onTabChange and onShow hooks, and shows either help or the memory indicator. doLayout positions
 * everything by hand because the layout manager is null.
 */
package com.gp.design.designer;

import com.gp.MxResourceRepository;
import com.gp.design.designer.pane.DxMemoryIndicator;
import com.gp.design.widget.misc.GpHelpPopupButton;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;

public abstract class DxTabPanel extends JPanel implements ItemListener {
	public final Insets getInsets() {return new Insets(1,1,1,1);}

   /**
    * labels and widgets run in parallel: index i of each holds the title and the pane for tab i.
    */
   private ArrayList labels = new ArrayList();
   private ArrayList widgets = new ArrayList();
   private JComponent currentPane;
   private DxTabView tabs;
   private GpHelpPopupButton help = new GpHelpPopupButton();
   private DxMemoryIndicator heap = new DxMemoryIndicator();
   private boolean doInit=true;

   public void onTabChange () { }

   /**
    * buildTabs runs inside this constructor, before a subclass's own field initializers, and must
    * add at least one pane or the first currentView fails on widgets.get(0).
    */
   protected DxTabPanel() {
      buildTabs();
      init();
   }

   protected abstract void buildTabs();

   /**
    * The pane must be a JComponent; it is only collected here and is added to the panel by init.
    */
   public void addPane(DxPaneInterface pane) {
      String title = MxResourceRepository.getLocalString(pane.getTitle());
      ((JComponent)pane).setName(title);
      labels.add(title);
      widgets.add(pane);
      add(help);
      add(heap);
   }

   public int indexOf(DxPaneInterface pane) { return widgets.indexOf(pane);}

   /**
    * The pane must already have been added, since indexOf gives -1 otherwise and enableTab then
    * fails on the array index.
    */
   public void setEnabled(DxPaneInterface pane, boolean bool) {
      int n = indexOf(pane);
      tabs.enableTab(n,bool);
   }

   private final void init() {
      if(!doInit) return;
      else doInit=false;
      tabs = new DxTabView();
      tabs.setActiveBackground(Color.white);
      tabs.setInactiveBackground(Color.lightGray);
      tabs.setItems(labels.toArray());
      tabs.setBorder(DxTabView.Border);
      help.setSize(24,24);
      help.setBorder(DxTabView.Border);
      heap.setBorder(DxTabView.Border);
      setLayout(null);
      setSize(550,400);
      JComponent[] ax = (JComponent[])widgets.toArray(new JComponent[widgets.size()]);
      for(int i=0; i < ax.length; i++) add(ax[i]);
      tabs.addItemListener(this);
      add(tabs);
      setSelectedIndex(0);
   }

   /**
    * Visibility and enabled state change together, and only when visibility differs.
    */
   private void doEnable(JComponent pane, boolean bool) {
      if(pane.isVisible() != bool) {
         pane.setVisible(bool);
         pane.setEnabled(bool);
      }
   }

   private void doEnable(JComponent pane) { doEnable(pane,currentPane ==pane);}

   public final void itemStateChanged(ItemEvent e) { if(e.getSource() == tabs)currentView();}

   public void setSelectedIndex(int index) {
      // select does not notify item listeners, so the view is updated directly here.
      tabs.select(index);
      currentView();
   }

   private void currentView() {
      // Clears the menu selection path, closing any open menu before panes change.
      MenuSelectionManager.defaultManager().setSelectedPath(null);
      if(currentPane != null) doEnable(currentPane,false);
      JComponent next= (JComponent)widgets.get(tabs.getSelectedIndex());
      if(currentPane instanceof DxPaneInterface) ((DxPaneInterface)currentPane).onHide();
      onTabChange();
      currentPane = next;
      if(currentPane instanceof DxPaneInterface) {
         ((DxPaneInterface)currentPane).onShow();
         String title = MxResourceRepository.getLocalString(((DxPaneInterface)currentPane).getTitle());
         String text  = MxResourceRepository.getResourceOrNil(((DxPaneInterface)currentPane).getTitle() + " Help");
         help.setTitle(title);
         help.setText(text);
         // Help shows only when a "<title> Help" resource exists; otherwise the memory indicator
         // takes its place.
         help.setEnabled(text!=null);
         help.setVisible(text!=null);
         heap.setVisible(text==null);
      }
      if(currentPane != null) doEnable(currentPane,true);
   }

   public final void doLayout() {
      for(int i=0; i < widgets.size(); i++)  {
         JComponent pane = (JComponent)widgets.get(i);
         pane.setLocation(1,1);
         // Each pane fills the panel except a 1-pixel margin and the bottom strip for the tabs;
         // doEnable leaves only the current pane visible.
         pane.setSize(getBounds().width-2, getBounds().height-26);
         doEnable(pane);
      }
      // Help and memory indicator are placed right to left, each with 4 pixels before it and 2
      // after, centred on the tab strip, and the tabs get the width left. Example: a 550-wide
      // panel with only help (24 wide) puts help at x 522, leaves pX at 520, and gives tabs 518
      // pixels at x 1.
      int maxHeight = tabs.getPreferredSize().height;
      int pX = getWidth();
      if(help.isVisible()) {
         pX -= 4;
         help.setLocation(pX - help.getWidth(), getHeight()-maxHeight/2 - help.getHeight()/2 -1);
         pX = pX -help.getWidth()-2;
      }
      if(heap.isVisible()) {
         pX -= 4;
         heap.setSize(heap.getPreferredSize().width,24);
         heap.setLocation(pX - heap.getWidth(), getHeight()-maxHeight/2 - heap.getHeight()/2 -1);
         pX = pX -heap.getWidth()-2;
      }
      tabs.setLocation(1, getBounds().height-maxHeight-1);
      tabs.setSize(pX-2,maxHeight);
   }
}
