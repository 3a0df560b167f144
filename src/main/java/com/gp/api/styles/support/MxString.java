package com.gp.api.styles.support;

import com.gp.api.styles.MxStructure;

/**
 * A structure holding one string, written as the value attribute of its XML element; used as the
 * entry type of string lists and maps.
 */
public class MxString extends MxStructure
{
  public String value = "";

  public MxString()
  {
  }

  public MxString(String string)
  {
    value = string;
  }

  public String toString()
  {
    // Returns null if value was set to null.
    return value;
  }
}
