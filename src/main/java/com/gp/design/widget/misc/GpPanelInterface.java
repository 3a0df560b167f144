package com.gp.design.widget.misc;

/**
 * An editor component that edits one value: the dialogs and the property table load the value
 * with setObject and read the edited value back with getObject.
 */
public interface GpPanelInterface {
  /**
   * The edited value, read back after the panel was loaded with setObject.
   */
  public Object getObject();

  public void setObject(Object obj);
}
