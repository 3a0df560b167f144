package com.gp.api.styles.primitives;

import com.gp.MxResourceRepository;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.util.PropertiesDocumentWriter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A very simple base class that implements the syntax for a typesafe property
 * enumeration class.  Each MxConstants subclass defines a set of public static
 * final object instances, each of which extends MxConstants.
 *
 * Each MxConstants instance also is assigned an integer value, which is used
 * for equality and lookup by id.
 */
public abstract class MxConstants
{
  public MxConstants(int val, String desc)
  {
    this.val = this.value = val;
    this.description = desc;
  }
  
  private final String description;

  public String toString()
  {
    return description;
  }
  
  public boolean equals(Object ob)
  {
    // Equality needs the exact same runtime class and value, so two constant classes that reuse an
    // integer never compare equal.
    return ob != null && ob.getClass() == this.getClass() && ((MxConstants) ob).val == val;
  }
  
  public int hashCode()
  {
    return val;
  }
  
  public int value()
  {
    return val;
  }
  
  protected final int val;
  protected final int value;

  /**
   * Return an array of the MxConstants instances held in the public fields
   * of the provided Class c.
   */
  public static MxConstants[] getChoices(Class c)
  {
    // Only public fields are seen, so a constant declared non-public never appears among the
    // choices.
    Field fields[] = c.getFields();
    ArrayList mx = new ArrayList();
    try
    {
      for (int i = 0; i < fields.length; i++)
      {
        Field f = fields[i];
        // Any field typed as an MxConstants subclass qualifies.
        if (MxConstants.class.isAssignableFrom(f.getType()))
        {
          // The Class is passed as the receiver, which is only valid because the constant fields
          // are static; a non-static field would throw and end the scan.
          mx.add(f.get(c));
        }
      }
    }
    catch (Exception e)
    {
      // A reflection failure is logged rather than thrown, so the caller gets whatever constants
      // were gathered before it.
      System.err.println("Error getting choices for: " + c);
      e.printStackTrace();
    }
    MxConstants[] ret = new MxConstants[mx.size()];

    return (MxConstants[]) mx.toArray(ret);
  }
  
  /**
   * Return the first instance of mxconstants that matches by description,
   * ignoring case.
   */
  public static MxConstants getByName(Class c, String string)
  {
    MxConstants mxc[] = getChoices(c);
    for (int i = 0; i < mxc.length; i++)
    {
      // Matching ignores case, and the first field in reflection order wins when two descriptions
      // differ only by case; null input never matches.
      if (mxc[i].toString().equalsIgnoreCase(string))
      {
        return mxc[i];
      }
    }
    return null;
  }
  
  /**
   * Returns the first constant with the given value, or null when none has it.
   */
  public static MxConstants getById(Class c, int val)
  {
    MxConstants mxc[] = getChoices(c);
    for (int i = 0; i < mxc.length; i++)
    {
      if (mxc[i].value() == val)
      {
        return mxc[i];
      }
    }
    return null;
  }
  
  /**
   * Finds the public static field holding this exact instance (identity, not equals), or null,
   * scanning the instance's own class.
   */
  public static Field getFieldFor(Object mxc)
  {
    Field fields[] = mxc.getClass().getFields();
    for (int i = 0; i < fields.length; i++)
    {
      Field f = fields[i];
      if (MxConstants.class.isAssignableFrom(f.getType()))
      {
        try
        {
          // Identity comparison distinguishes constants even if two share a value.
          if (f.get(mxc.getClass()) == mxc)
          {
            return f;
          }
        }
        catch (IllegalAccessException e)
        {
          // impossible
          throw new MxRuntimeException(e);
        }
      }
    }
    // cant find it.
    return null;
  }
  
  public MxConstants[] getChoices()
  {
    return getChoices(this.getClass());
  }
  
  /**
   * Creates a new combobox model from a type of constant class.
   */
  public static ComboBoxModel getComboBoxModel(Class c)
  {
    // Each call builds a fresh model from a new snapshot of the choices, with nothing selected.
    return new ConstantComboBoxModel(c);
  }
  
  /**
   * Returns the description registered for this constant's class.
   */
  public final String getDescription()
  {
    return MxResourceRepository.getClassDescription(this.getClass());
  }
  
  /**
   * Returns the help string, which is not defined here.
   */
  public String getHelpString()
  {
    return null;
  }
  
  /**
   * Combo model over a fixed array; selection is any object and is not checked against the
   * choices, and no change events are fired.
   */
  private static final class ConstantComboBoxModel extends AbstractListModel implements ComboBoxModel
  {
    private final MxConstants[] choices;

    public ConstantComboBoxModel(Class c)
    {
      choices = MxConstants.getChoices(c);
    }

    public int getSize()
    {
      return choices.length;
    }

    public Object getElementAt(int index)
    {
      return choices[index];
    }

    public Object getSelectedItem()
    {
      return selected;
    }

    public void setSelectedItem(Object anItem)
    {
      this.selected = anItem;
    }
    private Object selected;
  }

  public String toLocalizedString()
  {
    // The localisation key comes from the field holding this constant; the plain description is
    // the fallback text.
    return MxResourceRepository.isLocalized() ?
        MxResourceRepository.getLocalString(
            PropertiesDocumentWriter.getKey(getFieldFor(this)), toString())
                                                : toString();
  }

}
