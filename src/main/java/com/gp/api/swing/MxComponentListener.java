package com.gp.api.swing;

import java.util.EventListener;

/**
 * Listener notified when a chart component changes: its model or style is replaced, an image-map
 * element is clicked, or a property is changed from the popup menu.
 */
public interface MxComponentListener extends EventListener {

  /**
   * Invoked after the component changed; the event id tells what changed.
   */
  public void componentChanged(MxComponentEvent e);
}
