package com.gp.api.styles.primitives;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.chart.axis.axis.util.MxIntOrderedCollection;

import java.util.ArrayList;

/**
 * This is a very simple class to maintain a collection of objects indexed by an integer.  
 * Indexes may(!) be un-orderd and don't need to start at zero.
 *
 */
public class MxIndexedMap  extends MxTypedCollection
{
  private MxIntOrderedCollection indicies; 
  private ArrayList objects;
  
  public MxIndexedMap(Class componentType)
  {
    super(componentType);
  }
  
  /**
   * Deep copy: each value is copied by component type and keys keep their order; reflection
   * failures become runtime exceptions.
   */
  public MxTypedCollection copy()
  {
    MxIndexedMap mim = new MxIndexedMap(getComponentType());
    try
    {
      for (int i=0; i<size(); i++)
      {
        mim.set(indexAt(i), MxStructure.copyValue(getComponentType(), valueAt(i)));
      }
      return mim;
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
   * Adds or updates a value.  Note that the index value doesn't have to be ordered (1,3,5,7,4,8,6,2) is ok.
   */
  public void set(int index, Object value)
  {
    // Storage is created lazily, so an empty map holds no lists; read methods check for that.
    init();
    // Lookup is a linear scan; new keys are appended, existing keys are overwritten in place.
    int spot = indicies.indexOf(index);
    if (spot == -1)
    {
      indicies.append(index);
      objects.add(value);
    }
    else
    {
      objects.set(spot, value);
    }
  }
  
  /**
   * Returns the object at the given value.  Note that the location method
   * require a scan of the array.
   */
  public Object get(int index)
  {
    if (indicies == null)
    {
      return null;
    }
    int spot = indicies.indexOf(index);
    if (spot == -1)
    {
      return null;
    }
    else
    {
      return objects.get(spot);
    }
  }
  
  /**
   * Position-based accessors assume at least one set call has happened; on a fresh map they throw
   * because the lists are null.
   */
  public Object getAtPosition(int position)
  {
    return objects.get(position);
  }
  
  /**
   * Removes an item if it exists
   */
  public void remove(int index)
  {
    if (indicies == null)
    {
      return;
    }
    int spot = indicies.indexOf(index);
    if (spot == -1)
    {
      return;
    }
    else
    {
      // Both lists must drop the same position together or key/value pairing is lost.
      indicies.remove(spot);
      objects.remove(spot);
    }
  }
  
  private void init()
  {
    if (indicies == null)
    {
      indicies = new MxIntOrderedCollection();
      objects = new ArrayList();
    }
  }
  
  public void clear()
  {
    if (indicies != null)
    {
      indicies.clear();
      objects.clear();
   }
  }
  
  public int size()
  {
    return (indicies == null) ? 0 : indicies.size();
  }
  
  public int indexAt(int spot)
  {
    return indicies.get(spot);
  }
  
  public Object valueAt(int spot)
  {
    return objects.get(spot);
  }
  
  public void removeAt(int spot)
  {
    indicies.remove(spot);
    objects.remove(spot);
  }
  
  public boolean containsKey(int index)
  {
    return (indicies != null) && indicies.contains(index);
  }
  
  /**
   * Shows only the keys in insertion order, e.g. "[3,1,7]".
   */
  public String toString()
  {
    if (size() == 0)
    {
      return MxResourceRepository.getLocalString("%Empty", "{Empty}");
    }
   StringBuffer sb = new StringBuffer();
   sb.append("[");
   for (int i=0; i<size(); i++)
   {
     if (i>0)
     {
       sb.append(',');
     }
     sb.append(indexAt(i));
   }
   sb.append("]");
   return sb.toString();
  }

}
