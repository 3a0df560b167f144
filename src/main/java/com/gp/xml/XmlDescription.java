package com.gp.xml;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.api.styles.primitives.MxTypedHashMap;
import com.gp.xml.util.XmlDocumentWriter;
import com.gp.xml.util.XmlOutputStream;
import com.gp.xml.util.XmlRegistry;
import com.gp.xml.util.XmlXSDWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description (DTD or XML schema) of the xml documents of a style. An xml document written
 * with a description refers to it by its location, and the description itself can be
 * generated from the style classes.
 */
public abstract class XmlDescription {
	/**
	 * Location (file path or URL) of the description, as the xml document refers to it
	 */
	public final String location;

	protected XmlDescription(String location) {
		this.location = location;
	}

	/**
	 * Returns the name of the kind of description, e.g. "DTD"
	 */
	public abstract String getDescription();

	/**
	 * Returns the file extension of the description, without the dot
	 */
	public abstract String getExtension();

	/**
	 * Makes the document writer refer to this description
	 */
	public abstract void set(XmlDocumentWriter writer);

	/**
	 * Writes the description of all available widget styles
	 */
	public abstract void writeTo(XmlOutputStream out)
		throws IOException, IllegalAccessException, InstantiationException;

	/**
	 * Writes the description of documents holding the specified object under the root tag
	 */
	public abstract void writeTo(XmlOutputStream out, Object target, String rootTag)
		throws IOException, IllegalAccessException, InstantiationException;

	/**
	 * XML schema description
	 */
	public static class XSD extends XmlDescription {
		public XSD(String location) {
			super(location);
		}

		public String getDescription() {
			return "XML Schema";
		}

		public String getExtension() {
			return "xsd";
		}

		public void set(XmlDocumentWriter writer) {
			writer.setXsdLocation(location);
		}

		public void writeTo(XmlOutputStream out)
			throws IOException, IllegalAccessException, InstantiationException
		{
			XmlXSDWriter.writeTo(out);
		}

		public void writeTo(XmlOutputStream out, Object target, String rootTag)
			throws IOException, IllegalAccessException, InstantiationException
		{
			XmlXSDWriter.writeTo(out, target, rootTag);
		}
	}

	/**
	 * Document type definition. Element names of a DTD are global, so an element used with
	 * different classes in different places gets the union of their children and attributes.
	 */
	public static class DTD extends XmlDescription {
		public DTD(String location) {
			super(location);
		}

		public String getDescription() {
			return "DTD";
		}

		public String getExtension() {
			return "dtd";
		}

		public void set(XmlDocumentWriter writer) {
			writer.setDtdLocation(location);
		}

		public void writeTo(XmlOutputStream out)
			throws IOException, IllegalAccessException, InstantiationException
		{
			// All styles go into one builder, so element names shared between styles merge into a
			// single declaration.
			DTDBuilder builder = new DTDBuilder();
			List styles = MxWidgetStyle.getAvailableStyles();
			for(int i = 0; i < styles.size(); i++) {
				MxWidgetStyle style = (MxWidgetStyle)styles.get(i);
				builder.addStructure(style, style.getRootTag(), false, false);
			}
			builder.write(out);
		}

		public void writeTo(XmlOutputStream out, Object target, String rootTag)
			throws IOException, IllegalAccessException, InstantiationException
		{
			DTDBuilder builder = new DTDBuilder();
			builder.addStructure(target, rootTag, false, false);
			builder.write(out);
		}
	}

	/**
	 * One element of a DTD: its children, attributes and whether it holds text
	 */
	private static final class DTDElement {
		final String name;
		final Set children = new java.util.LinkedHashSet();
		/** attribute name to its type: "CDATA" or an enumeration "(a|b)" */
		final Map attributes = new LinkedHashMap();
		boolean text;
		String comment;

		DTDElement(String name) {
			this.name = name;
		}

		void addAttribute(String attr, String type) {
			String old = (String)attributes.get(attr);
			// The first type seen for an attribute is kept. A later, different type widens it to
			// CDATA, so "(true|false)" followed by "CDATA" gives "CDATA".
			attributes.put(attr, (old == null || old.equals(type)) ? type : "CDATA");
		}
	}

	/**
	 * Collects the elements of a DTD by walking structures as XmlDocumentWriter writes them
	 */
	private static final class DTDBuilder {
		private final Map elements = new LinkedHashMap();
		/** "tag class" pairs already walked */
		private final Set visited = new HashSet();

		private DTDElement element(String name) {
			DTDElement e = (DTDElement)elements.get(name);
			if(e == null) {
				e = new DTDElement(name);
				elements.put(name, e);
			}
			return e;
		}

		void addStructure(Object struct, String tag, boolean isMap, boolean isIndexed)
			throws IllegalAccessException, InstantiationException
		{
			// The key and index attributes are added before the visited check, so a class already
			// walked still gains them when it is reached again as a map or indexed entry.
			DTDElement e = element(tag);
			if(isMap) {
				e.addAttribute("key", "CDATA");
			}
			if(isIndexed) {
				e.addAttribute("index", "CDATA");
			}
			Class c = struct.getClass();
			// The walked set is keyed by tag and class, so the same class under another tag is
			// walked again. Because the pair is recorded before the fields are walked, structures
			// that contain their own class stop here instead of recursing forever.
			if(!visited.add(tag + ' ' + c.getName())) {
				return;
			}
			// When several classes share a tag, the description of the first one walked becomes
			// the comment.
			if(e.comment == null) {
				e.comment = MxResourceRepository.getClassDescription(c);
			}
			Field[] attributes = XmlRegistry.getAttributes(c);
			for(int i = 0; i < attributes.length; i++) {
				e.addAttribute(attributes[i].getName(), getType(attributes[i].getType()));
			}
			if(XmlRegistry.getText(c) != null) {
				e.text = true;
			}
			Field[] fields = XmlRegistry.getElements(c);
			for(int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				String child = f.getName();
				Object value = f.get(struct);
				if(MxTypedCollection.class.isAssignableFrom(f.getType())) {
					// Entries are written one element each, named by the field
					if(value == null) {
						continue;
					}
					Class type = ((MxTypedCollection)value).getComponentType();
					e.children.add(child);
					// The entry is described from a fresh instance of the component type, because
					// the collection may be empty. A null instance leaves the entry described by
					// name only.
					addValue(newInstance(type), type, child,
						value instanceof MxTypedHashMap, value instanceof MxIndexedMap);
				} else {
					if(value == null) {
						// A null field is described from a new instance. That instance is still
						// null for abstract or non-structure types.
						value = newInstance(f.getType());
					}
					e.children.add(child);
					addValue(value, f.getType(), child, false, false);
				}
			}
		}

		/**
		 * Adds an element value; widget styles are wrapped in the element named by the field
		 * and written under their own root tag
		 */
		private void addValue(Object value, Class type, String tag, boolean isMap, boolean isIndexed)
			throws IllegalAccessException, InstantiationException
		{
			// A widget-style field's element lists the root tag of every available style of that
			// type, and each style is then described under its own root tag.
			if(MxWidgetStyle.class.isAssignableFrom(type)) {
				DTDElement wrapper = element(tag);
				if(isMap) {
					wrapper.addAttribute("key", "CDATA");
				}
				if(isIndexed) {
					wrapper.addAttribute("index", "CDATA");
				}
				List styles = MxWidgetStyle.getAvailableStyles();
				for(int i = 0; i < styles.size(); i++) {
					MxWidgetStyle style = (MxWidgetStyle)styles.get(i);
					if(type.isInstance(style)) {
						wrapper.children.add(style.getRootTag());
						addStructure(style, style.getRootTag(), false, false);
					}
				}
			} else if(value != null) {
				addStructure(value, tag, isMap, isIndexed);
			} else {
				// A class that cannot be instantiated is described by name only
				DTDElement e = element(tag);
				if(isMap) {
					e.addAttribute("key", "CDATA");
				}
				if(isIndexed) {
					e.addAttribute("index", "CDATA");
				}
			}
		}

		private static Object newInstance(Class c) throws IllegalAccessException, InstantiationException {
			// Only concrete structure classes are instantiated. Any failure gives null instead of
			// an exception.
			if(!MxStructure.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) {
				return null;
			}
			try {
				return c.newInstance();
			} catch(InstantiationException ie) {
				return null;
			} catch(IllegalAccessException iae) {
				return null;
			}
		}

		/**
		 * Returns an enumeration for constant classes whose values are name tokens, CDATA for
		 * anything else
		 */
		private static String getType(Class c) throws IllegalAccessException {
			// Booleans always become an enumeration, whatever their class.
			if(c == boolean.class || c == Boolean.class) {
				return "(true|false)";
			}
			if(!MxConstants.class.isAssignableFrom(c)) {
				return "CDATA";
			}
			MxConstants[] values = XmlRegistry.getConstants(c);
			// With no constants there is nothing to enumerate, and an empty enumeration is not
			// valid in a DTD.
			if(values.length == 0) {
				return "CDATA";
			}
			StringBuffer buf = new StringBuffer("(");
			Set seen = new HashSet();
			for(int i = 0; i < values.length; i++) {
				String v = values[i].toString();
				if(!isNameToken(v)) {
					// Enumeration values must be name tokens, so one unsuitable value turns the
					// whole type into CDATA.
					return "CDATA";
				}
				// Duplicates are dropped, and a bar goes only between distinct values: A, B, A
				// gives "(A|B)".
				if(seen.add(v)) {
					if(seen.size() > 1) {
						buf.append('|');
					}
					buf.append(v);
				}
			}
			return buf.append(')').toString();
		}

		private static boolean isNameToken(String s) {
			// Null and empty strings are not name tokens. Only letters, digits and the characters
			// . - _ : are accepted.
			if(s == null || s.length() == 0) {
				return false;
			}
			for(int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if(!Character.isLetterOrDigit(ch) && ch != '.' && ch != '-' && ch != '_' && ch != ':') {
					return false;
				}
			}
			return true;
		}

		void write(XmlOutputStream w) throws IOException {
			for(Iterator i = elements.values().iterator(); i.hasNext(); ) {
				DTDElement e = (DTDElement)i.next();
				w.newline();
				// A description containing "--" is left out, because that sequence cannot appear
				// inside an XML comment.
				if(e.comment != null && e.comment.indexOf("--") == -1) {
					w.write("<!-- ");
					w.write(e.comment);
					w.write(" -->");
					w.newline();
				}
				w.write("<!ELEMENT ");
				w.write(e.name);
				w.write(' ');
				w.write(getContent(e));
				w.write('>');
				// Every attribute is declared #IMPLIED, that is optional, and the ATTLIST is
				// written only when the element has attributes.
				if(!e.attributes.isEmpty()) {
					w.newline();
					w.write("<!ATTLIST ");
					w.write(e.name);
					w.tabify();
					for(Iterator a = e.attributes.entrySet().iterator(); a.hasNext(); ) {
						Map.Entry attr = (Map.Entry)a.next();
						w.newline();
						w.indent();
						w.write(attr.getKey().toString());
						w.write(' ');
						w.write(attr.getValue().toString());
						w.write(" #IMPLIED");
					}
					w.untabify();
					w.write('>');
				}
				w.newline();
			}
		}

		/**
		 * Children may come in any order and number, as the reader accepts them
		 */
		private static String getContent(DTDElement e) {
			if(e.children.isEmpty()) {
				// With no children the content is text only or EMPTY.
				return e.text ? "(#PCDATA)" : "EMPTY";
			}
			StringBuffer buf = new StringBuffer("(");
			if(e.text) {
				// In mixed content #PCDATA must come first and the group must carry "*". Children
				// a and b with text give "(#PCDATA|a|b)*".
				buf.append("#PCDATA|");
			}
			for(Iterator i = e.children.iterator(); i.hasNext(); ) {
				buf.append(i.next());
				if(i.hasNext()) {
					buf.append('|');
				}
			}
			return buf.append(")*").toString();
		}
	}
}
