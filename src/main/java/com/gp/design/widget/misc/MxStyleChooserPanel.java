package com.gp.design.widget.misc;

import com.gp.api.styles.MxStructure;

/**
 * Base of the panels that edit a style structure. The panel works on its own copy, kept in
 * model: setObject copies the given style, so the caller's style changes only when it takes the
 * edited one back through getObject.
 */
public abstract class MxStyleChooserPanel extends GpPanel {
  protected MxStructure model;

  public void setObject(Object obj) {
    // A null style stays null, and getObject then returns null.
    model = obj == null ? null : ((MxStructure) obj).copy();
  }

  public Object getObject() {
    // Returns the panel's own copy, not a new one, so later edits in the panel also change the
    // returned object.
    return model;
  }
}
