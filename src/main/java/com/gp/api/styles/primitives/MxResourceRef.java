/*
 * Wraps a resource reference as a string that starts empty, so isDefined stays false until a
 * non-empty value is set.
 */
package com.gp.api.styles.primitives;

/**
 * A reference to a resource, held as its string value.
 */
public class MxResourceRef
{
  public String value = "";

  public MxResourceRef()
  {
  }

  public MxResourceRef(String string)
  {
    value = string;    
  }

  public String toString()
  {
    return value;
  }
  
  public boolean equals(Object ob)
  {
    // Equality compares against the other object's toString, so a plain String with the same text
    // also counts as equal.
    return (value == null) ? ob == null : ob != null && value.equals(ob.toString());
  }
  
  public int hashCode()
  {
    return (value ==  null) ? 0 : value.hashCode();
  }
  
  public boolean isDefined()
  {
    return (value != null) && (value.length() > 0);
  }
  
  
}
