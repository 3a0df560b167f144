/*
 * Copies the running application's jar to a destination file, dropping entries whose names start
 * with listed prefixes, with one list for server and one for applet deployment. The source jar is
 * found from where Main's package was loaded. Entries stream through one buffer between deployInit
 * and deployTerm. deployForServer with a progress bar first counts entries to size the bar, then
 * copies on this thread, ticking the bar on the event thread once per entry. The one-argument
 * variants copy synchronously with no progress.
 */
package com.gp.design.jar;

import com.gp.design.Main;
import java.awt.Cursor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DxRuntimeDeploymentJar extends Thread
{
	public static DxRuntimeDeploymentJar forServer(String dst)
	{
		return new DxRuntimeDeploymentJar(dst,excludeForServer);
	}
	public static DxRuntimeDeploymentJar forApplet(String dst)
	{
		return new DxRuntimeDeploymentJar(dst,excludeForApplet);
	}
	
	private DxRuntimeDeploymentJar(String dst,String[] exclude)
	{
		this.dstName = dst;
		this.srcName = sourceFile();
		this.exclude = exclude;
	}
	public static void deployForServer(String dst,JProgressBar progressBar,Runnable onExit)throws IOException
	{
		final DxRuntimeDeploymentJar d = new DxRuntimeDeploymentJar(dst,excludeForServer);
		// The jar is opened once here only to count entries, then again in deploy.
		initProgressBar(d.source(),progressBar);
		d.progress = progressBar;
		d.onExit = onExit;
		d.start();
	}

	private static void initProgressBar(InputStream is,JProgressBar progressBar)throws IOException
	{
		// Excluded entries are counted too, matching deploy, which ticks once per entry whether or
		// not it copies it.
		final JarInputStream jIS = new JarInputStream(is);
		int count = 0;
		{
			while(jIS.getNextJarEntry() != null)
			{
				++count;
			}
			jIS.close();
		}
		progressBar.setMinimum(0);
		progressBar.setMaximum(count);
		progressBar.setValue(0);
	}
	public static void deployForServer(String dst)throws IOException
	{
		forServer(dst).deploy(null);
	}
	public static void deployForApplet(String dst)throws IOException
	{
		forApplet(dst).deploy(null);
	}

	private void deployInit()throws IOException
	{
		is = new JarInputStream(source());
		os = new JarOutputStream(new FileOutputStream(dstName));
	}
	private void deployTerm()throws IOException
	{
		is.close();
		os.close();
	}
	/**
	 * Needs progress to be set, as only the progress-bar deployForServer does. The finally block
	 * re-enables the window and restores the cursor even when the copy fails, and onExit is queued
	 * either way.
	 */
	public void run()
	{
		progress.setVisible(true);
		progress.getTopLevelAncestor().setEnabled(false);
		progress.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			deploy(new Runnable()
			{
				public void run()
				{
					progress.setValue(progress.getValue()+1);
				}
			});
		}
		catch(IOException exception)
		{
			throw new RuntimeException(exception);
		}
		finally
		{
			progress.getTopLevelAncestor().setEnabled(true);
			progress.setVisible(false);
			progress.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
			if(onExit != null)
			{
				SwingUtilities.invokeLater(onExit);
			}
		}
	}

	private void deploy(Runnable runnable)throws IOException
	{
		deployInit();
		while(deployRead())
		{
			deployNext();
			if(runnable != null)
			{
				SwingUtilities.invokeLater(runnable);
			}
		}
		deployTerm();
	}

	private boolean deployRead()throws IOException
	{
		next = is.getNextJarEntry();
		return next != null;
	}

	private void deployNext()throws IOException
	{
		if(!exclude(next.getName()))
		{
			// Reusing the input entry carries its name and attributes into the output jar.
			os.putNextEntry(next);
				// len starts at 0, so the first pass writes nothing and only reads; the loop ends
				// when read returns -1 at the end of the current entry.
				for(int len = 0; len != -1; len = is.read(buffer,0,buffer.length))
				{
					if(len > 0)
					{
						os.write(buffer,0,len);
					}
				}
			os.closeEntry();
		}
		// An excluded entry is skipped by closing it unread.
		is.closeEntry();
	}

	private final InputStream source()
	{
		try
		{
			final URL url = new URL(srcName);
			return url.openStream();
		}
		catch(IOException exception)
		{
			// The failure surfaces as an unchecked exception that keeps only the original message.
			throw new RuntimeException("Unable to locate jar file: " + exception.getMessage());
		}
	}
	/**
	 * For a jar URL such as jar:file:/x/app.jar!/com/gp/design, getFile gives
	 * file:/x/app.jar!/com/gp/design. Cutting at '!' leaves file:/x/app.jar, which source() then
	 * opens as a URL. Classes loaded from a directory cause an exception instead.
	 */
	private final static String sourceFile()
	{
		final ClassLoader cl = Main.class.getClassLoader();
		final String cp = Main.class.getPackage().getName();
		{
			final URL url = cl.getResource(cp.replace('.','/'));
			if(url.getProtocol().equalsIgnoreCase("jar"))
			{
				//	classes were loaded from a jar archive
				String file = url.getFile();
				int index = file.indexOf('!');
				if(index != -1)
				{
					file = file.substring(0,index);
				}					
				return file;
			}
			else
			{
				throw new RuntimeException("Classes were not loaded from jar file!");
			}
		}
	}
	/**
	 * A null list excludes nothing; otherwise one matching prefix is enough.
	 */
	private final boolean exclude(String name)
	{
		if(exclude != null)
		{
			for(int i=0;i<exclude.length;++i)
			{
				if(name.startsWith(exclude[i]))
				{
					return true;
				}
			}
		}					  
		return false;
	}

	private final String dstName;
	private final String srcName;
	private final String[] exclude;
	private JarInputStream is;
	private JarOutputStream os;
	private JarEntry next;
	/**
	 * One 2 KB buffer is reused for every entry copy.
	 */
	private final byte[] buffer = new byte[2*1024];
	private JProgressBar progress;
	private Runnable onExit;
	/**
	 * Prefix matches, so "gallery" also excludes "gallery2/..."; of META-INF the server jar keeps
	 * the JSF registration and drops the build's own files.
	 */
	private static final String[] excludeForServer = new String[]
	{
		"gallery",
		"com/gp/design",	//	design time view components
		"com/gp/wcis3D",
		
		"META-INF/maven",
		"META-INF/jpms.args"
	};
	/**
	 * Applet jars also drop the image package and everything under META-INF.
	 */
	private static final String[] excludeForApplet = new String[]
	{
		"gallery",
		"com/gp/design",	//	design time view components
		"com/gp/wcis3D",
		"com/gp/image",

		"META-INF"
	};
}
