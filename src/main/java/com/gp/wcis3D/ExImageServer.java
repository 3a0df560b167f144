package com.gp.wcis3D;

import com.gp.api.jsp.MxServerProperties;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.swing.MxComponent;
import com.gp.image.server.IcImageServer;
import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
  * Server instance.
  */
public class ExImageServer
{
	/**
	 * Request sent to a server already bound to this port so that it shuts itself down; it matches
	 * the "stop" name checked on each request.
	 */
	private static final byte[] STOP = "GET /stop HTTP/1.0\n\n".getBytes();

	/**
	 * This flag indicates if the current instance of the server
	 * is running inside a visual designer or has it been
	 * launched as an stand alone process. When this flag is on,
	 * console output is posted to the Swing event queue.
	 */
	static public boolean isInsideDesigner = true;

	/**
	 * This flag indicates if the image server will preload all the defaults
	 * when it starts.
	 */
	static public boolean preload = true;

	/**
	 * Sample chart component used to preload the image formats.
	 */
	public static MxComponent target;

	/** default protocol */
	public static String HTTP = "HTTP/1.1";

	/** this flag will be used to produce a protocol trace. */
	public static boolean TRACE = false;

	/** this flag will be used to produce a profile information. */
	public static boolean PROFILE = false;

	/**
	 * Single running server; null whenever no server is running, which isRunning reports.
	 */
	private static ExImageServer instance;

	public static PrintWriter out;
	public static InputStream in;

	public IcImageServer   cache;
	public ExServerDaemon      daemon;
	private Thread         monitor;

	public static ExImageServer getDefaultInstance()
	{
		return instance;
	}

	public static void launch(String dir)
	{
		// The default port used when no port is given.
		launch(dir, 8802);
	}

	public static void runServer(String filename)
	{
		MxComponent target = new MxComponent(null);
		target.setStyle(new MxFrameChartStyle());
		target.setModel(new MxSampleChartModel(2, 5));
		target.setBounds(0,0,400,300);
		MxServerProperties properties = MxServerProperties.read(filename);
		launch(properties, target);
	}

	public static void launch(String dir, int port)
	{
		MxComponent target = new MxComponent(null);
		target.setStyle(new MxFrameChartStyle());
		target.setModel(new MxSampleChartModel(2, 5));
		target.setBounds(0,0,400,300);
		MxServerProperties properties = MxServerProperties.newInstance();
		properties.PORT = port;
		properties.folders.define("Fonts", dir);
		launch(properties, target);
	}

	/**
	 * Runs as a stand-alone process, so console output is written directly instead of being queued
	 * for the Swing event thread. The first argument, or "." when none is given, is the fonts
	 * folder.
	 */
	public static void main(String argv[])
	{
		isInsideDesigner = false;
		launch(argv.length == 0 ? "." : argv[0]);
	}

	/**
	 * The static streams are set before init and welcome, because welcome and every log call write
	 * to out.
	 */
	public static void launch(MxServerProperties properties, MxComponent target)
	{
		stopServer(); // a server of this process frees its port first; a STOP request would stop the new instance
		instance = new ExImageServer();
		init(target, new PrintWriter(System.out), System.in);
		instance.init(properties);
		instance.welcome();
		instance.start();
	}

	public static void init(MxComponent target, PrintWriter out, InputStream in)
	{
		ExImageServer.target = target;
		ExImageServer.out = out;
		ExImageServer.in  = in;
	}

	public static void startServer(JFrame frame, int port, final Runnable onFinish)
	{
		// Only one server at a time; a second call while one is running does nothing and onFinish
		// is never run.
		if (instance != null)
		{
			return;
		}
		instance = new ExImageServer();
		MxServerProperties properties = MxServerProperties.newInstance();
		properties.PORT = port;
		// Unlike launch, this leaves target, out and in as they were, so init must have been
		// called first or welcome fails on a null out.
		instance.init(properties);
		instance.welcome();
		invoke(frame,
			new Runnable()
			{
				public void run()
				{
					instance.start();
				}
			},
			onFinish
		);
	}

	/**
	 * The frame is never used; starter runs on a new thread so the caller is not blocked, and
	 * onFinish runs right after it on that same thread.
	 */
	private static void invoke(final JFrame frame, final Runnable starter, final Runnable onFinish)
	{
		new Thread()
		{
			public void run()
			{
				starter.run();
				if (onFinish != null)
				{
					onFinish.run();
				}
			}
		}.start();
	}

	public static void stopServer()
	{
		if (instance == null)
		{
			return;
		}
		// Clears instance after stopping, so a later startServer can create a new server.
		instance.stop();
		instance = null;
	}

	public static boolean isRunning()
	{
		return instance != null;
	}

	private void welcome()
	{
		out.println("WebCharts3D Image Server " + MxServerProperties.VERSION);
		out.print("Copyright (C) Acme Software Ltd. 1998-");
		out.print((new SimpleDateFormat("yyyy")).format(new Date()));
		out.println(". All rights reserved.\n");
		out.flush();
	}

	private void init(MxServerProperties properties)
	{
		cache = new IcImageServer(properties);
		// Overrides whatever the properties asked for: memory cache of size 0, so the FILE branch
		// below can never run.
		cache.properties.cacheSize = 0;
		cache.properties.cache = MxServerProperties.Cache.MEMORY;
		if (cache.properties.cache == MxServerProperties.Cache.FILE)
		{
			cache.properties.folders.checkImageDirectory();
		}
		// Only records the port here; the socket is opened later in start.
		daemon = new ExServerDaemon(cache.properties.PORT);
	}

	private void abort(int level, String message)
	{
		abort(level, message, null);
	}

	/**
	 * Logs the message and reason, stops the running server while ignoring any failure, then waits
	 * one second.
	 */
	private void abort(int code, String message, String msg2)
	{
		log(code, 'F', message);
		if (msg2 != null)
		{
			log(code, 'R', msg2);
		}
		try
		{
			stopServer();
		}
		catch(Exception e)
		{

		}
		try
		{
			Thread.sleep(1000);
		}
		catch(Exception e)
		{

		}
	}

	private synchronized void start()
	{
		// Resets the shared traffic counters that RCVD and SENT report.
		IcInputStream.bytes_received = 0;
		IcOutputStream.bytes_sent    = 0;
		try
		{
			bind();
			if (cache.properties.gcInterval > 0)
			{
				// The monitor thread is started only for a positive gcInterval, which is also its
				// sleep time in milliseconds.
				monitor = new Thread()
				{
					public void run()
					{
						monitor();
					}
				};
				monitor.start();
			}
			preload();
		}
		catch (BindException e)
		{
			logErrorMessage(e, null);
			stopServer();
			return;
		}
		catch (Exception e)
		{
			// Any other failure tears the server down and prints no start message.
			logErrorMessage(e, null);
			stopServer();
			return;
		}
		console("Server started " + (new Date()) + " on port " + cache.properties.PORT + "\n");
	}

	private void bind() throws IOException
	{
		try
		{
			// When the port is taken, this sends STOP to whatever is listening there, waits 500
			// ms, and tries once more. A second BindException goes up to start.
			daemon.start();
		}
		catch (BindException e)
		{
			//
			// Connect to the current server:
			//
			try
			{
				Socket socket = new Socket("localhost", cache.properties.PORT);
				OutputStream out = socket.getOutputStream();
				out.write(STOP);
				out.close();
				socket.close();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
				// Nothing answered on the port, so this gives up without a retry and reports the
				// bind failure to start.
				throw e;
			}
			//
			// Now wait for that server to be .. ready to die
			//
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException e2)
			{

			}
			daemon.start();
		}
	}

	private void preload()
	{
		if (preload)
		{
			console("Starting .");
			// Renders the sample chart once per format so the first real request in that format
			// does not pay the start-up cost.
			target.getBytes("PNG");
			console(".");
			target.getBytes("SWF");
			console(".");
			target.getBytes("PDF");
			console(".");
			target.getBytes("SVG");
			console(".\n\n");
		}
	}

	private synchronized void stop()
	{
		if (daemon != null)
		{
			daemon.stop();
		}
		if (monitor != null)
		{
			// Clears the field before interrupting, so monitor's loop sees null and exits instead
			// of sleeping again.
			Thread tmp = monitor;
			monitor = null;
			tmp.interrupt();
		}
		monitor = null;
		if (cache != null)
		{
			cache.destroy();
		}
		try
		{
			// Gives connection and monitor threads a short time to finish before the stop message
			// is logged.
			Thread.sleep(200L);
		}
		catch(InterruptedException ex)
		{
		}
		log(4097, 'I', "Server stopped " + (new Date()) + "\n");
	}

	/**
	 * Prints a message into the server console. When the server runs
	 * inside the designer, the output is passed to the <em>EventQueue</em> thread.
	 */
	private void console(final String text)
	{
		if (!isInsideDesigner)
		{
			out.print(text);
			out.flush();
		}
		else
		{
			// Inside the designer, output goes through the event queue, so text keeps its order
			// with other UI work.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (out != null)
					{
						out.print(text);
					}
					out.flush();
					Thread.yield();
				}
			});
		}
	}

	final void monitor()
	{
		// Runs until stop clears the monitor field. An interrupt only cuts the sleep short.
		while (monitor != null)
		{
			daemon.gc();
			cache.gc();
			try
			{
				Thread.sleep(cache.properties.gcInterval);
			}
			catch(InterruptedException ex)
			{

			}
		}
	}

	public void logErrorMessage(String msg1, String msg2)
	{
		log(2000, 'E', msg1, msg2);
	}

	public void logErrorMessage(Exception ex, String text)
	{
		logErrorMessage(ex.getMessage(), text);
		ex.printStackTrace(out);
		out.flush();
	}

	public int active_connections()
	{
		return daemon.getConnectionCount();
	}

	public int cached_images()
	{
		return cache.getImageCount();
	}

	public long cache_memory()
	{
		return cache.getMemorySize();
	}

	/**
	 * level and code are accepted but not written; only the message reaches out.
	 */
	public static void log(int level, char code, String msg)
	{
		out.println(msg);
		out.flush();
	}

	public static void log(int level, char code, String msg, String info)
	{
		out.println(msg);
		out.println(info);
		out.flush();
	}

	protected void finalize() throws Throwable
	{
		stop();
		Thread.sleep(300L);
	}
}
