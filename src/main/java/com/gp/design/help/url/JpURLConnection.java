/*
 * Base for help connections bound to a help model and a file name. Subclasses supply
 * getInputStream; content type defaults to HTML in UTF-8, and toString returns the file name.
 */
package com.gp.design.help.url;

import com.gp.design.help.build.JpHelpModel;

import java.io.IOException;
import java.io.InputStream;

public abstract class JpURLConnection
{
	protected JpURLConnection(JpHelpModel model,String filename)
	{
		this.model = model;
		this.filename = filename;
	}

    public String getContentType()
    {
        return "text/html";
    }

    public String getContentEncoding()
    {
        return "UTF-8";
    }
	public abstract InputStream getInputStream()throws IOException;
    public String toString()
    {
	   return filename;
    }		

	final JpHelpModel model;
	final String filename;
}
