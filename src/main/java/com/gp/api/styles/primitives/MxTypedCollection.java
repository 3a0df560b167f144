package com.gp.api.styles.primitives;

import com.gp.api.support.MxRuntimeException;

/**
 * Base of the style collections whose entries all have one component type. The XML reader
 * creates each entry from the component type and the writers describe it by that type.
 */
public abstract class MxTypedCollection
{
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

  public abstract void clear();

  public boolean isEmpty()
  {
    return size() == 0;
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
        return (MxTypedCollection) getClass().getConstructor(new Class[] { Class.class })
            .newInstance(new Object[] { componentType });
      }
      catch (NoSuchMethodException e)
      {
        return (MxTypedCollection) getClass().newInstance();
      }
    }
    catch (Exception e)
    {
      throw new MxRuntimeException(e);
    }
  }
}
