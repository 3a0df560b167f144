package com.gp.xml;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.parser.XmlParser;
import com.gp.xml.util.XmlHandler;
import com.gp.xml.util.XmlInputStream;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XMLReader reads xml documents. The class is intended for reading xml documents into a
 * JDK object. The class enables reading to an existing object, as well as descending into objects
 * specified in the xml document and reading into them. What this means is that you do not
 * need to create all the nested style objects before parsing of a style xml file starts. You only
 * need to create a top object and the rest of objects are created along parsing of the document -
 * you don't need to plan for nested objects.
 * <b>Special handling of arrays:</b> When writing arrays, XmlWriter creates start and end elements
 * for the array, and elements for each of the array's entries. For example a string array could be
 * written out the following way:
 * <code>
 * <PHASES TOTAL="3">
 * &nbsp;&nbsp;<PHASE NAME="Phase1"/>
 * &nbsp;&nbsp;<PHASE NAME="Phase2">
 * &nbsp;&nbsp;&nbsp;&nbsp;<CHILD_PHASE NAME="Child Phase1">... other child1 info..</CHILD_PHASE>
 * &nbsp;&nbsp;&nbsp;&nbsp;<CHILD_PHASE NAME="Child Phase2">... other child2 info..</CHILD_PHASE>
 * &nbsp;&nbsp;</PHASE>
 * &nbsp;&nbsp;<PHASE NAME="Phase3"/>
 * </PHASES>
 * </code>
 * In this example, PHASES tag's TOTAL attribute indicates how many PHASE tags will follow in the
 * document. These many PHASE tags follow immediately. Each phase tag then has CHILD_PHASE tags. In
 * order to read children, the class is required that:
 * 1) the <b>child component source</b> has to be specified in the description for the array items'
 * type, e.g. "phases[].child" source: com.company.style.PhaseStyle;
 * 2) there has to be a field in the child component class named phases and it has to be an array of
 * Phase objects with the same size as the number of elements in phases[]
 */
public class XmlReader {
	/**
	 * Style reader configured for reading styles
	 */
	public static final XmlReader ComponentStyleReader = new XmlReader(MxWidgetStyle.class);

	/* Xerces SAX2 parser class name */
	public static final String Xerces = "org.apache.xerces.parsers.SAXParser";

	/* Builtin SAX2 Java Parser */
	public static final String Builtin = 
			XmlParser.class.getName();

	/**
	 * Class for which this reader is created. Used when reading into empty (null) object
	 */
	private final Class forClass;

	/**
	 * Construcs xml reader for the specified class
	 * @param clazz Class of objects that this reader will read
	 */
	public XmlReader(Class clazz) {
		forClass = clazz;
	}

	/**
	 * <p>Returns parse error message for the specified exception, if it is a ParseException or null 
	 * otherwise</p>
	 * @param e Exception where to get parse error message
	 * @return ParseException message, if any, or null if not a ParseException
	 */
	public static String getParseExceptionMessage(Throwable e) {
		// Returns null for any throwable that MxRuntimeException does not treat as a parse error.
		return MxRuntimeException.getParseExceptionMessage(e);
	}

	/**
	 * <p>Parse is a low-level method to read a document from xml input stream using the specified
	 * content handler</p>
	 * @param xmlInputStream XML input stream to read from
	 * @param handler XML content handler for processing events
	 * @param parserClassName Name of class of XML parser to use for parsing, or null for the builtin parser
	 */
	public static void parse(XmlInputStream xmlInputStream, DefaultHandler handler, String parserClassName) {
		try {
			// A parser that cannot be created never fails here. getReader prints the SAX message
			// and returns a new XmlParser instead.
			XMLReader reader = getReader(parserClassName);
			reader.setContentHandler(handler);
			// Errors thrown by the handler while parsing arrive as SAXException and are wrapped in
			// MxRuntimeException like any I/O failure.
			reader.parse(new InputSource(xmlInputStream));
		} catch(IOException ioe) {
			rethrow(ioe);
		} catch(SAXException se) {
			rethrow(se);
		}
	}

	/**
	 * <p>Reads an object from the specified input stream using the specified parser class
	 * @param xmlInputStream XML input stream to read object from
	 * @param parserClassName Name of class of XML parser to use for parsing, or null for the builtin parser
	 * @return Object read
	 * @exception MxRuntimeException with an IOException wrapped inside if an I/O error occured
	 * @exception MxRuntimeException with a SAXException wrapped inside if xml parsing error occured
	 */
	public Object read(XmlInputStream xmlInputStream, String parserClassName) {
		return read(xmlInputStream, parserClassName, false);
	}

	/**
	 * <p>Reads an object from the specified input stream using the specified parser class
	 * @param xmlInputStream XML input stream to read object from
	 * @param parserClassName Name of class of XML parser to use for parsing, or null for the builtin parser
	 * @param ignoreUnexistingFields If true, will ignore incompatibilities in fields 
	 * between the existing class and the class used to generate this input stream
	 * @return Object read
	 * @exception MxRuntimeException with an IOException wrapped inside if an I/O error occured
	 * @exception MxRuntimeException with a SAXException wrapped inside if xml parsing error occured
	 */
	public Object read(XmlInputStream xmlInputStream, String parserClassName, boolean ignoreUnexistingFields) {
		try {
			XMLReader reader = getReader(parserClassName);
			// The handler is created with forClass, so it builds the top object itself. Nested
			// objects are created as the parse descends into them.
			XmlHandler handler = new XmlHandler(reader, forClass, ignoreUnexistingFields);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(xmlInputStream));
			// The object is only available once parse returns normally. Any failure leaves through
			// rethrow instead.
			return handler.getObject();
		} catch(IOException ioe) {
			rethrow(ioe);
		} catch(SAXException se) {
			rethrow(se);
		}
		// Never reached, because rethrow always throws. It exists only because the compiler cannot
		// see that.
		return null;
	}

	/**
	 * Parses xml into the specified object
	 * @param xmlInputStream XML input stream to read object from
	 * @param object Object to parse xml document into
	 * @param parserClassName Name of class of XML parser to use for parsing, or null for the builtin parser
	 */
	public static void parseInto(XmlInputStream xmlInputStream, Object object, String parserClassName) {
		try {
			XMLReader reader = getReader(parserClassName);
			// The same reader is passed to the handler as well as registered on it. The existing
			// object is filled in place, and unknown fields are not ignored.
			reader.setContentHandler(new XmlHandler(reader, object, false));
			reader.parse(new InputSource(xmlInputStream));
		} catch(IOException ioe) {
			rethrow(ioe);
		} catch(SAXException se) {
			rethrow(se);
		}
	}

	/**
	 * Throws a runtime exception on the specified throwable
	 * @param t Throwable to throw
	 */
	private static void rethrow(Throwable t) {
		// Checked exceptions are wrapped so that all the public read and parse methods can stay
		// free of checked exceptions.
		throw new MxRuntimeException(t);
	}

	// Falls back to the builtin parser if the requested one cannot be created
	private static XMLReader getReader(String parserClassName) {
		try {
			// A null name selects the builtin parser class name, which is computed once at class
			// initialisation.
			return XMLReaderFactory.createXMLReader(parserClassName == null? Builtin : parserClassName);
		} catch(SAXException saxe) {
			System.out.println(saxe.getMessage());
			// Only a SAXException from the factory falls back. The requested parser name is then
			// silently replaced, and the message goes to standard output only.
			return new XmlParser();
		}
	}

}
