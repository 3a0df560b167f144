package com.gp.design.widget;

import java.util.EventObject;

/**
 * Sent by the designer's value editors (choosers, fields, panels) when the value they edit has
 * changed.
 */
public class ValueChangedEvent extends EventObject {
  /**
   * Only the source is kept by the event.
   */
  public ValueChangedEvent(Object source, Object value) {
    super(source);
  }
}
