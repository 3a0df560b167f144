/*
 * Serves one accepted socket on its own daemon thread. run wraps the socket in streams, handles
 * requests through process until one says the connection is not to be reused, then flushes and
 * closes it. process parses a request, decides keep-alive from the Connection header and the
 * server protocol, and lets a loopback "stop" request shut the whole server down. Any other
 * request goes to ExRequestProcessor. stop, called by the daemon, closes the socket so that
 * pending reads fail and the loop ends. isAlive needs start to have been called first.
 */
package com.gp.wcis3D.protocol;

import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcServletRequest;
import com.gp.image.servlet.IcServletResponse;
import com.gp.image.servlet.impl.IcGPServletRequest;
import com.gp.image.servlet.impl.IcGPServletResponse;
import com.gp.wcis3D.ExImageServer;

import java.io.IOException;
import java.net.Socket;

/**
 * This class represents a socket connection to the ExServerDaemon.
 */
public class ExServerConnection implements Runnable
{
	// all requests
	public static long reqcount = 0;
	private Socket socket;
	private Thread thread;
	private ExImageServer server;

	public ExServerConnection(Socket s)
	{
		server = ExImageServer.getDefaultInstance();
		socket = s;
	}

	private boolean bKeepAlive = false;
	private IcInputStream input;
	private IcOutputStream output;

	public void start()
	{
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void stop()
	{
		try
		{
			if (socket != null)
			{
				socket.close();
			}
			socket = null;
		}
		catch (IOException ex)
		{
		}
	}

	public boolean isAlive()
	{
		return thread.isAlive();
	}

	public void run()
	{
		try
		{
			input = new IcInputStream(socket);
			output = new IcOutputStream(socket);
			output.bTrace = ExImageServer.TRACE;
			// The field becomes null when stop or disconnect runs, which ends the loop.
			while (socket != null)
			{
				if (process())
				{
					// Only requests on a kept-alive connection are counted, so a request answered
					// with "Connection: Close" is not.
					reqcount++;
				}
				else
				{
					break;
				}
			}
		}
		catch (IOException ex)
		{
		}
		disconnect();
	}

	private boolean process() throws IOException
	{
		IcServletRequest req = null;
		IcServletResponse resp = new IcGPServletResponse(output, ExImageServer.HTTP);
		try
		{
			req = new IcGPServletRequest(input);
		}
		catch(Exception ex)
		{
			// A request that cannot be parsed gets a 400 page, and the connection is closed.
			new ExRequestProcessor(server.cache, req, resp).warning(400, ex);
			return false;
		}

		if (req.getRequestType() == null)
		{
			// A request with no type is treated as end of input, and no response is written.
			return false;
		}
		//
		// Log the statement when the Trace flag is on:
		//
		if (ExImageServer.TRACE)
		{
			String msg = req.toString();
			// Drops one trailing newline so log does not print an empty line after it.
			if (msg.length() > 0 && msg.charAt(msg.length() - 1) == '\n')
			{
				msg = msg.substring(0, msg.length() - 1);
			}
			ExImageServer.log(4098, 'I', msg);
		}
		//
		// determine if this is a request with an open socket
		// connection:
		//
		String conn = req.getHeader("Connection");
		if (conn == null)
		{
			bKeepAlive = false;
		}
		else
		{
			// For example, "keep-alive" gives true, while "close" or any other value gives false.
			bKeepAlive = conn.equalsIgnoreCase("Keep-Alive");
		}
		//
		// No keep-alive when the server speaks HTTP/1.0
		//
		if (ExImageServer.HTTP.equalsIgnoreCase("HTTP/1.0"))
		{
			bKeepAlive = false;
		}
		if (!bKeepAlive)
		{
			resp.setHeader("Connection", "Close");
		}
		// Only loopback clients can stop the server, and a remote "stop" is handled as a normal
		// request.
		if (req.getName().equals("stop") && isLoopbackConnection())
		{
			ExImageServer.stopServer();
			return false;
		}
		try
		{
			new ExRequestProcessor(server.cache, req, resp).send();
		}
		catch (RuntimeException ex)
		{
			// A bad field or a name outside the server folders gets an error page, not a dead thread.
			new ExRequestProcessor(server.cache, req, resp).warning(400, ex);
			return false;
		}
		// The run loop reads another request only when this is true.
		return bKeepAlive;
	}

	private boolean isLoopbackConnection()
	{
		Socket s = socket;
		// Copied to a local because stop may set the field to null from another thread.
		return s != null && s.getInetAddress() != null && s.getInetAddress().isLoopbackAddress();
	}

	public void disconnect()
	{
		if (socket != null)
		{
			try
			{
				// Flushed before closing so that buffered response bytes reach the client.
				output.flush();
			}
			catch (IOException ex)
			{
			}
			finally
			{
				try
				{
					socket.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		socket = null;
	}
}
