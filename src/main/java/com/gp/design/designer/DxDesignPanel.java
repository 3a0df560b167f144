package com.gp.design.designer;

import com.gp.api.swing.designer.MxDesignPanel;

/**
 The Chart tab: the chart on the left, its properties table on the right. Editing a property
 changes the chart at once.
*/
public class DxDesignPanel extends MxDesignPanel implements DxPaneInterface
{
 public DxDesignPanel() { super(); }

 public String getTitle() { return "Chart"; }

 public void onShow()
  {
   // The chart may have been resized or restyled while another tab was shown.
   updateHandlePosition();
   repaint();
  }

 /**
  * Leaving the tab needs nothing saved or released.
  */
 public void onHide() {}
}
