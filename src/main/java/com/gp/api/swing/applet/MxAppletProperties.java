package com.gp.api.swing.applet;

import com.gp.api.styles.MxStructure;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.io.IOException;
import java.net.URL;

/**
 * <p>Configuration of the chart applet: the client license and the XML parser used to read the
 * style and model parameters. It is read from a file beside the applet's code.</p>
 */
public class MxAppletProperties extends MxStructure
{
	/**
	 * Name of the configuration file, relative to the applet's code base.
	 */
	public static final transient String CONFIG = "wcapplet.xml";

	/**
	 * Client license string, or null for none.
	 */
	public String license = null;

	/**
	 * True by default, so xmlParser counts only when this is set to false.
	 */
	public boolean useBuiltinXmlParser = true;
	public String xmlParser = XmlReader.Xerces;

	/**
	 * Reads the configuration file found at the code base.
	 *
	 * @param codeBase the applet's code base URL.
	 * @return the properties read.
	 * @exception IOException if the file cannot be opened.
	 */
	public static MxAppletProperties read(URL codeBase) throws IOException
	{
		XmlInputStream xis	= new XmlInputStream(new URL(codeBase, CONFIG).openStream());
		try {
			return (MxAppletProperties)new XmlReader(MxAppletProperties.class).read(xis, null);
		} finally {
			// Closed even when reading fails.
			xis.close();
		}
	}

	/**
	 * The builtin flag overrides any class named in xmlParser.
	 */
	public String getXmlParser()
	{
		// With the flag set, the Builtin parser is returned whatever xmlParser holds.
		return useBuiltinXmlParser ? XmlReader.Builtin : xmlParser;
	}
}
