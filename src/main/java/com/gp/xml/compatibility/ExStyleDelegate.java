package com.gp.xml.compatibility;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedArrayList;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.api.styles.primitives.MxTypedHashMap;
import com.gp.xml.util.XmlRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the body of an old-format &lt;CHART CLASS="..."&gt; document into a chart style. The
 * elements and attributes inside CHART are matched, case ignored, against the fields of the
 * style's structures. Old documents kept settings flat that now live one level deeper (for
 * example the series of the elements style), so a name that the current structure lacks is
 * also looked up in its nested structures. Subclasses supply the style of their chart kind.
 */
public abstract class ExStyleDelegate
{
  protected final ExStyleHandler handler;
  protected final MxChartStyle style;

  /**
   * Structures of the open elements, innermost last; init pushes the style for CHART.
   */
  private final ArrayList stack = new ArrayList();

  protected ExStyleDelegate(ExStyleHandler handler, MxChartStyle style)
  {
    this.handler = handler;
    this.style = style;
  }

  public MxChartStyle getStyle()
  {
    return style;
  }

  /**
   * Called once the CHART element is seen; the style becomes the target of its body.
   */
  public void init()
  {
    stack.clear();
    stack.add(style);
  }

  public void startElement(String name, Attributes attrs)
    throws SAXException
  {
    // An element that arrives before init has no target structure and is rejected.
    if (stack.isEmpty())
      invalidElement(name);
    Object parent = stack.get(stack.size() - 1);
    Object[] owner = new Object[1];
    // The field may belong to a nested structure of the parent, so reads and writes go through
    // owner[0], not the parent.
    Field field = findField(parent, name, false, owner);
    // Widget-style fields cannot be filled through this delegate.
    if (field == null || MxWidgetStyle.class.isAssignableFrom(field.getType()))
      invalidElement(name);
    try
    {
      Object value = field.get(owner[0]);
      Object target;
      boolean isEntry = MxTypedCollection.class.isAssignableFrom(field.getType());
      if (isEntry)
      {
        // A collection must already exist, because its component type decides what each entry is.
        if (value == null)
          invalidElement(name);
        target = newEntry((MxTypedCollection) value, name, attrs);
      }
      else
      {
        if (value == null)
          field.set(owner[0], value = field.getType().newInstance());
        target = value;
      }
      setAttributes(target, attrs, isEntry);
      // The target is pushed only after its attributes are set. Each push is matched by the pop in
      // endElement.
      stack.add(target);
    }
    catch (IllegalAccessException e)
    {
      handler.throwSAXException(name + ": " + e.getMessage());
    }
    catch (InstantiationException e)
    {
      handler.throwSAXException(name + ": " + e.getMessage());
    }
  }

  public void endElement(String name, String text)
    throws SAXException
  {
    // The end of an element outside CHART (the xml root) finds an empty stack.
    if (stack.isEmpty())
      return;
    Object target = stack.remove(stack.size() - 1);
    // Empty text leaves the target's text field unchanged.
    if (text.length() == 0)
      return;
    Field textField = XmlRegistry.getText(target.getClass());
    if (textField == null)
      handler.throwSAXException(MxResourceRepository.getLocalString(
        "%Error.TextOutsideOfElement", "Text outside of element"));
    try
    {
      textField.set(target, new MxText.CData(text));
    }
    catch (IllegalAccessException e)
    {
      handler.throwSAXException(e.getMessage());
    }
  }

  /**
   * Creates the entry of a collection element: an indexed entry takes its index attribute
   * (or the next free one), a keyed entry its key attribute.
   */
  private Object newEntry(MxTypedCollection collection, String name, Attributes attrs)
    throws SAXException, IllegalAccessException, InstantiationException
  {
    Object entry = collection.getComponentType().newInstance();
    if (collection instanceof MxIndexedMap)
    {
      MxIndexedMap map = (MxIndexedMap) collection;
      String index = getValueIgnoreCase(attrs, "index");
      // Without an index the entry goes at the map's current size: with entries 0 and 1 present it
      // becomes 2.
      int i = map.size();
      try
      {
        if (index != null)
          i = Integer.parseInt(index.trim());
      }
      catch (NumberFormatException e)
      {
        handler.throwSAXException(MxResourceRepository.formatLocalString(
          "%Error.Invalid.NumberFormat", "Invalid number: %", index));
      }
      map.set(i, entry);
    }
    else if (collection instanceof MxTypedHashMap)
    {
      String key = getValueIgnoreCase(attrs, "key");
      if (key == null)
        handler.throwSAXException("Element " + name + " must contain key attribute");
      ((MxTypedHashMap) collection).put(key, entry);
    }
    else
    {
      ((MxTypedArrayList) collection).add(entry);
    }
    return entry;
  }

  private void setAttributes(Object target, Attributes attrs, boolean isEntry)
    throws SAXException, IllegalAccessException
  {
    for (int i = 0; i < attrs.getLength(); i++)
    {
      String name = attrs.getLocalName(i);
      if (name == null || name.length() == 0)
        name = attrs.getQName(i);
      // Index and key were already consumed by newEntry and are not fields of the entry.
      if (isEntry && (name.equalsIgnoreCase("index") || name.equalsIgnoreCase("key")))
        continue;
      Object[] owner = new Object[1];
      // Attributes are also looked up in nested structures, so a flat attribute from an old
      // document lands in the structure that now holds it.
      Field field = findField(target, name, true, owner);
      if (field == null)
        handler.throwSAXException(MxResourceRepository.formatLocalString(
          "%Error.Invalid.Attribute", "Invalid attribute: %", name));
      try
      {
        field.set(owner[0], XmlRegistry.getValue(field.getType(), attrs.getValue(i)));
      }
      catch (NumberFormatException e)
      {
        handler.throwSAXException(MxResourceRepository.formatLocalString(
          "%Error.Invalid.NumberFormat", "Invalid number: %", attrs.getValue(i)));
      }
      catch (RuntimeException e)
      {
        handler.throwSAXException(e.getMessage());
      }
    }
  }

  /**
   * Finds the attribute or element field of the name in the target, then in the target's
   * nested structures; owner[0] receives the object holding the field.
   */
  private static Field findField(Object target, String name, boolean attribute, Object[] owner)
  {
    Class c = target.getClass();
    // The target's own fields win. The search then goes only one level deep, and the first nested
    // structure in field order that has the name is used.
    Field f = attribute ? XmlRegistry.getAttribute(c, name) : XmlRegistry.getElement(c, name);
    if (f != null)
    {
      owner[0] = target;
      return f;
    }
    Field[] nested = XmlRegistry.getElements(c);
    for (int i = 0; i < nested.length; i++)
    {
      if (!MxStructure.class.isAssignableFrom(nested[i].getType())
          || MxWidgetStyle.class.isAssignableFrom(nested[i].getType()))
        continue;
      Object value;
      try
      {
        value = nested[i].get(target);
      }
      catch (IllegalAccessException e)
      {
        continue;
      }
      // Null nested structures are not searched, so names reachable only through them are not
      // found.
      if (value == null)
        continue;
      Class vc = value.getClass();
      f = attribute ? XmlRegistry.getAttribute(vc, name) : XmlRegistry.getElement(vc, name);
      if (f != null)
      {
        owner[0] = value;
        return f;
      }
    }
    return null;
  }

  private static String getValueIgnoreCase(Attributes attrs, String name)
  {
    for (int i = 0; i < attrs.getLength(); i++)
    {
      String n = attrs.getLocalName(i);
      if (n == null || n.length() == 0)
        n = attrs.getQName(i);
      // The match ignores case, and the first matching attribute wins.
      if (name.equalsIgnoreCase(n))
        return attrs.getValue(i);
    }
    return null;
  }

  private void invalidElement(String name)
    throws SAXException
  {
    handler.throwSAXException(MxResourceRepository.formatLocalString(
      "%Error.Invalid.Element", "Invalid element: %", name));
  }
}
