package com.gp.image.graphics.flash.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A file read as a stream that can also seek, and read a block at a given offset.
 */
public class FFileInputStream extends InputStream
{
	private final RandomAccessFile file;
	
	public FFileInputStream(File file) throws IOException
	{
		this.file = new RandomAccessFile(file, "r");
	}
	
	public void seek(long position) throws IOException
	{
		file.seek(position);
	}
	
	/** reads len bytes at the given offset of the file; the stream continues after them. */
	public byte[] read(int position, int len) throws IOException
	{
		// len must not be negative; readFully throws EOFException if the file ends before len
		// bytes.
		byte[] b = new byte[len];
		file.seek(position);
		file.readFully(b);
		return b;
	}
	
	public int read() throws IOException
	{
		return file.read();
	}
	
	public int read(byte[] b, int off, int len) throws IOException
	{
		return file.read(b, off, len);
	}
	
	public long skip(long n) throws IOException
	{
		if (n <= 0) return 0;
		long pos = file.getFilePointer();
		// Never moves past the end of the file, so a skip at the end returns 0.
		long to = Math.min(file.length(), pos + n);
		file.seek(to);
		return to - pos;
	}
	
	public int available() throws IOException
	{
		// Clamped to 0..Integer.MAX_VALUE: a large remainder reports the maximum, and a pointer
		// past the end reports 0.
		return (int)Math.max(0, Math.min(Integer.MAX_VALUE, file.length() - file.getFilePointer()));
	}
	
	public void close() throws IOException
	{
		file.close();
	}
}
