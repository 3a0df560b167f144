package com.gp.api.swing;

import java.util.EventObject;

/**
 * Event sent to MxComponentListeners. The source is the Swing or SWT component that changed. The
 * id is 0 after a model change, 1 after a style change, 2 after a click on an image-map element
 * (the clicked row and column are then the model's selection) and 3 after a property change from
 * the popup menu.
 */
public class MxComponentEvent extends EventObject {

  /**
   * Set once; the id is not checked against 0 to 3.
   */
  private final int id;

  public MxComponentEvent(Object source, int id) {
    super(source);
    this.id = id;
  }

  public int getID() {
    return id;
  }
}
