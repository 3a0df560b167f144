/*
 * Wraps a byte source in a Reader whose charset is chosen from a leading byte-order mark: FE FF
 * gives UTF-16BE, FF FE gives UTF-16LE, EF BB BF or no mark gives UTF-8, and a zero first byte
 * with no mark gives UTF-16. Reads and close are delegated to that reader. getWriter and writeBOM
 * do the reverse for output, writing the mark for the named encoding before any text.
 */
package com.gp.xml.util;

import com.gp.api.support.MxRuntimeException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class XmlInputStream extends java.io.Reader
{
	public static final int	BOM_BigEndian[]={0xFE,0xFF};
	public static final int	BOM_LittleEndian[]={0xFF,0xFE};
	public static final int	BOM_UTF8[]={0xEF,0xBB,0xBF};
	private Reader isr;
	public static Reader getReader(InputStream is)
	{
		try
		{
			PushbackInputStream pis = new PushbackInputStream(is);
			// An empty stream gets a plain reader over the original stream in the platform
			// charset.
			if(peekFor(pis,-1))
			{
				return new InputStreamReader(is);
			}
			String codepage="UTF-8";
			if(peekFor(pis,BOM_BigEndian))
			{
				codepage="UTF-16BE";
			}
			else if(peekFor(pis,BOM_LittleEndian))
			{
				codepage="UTF-16LE";
			}
			else if(peekFor(pis,BOM_UTF8))
			{
				codepage="UTF-8";
			}
			else
			{
				// Without a mark, the first byte is read and pushed back so that the reader still
				// sees it.
				int b=pis.read();
				if(b==0)
				{
					codepage="UTF-16";
				}
				pis.unread(b);
			}
			return new InputStreamReader(pis,codepage);
		}
		catch(java.io.IOException e)
		{
			throw new MxRuntimeException(e);
		}
	}
	public static Writer getWriter(OutputStream os,String encoding)throws java.io.IOException
	{
		XmlInputStream.writeBOM(os,encoding);
		return new OutputStreamWriter(os,encoding);
	}
	public XmlInputStream(InputStream is)
	{
		isr=getReader(is);
	}
	public XmlInputStream(java.io.File f)throws java.io.FileNotFoundException
	{
		this(new FileInputStream(f));
	}
	public static void writeBOM(OutputStream os,String encoding)throws java.io.IOException
	{
		// Only UTF-16BE, UTF-16LE and UTF-8, in any letter case, get a mark; plain UTF-16 and
		// other names write nothing.
		int[] bom=null;
		if(encoding.equalsIgnoreCase("UTF-16BE"))
		{
			bom=BOM_BigEndian;
		}
		else if(encoding.equalsIgnoreCase("UTF-16LE"))
		{
			bom=BOM_LittleEndian;
		}
		else if(encoding.equalsIgnoreCase("UTF-8"))
		{
			bom=BOM_UTF8;
		}
		if(bom!=null)
		{
			for(int i=0;i<bom.length;i++)
			{
				os.write(bom[i]);
			}
		}
	}
	public XmlInputStream(String fname)
	{
		this(openStream(fname));
	}
	public XmlInputStream(StringReader sr)
	{
		isr=sr;
	}
	private static final InputStream openStream(String oname)
	{
		try
		{
			// Names starting with file:, http: or ftp: are opened as URLs and anything else as a
			// local path; I/O failures become MxRuntimeException.
			return oname.startsWith("file:") || oname.startsWith("http:") || oname.startsWith("ftp:")
				?new java.net.URL(oname).openStream()
				:new java.io.FileInputStream(oname)
			;
		}
		catch(java.io.IOException e)
		{
			throw new MxRuntimeException(e);
		}
	}
	/**
	 * Reads bytes while they match the mark. On a mismatch it pushes back the differing byte, then
	 * the matched ones from last to first, so that the stream rereads them in their original
	 * order.
	 */
	private static boolean peekFor(PushbackInputStream is,int bom[])throws java.io.IOException
	{
		int i;
		for(i=0;i<bom.length;i++)
		{
			int flag;
			if((flag=is.read())==bom[i])
			{
				continue;
			}
			if(flag!=-1)
			{
				is.unread(flag);
			}
			for(--i;i>=0;--i)
			{
				is.unread(bom[i]);
			}
			return false;
		}
		return true;
	}
	private static boolean peekFor(PushbackInputStream is,int b)throws java.io.IOException
	{
		int i=is.read();
		if(i==b)
		{
			return true;
		}
		if(i!=-1)
		{
			is.unread(i);
		}
		return false;
	}
	@Override
	public int read()throws java.io.IOException
	{
		return isr.read();
	}
	@Override
	public int read(char cbuf[],int i,int j)throws java.io.IOException
	{
		return isr.read(cbuf,i,j);
	}
	@Override
	public void close()
	{
		try
		{
			isr.close();
		}
		catch(java.io.IOException e)
		{
			throw new com.gp.api.support.MxRuntimeException(e);
		}
	}
}
