/*
 * Base for the map view's editing tools. Each tool is bound to one view for life, is activated and
 * deactivated around its use, paints its own overlay, and receives mouse and key events, returning
 * true when it handled them.
 */
package com.gp.design.mapedit.view.controller;

import com.gp.design.mapedit.view.FxMapView;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * マップ編集アクションインターフェイス.
 */
public abstract class FxMapController {

  protected final FxMapView view;
  
  
  protected FxMapController(FxMapView view) {
    this.view = view;
  }

  abstract public void activate();
  abstract public void deactivate();
  public void applyToView() {
    view.setController(this);
  }
  
  abstract public void paintComponent(Graphics g);
  abstract public boolean processMouseEvent(MouseEvent e);
  abstract public boolean processKeyEvent(KeyEvent e);
  public String getToolTipText(int x, int y) { return null; }

  public void updateModelBounds() {}

  abstract public String getActionName();
  
}
