package com.gp.api.styles.primitives;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Entries of one component type under string keys; in XML each entry is one element named after
 * the field with a key attribute. Keys are held as strings and keep the order they were first put
 * in.
 */
public class MxTypedHashMap extends MxTypedCollection
{
  /**
   * Keeps insertion order; putting an existing key again keeps its place.
   */
  private final LinkedHashMap map = new LinkedHashMap();

  public MxTypedHashMap(Class componentType)
  {
    super(componentType);
  }

  /**
   * Stores the value under the key's string form and returns the value it replaces, or null.
   */
  public Object put(Object key, Object value)
  {
    // Keys are stored by string form, so 1 and "1" share one entry; a null key throws
    // NullPointerException.
    return map.put(key.toString(), value);
  }

  public Object get(Object key)
  {
    // Unlike put, a null key is allowed and finds nothing.
    return (key == null) ? null : map.get(key.toString());
  }

  public Object get(String key)
  {
    // A String argument picks this overload at compile time and is used as is.
    return map.get(key);
  }

  public boolean containsKey(String key)
  {
    return map.containsKey(key);
  }

  /**
   * Iterates over a snapshot of the keys, so the map may change while it is walked.
   */
  public Iterator keys()
  {
    // Walks a copy of the keys, so the map may change while it is walked.
    return new ArrayList(map.keySet()).iterator();
  }

  public int size()
  {
    return map.size();
  }

  public void clear()
  {
    map.clear();
  }

  public MxTypedCollection copy()
  {
    MxTypedHashMap copy = (MxTypedHashMap) newEmptyCopy();
    for (Iterator it = keys(); it.hasNext();)
    {
      Object key = it.next();
      // The snapshot keys are already strings, so map.get finds them directly.
      copy.put(key, copyEntry(map.get(key)));
    }
    return copy;
  }

  /**
   * Shows only the keys in order, e.g. "[swf,pdf]".
   */
  public String toString()
  {
    // The values are not shown.
    return listText(map.keySet().iterator());
  }
}
