package com.gp.design.help.url;

import com.gp.design.help.build.JpHelpModel;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Installs the help protocols: help: serves the pages of the help model, style: the generated page
 * of a style class and class: the page of a class. The model is shared by all connections.
 */
public class JpHelpURLFactory implements URLStreamHandlerFactory
{
	public static final String HELP = "help";
	public static final String STYLE = "style";
	public static final String CLASS = "class";

	/**
	 * The model the connections read; replaced by register or directly when the help is reloaded.
	 */
	public static JpHelpModel model;

	private static boolean registered;

	/**
	 * Sets the model and, on the first call, installs the factory. A JVM takes a single factory, so
	 * when another one is already set the help protocols stay unknown and a warning is printed.
	 */
	public static synchronized void register(JpHelpModel model)
	{
		JpHelpURLFactory.model = model;
		// A JVM takes one factory, so later calls only replace the model.
		if(registered) return;
		// Set before the attempt, so a failure is not retried on every call.
		registered = true;
		try
		{
			URL.setURLStreamHandlerFactory(new JpHelpURLFactory());
		}
		catch(Error e)
		{
			// URL.setURLStreamHandlerFactory throws an Error when a factory is already set.
			System.err.println("Help protocols not installed: " + e.getMessage());
		}
	}

	/**
	 * Returns null for other protocols, so the JVM handlers serve them.
	 */
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		// Protocols compare without case, so HELP: is served as well.
		if(HELP.equalsIgnoreCase(protocol) || STYLE.equalsIgnoreCase(protocol) || CLASS.equalsIgnoreCase(protocol))
		{
			// Lower-cased so that openConnection can compare it with the constants.
			return new Handler(protocol.toLowerCase());
		}
		return null;
	}

	private static final class Handler extends URLStreamHandler
	{
		private final String protocol;

		Handler(String protocol)
		{
			this.protocol = protocol;
		}

		protected URLConnection openConnection(URL url) throws IOException
		{
			if(protocol.equals(STYLE)) return new JpStyleURLConnection(url);
			if(protocol.equals(CLASS)) return new JpClassURLConnection(url);
			// Anything that is neither style: nor class: is a help: page.
			return new JpHelpURLConnection(url);
		}
	}
}
