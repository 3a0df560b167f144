/*
 * Generates Java source text that rebuilds a style object and a widget model, for use as a
 * template or as text output. Style objects are walked by reflection over the attribute, element
 * and text fields that XmlRegistry reports, and each value is compared with a default instance so
 * only differing values become assignment lines. Import names are gathered in a set while the body
 * is written to the writer, and getImports then puts the import lines before that body. The stack
 * field holds the dotted access path for the current nesting, and map caches one local variable
 * name per component type of indexed maps.
 */
package com.gp.xml.util;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxGanttModel;
import com.gp.api.model.MxTreeModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.api.styles.primitives.MxTypedArrayList;
import com.gp.api.styles.primitives.MxTypedHashMap;
import com.gp.api.support.MxRuntimeException;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CodeDocumentWriter 
{
	/**
	 * Receives the generated body; import lines are added in front of it only when it is read back
	 * through getImports.
	 */
	private final Writer w;
	/**
	 * Maps a component Class to its generated local variable name, so each type's variable is
	 * declared once per writer and reused after that.
	 */
	private final HashMap map = new HashMap();
	/**
	 * Access path segments joined by writeQName; for example ["style","legend"] gives the prefix
	 * "style.legend.".
	 */
	private ArrayList    stack = new ArrayList();
	private Set		   imports = new HashSet();
	/**
	 * When true, indent() writes five spaces so lines line up inside a generated method body.
	 */
	private boolean	   indent = false;
	
	/**
	 * Builds an addChart method for SWT or Swing, a getWidgetStyle method and a getModel method,
	 * all written to one StringWriter shared by the header text and the writer, so they come out
	 * in call order.
	 */
	public static String getClientSideCode(MxWidgetStyle style,MxWidgetModel model,boolean swt,int w,int h)
	{
		try
		{
			StringWriter out = new StringWriter();
			CodeDocumentWriter writer = new CodeDocumentWriter(out);
			writer.imports.add(MxWidgetStyle.class.getName());
			writer.indent = true;
			out.write("/* This is a template code for creating chart component using ");
			out.write(swt?"SWT":"Swing");
			out.write(".\n");
			out.write("   To learn how to link the chart to databases or files and how to load\n");
			out.write("   XML styles from external files please refer to the documentation. */\n\n");
	
			if(swt)
			{
				writer.imports.add("com.gp.api.swt.MxComponent");
				out.write("private void addChart(org.eclipse.swt.widgets.Composite parent) {\n");
				out.write("     MxComponent chart = new MxComponent(parent);\n");
				out.write("     chart.setWidgetStyle(getWidgetStyle());\n");
			}
			else
			{
				writer.imports.add("com.gp.api.swing.MxComponent");
				out.write("private void addChart(javax.swing.JPanel panel) {\n");
				out.write("     MxComponent chart = new MxComponent();\n");
				out.write("     panel.add(chart);\n");
				out.write("     chart.setStyle(getWidgetStyle());\n");
			}
		    out.write("     chart.setModel(getModel());\n");
			out.write("     chart.setSize(");
			out.write(Integer.toString(w));
			out.write(',');
			out.write(Integer.toString(h));
			out.write(");\n");
			out.write("}\n\n");
			
			out.write("private MxWidgetStyle getWidgetStyle() {\n");
			// A fresh instance of the style's own class is the default, so only properties that
			// differ from the no-argument constructor state are written.
			writer.writeStyle(style,style.getClass().newInstance());
			writer.indent();
			out.write("return style; \n}");
			out.write("\n\n");
			writer.writeModel(model);
			// Prepends the collected imports, including those registered while the model was
			// written.
			return writer.getImports(true);
		}
		catch (InstantiationException ex) {
			throw new MxRuntimeException(ex);
		} catch (IllegalAccessException ex) {
			throw new MxRuntimeException(ex);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Writes one import line per set entry, in the set's iteration order.
	 */
	public static void writeImports(StringWriter out,Set imports)
	{
		Iterator it = imports.iterator();
		while(it.hasNext())
		{
			out.write("import ");
			out.write(it.next().toString());
			out.write(";\n");
		}
	}
	
	public static String getModelAsText(MxWidgetModel model) 
	{
		StringWriter out = new StringWriter();
		CodeDocumentWriter writer = new CodeDocumentWriter(out);
		try
		{
			writer.writeModel(model);
			return writer.getImports(true);
		}
		catch (IOException ex)
		{
			throw new MxRuntimeException(ex);
		}
	}
	
	/**
	 * The body goes to a separate StringWriter first because imports are only known once writing
	 * finishes; they are then copied to out ahead of the body, and out is closed.
	 */
	public static void write(Writer out,Object value,Object defaultValue)
	{
		try
		{
			try
			{
				StringWriter w = new StringWriter();
				CodeDocumentWriter writer = new CodeDocumentWriter(w);
				writer.writeStyle(value,defaultValue);
				Iterator it = writer.imports.iterator();
				while(it.hasNext())
				{
					out.write("import ");
					out.write(it.next().toString());
					out.write(";\n");
				}
				out.write('\n');
				out.write(w.toString());
			} 
			catch (IllegalAccessException ex) {
				throw new MxRuntimeException(ex);
			} catch (InstantiationException ex) {
				throw new MxRuntimeException(ex);
			}
			out.close();
		}
		catch(IOException e)
		{
			throw new MxRuntimeException(e);
		}
	}
	
	public static String toString(Object value,Object defaultValue)
	{
		StringWriter w = new StringWriter();
		write(w,value,defaultValue);
		return w.toString();
	}
	
	/**
	 * Uses a new instance of the value's class as the default; a class without an accessible
	 * no-argument constructor ends in MxRuntimeException.
	 */
	public static String toString(Object value) 
	{
		try {
			return toString(value,value.getClass().newInstance());
		} catch (InstantiationException ex) {
			throw new MxRuntimeException(ex);
		} catch (IllegalAccessException ex) {
			throw new MxRuntimeException(ex);
		}
	}
	
	private CodeDocumentWriter(Writer w)
	{
		this.w = w;
	}
	
	/**
	 * With includeStyle false only the import lines are returned; the body is left out.
	 */
	private String getImports(boolean includeStyle)
	{
		StringWriter out = new StringWriter();
		writeImports(out,imports);
		if(includeStyle)
		{
			out.write('\n');
			out.write(w.toString());
		}
		return out.toString(); 
	}
	
	private void indent() throws IOException
	{
		if(indent)
		{
			w.write("     ");
		}
	}
	
	/**
	 * Declares and creates the root variable named style, then puts "style" on the stack so every
	 * nested assignment is prefixed with it.
	 */
	private void writeStyle(Object style,Object defaultStyle) throws IOException,IllegalAccessException,InstantiationException
	{
		indent();
		w.write(getName(style.getClass()));
		w.write(' ');
		w.write("style = new ");
		w.write(getName(style.getClass()));
		w.write("();\n");
		stack.add("style");
		writeStructureXml(style,defaultStyle);
	}
	
	/**
	 * Registers the import and returns the short name used in code; for a.b.Outer$Inner it imports
	 * a.b.Outer and returns "Outer.Inner", since an inner class cannot be imported by its binary
	 * name.
	 */
	private String getName(Class clazz)
	{
		String name = clazz.getName();
		int index = clazz.getName().indexOf('$');
		if(index != -1)
		{
			imports.add(clazz.getName().substring(0,index));
		}
		else
		{
			imports.add(clazz.getName());
		}
		int i = name.lastIndexOf('.');
		return name.substring(i + 1).replace('$','.');
	}
	
	/**
	 * Writes attributes first, then the text value, then nested elements. A null object writes
	 * nothing.
	 */
	private void writeStructureXml(Object object,Object defaultObject) throws IllegalAccessException,IOException,InstantiationException 
	{
		if(object == null)
		{
			return;
		}
		Field[] attributes = XmlRegistry.getAttributes(object.getClass());
		Field[] elements = XmlRegistry.getElements(object.getClass());
		Field cData = XmlRegistry.getText(object.getClass());
			
		writeAttributes(object,attributes,defaultObject);
		
		boolean writeCData;
		
		// Without a default the text is written whenever the class has a text field; with a
		// default it is written only when the string forms differ.
		if(defaultObject == null)
		{
			writeCData = cData != null ? cData != null : false;
		}
		else
		{
			if (cData != null)
			{
				writeCData = !isTextEqual(cData,object,defaultObject);
			}
			else
			{
				writeCData = false;
			}
		}
		
		if(writeCData && cData.get(object) != null)
		{
			writeCData(cData,cData.get(object).toString());
		}
		
		writeElements(object,elements,defaultObject);
	}
	
	/**
	 * Emits path.field.value = "..." with quotes, newlines and tabs escaped so the literal stays
	 * on one line.
	 */
	private void writeCData(Field cData,String value) throws IOException
	{
		writeQName(cData.getName());
		w.write(".value = \"");
		for(int i = 0;i < value.length(); ++ i)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '"':w.write("\\\"");break;
				case '\n':w.write("\\n");break;
				case '\t':w.write("\\t");break;
				default : w.write(value.charAt(i));
			}
		}
		w.write("\";\n");
	}
	
	/**
	 * Compares by toString, so two values count as equal when their text is equal even if they are
	 * different objects.
	 */
	private boolean isTextEqual(Field cData,Object object,Object defaultObject) throws IllegalAccessException
	{
		Object value = cData.get(object);
		Object defaultValue = cData.get(defaultObject);
		if(value == null)
		{
			return defaultValue == null;
		}
		if(defaultValue == null)
		{
			return false;
		}
		return value.toString().equals(defaultValue.toString());
	}
	
	/**
	 * Null element values are skipped, and a null default object makes the default for every
	 * element null.
	 */
	private void writeElements(Object object,Field[] elements,Object defaultObject) throws IOException,IllegalAccessException,InstantiationException 
	{
		for(int i = 0; i < elements.length; ++ i)
		{
			Object value = elements[i].get(object);
			if(value == null)
			{
				continue;
			}
			Object de = defaultObject == null ? null : elements[i].get(defaultObject);
			// Element classes are checked in this order, and the first assignable type wins.
			if(MxIndexedMap.class.isAssignableFrom(elements[i].getType()))
			{
				writeIndexedMap(value,elements[i],de);
			}
			else if(MxTypedArrayList.class.isAssignableFrom(elements[i].getType()))
			{
				writeArrayList(value,elements[i],de);
			}
			else if(MxTypedHashMap.class.isAssignableFrom(elements[i].getType()))
			{
				writeHashMap(value,elements[i],de);
			}
			else if(MxStructure.class.isAssignableFrom(elements[i].getType()))
			{
				// The field name is pushed for the nested walk and popped afterwards, so sibling
				// elements keep the parent's path.
				stack.add(elements[i].getName());
				writeStructureXml(value,de);
				stack.remove(stack.size() - 1);
			}
			else
			{
				throw new RuntimeException("Ivalid type");
			}
		}
	}
	
	
	/**
	 * Emits, for each entry, a new instance assigned to a shared temp variable, its properties,
	 * and then a field.set(index,temp) call; an empty map writes nothing.
	 */
	private void writeIndexedMap(Object value,Field field,Object defaultValue) throws IllegalAccessException,InstantiationException,IOException
	{
		int size = ((MxIndexedMap)value).size();
		if(size == 0)
		{
			return;
		}
		field.getName();
		// When a default map exists, each entry is compared with a fresh component instance;
		// otherwise the default is null and every non-null attribute is written.
		Object de = defaultValue == null ? null : ((MxIndexedMap)value).getComponentType().newInstance();
		String tempName = getTempName(((MxIndexedMap)value).getComponentType());
		for(int i = 0; i < size; ++ i)
		{
			w.write(tempName);
			w.write(" = ");
			w.write(" new ");
			w.write(getName(((MxIndexedMap)value).getComponentType()));
			w.write("();\n");
			
			// The stack is swapped for one holding only the temp name, so entry properties are
			// written as temp.field rather than under the style path; the saved stack is restored
			// after each entry.
			ArrayList tmpStack = stack;
			stack = new ArrayList();
			stack.add(tempName);
			writeStructureXml(((MxIndexedMap)value).valueAt(i),de);
			stack = tmpStack;
			
			indent();
			writeQName(field.getName());
			w.write(".set(");
			w.write(Integer.toString(((MxIndexedMap)value).indexAt(i)));
			w.write(',');
			w.write(tempName);
			w.write(");\n");
		}
	}
	
	/**
	 * Writes the indentation and, on the first request for a type, also its type name, so that the
	 * assignment that follows becomes the declaration; later requests write only the indentation.
	 */
	private String getTempName(Class type) throws IOException
	{
		indent();
		if(!map.containsKey(type))
		{
			String name = getName(type);
			// Lowercases the third character of the short name and keeps the rest; a short name
			// "MxLabel" gives "label", and dots from inner class names become '$' so the result is
			// a valid identifier.
			String format = new StringBuffer().append(Character.toLowerCase(name.charAt(2))).append(name.substring(3)).toString().replace('.','$');
			map.put(type,format);
			w.write(getName(type));
			w.write(' ');
			
		}
		return map.get(type).toString();
	}
	
	private void writeArrayList(Object value,Field field,Object defaultValue)
	{
		
	}
	
	private void writeHashMap(Object value,Field field,Object defaultValue)
	{
		
	}
	
	/**
	 * An attribute is skipped when it is null or equals a non-null default; with no default every
	 * non-null attribute is written.
	 */
	private void writeAttributes(Object object,Field[] attributes,Object defaultObject) throws IOException,IllegalAccessException
	{
		for(int i = 0; i < attributes.length; ++ i)
		{
			Object value = attributes[i].get(object);
			Object defaultValue = defaultObject == null ? null : attributes[i].get(defaultObject);
			if(value == null || defaultValue != null && value.equals(defaultValue))
			{
				continue;
			}
			indent();
			writeQName(attributes[i].getName());
			w.write(" = ");
			w.write(toJavaString(value,attributes[i].getType()));
			w.write(';');
			w.write('\n');
		}
	}
	
	/**
	 * Joins the stack with dots and appends name; with stack ["style","axis"] and name "color" the
	 * result is "style.axis.color".
	 */
	private void writeQName(String name) throws IOException
	{
		for(int i = 0; i < stack.size(); ++ i)
		{
			if(i > 0)
			{
				w.write('.');
			}
			w.write((String)stack.get(i));
		}
		if(!stack.isEmpty())
		{
			w.write('.');
		}
		w.write(name);
	}
	/**
	 *  Convert the 'value' object into java string
	 */
	public String toJavaString(Object value,Class type) 
	{
		if(value == null)
		{
			return "null";
		}
		Object o = value;
		// Primitives are written as literals, wrapper types as constructor calls around the same
		// literal, and strings as quoted literals.
		if(type.isPrimitive())
		{
			return primitiveString(o,type);
		}
		else if(type == Boolean.class ) {  
			return wrapper(type,o,boolean.class);  
		} else if(type == Double.class ) {  
			return wrapper(type,o,double.class  );  
		} else if(type == Float.class ) {  
			return wrapper(type,o,float.class   );  
		} else if(type == Long.class ) {  
			return wrapper(type,o,long.class    );  
		} else if(type == Integer.class ) {  
			return wrapper(type,o,int.class     );  
		} else if(type == Short.class ) {  
			return wrapper(type,o,short.class   );  
		} else if(type == Byte.class ) {  
			return wrapper(type,o,byte.class    );  
		} else if(type == Character.class ) {  
			return wrapper(type,o,char.class    );  
		} else if(type == String.class ) {
			return encodeString(value.toString());
		}
		// MxResourceRef becomes a constructor call on its toString text, which is put inside
		// quotes without escaping.
		if(type == MxResourceRef.class)
		{
			// registers the import for MxResourceRef
			getName(MxResourceRef.class);
			return new StringBuffer().append("new MxResourceRef(\"").append(o.toString()).append("\")").toString();
		}
		else if(value instanceof Font) {
			Font font = (Font)value;
			StringBuffer buffer = new StringBuffer();
			buffer.append("new java.awt.Font(\"");
			buffer.append(font.getName());
			buffer.append("\",");
			// Style bits become Font constants; a bold italic Serif font of size 12 gives new
			// java.awt.Font("Serif",java.awt.Font.BOLD | java.awt.Font.ITALIC,12).
			if(font.isBold()) {
				if(font.isItalic()) {
					buffer.append("java.awt.Font.BOLD | java.awt.Font.ITALIC");
				} else {
					buffer.append("java.awt.Font.BOLD");
				}
			} else if(font.isItalic()) {
				buffer.append("java.awt.Font.ITALIC");
			} else {
				buffer.append(0);
			}
			buffer.append(',');
			buffer.append(font.getSize());
			buffer.append(')');
			return buffer.toString();
		} else if(value instanceof Color) {
			Color color = (Color)value;
			StringBuffer buffer = new StringBuffer("new java.awt.Color(");
			buffer.append(color.getRed());
			buffer.append(',');
			buffer.append(color.getGreen());
			buffer.append(',');
			buffer.append(color.getBlue());
			// Alpha is emitted only when not fully opaque, so opaque red gives new
			// java.awt.Color(255,0,0).
			if(color.getAlpha() < 255) {
				buffer.append(',').append(color.getAlpha());
			}
			buffer.append(')');
			return buffer.toString();
		} else if(value instanceof MxConstants) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(getName(value.getClass()).replace('$','.'));
			buffer.append('.');
			buffer.append(MxConstants.getFieldFor(value).getName());
			return buffer.toString();
		}
		// Any other type falls back to its toString text, written as is.
		return value.toString();
	}
	
	/**
	 * Only tab, carriage return and newline are escaped; every other character is copied as it is
	 * between the quotes.
	 */
	private static String encodeString(String value)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('"');
		for(int i = 0; i < value.length(); ++ i)
		{
			switch(value.charAt(i))
			{
				case '\t':buffer.append("\\t");break;
				case '\r':buffer.append("\\r");break;
				case '\n':buffer.append("\\n");break;
				default : 
					buffer.append(value.charAt(i));
			}
		}
		buffer.append('"');
		return buffer.toString();
	}
	
	/**
	 * Wraps the primitive literal in a constructor call named by the simple class name, for
	 * example Integer 3 gives "new Integer(3)".
	 */
	private static String wrapper(Class type,Object value,Class primitive) 
	{
		String name = type.getName();
		int i = name.lastIndexOf('.'); 
		if(i != -1)
		{
			name = name.substring(i + 1);
		}
		return new StringBuffer().append("new ").append(name).append("(").append(primitiveString(value,primitive)).append(')').toString();
	}
	
	/**
	 * Adds the suffix or cast needed for the literal to have the right type: 1.5 float gives
	 * "1.5f", long 10 gives "10l", byte 5 gives "(byte)5". Unknown types throw.
	 */
	private static String primitiveString(Object value,Class type)
	{
		if(type == boolean.class) {  
			return value.toString();
		} else if(type == double.class) {  
			return value.toString();  
		} else if(type == float.class) {  
			return new StringBuffer().append(Float.toString(((Float)value).floatValue())).append('f').toString();
		} else if(type == long.class) {  
			return new StringBuffer().append(Long.toString(((Long)value).longValue())).append("l").toString();
		} else if(type == int.class) {  
			return value.toString();
		} else if(type == short.class) {  
			return new StringBuffer().append(((Short)value).shortValue()).append("s").toString();
		} else if(type == byte.class) {  
		    return new StringBuffer().append("(byte)").append(((Byte)value).byteValue()).toString();
		} else if(type == char.class) {  
			return new StringBuffer().append("'").append(((Character)value).charValue()).append('\'').toString();
		}
		throw new RuntimeException();  
	}
	
	
	/**
	 * Only chart, Gantt and tree models produce a getModel method; any other model writes nothing.
	 */
	private void writeModel(MxWidgetModel model) throws IOException
	{
		if(model instanceof MxChartModel)
		{
			writeChartModel((MxChartModel)model);
		}
		else if(model instanceof MxGanttModel)
		{
			writeGanttModel((MxGanttModel)model);
		}
		else if(model instanceof MxTreeModel)
		{
			writeTreeModel((MxTreeModel)model);
		}
	}
	
	
	private void writeChartModel(MxChartModel chart) throws IOException
	{
		imports.add("com.gp.api.model.MxStandardChartModel");
		w.write("private MxStandardChartModel getModel() {\n");
		w.write("     MxStandardChartModel model = new MxStandardChartModel();\n");
		// Columns are inserted before rows so each row's value array has one entry per column, in
		// column order.
		for(int i = 0; i < chart.getColCount(); ++ i)
		{
			w.write("     model.insertCol(\"");
			w.write(chart.getColLabelAt(i));
			w.write("\",null,-1);\n");
		}
		
		for(int i = 0; i < chart.getRowCount(); ++ i)
		{
			w.write("     model.insertRow(\"");
			w.write(chart.getRowLabelAt(i));
			w.write("\", new double [] { ");
			
			for(int j = 0; j < chart.getColCount(); ++ j)
			{
				if(j != 0)
				{
					w.write(", ");
				}
				w.write(Double.toString(chart.valueAt(i,j)));
			}
			w.write(" } ,-1);\n");
		}
		w.write("     return model;\n}\n");
	}
	
	private void writeStringOrNull(String s) throws IOException
	{
		if(s == null)
		{
			w.write("null");
		}
		else
		{
			w.write('\"');
			w.write(s);
			w.write('\"');
		}
	}
	
	/**
	 * Each item becomes a GanttElement constructor call with nullable name and type strings and
	 * long date values, collected in a list.
	 */
	private void writeGanttModel(MxGanttModel gantt) throws IOException
	{
		imports.add("com.gp.api.model.MxGanttModel");
		imports.add("java.util.ArrayList");
		w.write("private MxGanttModel getModel() {\n");
		w.write("     ArrayList list = new ArrayList();\n");
		
		for(int i = 0; i < gantt.getItemCount(); ++ i)
		{
			MxGanttModel.GanttElement el = gantt.getItem(i);
			w.write("     list.add(new MxGanttModel.GanttElement(");
			writeStringOrNull(el.name);
			w.write(',');
			writeStringOrNull(el.type);
			w.write(',');
			w.write(Long.toString(el.fromDate));
			w.write('L');
			w.write(',');
			w.write(Long.toString(el.toDate));
			w.write('L');
			w.write("));\n");
		}
		w.write("     return new MxGanttModel(list);\n}\n");
	}
	
	private void writeTreeModel(MxTreeModel treeModel) throws IOException
	{
		imports.add("com.gp.api.model.MxTreeModel");
		w.write("private MxTreeModel getModel() {\n");
		// An empty tree gets a getModel that returns a model with a null root.
		if(treeModel.getRoot() == null) 
		{
			w.write("     return new MxTreeModel(null);\n}\n");
			return;
		}
		w.write("     MxTreeModel.Node root = new MxTreeModel.Node(");
		writeStringOrNull(treeModel.getRoot().text.value);
		w.write(");\n");
		if(treeModel.getRoot().getChildrenCount() != 0)
		{
			w.write("     MxTreeModel.Node ");
			// Declares one shared variable per inner level, node0 up to node(n-1), where n is
			// getDepth() minus one; writeTreeChildren reuses them level by level.
			int n = treeModel.getRoot().getDepth() - 1;
			for(int i = 0; i < n; ++ i)
			{
				if(i != 0)
				{
					w.write(", ");
				}
				w.write("node");
				w.write(Integer.toString(i));
			}
			w.write(";\n");
			writeTreeChildren(treeModel.getRoot(),"root",0);
		}
		w.write("     return new MxTreeModel(root);\n}\n");
	}
	
	
	
	/**
	 * Depth-first: a child that has children of its own is assigned to node<level> before its
	 * subtree is written, so reusing the same variable for the next sibling at that level is
	 * correct, because the recursion finishes with it first.
	 */
	private void writeTreeChildren(MxTreeModel.Node parent,String parentName,int level) throws IOException
	{
		String temp = new StringBuffer().append("node").append(level).toString();
		for(int i = 0; i < parent.getChildrenCount(); ++ i)
		{
			MxTreeModel.Node node = parent.getChild(i);
			w.write("     ");
			w.write(parentName);
			w.write(".addChild(");
			if(node.getChildrenCount() != 0)
			{
				w.write(temp);
				w.write(" = ");
			}
			w.write("new MxTreeModel.Node(");
			writeStringOrNull(node.text.value);
			w.write("));\n");
			// Called for every child; a leaf's loop simply runs zero times.
			writeTreeChildren(node,temp,level + 1);
		}
	}
}
