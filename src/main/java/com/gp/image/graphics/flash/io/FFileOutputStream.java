package com.gp.image.graphics.flash.io;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An FOutputStream writing to a file. Values already written can be patched in place.
 */
public class FFileOutputStream extends FOutputStream
{
	private final FileOutputStream file;
	private int headPos = -1;	// position of a movie header written by open, or -1
	
	public FFileOutputStream(String fileName) throws IOException
	{
		this(new FileOutputStream(fileName));
	}
	
	private FFileOutputStream(FileOutputStream file)
	{
		super(new BufferedOutputStream(file, 8192));
		this.file = file;
	}
	
	public int getPosition()
	{
		return (int)count;
	}
	
	public void setUI16At(int position, int v) throws IOException
	{
		setAt(position, new byte[] {(byte)v, (byte)(v >> 8)});
	}
	
	// writes the bytes at the given file position; the end of the file stays the write position
	private void setAt(int position, byte[] b) throws IOException
	{
		out.flush();
		ByteBuffer bb = ByteBuffer.wrap(b);
		long p = position;
		while (bb.hasRemaining())
		{
			p += file.getChannel().write(bb, p);
		}
	}
	
	/** remembers where the movie header starts, so close can fill in the movie length. */
	public void open(int x, int y, int rate, int nFrameCount) throws IOException
	{
		flush();
		int pos = getPosition();
		super.open(x, y, rate, nFrameCount);
		headPos = pos;
	}
	
	/** the length field of a header written by open is set to the movie's length before closing. */
	public void close() throws IOException
	{
		flush();
		if (headPos >= 0)
		{
			long len = count - headPos;
			setAt(headPos + 4, new byte[] {(byte)len, (byte)(len >> 8), (byte)(len >> 16), (byte)(len >> 24)});
			headPos = -1;
		}
		out.close();
	}
}
