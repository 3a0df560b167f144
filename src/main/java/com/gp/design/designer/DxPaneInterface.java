package com.gp.design.designer;

/**
 A pane shown as one tab of the main window (or of the map editor)
*/
public interface DxPaneInterface
{
 /** Unlocalized title; the tab panel localizes it and looks up its "<title> Help" text */
 public String getTitle();

 /** Called when the pane's tab becomes the selected one */
 public void onShow();

 /** Called when another tab is selected */
 public void onHide();
}
