package com.gp.api.model;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedArrayList;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.XmlReader;
import com.gp.xml.XmlWriter;
import com.gp.xml.util.XmlInputStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Contains the model for a tree widget.
 */
public class MxTreeModel extends MxWidgetModel {

	public MxTreeModel() {
	}

	/**
	 * The root may be null; the accessors below pass it through unchanged.
	 */
	public MxTreeModel( Node root ) {
		this.root = root;
	}

	/**
	 * Returns the root node of this tree
	 */
	public Node getRoot() {
		return root;
	}

	/**
	 * Sets the root node of this tree
	 */
	public void setRoot( Node root ) {
		this.root = root;
	}

	private Node root;

	/**
	 * Returns a simple MxTreeModel instance, useful for debugging.
	 */
	public static MxTreeModel sample() {
		Node root = new Node( "Root" );
		Node child1 = new Node( "Node1" );
		root.addChild( child1 );
		root.addChild( new Node( "Hi" ) );
		child1.addChild( new Node( "Hill" ) );
		return new MxTreeModel( root );
	}

	/**
	 * Returns an XML-based stream which specifies this model. The encoding is specified
	 * 	by the XML header.
	 */
	public String toXML( String encoding ) {
		return toXML( encoding, true );
	}

	/**
	 * Returns an XML based stream which specifies this model.
	 * @param encoding Encoding to be used in the XML header
	 */
	public String toXML( String encoding, boolean isNewXMLFormat ) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlWriter.forObject( getRoot(), "xml",
				isNewXMLFormat, new Node(), null, encoding ).write( bos );
		try {
			// A null encoding decodes with the platform default charset; otherwise the bytes are
			// decoded with the same encoding the XML header names. An unknown encoding name is
			// rethrown unchecked.
			return encoding == null ? bos.toString() : bos.toString( encoding );
		}
		catch (UnsupportedEncodingException e) {
			throw new MxRuntimeException( e );
		}
	}

	/**
	 * Returns a new instance of this MxTreeModel stored as inputstream, XML with the specified encoding.
	 */
	public static MxTreeModel read( InputStream in, String enc ) {
		return new MxTreeModel( read( new XmlInputStream( in ), enc ) );
	}

	/**
	 * Returns a new instance of MxTreeModel from an XML representation, using the specified encoding.
	 */
	public static MxTreeModel fromXML( String xml, String enc ) {
		return new MxTreeModel( read( new XmlInputStream( new StringReader( xml ) ), enc ) );
	}

	private static Node read( XmlInputStream in, String enc ) {
		return ( Node ) new XmlReader( Node.class ).read( in, enc );
	}

	public MxWidgetModel newInstance( String xml, String enc ) {
		return fromXML( xml, enc );
	}

	/**
	 * A tree node made of CDATA text, an image string and an ordered list that holds only Node
	 * children.
	 */
	public static final class Node extends MxStructure {

		public Node() {
		}

		/**
		 * Creates a node with the given text
		 */
		public Node( String s ) {
			text = new MxText.CData( s );
		}

		public MxText.CData text = new MxText.CData();

		public String getText() {
			return text.toString();
		}

		public String image = "";

		public MxTypedArrayList child = new MxTypedArrayList( Node.class );
		
		public boolean isLeaf() {
			return child.size() == 0;
		}

		public Node getChild( int i ) {
			return ( Node ) child.get( i );
		}

		public int getChildrenCount() {
			return child.size();
		}

		/**
		 * Counts the descendants lying exactly nGenerations levels below this node
		 */
		public int getChildrenCount( int nGenerations ) {
			// Zero or negative counts nothing, not this node itself, unlike collectChildren. For
			// the sample tree the root gives 2 for one generation and 1 for two.
			if ( nGenerations <= 0 )
				return 0;
			if ( nGenerations == 1 )
				return child.size();
			else {
				int result = 0;
				int n = child.size();
				nGenerations--;
				for (int i = 0; i < n; i ++ )
					result += getChild(i).getChildrenCount( nGenerations );
				return result;
			}
		}

		/**
		 * A leaf has depth 0, and each level adds one along the deepest branch. The sample root
		 * gives 2 (Root, Node1, Hill).
		 */
		public int getDepth() {
			int result = 0;
			int n = child.size();
			for ( int i = 0; i < n; i++ ) {
				result = Math.max( getChild(i).getDepth() + 1, result );
			}
			return result;
		}

		/**
		 * Puts the descendants lying exactly nGenerations levels below this node in the collection
		 */
		public void collectChildren( int nGenerations, Collection chlds ) {
			// Zero or negative adds this node itself. For the sample root, 2 generations collects
			// only "Hill".
			if (nGenerations <= 0)
				chlds.add( this );
			else {
				int n = child.size();
				nGenerations --;
				for ( int i = 0; i < n; i++ )
					getChild(i).collectChildren( nGenerations, chlds );
			}
		}
		
		/**
		 * Gets all the children of this node and puts them in the collection
		 */
		public void collectChildren( Collection chlds ) {
			// Adds only the direct children, in list order, with no recursion.
			int n = child.size();
			for ( int i = 0; i < n; i++ )
				chlds.add( child.get(i) );
		}

		public void addChild( Node node ) {
			child.add( node );
		}

		public void removeChild( int i ) {
			child.remove( i );
		}

	}

}
