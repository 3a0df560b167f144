/*
 * Rewrites one named entry, the topic, of a jar with server properties. The constructor scans the
 * jar and loads MxServerProperties from the topic entry, or creates fresh ones if the entry is
 * missing; it exposes them in a public field so callers can change them. update writes a .tmp jar
 * holding the original manifest, the topic entry with the current properties, and every other
 * entry copied unchanged, then replaces the original file with it. With a progress bar, the
 * rewrite runs on this thread and the bar ticks on the event thread.
 */
package com.gp.design.jar;

import com.gp.api.jsp.MxServerProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DxWebCharts3DXMLJarSource extends Thread
{
	public DxWebCharts3DXMLJarSource(File jarFile,String topic,JProgressBar progress)throws IOException
	{
		this.progress = progress;
		this.jarFile = jarFile;
		this.topic = topic;
		{
			// The loop breaks before counting the topic: with entries A, topic, B the maximum is
			// 2.
			int count = 0;
			final JarInputStream jIS = new JarInputStream(new FileInputStream(jarFile));
			JarEntry next;
			while((next = jIS.getNextJarEntry()) != null)
			{
				if(next.getName().equals(topic))
				{
					break;
				}
				++count;
			}
			// No topic entry was found, so properties start from a fresh instance.
			if(next == null)
			{
				properties = MxServerProperties.newInstance();
			}
			else
			{
				// The wrapper's close ends only this entry, so jIS stays usable for counting the
				// remaining entries.
				final InputStream is = new BufferedInputStream(new JarEntryInputStream(jIS));
				properties = MxServerProperties.newInstance(is);
			}
			if(progress != null)
			{
				while(jIS.getNextJarEntry() != null)
				{
					++count;
				}					
				progress.setMinimum(0);
				progress.setMaximum(count);
				progress.setValue(0);
			}
			jIS.close();
		}
	}
	/**
	 * Without a bar the rewrite runs on the caller's thread. With one it starts this thread, which
	 * Thread allows only once per instance.
	 */
	public void update()
	{
		if(progress == null)
		{
			try
			{
				doUpdate();
			}
			catch(IOException exception)
			{
				throw new RuntimeException(exception);
			}
		}
		else
		{
			start();
		}
	}
	public void run()
	{
		try
		{
			doUpdate();
		}
		catch(IOException exception)
		{
			throw new RuntimeException(exception);
		}
	}
	private void doUpdate()throws IOException
	{
		final Runnable updateProgress = progress == null
				   ? null
				   : new Runnable()
		{
			public void run()
			{
				progress.setValue(progress.getValue()+1);
			}
		};
		if(progress != null)
		{
			progress.setVisible(true);
			progress.getTopLevelAncestor().setEnabled(false);
		}
		final int dotIndex = jarFile.getAbsolutePath().lastIndexOf('.');
		final String tmpJarName = jarFile.getAbsolutePath().substring(0,dotIndex) + ".tmp";
		final JarInputStream jIS = new JarInputStream(new FileInputStream(jarFile));
		// JarInputStream consumes the manifest rather than returning it as an entry, so it is
		// passed to the output explicitly to keep it.
		final Manifest manifest = jIS.getManifest();
		final JarOutputStream jOS = manifest != null
						  ? new JarOutputStream(new FileOutputStream(tmpJarName),manifest)
						  : new JarOutputStream(new FileOutputStream(tmpJarName));
		final byte[] buffer = new byte[2*1024];
		try
		{
			// Writing the topic first and skipping the old copy in the loop replaces it rather
			// than duplicating it.
			writeTopic(jOS);
			JarEntry next;
			while((next = jIS.getNextJarEntry()) != null)
			{
				if(!next.getName().equals(topic))
				{
					copy(jIS,jOS,next,buffer);
				}
				// Every entry read ticks the bar, the skipped old topic included.
				if(updateProgress != null)
				{
					SwingUtilities.invokeLater(updateProgress);
				}
			}
			jIS.close();
			jOS.close();
		}
		finally
		{
			if(progress != null)
			{
				progress.getTopLevelAncestor().setEnabled(true);
				progress.setVisible(false);
			}
		}
		{
			//	now move new file
			if(!jarFile.delete())
			{
				throw new IOException("Unable to remove " + jarFile);
			}
			if(!new File(tmpJarName).renameTo(jarFile))
			{
				throw new IOException("Unable to rename " + tmpJarName + " to " + jarFile);
			}
		}	
	}
	private void writeTopic(JarOutputStream jOS)throws IOException
	{
		final JarEntry entry = new JarEntry(topic);
		jOS.putNextEntry(entry);
			properties.writeTo(jOS,false);
		jOS.closeEntry();
	}
	private static void copy(JarInputStream jIS,JarOutputStream jOS,JarEntry next,byte[] buffer)throws IOException
	{
		jOS.putNextEntry(next);
			for(int len = 0; len != -1; len = jIS.read(buffer,0,buffer.length))
			{
				if(len > 0)
				{
					jOS.write(buffer,0,len);
				}
			}
		jOS.closeEntry();
		jIS.closeEntry();
	}
	/**
	 * Forwards reads to the jar stream, but close ends only the current entry instead of closing
	 * the whole stream.
	 */
	private static class JarEntryInputStream extends InputStream
	{
		public JarEntryInputStream(JarInputStream is)
		{
			this.is = is;
		}
		public int read()throws IOException
		{
			return is.read();
		}
		public int read(byte[] b,int off,int len)throws IOException
		{
			return is.read(b,off,len);
		}
		public void close()throws IOException
		{
			is.closeEntry();
		}
		
		private final JarInputStream is;
	}
	
	private final String topic;
	private final File jarFile;
	/**
	 * Public so callers can edit the properties before update; writeTopic writes them out.
	 */
	public final MxServerProperties properties;
	private final JProgressBar progress;
}
