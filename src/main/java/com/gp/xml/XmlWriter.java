package com.gp.xml;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.util.XmlDocumentWriter;
import com.gp.xml.util.XmlOutputStream;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * XmlWriter writes xml documents. The class is intended for writing xml documents from a
 * JDK object. The class enables writing from _one_ object only. What this means is that all child
 * objects that are to be saved in the object that is being written have to be in fields (either
 * public or private) and after being written these objects will be found as nested XML elements.
 * What this also means for classes that are not MxWidgetStyle-based is that a top tag is not known,
 * and will be specified when writing an object.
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
 * document. These many PHASE tags follow immediately. Each phase tag then has CHILD_PHASE tags.
 */
public abstract class XmlWriter {
	/**
	 * Encoding of the written xml document
	 */
	protected final String encoding;
	/**
	 * Object that this writer will write into xml document
	 */
	protected final Object target;
	/**
	 * Default object that will be used to compare values with
	 */
	protected final Object defval;
	/**
	 * Xml expansion mode
	 */
	protected final boolean isExpanded;
	/**
	 * Optional description for the target
	 */
	protected final XmlDescription dsc;

	/**
	 * rootTag supplies the top element name, because a plain object has no root tag of its own.
	 */
	public static XmlWriter forObject(Object anyObject, String rootTag, boolean isExpandedXml,
				Object defaults, XmlDescription description, String encoding)
	{
		return new ObjectWriter(anyObject, rootTag, isExpandedXml, defaults, description, encoding);
	}

	/**
	 * The root tag is taken from widgetStyle.getRootTag() at write time, so no tag argument is
	 * needed.
	 */
	public static XmlWriter forWidget(MxWidgetStyle widgetStyle, boolean isExpandedXml,
				MxWidgetStyle defaults, XmlDescription description, String encoding)
	{
		return new WidgetWriter(widgetStyle, isExpandedXml, defaults, description, encoding);
	}

	/**
	 * <p>Writes object as xml into the specified output stream, then flushes and closes the stream</p>
	 * @param xmlOutputStream XML output stream to write the object into
	 */
	public final void write(XmlOutputStream xmlOutputStream) {
		// Passing true makes flush close the stream after writing.
		write(xmlOutputStream, true);
	}

	public abstract void write(XmlOutputStream xmlOutputStream, boolean autoflush);

	/** Writes xml description and closes stream */
	public abstract void writeDescription(OutputStream outputStream);

	/**
	 * Writes this object into the specified output stream
	 * @param outputStream Stream to write into
	 * @param autoflush Specifies whether or not to close the stream after flushing it
	 */
	public final void write(OutputStream outputStream, boolean autoflush) {
		try {
			// The raw stream is wrapped in an expanded or compacted XmlOutputStream in this
			// writer's encoding. An IOException from creating the wrapper becomes an unchecked
			// RuntimeException, not an MxRuntimeException.
			write(getStream(outputStream, encoding), autoflush);
		} catch(IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Writes this object into the specified output stream and closes the stream
	 * @param outputStream Stream to write into
	 */
	public final void write(OutputStream outputStream) {
		try {
			write(getStream(outputStream, encoding));
		} catch(IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Writes object as xml into the specified file pathname
	 * @param fileName Pathname of file to write this object into
	 * @exception FileNotFoundException if the named file could not be created
	 */
	public final void write(String fileName) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(fileName);
		// write closes the XML stream with autoflush true. The explicit close afterwards makes
		// sure the file handle is released as well.
		write(out);
		try {
			out.close();
		} catch(IOException ioe) {
			rethrow(ioe);
		}
	}

	/**
	 * Write description for this target into the description's location.
	 * @throws FileNotFoundException if the description file could not be created
	 */
	public final void writeDescription() throws FileNotFoundException {
		// dsc must be non-null here, because dsc.location is read before the null check inside
		// writeDescription(OutputStream).
		FileOutputStream ostream = new FileOutputStream(dsc.location);
		writeDescription(ostream);
		try {
			ostream.close();
		} catch(IOException ioe) {
			rethrow(ioe);
		}
	}

	/**
	 * <p>Constructs a new XML writer for the specified object and (optional) description</p>
	 * @param target Any object to write to xml document. If the object is an MxWidgetStyle, then
	 * the top root tag will be retrieved from object's getRootTag() method 
	 * @param isExpandedXml Specifies whether or not to write the resulting xml document formatted in
	 * human readable way (expanded) or in a more compact non-formatted way
	 * @param defaults default object to compare values with
	 * @param description optional XmlDescription when writing xml to any object
	 * @param encoding to write xml document into
	 */
	protected XmlWriter(Object target, boolean isExpandedXml, 
				Object defaults, XmlDescription description, String encoding)
	{
		this.isExpanded = isExpandedXml;
		this.target = target;
		this.defval = defaults;
		this.dsc = description;
		this.encoding = encoding;
	}

	protected void rethrow(Throwable t) {
		throw new MxRuntimeException(t);
	}

	protected XmlOutputStream getStream(OutputStream os, String encoding) throws IOException {
		// The cast makes the conditional expression have type XmlOutputStream, since its two
		// branches are different nested classes.
		return isExpanded? (XmlOutputStream)
				new XmlOutputStream.Expanded(os, encoding) :
				new XmlOutputStream.Compacted(os, encoding);
	}

	protected void flush(XmlOutputStream os, boolean autoflush) throws IOException {
		// The stream is always flushed. It is closed only when autoflush is true, so callers that
		// pass false keep ownership of the stream.
		os.flush();
		if(autoflush) {
			os.close();
		}
	}

	private static class ObjectWriter extends XmlWriter {
		private final String rootName;
		public ObjectWriter(Object target, String rootTag, boolean isExpandedXml, 
					Object defaults, XmlDescription description, String encoding)
		{
			super(target, isExpandedXml, defaults, description, encoding);
			rootName = rootTag;
		}

		public void write(XmlOutputStream xmlOutputStream, boolean autoflush) {
			try {
				XmlDocumentWriter writer = new XmlDocumentWriter(xmlOutputStream);
				if(dsc != null) {
					// The description is attached to the document writer before any output, so it
					// can affect how the target is written.
					dsc.set(writer);
				}
				writer.writeXml(target, rootName, defval);
				// Flushing happens only after the whole document has been written successfully. A
				// failure midway leaves the stream neither flushed nor closed.
				flush(xmlOutputStream, autoflush);
			} catch(IOException ioe) {
				rethrow(ioe);
			} catch(IllegalAccessException iae) {
				rethrow(iae);
			} catch(InstantiationException ie) {
				rethrow(ie);
			}
		}

		public void writeDescription(OutputStream so) {
			// Without a description nothing is written, and the stream is left open.
			if(dsc != null) {
				try {
					XmlOutputStream xo = getStream(so, encoding);
					dsc.writeTo(xo, target, rootName);
					flush(xo, true);
				} catch(IOException ioe) {
					rethrow(ioe);
				} catch(IllegalAccessException iae) {
					rethrow(iae);
				} catch(InstantiationException ie) {
					rethrow(ie);
				}
			}
		}
	}

	private static class WidgetWriter extends XmlWriter {
		public WidgetWriter(MxWidgetStyle widgetStyle, boolean isExpandedXml, 
				MxWidgetStyle defaults, XmlDescription description, String encoding)
		{
			super(widgetStyle, isExpandedXml, defaults, description, encoding);
		}

		public void write(XmlOutputStream xmlOutputStream, boolean autoflush) {
			try {
				XmlDocumentWriter writer = new XmlDocumentWriter(xmlOutputStream);
				if(dsc != null) {
					dsc.set(writer);
				}
				// The cast is guaranteed to succeed only because the constructor accepts nothing
				// but MxWidgetStyle.
				writer.writeXml(target, ((MxWidgetStyle)target).getRootTag(), defval);
				flush(xmlOutputStream, autoflush);
			} catch(IOException ioe) {
				rethrow(ioe);
			} catch(IllegalAccessException iae) {
				rethrow(iae);
			} catch(InstantiationException ie) {
				rethrow(ie);
			}
		}

		public void writeDescription(OutputStream so) {
			if(dsc != null) {
				try {
					XmlOutputStream xo = getStream(so, encoding);
					// Unlike the ObjectWriter version, no target or root name is passed here; the
					// description itself supplies them.
					dsc.writeTo(xo);
					flush(xo, true);
				} catch(IOException ioe) {
					rethrow(ioe);
				} catch(IllegalAccessException iae) {
					rethrow(iae);
				} catch(InstantiationException ie) {
					rethrow(ie);
				}
			}
		}
	}
}
