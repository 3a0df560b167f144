package com.gp.api.styles.primitives;

import java.util.ArrayList;

/**
 * An ordered list of entries of one component type; in XML each entry is one element named
 * after the field.
 */
public class MxTypedArrayList extends MxTypedCollection
{
  /**
   * Entries are not checked against the component type when added.
   */
  private final ArrayList items = new ArrayList();

  public MxTypedArrayList(Class componentType)
  {
    super(componentType);
  }

  public void add(Object value)
  {
    items.add(value);
  }

  public Object get(int index)
  {
    // An index out of range throws IndexOutOfBoundsException.
    return items.get(index);
  }

  public Object remove(int index)
  {
    return items.remove(index);
  }

  public int size()
  {
    return items.size();
  }

  public MxTypedCollection copy()
  {
    // Same runtime class and component type, empty.
    MxTypedArrayList list = (MxTypedArrayList) newEmptyCopy();
    for (int i = 0; i < size(); i++)
    {
      // Each entry is copied deeply, keeping the order.
      list.add(copyEntry(get(i)));
    }
    return list;
  }

  /**
   * Lists the entries in order, e.g. "[*.fft,*.ttf]".
   */
  public String toString()
  {
    return listText(items.iterator());
  }
}
