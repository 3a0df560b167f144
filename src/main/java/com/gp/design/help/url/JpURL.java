/*
 * Key pairing a protocol with a file name: equality and hashCode use both strings, so neither may
 * be null, and toString gives "protocol:filename".
 */
package com.gp.design.help.url;

public class JpURL
{
	public JpURL(String protocol,String filename)
	{
		this.protocol = protocol;
		this.filename = filename;
	}

	public int hashCode()
	{
		return protocol.hashCode()^
			   filename.hashCode();
	}
	public boolean equals(Object object)
	{
		if(object instanceof JpURL == false)
		{
			return false;
		}
		final JpURL other = ((JpURL)object);
		return protocol.equals(other.protocol) && filename.equals(other.filename);
	}
	public String toString()
	{
		return new StringBuffer().append(protocol).append(":").append(filename).toString();
	}

	public final String protocol;
	public final String filename;
}
