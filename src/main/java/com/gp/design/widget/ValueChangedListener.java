package com.gp.design.widget;

import java.util.EventListener;

/**
 * Listener of the ValueChangedEvent of the designer's value editors. It must stay a public
 * interface: some users build it as a java.beans.EventHandler proxy, by class name too.
 */
public interface ValueChangedListener extends EventListener {
  /**
   * A single method, so an EventHandler proxy can map it onto one target action.
   */
  public void valueChanged(ValueChangedEvent e);
}
