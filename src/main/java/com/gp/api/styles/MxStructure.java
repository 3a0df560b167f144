package com.gp.api.styles;

import com.gp.MxResourceRepository;
import com.gp.api.styles.chart.MxMapStyle;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.api.support.MxRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A structure is a set of parameters grouped together (for example, the definition of a brush). A chart<br>
 * is a combination of such parameters.
 *                                      <br><br>
 *                                      
 */

public abstract class MxStructure 
        extends Object
{ 

/**
* Copies data from this structure into another one, assuming that it is of
* same class as this structure.
*
* @param copyTo MxStructure Reference to another structure of the same class as this structure.
*
*/
public void copyInto(MxStructure copyTo)
{
  // Reflection failures are wrapped in an unchecked exception so callers need not handle them.
  try {
    copy(copyTo);
  } catch (IllegalAccessException ex) {
    throw new MxRuntimeException(ex);
  } catch (InstantiationException ex) {
    throw new MxRuntimeException(ex);
  }
}// copyInto()


/**
 * creates a new instance of the calling MxStructure (using reflection)
 */
public final MxStructure createNewInstance() 
{
  // Needs a public no-argument constructor; without one the result is null.
  try{
    return (MxStructure) getClass().newInstance();
  } catch (InstantiationException ex) {
    return null;
  } catch (IllegalAccessException ex) {
    return null;
  }
}// createNewInstance()


/**
*  Copies public instance properties of this structure into another one.
*  Nested complex structures are recursively copied.
*
*  @param copyTo Structure into which values should be set.
*
*  @throws IllegalAccessException Access to source or target structure
*                                 is impossible.
*/
protected void copy(MxStructure copyTo)
    throws IllegalAccessException, InstantiationException
{
  // The target must be the same class as this structure or a subclass, otherwise copying stops
  // with an error.
  if (!getClass().isAssignableFrom(copyTo.getClass()))
    throw new IllegalAccessException("Cannot copy from " + getClass().getName() + " to "
                                + copyTo.getClass().getName());

  copy(copyTo, getClass().getFields());
}// copy()


/**
 * Only public, non-static, non-final, non-transient fields are copied, so private state and
 * constants stay untouched.
 */
protected void copy(MxStructure copyTo, Field[] to)
     throws IllegalAccessException, InstantiationException
{
  int mod = 0;

  for (int i = 0; i < to.length; i++)
    if (!Modifier.isStatic(mod = to[i].getModifiers())
        && !Modifier.isTransient(mod)
        && !Modifier.isFinal(mod)
        && Modifier.isPublic(mod))
    {
      to[i].set(copyTo,
                copyValue(to[i].getType(),
                                    to[i].get(this)) );
    }// for

}// copy()


/**
 * Nested structures become deep copies, text, map and resource references are rebuilt from their
 * string form, typed collections copy themselves, and all other values, including other mutable
 * objects, are shared by reference.
 */
public static Object copyValue(Class cls, Object obj)
       throws IllegalAccessException, InstantiationException
{
  // for null reference
  if (obj == null)
    return null;

  // for Structure and derivatives
  if (MxStructure.class.isAssignableFrom(cls))
  {
    MxStructure s1 = (MxStructure) obj;
    // The copy is created from the runtime class of the value, so a subclass stored in a field
    // keeps its type.
    MxStructure s2 = (MxStructure) (s1.getClass()).newInstance();
    s1.copy(s2);
    return s2;
  }

  // for CData derivatives
  if (MxText.CData.class == cls)
    return new MxText.CData(obj.toString());

  // for TypedColection
  if (MxTypedCollection.class.isAssignableFrom(cls))
    return ((MxTypedCollection) obj).copy();

  // MxMapRef
  if (MxMapStyle.MxMapRef.class.isAssignableFrom(cls))
    return new MxMapStyle.MxMapRef(obj.toString());

  // MxResourceRef
  if (MxResourceRef.class.isAssignableFrom(cls))
    return new MxResourceRef(obj.toString());

  // Enumeration constants and immutable values are returned unchanged, which keeps their identity.
  return obj;
}// copyValue()


/**
*  Creates copy of object.
*/
public MxStructure copy()
{
  // If no new instance can be made, copyInto receives null and fails.
  MxStructure s = createNewInstance();
  copyInto(s);
  return s;
}// copy()

public String getDescription()
{
  return MxResourceRepository.getClassDescription(getClass());
}// getDescription()

public String toLocalizedString()
{
  return toString();
}// toLocalizedString()

}// MxStructure
