package com.gp.api.styles.primitives;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.support.MxRuntimeException;

import java.util.Iterator;

/**
 * Base of the style collections whose entries all have one component type. The XML reader
 * creates each entry from the component type and the writers describe it by that type.
 */
public abstract class MxTypedCollection
{
  /**
   * Fixed at construction; copies keep it.
   */
  private final Class componentType;

  public MxTypedCollection(Class componentType)
  {
    this.componentType = componentType;
  }

  public Class getComponentType()
  {
    return componentType;
  }

  /**
   * Deep copy: entries are copied by component type.
   */
  public abstract MxTypedCollection copy();

  public abstract int size();

  public boolean isEmpty()
  {
    return size() == 0;
  }

  /**
   * A deep copy of one entry, made by component type.
   */
  protected Object copyEntry(Object value)
  {
    try
    {
      // The reflective exceptions become unchecked, so copy declares none.
      return MxStructure.copyValue(componentType, value);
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
   * Lists the items in order, e.g. "[swf,pdf]", or names the collection empty.
   */
  protected String listText(Iterator items)
  {
    // The empty test uses size(), not the iterator; the text is the localized "%Empty", or
    // "{Empty}" when it has no entry.
    if (size() == 0)
    {
      return MxResourceRepository.getLocalString("%Empty", "{Empty}");
    }
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    while (items.hasNext())
    {
      sb.append(items.next());
      // A comma goes only between items: "[a,b]", with no trailing comma.
      if (items.hasNext())
      {
        sb.append(',');
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * A new empty collection of the same runtime class and component type, made through its
   * (Class) constructor, or its no-argument one when it has none.
   */
  protected MxTypedCollection newEmptyCopy()
  {
    try
    {
      try
      {
        // getConstructor finds only public constructors, so a subclass needs a public (Class) or
        // public no-argument one.
        return (MxTypedCollection) getClass().getConstructor(new Class[] { Class.class })
            .newInstance(new Object[] { componentType });
      }
      catch (NoSuchMethodException e)
      {
        // The component type is then whatever the no-argument constructor sets.
        return (MxTypedCollection) getClass().newInstance();
      }
    }
    catch (Exception e)
    {
      // Any failure, including an exception thrown by the constructor, is rethrown unchecked.
      throw new MxRuntimeException(e);
    }
  }
}
