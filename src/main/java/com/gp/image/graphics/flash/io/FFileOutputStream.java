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
		// Little-endian, low byte first.
		setAt(position, new byte[] {(byte)v, (byte)(v >> 8)});
	}
	
	// writes the bytes at the given file position; the end of the file stays the write position
	private void setAt(int position, byte[] b) throws IOException
	{
		// Buffered bytes must reach the file first, or the patch could land past its end, or the
		// flushed bytes could later overwrite it.
		out.flush();
		ByteBuffer bb = ByteBuffer.wrap(b);
		long p = position;
		while (bb.hasRemaining())
		{
			// A positional channel write leaves the file position alone and may write fewer bytes
			// than asked, hence the loop.
			p += file.getChannel().write(bb, p);
		}
	}
}
