package com.gp.api.styles.primitives;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.support.MxRuntimeException;

import java.util.ArrayList;

/**
 * An ordered list of entries of one component type; in XML each entry is one element named
 * after the field.
 */
public class MxTypedArrayList extends MxTypedCollection
{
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

  public void clear()
  {
    items.clear();
  }

  public MxTypedCollection copy()
  {
    MxTypedArrayList list = (MxTypedArrayList) newEmptyCopy();
    try
    {
      for (int i = 0; i < size(); i++)
      {
        list.add(MxStructure.copyValue(getComponentType(), get(i)));
      }
      return list;
    }
    catch (IllegalAccessException e)
    {
      throw new MxRuntimeException(e);
    }
    catch (InstantiationException e)
    {
      throw new MxRuntimeException(e);
    }
  }

  /**
   * Lists the entries in order, e.g. "[*.fft,*.ttf]".
   */
  public String toString()
  {
    if (size() == 0)
    {
      return MxResourceRepository.getLocalString("%Empty", "{Empty}");
    }
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    for (int i = 0; i < size(); i++)
    {
      if (i > 0)
      {
        sb.append(',');
      }
      sb.append(get(i));
    }
    sb.append("]");
    return sb.toString();
  }
}
