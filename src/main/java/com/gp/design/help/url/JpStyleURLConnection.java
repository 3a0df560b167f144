/*
 * Serves HTML help pages that describe style classes. getInputStream treats the last path segment
 * of the URL's file part as a fully qualified class name and loads that class. It then renders a
 * page for a constants class, a structure class or the CData text class; a name that throws
 * ClassNotFoundException is handed to the shared help model instead. Each page starts from a
 * JpStringBuffer headed with the "Fields" caption and holds an HTML table. Constants and structure
 * pages also get a link to the class's methods page and an XSD fragment.
 */
package com.gp.design.help.url;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.xml.util.XmlXSDWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class JpStyleURLConnection extends URLConnection
{
	public JpStyleURLConnection(URL url)
	{
		super(url);
	}
	/**
	 * Nothing is opened in advance; all work happens in getInputStream.
	 */
	public void connect()throws IOException
	{
	}
	/**
	 * Reported as HTML for every URL, including those whose stream comes from the help model.
	 */
	public String getContentType()
	{
		return "text/html";
	}
	public String getContentEncoding()
	{
		return "UTF-8";
	}
	public InputStream getInputStream()throws IOException
	{
    	//	obtain file name
    	final String name = new File(url.getFile()).getName();
    	Class c;
    	try
    	{
    		//	get the class
    		c = Class.forName(name);
    	}
    	catch(ClassNotFoundException exception)
    	{
    		// The model receives the whole file part, not just the last segment used as the class
    		// name.
    		return JpHelpURLFactory.model.getInputStream(url.getFile());
    	}

    	// Order matters, since constants are tested before structures and CData must match
    	// exactly, not by subclass.
    	if(MxConstants.class.isAssignableFrom(c))
    	{
    		return buildConstants(c);
    	}
    	else if(MxStructure.class.isAssignableFrom(c))
    	{
    		return buildStructure(c);
    	}
    	else if(MxText.CData.class == c)
    	{
    		return buildCData(c);
    	}
    	else
    	{
    		// Loadable classes of any other kind have no page layout, so the request fails.
    		throw new IOException("Unknown class type: " + c);
    	}
	}
	/**
	 * Lists each choice from MxConstants.getChoices as a declaration "public static final <Type>
	 * <CHOICE>" with a description beside it. No structure instance exists here, so the XSD
	 * fragment is built with null.
	 */
	private static InputStream buildConstants(Class c)
	{
		final JpStringBuffer builder = newFieldsBuffer(c);
		final JpClassDescription descr = new JpClassDescription(c);
		final MxConstants[] tmp = MxConstants.getChoices(c);
		builder.append("<blockquote>");
            builder.append("<TABLE>");
                for(int i=0;i<tmp.length; ++i)
                {
                	builder.append("<TR><TD>");
		                builder
		                     .append("public")
		                     .nbsp()
		                     .append("static")
		                     .nbsp()
		                     .append("final")
		                     .nbsp()
		                     .append(descr.name)
		                     .nbsp();
		                builder
		                     .append(tmp[i].toString().toUpperCase());
					builder  
						 .append("</TD><TD>");
						final String helpString = tmp[i].getHelpString();
						// The tooltip is looked up through the choice's backing field only when
						// the choice has no help string, because at most one of the two is shown.
						final String toolTip = helpString != null
										   ? null
										   : MxResourceRepository.getToolTip(MxConstants.getFieldFor(tmp[i]));
                   		if(helpString == null)
                   		{
	                   		if(toolTip == null)
	                   		{
                   				// When neither text exists, a lone non-breaking space fills the
                   				// description cell.
                   				builder.nbsp();
	                   		}
	                   		else
	                   		{
	                   			builder
	                   				.append("&nbsp;- ")
	                   				.append(toolTip);
	                   		}
                   		}
                   		else
                   		{
                   			builder.append(helpString);
                   		}
                    builder.append("</TD></TR>");
                }
            builder.append("</TABLE>");
		builder.append("</blockquote>");

		addMethodRef(builder,c);
		addXSD(builder,c,null);

		return builder.getInputStream();
    }
    /**
     * A default instance is created to read typed-collection component types and to feed the XSD
     * writer. If instantiation throws, the exception is ignored: collections then show only their
     * field type and the XSD section is left out.
     */
    private static InputStream buildStructure(Class c)
    {
		final JpStringBuffer builder = newFieldsBuffer(c);
		// getFields returns public fields, inherited ones included; buildFieldStructure still
		// drops static, final and transient ones.
		final Field[] fields = c.getFields();
		Object mxStructure = null;
		try
		{
			mxStructure = c.newInstance();
		}
		catch(Exception exception){}

		builder.append("<blockquote><TABLE>");
		//	1. classify fields on two lists
		final ArrayList localFields = new ArrayList();
		final ArrayList inheritFields = new ArrayList();
		// Two passes put the fields declared by c ahead of inherited ones in the table.
		for(int i=0;i<fields.length;++i)
		{
			(fields[i].getDeclaringClass() == c
				? localFields
				: inheritFields).add(fields[i]);
		}
		//	2. list fields that belong to this class
		for(int i=0;i<localFields.size();++i)
		{
			buildFieldStructure((Field)localFields.get(i),c,builder,mxStructure);
		}
		//	3. list inherited fields
		for(int i=0;i<inheritFields.size();++i)
		{
			buildFieldStructure((Field)inheritFields.get(i),c,builder,mxStructure);
		}
		builder.append("</TABLE></blockquote>");

		if(!inheritFields.isEmpty())
		{
			builder.append("NOTE. Inherited fields are displayed in");
			builder.nbsp().append("<i>italic</i>").nbsp().append("font.");
		}

		addMethodRef(builder,c);
		if(mxStructure != null)
		{
			addXSD(builder,c,mxStructure);
		}
		return builder.getInputStream();
    }
    /**
     * Adds one table row for a field only if it is public, non-static, non-final and
     * non-transient; any other field adds nothing. A typed collection read from the instance shows
     * as Type[Component], with the link on the component type. The name is italic when a
     * superclass declares the field, and a tooltip column is added only when a tooltip is
     * registered.
     */
    private static void buildFieldStructure(Field field,Class c,JpStringBuffer builder,Object mxStructure)
    {
		//	3.1. add field declaration
    	//	3.1.1. skip constants, transients, statics, non-public
		final int mod = field.getModifiers();
		if(	!Modifier.isFinal(mod) &&
   			!Modifier.isTransient(mod) &&
   			Modifier.isPublic(mod) &&
   			!Modifier.isStatic(mod))
		{
   			//	3.1.1.1. start build new field declaration
   			builder.append("<TR><TD valign='top'>");
			builder.nbsp();
   			if(mxStructure != null
   				&& MxTypedCollection.class.isAssignableFrom(field.getType()))
   			{
   				Object value = null;
   				try
   				{
   					value = field.get(mxStructure);
   				}
   				catch(IllegalAccessException exception)
   				{
   					// Access failure is rethrown unchecked because this method declares no
   					// exceptions.
   					throw new RuntimeException(exception);
   				}
   				MxTypedCollection typedCollection = (MxTypedCollection)value;
   				final Class componentType = typedCollection.getComponentType();
   				builder.append(new JpClassDescription(field.getType()).name);
   				builder.append("[");
   				builder.href(new JpClassDescription(componentType));
   				builder.append("]");
   			}
   			else
   			{
   				builder.href(new JpClassDescription(field.getType()));
   			}
			builder.nbsp();
		    builder.append("</TD><TD valign='top'>");
		    //	3.1.1.2	indicate whether field is inherited
		    final boolean inherited = field.getDeclaringClass() != c;
		    if(inherited)
		    {
		    	builder.append("<i>");
		    }
		    builder.append(field.getName());
		    if(inherited)
		    {
		    	builder.append("</i>");
		    }
		    //	3.1.1.3	find out if there is a description of field
		    final String str = MxResourceRepository.getToolTip(field);
		    if(str != null)
		    {
		    	builder.append("</TD><TD valign='top'>&nbsp;-&nbsp;").append(str);
		    }
		    builder.append("</TD></TR>");
		}
    }
    /**
     * CData pages are fixed: one "public String value" row, with no method link and no XSD.
     */
    private InputStream buildCData(Class c)
    {
		final JpStringBuffer builder = newFieldsBuffer(c);
		builder.append("<blockquote><TABLE><TR><TD>public String&nbsp;</TD><TD>value</TD></TR></TABLE></blockquote>");
		return builder.getInputStream();
    }
    private static void addXSD(JpStringBuffer builder,Class c,Object mxStructure)
    {
    	builder.append("<helpdiv/>");
    	builder.xml("XSD:",XmlXSDWriter.getSchemaFragment(
    		c,
    		mxStructure,
    		false));
    }
    /**
     * The link uses a "class:" URL carrying the fully qualified class name.
     */
    private static void addMethodRef(JpStringBuffer builder,Class c)
    {
		builder.append("<p>Click&amp;nbsp;<a href='")
		.append("class:").append(c.getName())
		.append("'>here</a>&amp;nbsp;to view constructors and public methods.")
		.append("</p>");
    }
    private static JpStringBuffer newFieldsBuffer(Class c)
    {
    	// The heading text is looked up under key %Help.Fields, with "Fields" passed alongside it.
    	return new JpStringBuffer(c,MxResourceRepository.getLocalString("%Help.Fields","Fields"));
    }
}
