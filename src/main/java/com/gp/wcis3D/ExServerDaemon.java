/*
 * Accepts TCP connections on one port in a background daemon thread and gives each socket its own
 * ExServerConnection, kept in a shared list. start opens the server socket only while none is
 * open, so calling it again does nothing. stop closes the socket, which ends the accept loop, then
 * closes every tracked connection and empties the list. gc is called from outside and drops
 * connections whose threads have finished. The list is guarded by its own lock, not by the
 * daemon's monitor.
 */
package com.gp.wcis3D;

import com.gp.api.support.MxRuntimeException;
import com.gp.wcis3D.protocol.ExServerConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ExServerDaemon implements Runnable
{
	private int              port;
	private ServerSocket     socket;
	private Thread           thread;

	public ExServerDaemon(int port)
	{
		this.port = port;
	}

	private boolean stopped = false;
	private Vector connections = new Vector();

	/**
	 * Returns true when no server socket is currently open.
	 */
	public boolean isPaused()
	{
		return socket == null;
	}

	public synchronized void start() throws IOException
	{
		if (isPaused())
		{
			// Throws BindException when the port is taken, before any state changes, so a caller
			// can retry start after freeing the port.
			socket = new ServerSocket(port);
			// Reset so a daemon restarted after stop loops again.
			stopped = false;
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run()
	{
		Socket connection;
		while (!stopped)
		{
			connection = null;
			try
			{
				connection = socket.accept();
			}
			catch (IOException ex)
			{
				// Closing the socket in stop makes accept throw here, so the loop re-checks
				// stopped and exits.
				continue;
			}
			catch (SecurityException ex)
			{
				ExImageServer.out.println(ex.getClass().getName() + ": " + ex.getMessage());
				ExImageServer.out.flush();
				continue;
			}
			synchronized(connections)
			{
				ExServerConnection tc = new ExServerConnection(connection);
				connections.addElement(tc);
				tc.start();
			}
		}
	}

	public int getConnectionCount()
	{
		return connections.size();
	}

	public void gc()
	{
		synchronized(connections)
		{
			ExServerConnection tc;
			// Walks backwards so removing index i never shifts an element not yet visited.
			for (int i = connections.size() - 1; i >= 0; i--)
			{
				tc = (ExServerConnection) connections.elementAt(i);
				if (!tc.isAlive())
				{
					tc.stop();
					connections.removeElementAt(i);
				}
			}
		}
	}

	public synchronized void stop()
	{
		stopped = true;
		if (thread != null)
		{
			try
			{
				// Closed here and possibly again below.
				socket.close();
			}
			catch (IOException ex)
			{
				throw new MxRuntimeException(ex);
			}
		}
		thread = null;
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException ex)
			{
				ExImageServer.getDefaultInstance().logErrorMessage(ex, port + "");
			}
		}
		socket = null;
		synchronized(connections)
		{
			for (int i = 0; i < connections.size(); i++)
			{
				((ExServerConnection) connections.elementAt(i)).stop();
			}
			connections.removeAllElements();
		}
	}
}
