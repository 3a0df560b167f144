package com.gp.design.widget;

import java.util.EventObject;

/**
 * Sent by the designer's value editors (choosers, fields, panels) when the value they edit has
 * changed. The value is the one the editor holds at the time of the change.
 */
public class ValueChangedEvent extends EventObject {
  private final Object value;

  public ValueChangedEvent(Object source, Object value) {
    super(source);
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public String toString() {
    return getClass().getName() + "[source=" + getSource() + ", value=" + value + "]";
  }
}
