/*
 * Serializes a map-model tree to XML. The output is a `map` root element carrying the root's
 * attributes, then an optional `imageMap` block that holds each distinct image once, then nested
 * `item`, `text`, `image` and `area` elements. writeRoot first collects the images depth-first, so
 * that every `image` element can refer to its picture by list index. It then writes the tree
 * recursively through iterate and writeElement. Indentation comes from the stream's
 * tabify/untabify level, which each nested block raises and lowers in pairs.
 */
package com.gp.client.chart.map.xml;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRectLeaf;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.xml.util.XmlOutputStream;
import com.gp.xml.util.XmlRegistry;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;

public class FxXmlWriter
{
	/**
	 * Built lazily by the first needsCDATA call; its set bits mark the characters that may appear
	 * outside a CDATA section.
	 */
	private BitSet dontNeedEncoding;
	private final XmlOutputStream stream;
	/**
	 * Holds distinct images in first-seen depth-first order; an image element's `image` attribute
	 * is a position in this list, so the list must be filled before any element is written.
	 */
	private final ArrayList imageMap = new ArrayList();
	private final StringBuffer sb = new StringBuffer();
	/**
	 * Closes the file after writing, whereas the OutputStream overload only flushes and leaves
	 * closing to the caller.
	 */
	public static void save(String fileName, FxMapRoot root, String charsetName) throws IOException
	{
		OutputStream out = new BufferedOutputStream( new FileOutputStream( fileName ) );
		new FxXmlWriter( out, charsetName ).writeRoot( root );
		out.close();
	}
	public static void save(OutputStream out, FxMapRoot root, String charsetName) throws IOException
	{
		new FxXmlWriter( out, charsetName ).writeRoot( root );
	}
	private FxXmlWriter(OutputStream out, String charsetName) throws IOException
	{
		stream = new XmlOutputStream.Expanded( new BufferedOutputStream( out, 2048 ), charsetName );
	}
	/**
	 * buildImageMap must run before writeImageMap and iterate, because both read the collected
	 * list.
	 */
	private void writeRoot(FxMapRoot root) throws IOException
	{
		buildImageMap( root );
		stream.newline();
		stream.write( '<' );
		stream.write( "map" );
		writeNodeAttributes( root );
		stream.write( '>' );
		writeImageMap();
		iterate( root );
		close( "map", true );
		stream.flush();
	}
	private void buildImageMap(FxMapItem node)
	{
		for (int i = 0; i < node.size(); i++)
		{
			FxMapElement elem = node.get( i );
			// Only node elements are descended into; leaves other than images add nothing.
			if (elem.isNode()) 
			{
				buildImageMap( (FxMapItem)elem );
			}
			else if (elem instanceof FxMapImage) 
			{
				Image image = ((FxMapImage)elem).getImage();
				// contains compares with equals, so an image shared by several leaves is stored
				// once.
				if (!imageMap.contains( image )) 
				{
					imageMap.add( image );
				}
			}
		}
	}
	private void writeImageMap() throws IOException
	{
		// An empty list writes no imageMap block at all, not even empty tags.
		if (imageMap.isEmpty()) return;
		stream.tabify();
		stream.newline();
		stream.write( '<' );
		stream.write( "imageMap" );
		stream.write( '>' );
		stream.tabify();
		for (int i = 0; i < imageMap.size(); i++) 
		{
			Image image = (Image)imageMap.get( i );
			int width = image.getWidth( null );
			int height = image.getHeight( null );
			stream.newline();
			stream.write( '<' );
			stream.write( "imageDef" );
			stream.space();
			write( "width", width );
			stream.space();
			write( "height", height );
			stream.space();
			// The encoded image data is written inline, between this attribute's quotes.
			boolean inline = true;
			stream.write( "image" );
			stream.write( '=' );
			stream.write( '"' );
			FxImageWriter.writeImage( stream, image, width, height, inline );
			stream.write( '"' );
			stream.write( '/' );
			stream.write( '>' );
		}
		stream.untabify();
		stream.newline();
		close( "imageMap", true );
		stream.untabify();
		stream.newline();
	}
	private void writeItem(FxMapItem leaf) throws IOException
	{
		stream.write( '<' );
		stream.write( "item" );
		writeNodeAttributes( leaf );
		// An item without children closes itself, for example <item name="a"/>, and never calls
		// iterate.
		if (leaf.size() == 0) 
		{
			stream.write( "/>" );
		}
		else 
		{
			stream.write( '>' );
			iterate( leaf );
			close( "item", true );
		}
	}
	private void iterate(FxMapItem node) throws IOException
	{
		// Raises the indent one level for the children; the caller's indented closing tag, written
		// after untabify, lands back at the parent's level.
		stream.tabify();
		stream.newline();
		for (int i = 0; i < node.size(); i++) 
		{
			stream.indent();
			writeElement( node.get( i ) );
			stream.newline();
		}
		stream.untabify();
	}
	private void writeElement(FxMapElement elem) throws IOException
	{
		if (elem instanceof FxMapImage) 
		{
			writeImage( (FxMapImage)elem );
		}
		else if (elem instanceof FxMapText) 
		{
			writeText( (FxMapText)elem );
		}
		else if (elem instanceof FxMapArea) 
		{
			writeArea( (FxMapArea)elem );
		}
		else if (elem instanceof FxMapItem) 
		{
			writeItem( (FxMapItem)elem );
		}
		else 
		{
			// Any element type not matched above aborts the whole save with a RuntimeException
			// naming its class.
			throw new RuntimeException( "Invalid object: " + elem.getClass().getName() );
		}
	}
	private void writeText(FxMapText text) throws IOException
	{
		stream.write( '<' );
		stream.write( "text" );
		writeRectAttributes( text );
		write( "halign", MxConstants.getById( MxStandardConstants.HAlignment.class, text.getAlignH() ) );
		write( "valign", MxConstants.getById( MxStandardConstants.VAlignment.class, text.getAlignV() ) );
		// The attribute is omitted rather than written as false.
		if (text.isMultiline()) 
		{
			write( "multiline", "true" );
		}
		writeAttributes( text );
		if (text.getFont() != null) write( "font", text.getFont() );
		// Text made only of letters, digits and the punctuation allowed in needsCDATA is written
		// raw and closed on the same line. Anything else, even a single space, goes into a CDATA
		// block followed by a newline and an indented closing tag.
		if (needsCDATA( text.getText() ))
		{
			stream.write( "><![CDATA[" );
			stream.write( text.getText() );
			stream.write( "]]>\n" );
			close( "text", true );
		}
		else 
		{
			stream.write( '>' );
			stream.write( text.getText() );
			close( "text", false );
		}
	}
	private void writeImage(FxMapImage image) throws IOException
	{
		stream.write( '<' );
		stream.write( "image" );
		writeRectAttributes( image );
		write( "scale", Boolean.toString( image.isScale() ) );
		// The lookup always succeeds here, since buildImageMap already visited every image leaf,
		// so the index is never negative.
		write( "image", imageMap.indexOf( image.getImage() ) );
		stream.write( '/' );
		stream.write( '>' );
	}
	private void writeRectAttributes(FxMapRectLeaf r) throws IOException
	{
		write( "x", r.x );
		write( "y", r.y );
		write( "width", r.width );
		write( "height", r.height );
	}
	private void writeArea(FxMapArea a) throws IOException
	{
		stream.write( '<' );
		stream.write( "area" );
		writeAttributes( a );
		stream.space();
		stream.write( "points" );
		stream.write( '=' );
		stream.write( '"' );
		FxFloatPolygon s = a.getShape();
		for (int i = 0; i < s.npoints; i++) 
		{
			if (i != 0) stream.write( ',' );
			write( s.xpoints[i] );
			stream.write( '@' );
			write( s.ypoints[i] );
		}
		stream.write( '"' );
		stream.write( '/' );
		stream.write( '>' );
	}
	/**
	 * Passing false keeps the closing tag on the same line as inline content, with no indent.
	 */
	private void close(String tag, boolean tabify) throws IOException
	{
		if (tabify) stream.indent();
		stream.write( '<' );
		stream.write( '/' );
		stream.write( tag );
		stream.write( '>' );
	}
	private void writeNodeAttributes(FxMapItem item) throws IOException
	{
		write( "name", item.getName() );
		write( "title", item.getTitle() );
		write( "value", item.getValue() );
		write( "popup", item.getPopup() );
		writeAttributes( item );
	}
	private void writeAttributes(FxMapElement elem) throws IOException
	{
		write( "backColor", elem.getBackColor() );
		write( "foreColor", elem.getForeColor() );
	}
	private void write(String name, Object obj) throws IOException
	{
		// A null value omits the attribute entirely; any other value is converted by XmlRegistry
		// and then escaped.
		if (obj != null) writeString( name, escape( XmlRegistry.toString( obj ) ) );
	}
	private void write(String name, float value) throws IOException
	{
		stream.space();
		stream.write( name );
		stream.write( '=' );
		stream.write( '"' );
		write( value );
		stream.write( '"' );
	}
	private void write(String name, int value) throws IOException
	{
		writeString( name, Integer.toString( value ) );
	}
	private void writeString(String name, String value) throws IOException
	{
		stream.space();
		stream.write( name );
		stream.write( '=' );
		stream.write( '"' );
		stream.write( value );
		stream.write( '"' );
	}
	private void write(float f) throws IOException
	{
		// Writes the value rounded to three decimals, with trailing zeros and a bare point
		// dropped; a negative value gets its sign first and is then handled as positive.
		if (f < 0) 
		{
			stream.write( '-' );
			f = -f;
		}
		int i = Math.round( f * 1000 );
		String s = Integer.toString( i );
		int ip = s.length();
		// Below one unit the integer part is a single 0; otherwise every digit except the last
		// three forms it, so 2.5 gives i=2500 and writes "2".
		if (i < 1000) 
		{
			stream.write( '0' );
		}
		else 
		{
			for (int j = 0; j < ip - 3; j++) stream.write( s.charAt( j ) );
		}
		// Missing fraction digits are padded with '0', so 0.05 gives i=50, ch1='0', ch2='5',
		// ch3='0' and prints "0.05".
		char ch1 = (ip < 3 ? '0' : s.charAt( ip - 3 ));
		char ch2 = (ip < 2 ? '0' : s.charAt( ip - 2 ));
		char ch3 = (ip < 1 ? '0' : s.charAt( ip - 1 ));
		boolean f2 = ch2 == '0' && ch3 == '0';
		// A whole number prints no point, so 3.0 gives i=3000 and just "3", and 2.5 stops after
		// ".5".
		if (ch1 == '0' && f2) return;
		stream.write( '.' );
		stream.write( ch1 );
		if (f2) return;
		stream.write( ch2 );
		if (ch3 == '0') return;
		stream.write( ch3 );
	}
	/**
	 * Escapes tab, newline and backslash as two-character sequences, and ampersand, double
	 * quote and less-than as XML entities; returns the original string
	 * when nothing changed. The shared buffer makes this writer single-threaded.
	 */
	private String escape(String string)
	{
		if (string == null) return null;
		boolean b = false;
		sb.setLength( 0 );
		int s = string.length();
		for (int i = 0; i < s; i++) 
		{
			char c = string.charAt( i );
			switch (c)
			{
				case '\t':
				{
					b = true;
					sb.append( '\\' ).append( 't' );
					break;
				}
				case '\n':
				{
					b = true;
					sb.append( '\\' ).append( 'n' );
					break;
				}
				case '\\':
				{
					b = true;
					sb.append( '\\' ).append( '\\' );
					break;
				}
				case '&':
				{
					b = true;
					sb.append( "&amp;" );
					break;
				}
				case '"':
				{
					b = true;
					sb.append( "&quot;" );
					break;
				}
				case '<':
				{
					b = true;
					sb.append( "&lt;" );
					break;
				}
				default:
					sb.append( c );
			}
		}
		return b ? sb.toString() : string;
	}
	/**
	 * Returns true at the first character outside the allowed set. Characters above 255 always
	 * count as outside, since BitSet reports unset indices as false. Empty text returns false.
	 */
	private boolean needsCDATA(String text)
	{
		if(dontNeedEncoding == null)
		{
			/**
			 * The list of ASCII characters that can be written without a
			 *   CDATA section.
			 */
			dontNeedEncoding = new BitSet( 256 );
			for (int i = 'a'; i <= 'z'; i ++) 
			{
				dontNeedEncoding.set( i );
			}
			for (int i = 'A'; i <= 'Z'; i ++) 
			{
				dontNeedEncoding.set( i );
			}
			for (int i = '0'; i <= '9'; i ++) 
			{
				dontNeedEncoding.set( i );
			}
			dontNeedEncoding.set( '(' );
			dontNeedEncoding.set( ')' );
			dontNeedEncoding.set( '{' );
			dontNeedEncoding.set( '}' );
			dontNeedEncoding.set( '$' );
			dontNeedEncoding.set( '-' );
			dontNeedEncoding.set( '_' );
			dontNeedEncoding.set( '.' );
			dontNeedEncoding.set( ':' );
			dontNeedEncoding.set( ';' );
			dontNeedEncoding.set( ',' );
		}
		final int s = text.length();
		for (int i = 0; i < s; i ++)
		{
			if(!dontNeedEncoding.get( text.charAt( i ) ))
			{
				return true;
			}
		}
		return false;
	}
}
