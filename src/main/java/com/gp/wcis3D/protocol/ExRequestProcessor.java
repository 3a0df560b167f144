package com.gp.wcis3D.protocol;

import com.gp.image.server.IcImageServer;
import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcRequestProcessor;
import com.gp.image.servlet.IcServletRequest;
import com.gp.image.servlet.IcServletResponse;
import com.gp.wcis3D.ExImageServer;

import java.io.IOException;

/**
 * ImageServer protocol implementation class.
 */
public class ExRequestProcessor extends IcRequestProcessor
{
	public ExRequestProcessor(IcImageServer server, IcServletRequest request, IcServletResponse response)
	{
		super(server, request, response);
	}

	//
	// This method displays all the error messages
	// into the server console:
	//
	public final void warning(int level, String message) throws IOException
	{
		super.warning(level, message);
		// Also echoes every request error to the server console, with its status level.
		ExImageServer.out.println("ERROR [" + Integer.toString(level) + "] in request: " + message);
		ExImageServer.out.flush();
	}

	/**
	 * Substitute embedded variables in a target URL.
	 *
	 * @param name Variable name
	 * @param key A name of specific condition or <code>null</code>.
	 *
	 * @return Substituted string; empty for an empty name or one
	 * starting with '?'.
	 */
	protected String subst(String name, String key) throws IOException
	{
		ExImageServer server = ExImageServer.getDefaultInstance();
		// Names that are empty or start with '?' expand to nothing.
		if (name.length() == 0 || name.charAt(0) == '?')
		{
			return "";
		}
		// These variables report server-wide counters, not values from this request.
		if (name.equals("RCVD")) // received bytes
		{
			return Long.toString(IcInputStream.bytes_received);
		}
		else
			if (name.equals("SENT")) // sent bytes
		{
			return Long.toString(IcOutputStream.bytes_sent);
		}
		else
			if (name.equals("ACNT"))  // active connections
		{
			return Integer.toString(server.active_connections());
		}
		else
			if (name.startsWith("IMAGESERVER"))
		{
			// Drops the 11-character "IMAGESERVER" prefix, e.g. "IMAGESERVERX" expands "X".
			return expand(name.substring(11), key);
		}
		else
			if (name.startsWith("WEBCHARTS3D"))
		{
			return "";
		}
		// Any other name is resolved by the base processor.
		return super.subst(name, key);
	}
}
