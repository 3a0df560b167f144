/*
 * Generates an XML Schema document from the reflected fields of style structure objects, writing
 * it straight to an XmlOutputStream with no in-memory tree. The public entry points build an
 * XmlXSDWriter and call writeXSD or defineType, which walk each structure's attribute and element
 * fields depth-first via XmlRegistry. Each field type gets its own simpleType or complexType
 * before the enclosing complexType is written. The classes set is shared state across the walk: it
 * stops types from being emitted twice, and getSchemaName later uses it to decide whether a class
 * may be referenced by name.
 */
package com.gp.xml.util;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.api.styles.primitives.MxTypedHashMap;
import com.gp.api.support.MxRuntimeException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
*   Writes a schema to a stream based on the MxStructure structure
*/

public class XmlXSDWriter {
	/**
	 * Namespace prefix written before every schema tag; getSchemaName and defineColor also
	 * hard-code "xsd:", so the two must match.
	 */
	public static final String prefix = "xsd";
	public boolean includeAnnotations = true;
	/**
	 * When true, nested field types are referenced by name without being defined, and
	 * getSchemaName accepts classes that were never emitted.
	 */
	private final boolean ignoreTypeDefs;
	private final XmlOutputStream w;
	/**
	 * Classes whose schema type has already been emitted (or is being emitted), filled by
	 * checkDefined.
	 */
	private Set classes = new HashSet();

	/**
	 * Wraps a single structure into a one-item list so it can share writeXSD with the multi-root
	 * case.
	 */
	public static void writeTo( XmlOutputStream w, Object structure, String root )
			throws IOException, IllegalAccessException, InstantiationException {
		List l = new ArrayList();
		l.add( structure );
		new XmlXSDWriter( w ).writeXSD( l, new String[] { root } );
	}

	/**
	 * Emits one schema covering every available widget style, each style's getRootTag value
	 * becoming the name of a root element.
	 */
	public static void writeTo( XmlOutputStream w ) throws IOException, InstantiationException, IllegalAccessException {
		List l = MxWidgetStyle.getAvailableStyles();
		String[] names = new String[ l.size() ];
		for( int i = 0; i < l.size(); i++ ) {
			names[ i ] = ( (MxWidgetStyle)l.get(i) ).getRootTag();
		}
		new XmlXSDWriter(w).writeXSD( l, names );
	}

	/**
	 * Returns only the type definitions for c as text, without the schema wrapper; any failure is
	 * rethrown as MxRuntimeException. Because skipDefs is true, only c itself is defined, and its
	 * nested field types are named but not defined.
	 */
	public static String getSchemaFragment( Class c, Object obj, boolean includeAnnotations ) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			XmlOutputStream w = new XmlOutputStream.Expanded( baos, null );
			XmlXSDWriter sw = new XmlXSDWriter( true, w );
			sw.includeAnnotations = includeAnnotations;
			sw.defineType( c, obj );
			w.flush();
			// Decodes the buffered bytes with the platform default charset.
			return baos.toString();
		} catch( Exception ex ) {
			throw new MxRuntimeException( ex );
		}
	}

	public XmlXSDWriter( XmlOutputStream stream ) {
		this( false, stream );
	}

	public XmlXSDWriter( boolean skipDefs, XmlOutputStream stream ) {
		ignoreTypeDefs = skipDefs;
		w = stream;
	}

	/**
	 * Writes the schema to the given output stream
	 * @param structures the structures on the root level of the schema
	 * @param roottags the root element names, one per structure
	*	@throws IOException if an IO error occurs
	*/


	public void writeXSD( List structures, String[] roottags ) throws IOException, IllegalAccessException, InstantiationException {
		w.newline();
		openTag( "schema" );
		w.write( "xmlns:" );
		w.write( prefix );
		w.write( "=\"http://www.w3.org/2001/XMLSchema\">" );
		w.newline();
		openTag( "annotation", true );
		w.tabify();
		w.newline();
		w.indent();
		openTag( "documentation", "xml:lang", "en" );
		w.tabify();
		w.newline();
		w.indent();
		w.write( "WebCharts3D v5.1 Schema" );
		w.newline();
		w.indent();
		w.write( "Copyright (c) Example Software, Inc. 2000-" );
		w.write( Integer.toString( new GregorianCalendar().get( Calendar.YEAR ) ) );
		w.write( ". All rights reserved." );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "documentation" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "annotation" );
		w.newline();

		// First pass writes every type definition, so the root element declarations in the second
		// pass can name types that classes already holds.
		for( int x = 0; x < structures.size(); x++ ) {
			defineStructType( structures.get( x ), null, false, false );
			w.newline();
		}

		for( int x = 0; x < structures.size(); x++ ) {
			openTag( "element" );
			w.write( "name=\"" );
			w.write( roottags[ x ] );
			w.write( "\" type=\"" );
			w.write( getSchemaName( structures.get( x ).getClass() ) );
			w.write( "\"/>" );
			w.newline();
		}

		closeTag( "schema" );
	}

	/**
	 * Leaves the start tag open with a trailing space; the caller must write the attributes and
	 * the closing ">" or "/>".
	 */
	private void openTag( String tagName ) throws IOException {
		openTag( tagName, false );
	}

	/**
	 * With more true the tag is closed at once as a bare start tag, for elements that take no
	 * attributes.
	 */
	private void openTag( String tagName, boolean more )
			throws IOException {
		w.write( '<' );
		w.writeQName( prefix, tagName );
		if( more ) {
			w.write( '>' );
		} else {
			w.write( ' ' );
		}
	}

	private void openTag( String tagName, String attrName, String attrValue )
			throws IOException {
		openTag( tagName );
		w.write( attrName );
		w.write( "=\"" );
		w.write( attrValue );
		w.write( "\">" );
	}

	private void closeTag( String tagName ) throws IOException {
		w.write( '<' );
		w.write( '/' );
		w.writeQName( prefix, tagName );
		w.write( '>' );
	}

	/**
	 * Reads the field's current value from child because collection types need the live instance
	 * to learn their component type.
	 */
	private void defineType( Object child, Field childField ) throws IllegalAccessException,
			InstantiationException, IOException {
		if( !ignoreTypeDefs ) {
			this.defineType( childField.getType(), childField.get( child ) );
		}
	}

	/**
	 * Boxed and primitive scalars, String and resource references map to built-in xsd types in
	 * getSchemaName, so they need no definition here.
	 */
	private void defineType( Class childType, Object child ) throws IllegalAccessException,
			InstantiationException, IOException {
		if( childType.isPrimitive() ) {
			return;
		}
		if( childType == Boolean.class ) {
			return;
		}
		if( childType == Integer.class ) {
			return;
		}
		if( childType == String.class ) {
			return;
		}
		if( childType == Float.class ) {
			return;
		}
		if( childType == Double.class ) {
			return;
		}
		if( MxResourceRef.class
				.isAssignableFrom( childType ) ) {
			return;
		} else if( MxIndexedMap.class
						.isAssignableFrom( childType ) ) {
			// child must be a non-null MxTypedCollection; the component type is instantiated
			// through its no-argument constructor, and the result is reflected in place of a real
			// entry.
			MxTypedCollection primc = (MxTypedCollection)child;
			defineStructType( primc.getComponentType().newInstance(), null, false, true );
		} else if( MxTypedHashMap.class
						.isAssignableFrom( childType ) ) {
			MxTypedCollection primc = (MxTypedCollection)child;
			defineStructType( primc.getComponentType().newInstance(), null, true, false );
		} else if( MxStructure.class
				.isAssignableFrom( childType ) )
		{
			defineStructType( child, childType, false, false );
		}
		else if( MxConstants.class
				.isAssignableFrom( childType ) ) {
			defineEnumType( childType );
		} else if( Point.class.isAssignableFrom( childType ) ) {
			definePoint();
		} else if( Font.class.isAssignableFrom( childType ) ) {
			defineFont();
		} else if( Color.class.isAssignableFrom( childType ) ) {
			defineColor();
		} else {
			// Any field type not handled above stops schema generation.
			throw new RuntimeException( "Type:" + childType );
		}
	}

	private void defineEnumType( Class c ) throws IllegalAccessException, IOException {
		if( checkDefined( c ) ) {
			return;
		}
		// The first constant's description is used as the annotation for the whole simpleType.
		MxConstants[] c1 = XmlRegistry.getConstants( c );

		w.newline();
		w.indent();
		openTag( "simpleType" );
		w.write( "name=\"" );
		w.write( getSchemaName( c ) );
		w.write( "\">" );
		w.tabify();
		if( c1.length == 0 ) {
			// Thrown after the simpleType start tag has already been written to the stream.
			throw new MxRuntimeException( "No constants for class " + c.getName() );
		}
		String desc = c1[ 0 ].getDescription();

		if( desc != null ) {
			writeAnnotation( desc );
		}

		w.newline();
		w.indent();
		openTag( "restriction" );
		w.write( "base=\"" );
		w.writeQName( prefix, "string" );
		w.write( "\">" );
		w.tabify();

		for( int x = 0; x < c1.length; x++ ) {
			w.newline();
			w.indent();
			openTag( "enumeration" );
			w.write( "value=\"" );
			w.write( c1[ x ].toString() );
			w.write( "\"/>" );
		}
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "restriction" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "simpleType" );
	}

	/**
	 * c is passed explicitly when base's declared type differs from its runtime class; isMap and
	 * isIndexedMap add the extra "key" or "index" attribute that map entries carry.
	 */
	private void defineStructType( Object base, Class c, boolean isMap, boolean isIndexedMap ) throws IllegalAccessException, InstantiationException, IOException {
		if( c == null ) {
			if( base == null ) {
				throw new RuntimeException( "Cannot determine class of null - pass the class explicitly" );
			}
			c = base.getClass();
		}
		// Marking the class before recursing into its fields prevents endless recursion when a
		// structure refers back to itself.
		if( checkDefined( c ) ) {
			return;
		}
		if( base == null ) {
			throw new RuntimeException( "Class " + c.getName() + " is not defined but the refering object is null" );
		}
		// Fields are read from base's runtime class even when an explicit c was supplied, so c
		// only determines the type name.
		Field[] attributes = XmlRegistry.getAttributes( base.getClass() );
		Field[] elements = XmlRegistry.getElements( base.getClass() );

		// Nested types are emitted before this complexType opens, so every definition ends up as a
		// top-level sibling instead of being nested.
		for( int x = 0; x < attributes.length; x++ ) {
			defineType( base, attributes[ x ] );
		}
		for( int x = 0; x < elements.length; x++ ) {
			defineType( base, elements[ x ] );
		}

		w.newline();
		w.indent();
		openTag( "complexType" );
		w.write( "name=\"" );
		w.write( getSchemaName( c ) );
		w.write( "\"" );
		// A registered text field means the element carries character content alongside its
		// children, hence mixed content.
		if( XmlRegistry.getText( base.getClass() ) != null ) {
			w.write( " mixed=\"true\"" );
		}
		w.write( '>' );
		w.tabify();

		String desc = MxResourceRepository.getClassDescription( c );
		if( desc != null ) {
			writeAnnotation( desc );
		}

		if( elements.length > 0 ) {
			w.newline();
			w.indent();
			openTag( "sequence", true );
			w.tabify();
			for( int x = 0; x < elements.length; x++ ) {
				writeElement( elements[ x ], base );
			}
			w.untabify();
			w.newline();
			w.indent();
			closeTag( "sequence" );
		}

		if( isIndexedMap ) {
			w.newline();
			w.indent();
			w.write( '<' );
			w.write( prefix );
			w.write( ":attribute name=\"index\" type=\"" );
			w.write( prefix );
			w.write( ":int\"/>" );
		}

		if( isMap ) {
			w.newline();
			w.indent();
			w.write( '<' );
			w.write( prefix );
			w.write( ":attribute name=\"key\" type=\"" );
			w.write( prefix );
			w.write( ":string\"/>" );
		}

		for( int x = 0; x < attributes.length; x++ ) {
			writeAttribute( attributes[ x ] );
		}
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "complexType" );
	}

	/**
	 * For collection fields, parent's field value must be non-null, because the element type is
	 * the collection's component type, not the field's declared type.
	 */
	private void writeElement( Field f, Object parent ) throws IOException, IllegalAccessException {
		Class childType = f.getType();
		if( MxTypedCollection.class
				.isAssignableFrom( f.getType() ) ) {
			childType = ( (MxTypedCollection)f.get( parent ) ).getComponentType();
		}
		w.newline();
		w.indent();
		openTag( "element" );
		w.write( "name=\"" );
		w.write( f.getName() );
		w.write( "\" type=\"" );
		w.write( getSchemaName( childType ) );
		w.write( '"' );
		if( MxTypedCollection.class
				.isAssignableFrom( f.getType() ) ) {
			w.write( " maxOccurs=\"unbounded\"" );
		}
		// Every element is optional; collections may also repeat without limit.
		w.write( " minOccurs=\"0\"" );
		w.write( "/>" );
	}

	private void writeAttribute( Field f ) throws IOException {
		w.newline();
		w.indent();
		openTag( "attribute" );
		w.write( "name=\"" );
		w.write( f.getName() );
		w.write( "\" type=\"" );
		w.write( getSchemaName( f.getType() ) );
		w.write( "\"/>" );
	}

	/**
	 * Built-in scalars and the three pattern types have fixed names; any other class must already
	 * be defined or type definitions must be skipped.
	 */
	private String getSchemaName( Class c ) throws IOException {

		if( c == String.class ) {
			return "xsd:string";
		} else if( MxResourceRef.class
				.isAssignableFrom( c ) ) {
			return "xsd:string";
		} else if( c == int.class || c == Integer.class ) {
			return "xsd:integer";
		} else if( c == boolean.class || c == Boolean.class ) {
			return "xsd:boolean";
		} else if( c == float.class || c == Float.class ) {
			return "xsd:float";
		} else if( c == double.class || c == Double.class ) {
			return "xsd:double";

		} else if( c == Point.class ) {
			return "point";
		} else if( c == Color.class ) {
			return "color";
		} else if( c == Font.class ) {
			return "font";
		} else if( isDefined( c ) || ignoreTypeDefs ) {
			String name = c.getName();
			// Drops the package and the first two characters of the simple name and turns
			// nested-class dollars into underscores, e.g. "com.gp.api.styles.MxChart$Axis" gives
			// "Chart_Axis".
			return name.substring( name.lastIndexOf('.')+3 ).replace('$','_');
		}
		throw new RuntimeException( "Unknown class " + c );
	}

	private boolean isDefined( Class c ) {
		return classes.contains( c );
	}

	/**
	 * Returns whether c was already present, adding it when it was not, so the first caller
	 * defines the type and later callers skip it.
	 */
	private boolean checkDefined( Class c ) {
		if( classes.contains( c ) ) {
			return true;
		}
		classes.add( c );
		return false;
	}

	private void definePoint() throws IOException {
		if( !checkDefined( Point.class ) ) {
			// Accepts an optional minus sign and digits, then "@", then digits; only the first
			// number may be negative.
			definePattern( "point", "-?[0-9]+@[0-9]+" );
		}
	}

	private void defineFont() throws IOException {
		if( !checkDefined( Font.class ) ) {
			definePattern( "font", XmlRegistry.getFontPattern() );
		}
	}

	private void defineColor() throws IOException {
		if( checkDefined( Color.class ) ) {
			return;
		}
		w.newline();
		w.indent();
		openTag( "simpleType", "name", "color" );
		w.tabify();
		w.newline();
		w.indent();
		openTag( "restriction", "base", "xsd:string" );
		w.tabify();
		w.newline();
		w.indent();
		openTag( "pattern" );
		w.write( "value=\"" );
		w.write( XmlRegistry.getColorPattern() );
		// Each registered colour name is added as a further regex alternative after the base
		// colour pattern.
		for( Iterator i = XmlRegistry.getColorNames().iterator(); i.hasNext(); ) {
			w.write( '|' );
			w.write( i.next().toString() );
		}
		w.write( "\"/>" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "restriction" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "simpleType" );
	}

	/**
	 * Defines a named string type constrained by a single regex pattern, shared by the point and
	 * font types.
	 */
	private void definePattern( String name, String pattern ) throws IOException {
		w.newline();
		w.indent();
		openTag( "simpleType", "name", name );
		w.tabify();
		w.newline();
		w.indent();
		openTag( "restriction", "base", "xsd:string" );
		w.tabify();
		w.newline();
		w.indent();
		openTag( "pattern" );
		w.write( "value=\"" );
		w.write( pattern );
		w.write( "\"/>" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "restriction" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "simpleType" );
	}

	private void writeAnnotation( String desc ) throws IOException {
		if( !includeAnnotations ) {
			return;
		}
		w.newline();
		w.indent();
		openTag( "annotation", true );
		w.tabify();
		w.newline();
		w.indent();
		openTag( "documentation", true );
		w.newline();
		// The description is written as-is and unindented, so any markup characters in it go into
		// the output unescaped.
		w.write( desc );
		w.newline();
		w.indent();
		closeTag( "documentation" );
		w.untabify();
		w.newline();
		w.indent();
		closeTag( "annotation" );
	}

}
