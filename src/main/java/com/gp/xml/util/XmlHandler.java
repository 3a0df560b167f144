/*
 * Builds an object tree from SAX events by reflection. Each startElement pushes a target onto a
 * stack: the root object for the first element, then the value of the element field XmlRegistry
 * finds for that name on the target below, or, for a widget-style field, the Field itself, so that
 * the next child element's name selects the style to create and store there. Attributes become
 * field values through XmlRegistry, with fallback setters. Text is collected per element and
 * stored as CDATA when endElement pops it. Most errors either raise SAXParseException at the
 * locator position or, in lenient mode, are only printed.
 */
package com.gp.xml.util;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxDecorationStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedArrayList;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.api.styles.primitives.MxTypedHashMap;

import java.io.CharArrayWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
	The Handler class which provides XML parsing services to some other class
 */
public class XmlHandler extends DefaultHandler
{
	private final boolean ignoreInvalidAttributes;
	private Locator locator;
	/**
	 * One entry per open element, innermost last: a target object, a Field waiting for a
	 * widget-style child, or null for an element skipped in lenient mode. It is kept in step with
	 * texts.
	 */
	private ArrayList stack = new ArrayList();
	private final Class forClass;
	private final XMLReader rdr;
	private ArrayList texts = new ArrayList();
	private Object root;

	public XmlHandler(XMLReader rdr,Class forClass,boolean ignoreInvalidAttributes)
	{
		this.rdr = rdr;
		this.forClass=forClass;
		this.ignoreInvalidAttributes=ignoreInvalidAttributes;
	}
	public XmlHandler(XMLReader rdr,Object forObject,boolean ignoreInvalidAttributes)
	{
		this(rdr,forObject.getClass(),ignoreInvalidAttributes);
		root=forObject;
	}
	public Object getObject()
	{
		return root;
	}
	/**
	 * A widget-style class is built from the root element's name through
	 * MxWidgetStyle.newInstance, and any other class through its no-argument constructor.
	 */
	private Object getRoot(String root)throws IllegalAccessException,InstantiationException
	{
		if(this.root==null)
		{
			if(MxWidgetStyle.class.isAssignableFrom(forClass))
			{
				this.root=MxWidgetStyle.newInstance(root);
			}
			else
			{
				this.root=forClass.newInstance();
			}
		}
		return this.root;
	}
	@Override
	public void setDocumentLocator(Locator locator)
	{
		this.locator=locator;
	}
	/**
	 * Because root is dropped, a later parse creates a new object from forClass, even on a handler
	 * that was built around an existing object.
	 */
	public void clear()throws SAXException
	{
		stack.clear();texts.clear();
		root=null;
	}
	/*
		============================================================================================================================
		Parsing code
		============================================================================================================================
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void startElement(String uri,String localname,String name,Attributes attributes)throws SAXException
	{
		texts.add(new CharArrayWriter(256));
		try
		{
			// A Field on top means the parent element named a widget-style field: this element's
			// name picks the style class, the new style is stored into the object just below the
			// Field, and that style becomes the target.
			if(stack.size()<=0 || !(top() instanceof Field))
			{
				pushTarget(localname);
			}
			else
			{
				MxWidgetStyle mxWidgetStyle=MxWidgetStyle.newInstance(localname);
				((Field)top()).set(stack.get(stack.size()-2),mxWidgetStyle);
				stack.add(mxWidgetStyle);
			}
			if(top()!=null)
			{
				if(top() instanceof MxTypedCollection)
				{
					processCollection(localname,attributes);
				}
				else if(MxStructure.class.isAssignableFrom(top().getClass()))
				{
					Object target=top();
					Class targetClass=top().getClass();
					for(int i=0;i<attributes.getLength();i++)
					{
						setValue(targetClass,attributes,i,target);
					}
				}
				else if(!Field.class.isAssignableFrom(top().getClass()) && attributes.getLength()!=0)
				{
					throwSAXException("Element "+localname+" cannot have attributes");
				}
			}
		}
		catch(IllegalAccessException iace)
		{
			throwSAXException("Cannot access element/attribute: "+localname+":"+iace.getMessage());
		} catch (InstantiationException ie) {
			throwSAXException("Cannot instantiate element/attribute: "+localname+":"+ie.getMessage());
		}
	}
	@SuppressWarnings("unchecked")
	private void processCollection(String localName,Attributes attributes)throws InstantiationException,IllegalAccessException,SAXException
	{
		// An element that names a collection field adds one item each time it occurs. A new
		// component instance is filled from the attributes and replaces the collection on the
		// stack, so nested elements and text apply to the item.
		Class instanceClass=((MxTypedCollection)top()).getComponentType();
		Object instance=instanceClass.newInstance();
		if(top() instanceof MxIndexedMap)
		{
			// Indexed maps take the position from an integer index attribute, e.g. index="2"
			// stores the item at slot 2. Hash maps use key in the same way, and neither attribute
			// is set on the item.
			String index=attributes.getValue("index");
			if(index==null)
			{
				throwSAXException("Element "+localName+" must contain index attribute");
			}
			int indx=Integer.parseInt(index);
			for(int i=0;i<attributes.getLength();i++)
			{
				if(!attributes.getQName(i).equals("index")) setValue(instanceClass,attributes,i,instance);
			}
			((MxIndexedMap)top()).set(indx,instance);
		}
		else if(top() instanceof MxTypedHashMap)
		{
			String key=attributes.getValue("key");
			if(key==null)
			{
				throwSAXException("Element "+localName+" must contain key attribute");
			}
			for(int i=0;i<attributes.getLength();i++)
			{
				if(!attributes.getQName(i).equals("key")) setValue(instanceClass,attributes,i,instance);
			}
			((MxTypedHashMap)top()).put(key,instance);
		}
		else
		{
			for(int i=0;i<attributes.getLength();i++)
			{
				setValue(instanceClass,attributes,i,instance);
			}
			((MxTypedArrayList)top()).add(instance);
		}
		stack.set(stack.size()-1,instance);
	}
	@Override
	public void characters(char buff[],int offset,int length)throws SAXException
	{
		// Character data outside any element may only be whitespace; other text raises an error
		// even in lenient mode, because it does not pass through throwSAXException.
		if (texts.size() == 0)
		{
			while (length > 0 && buff[offset] <= 0x20) {
				--length;
				++offset;
			}
			if(length>0)throw new SAXParseException("Text outside XML: "+new String(buff,offset,length),locator);
			else return;
		}
		CharArrayWriter out = (CharArrayWriter)texts.get(texts.size()-1);
		// Characters up to 0x20 are stripped only while the element's buffer is still empty, which
		// removes leading ones; trailing ones are removed by trim in endElement.
		if (out.size() == 0)
		{
			while (length > 0 && buff[offset] <= 0x20)
			{
				--length;
				++offset;
			}
		}
		if (length > 0) out.write(buff, offset, length);
	}
	// set some verbatim value onto the attribute
	private void setValue(Class clazz,Attributes attributes,int attribute,Object element)throws SAXException
	{
		String qName=attributes.getQName(attribute);
		// An xsi: attribute is handed to the reader as a schema property, e.g. xsi:schemaLocation
		// sets the property ending in external-schemaLocation, and is not stored on the object.
		if(qName.startsWith("xsi:"))
		{
			String key=qName.substring(4);
			if(rdr!=null)
			{
				rdr.setProperty("http://apache.org/xml/properties/schema/external-"+key, attributes.getValue(attribute));
			}
		}
		else
		{
			Field entry=XmlRegistry.getAttribute(clazz,qName);
			if(entry!=null)
			{
				try
				{
					// The string is converted to the field's type. A NumberFormatException gets a
					// localized invalid-number message, and any other failure reports its own
					// message.
					entry.set(element,XmlRegistry.getValue(entry.getType(),attributes.getValue(attribute)));
				}
				catch(Exception e)
				{
					if(e.getClass()==NumberFormatException.class)
					{
						throwSAXException(MxResourceRepository.formatLocalString("%Error.Invalid.NumberFormat","Invalid number: %",attributes.getValue(attribute)));
					}
					else
					{
						throwSAXException(e.getMessage());
					}
				}
			}
			else
			{
				setDepricatedValue(clazz,attributes,attribute,element);
			}
		}
	}
	@SuppressWarnings("deprecation")//this allows depricated but functional methods to set values (so backward compatibility is maintained)...
	private void setDepricatedValue(Class clazz,Attributes attributes,int attribute,Object element)throws SAXException
	{
		String qName=attributes.getQName(attribute);
		// A decoration attribute sets the style constant, looked up by name in
		// MxStandardConstants.Decoration, on the object's decoration element field when that field
		// holds a decoration style.
		if(qName.equalsIgnoreCase("decoration"))
		{
			Field decorationAttribute=XmlRegistry.getElement(clazz,qName);
			if(decorationAttribute!=null && MxDecorationStyle.class.isAssignableFrom(decorationAttribute.getType()))
			{
				try
				{
					((MxDecorationStyle)decorationAttribute.get(element)).style=(MxStandardConstants.Decoration)MxConstants.getByName(MxStandardConstants.Decoration.class,attributes.getValue(attribute));
					return;
				}
				catch(IllegalAccessException e)
				{
				}
			}
		}
		// Otherwise a one-argument setter is invoked with the value converted to its parameter
		// type. With no such method, or if the decoration path failed, the attribute is reported
		// invalid.
		Method m=getDeclaredAccessibleMethod(clazz,qName);
		if(m!=null)
		{
			System.out.println("Using depricated property '"+qName+"' for class "+clazz.getName());
			Object[] params={XmlRegistry.getValue(m.getParameterTypes()[0],attributes.getValue(attribute))};
			try
			{
				m.invoke(element,params);
				return;
			}
			catch(java.lang.IllegalAccessException e)
			{
				throwSAXException(e.getMessage());
			}
			catch(InvocationTargetException e)
			{
				throwSAXException(e.getTargetException().getMessage());
			}
		}
		throwSAXException(MxResourceRepository.formatLocalString("%Error.Invalid.Attribute","Invalid attribute: %",qName));
	}
	/**
	 * Searches only the methods declared by clazz itself, not inherited ones. For property width
	 * it accepts setWidth or width with one parameter and returns the first match found, made
	 * accessible.
	 */
	private static Method getDeclaredAccessibleMethod(Class clazz,String property)
	{
		if(property.length()==0)return null;
		String alternate="set"+Character.toUpperCase(property.charAt(0))+property.substring(1);
		Method[] ms=clazz.getDeclaredMethods();
		for(int i=0;i<ms.length;i++)
		{
			if(ms[i].getParameterTypes().length==1 && (ms[i].getName().equals(alternate) || ms[i].getName().equals(property)))
			{
				ms[i].setAccessible(true);
				return ms[i];
			}
		}
		return null;
	}
	@Override
	public void endElement(String uri,String localname,String name)throws SAXException
	{
		// The trimmed text is stored as CDATA in the target's XmlRegistry text field. Targets
		// without such a field print the text and drop it, and Field placeholders and skipped
		// elements ignore it.
		String text=texts.get(texts.size()-1).toString().trim();
		if(top()!=null && text.length()>0 && !(top() instanceof Field))
		{
			Field textField=XmlRegistry.getText(top().getClass());
			if(textField==null)
			{
				System.out.println(top().getClass().getName()+" does not support texts: "+text);
			}
			else
			{
				try
				{
					textField.set(top(),new MxText.CData(text));
				}
				catch(IllegalArgumentException iae)
				{
					throwSAXException(iae.getMessage());
				}
				catch(IllegalAccessException iae)
				{
					throwSAXException(iae.getMessage());
				}
			}
		}
		stack.remove(stack.size()-1);
		texts.remove(texts.size()-1);
	}
	private void pushTarget(String localname)throws SAXException,IllegalAccessException,InstantiationException
	{
		Object field=null;
		if(stack.isEmpty())
		{
			field=getRoot(localname);
		}
		else
		{
			if(top()!=null)
			{
				Field entry=XmlRegistry.getElement(top().getClass(),localname);
				// In lenient mode an unknown element leaves field null, so null is pushed and
				// every element beneath it is skipped.
				if(entry==null)throwSAXException(MxResourceRepository.formatLocalString("%Error.Invalid.Element","Invalid element: %",localname));
				field=entry;
				if(entry!=null && !MxWidgetStyle.class.isAssignableFrom(entry.getType()))
				{
					// Ordinary fields are resolved to their current value; when that value is
					// null, one is created with the type's no-argument constructor and stored.
					// Widget-style fields stay as the Field for startElement to fill.
					field=entry.get(top());
					if(field==null)
					{
						entry.set(top(),field=entry.getType().newInstance());
					}
				}
			}
		}
		stack.add(field);
	}
	private Object top()
	{
		return stack.get(stack.size()-1);
	}
	/**
	 * All parse errors except stray text pass through here, so ignoreInvalidAttributes decides
	 * whether parsing stops or the caller carries on after a printed message.
	 */
	private void throwSAXException(String message)throws SAXParseException
	{
		if(ignoreInvalidAttributes)System.out.println(message);
		else throw new SAXParseException(message,locator);
	}
}
