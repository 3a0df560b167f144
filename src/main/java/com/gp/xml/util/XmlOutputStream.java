/*
 * Writes XML text to a byte stream through a buffered writer, leaving element structure to callers
 * that combine lt, gt, space, write, writeQName, escaped output and CDATA. Layout is left to two
 * subclasses: Expanded indents by five spaces per tabCount level and ends lines with a line feed,
 * while Compacted writes no indent and a space for each newline. Callers raise and lower the depth
 * with tabify and untabify around nested content, and must flush or close before buffered text
 * reaches the stream.
 */
package com.gp.xml.util;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
	The actual outputter
 */
public abstract class XmlOutputStream
{
	public static final String UTF16=("UTF-16");
	public static final String UTF8=("UTF-8");
	public static final String DEFAULT_ENCODING=UTF16;
	final Writer writer;
	private static final char CR='\n';
	private static final char[] TAB={' ',' ',' ',' ',' '};
	private static final char LT='<';private static final char GT='>';
	private static final char[] entLT="&lt;".toCharArray();
	private static final char[] entGT="&gt;".toCharArray();
	private static final char[] entAMP="&amp;".toCharArray();
	private static final char[] entQUOT="&quot;".toCharArray();
	private static final char[] entCR="&#13;".toCharArray();
	private static final char[] entLF="&#10;".toCharArray();
	private static final char[] entSP="#x20;".toCharArray();
	private static final char SPACE=' ';
	/**
	 * Nesting depth read by Expanded.indent and changed only by tabify and untabify.
	 */
	int tabCount=0;
	private XmlOutputStream(OutputStream os,String encoding)throws java.io.IOException
	{
		// A null encoding uses the platform charset and writes no XML declaration; otherwise a
		// declaration naming the encoding is written first.
		writer=(encoding==null?new OutputStreamWriter(new BufferedOutputStream(os)):new OutputStreamWriter(new BufferedOutputStream(os),encoding));
		if(encoding!=null)write("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
	}
	public final void tabify()
	{
		tabCount++;
	}
	public final void untabify()
	{
		tabCount--;
	}
	public final void lt()throws java.io.IOException
	{
		writer.write(LT);
	}
	public final void gt()throws java.io.IOException
	{
		writer.write(GT);
	}
	public final void space()throws java.io.IOException
	{
		writer.write(SPACE);
	}
	public final void write(String text)throws java.io.IOException
	{
		writer.write(text);
	}
	public final void write(char ch)throws java.io.IOException
	{
		writer.write(ch);
	}
	public abstract void indent()throws java.io.IOException;
	public abstract void newline()throws java.io.IOException;
	/**
	 * Escapes each character for text or attribute values. Markup characters and the double quote
	 * become entities, and CR and LF become character references so that attribute-value
	 * normalization keeps them. Null content writes nothing.
	 */
	public void output(String content)throws java.io.IOException
	{
		for(int i=0,n=((content!=null)?content.length():0);i<n;i++)
		{
			entity(content.charAt(i));
		}
	}
	private void entity(char ch)throws java.io.IOException
	{
		switch(ch)
		{
			case '<':
				writer.write(entLT);break;
			case '>':
				writer.write(entGT);break;
			case '&':
				writer.write(entAMP);break;
			case '\"':
				writer.write(entQUOT);break;
			case '\r':
				writer.write(entCR);break;
			case '\n':
				writer.write(entLF);break;
			default:
				writer.write(ch);break;
		}
	}
	public void writeQName(String prefix,String lname)throws java.io.IOException
	{
		writer.write(prefix);
		writer.write(':');
		writer.write(lname);
	}
	public void flush()throws java.io.IOException
	{
		writer.flush();
	}
	public void close()throws java.io.IOException
	{
		writer.close();
	}
	public void writeCData(String data)throws java.io.IOException
	{
		String startTag="<![CDATA[";
		String endTag="]]>";  
		write(startTag);
		if((data!=null) && (data.length()>0))
		{
			// Each ]]> inside the data splits the section. It writes the text before it, closes
			// the section, writes ]]&gt;, reopens a section and resumes after the three matched
			// characters; e.g. a]]>b becomes <![CDATA[a]]>]]&gt;<![CDATA[b]]>.
			int i=data.indexOf(endTag);
			if(i==-1)
			{
				write(data);
			}
			else
			{
				int textStart=0;
				int cdataEnd=3;
				int cdataStart=0;
				while(i!=-1)
				{
					write(data.substring(textStart,i));
					write(endTag+"]]&gt;"+startTag);
					cdataStart=i+cdataEnd;
					textStart=cdataStart;
					i=data.indexOf(endTag,cdataStart);
				}
				write(data.substring(cdataStart));
			}
		}
		write(endTag);
	}
	/*
		FINAL CLASSES
	 */
	public static final class Expanded extends XmlOutputStream
	{
		public Expanded(OutputStream os,String encoding)throws java.io.IOException
		{
			super(os,encoding);
		}
		@Override
		public void indent()throws java.io.IOException
		{
			for(int i=0;i<tabCount;i++)
			{
				writer.write(TAB);
			}
		}
		@Override
		public void newline()throws java.io.IOException
		{
			writer.write(CR);
		}
	}
	public static final class Compacted extends XmlOutputStream
	{
		@Override
		public void indent()
		{
		}
		@Override
		public void newline()throws java.io.IOException
		{
			writer.write(SPACE);
		}
		public Compacted(OutputStream os,String encoding)throws java.io.IOException
		{
			super(os,encoding);
		}
	}
}
