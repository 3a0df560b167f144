package com.gp.image.graphics.flash.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An FOutputStream kept in memory. Its bytes can be read back, patched in place and copied into
 * another FOutputStream.
 */
public class FByteArrayOutputStream extends FOutputStream
{
	/**
	 * The array is replaced when the buffer grows, so callers fetch it again instead of keeping a
	 * reference.
	 */
	private final Buffer buffer;
	
	public FByteArrayOutputStream()
	{
		this(256);
	}
	
	public FByteArrayOutputStream(int size)
	{
		this(new Buffer(size));
	}
	
	private FByteArrayOutputStream(Buffer buffer)
	{
		super(buffer);
		this.buffer = buffer;
	}
	
	/** number of whole bytes written so far; bits still pending are not counted. */
	public int getPosition()
	{
		return buffer.size();
	}
	
	/** empties the buffer and drops any pending bits. */
	public void reset()
	{
		buffer.reset();
		// Also clears the bit state and counter inherited from FOutputStream; otherwise the next
		// bits would join a stale partial byte.
		this.count = 0;
		this.thisbyte = 0;
		this.bitsleft = 8;
		this.headPos = -1;
	}
	
	public byte getAt(int position)
	{
		// Reads the raw array, so a position at or past getPosition() gives leftover data instead
		// of an error.
		return buffer.buf()[position];
	}
	
	/** the internal array; only the first getPosition() bytes are valid. */
	public byte[] getRawContents()
	{
		return buffer.buf();
	}
	
	/** a copy of the bytes, after pending bits have been flushed. */
	public byte[] getContents()
	{
		try
		{
			flush();
		}
		catch (IOException e)
		{
			// a byte array does not fail
		}
		return buffer.toByteArray();
	}
	
	public byte[] toByteArray() throws IOException
	{
		flush();
		return buffer.toByteArray();
	}
	
	/** writes the bytes (pending bits flushed) to another stream. */
	public void copyTo(FOutputStream os) throws IOException
	{
		flush();
		os.write(buffer.buf(), 0, buffer.size());
	}
	
	public void setUI16At(int position, int v)
	{
		byte[] buf = buffer.buf();
		// Little-endian: v = 0x1234 stores 0x34 and then 0x12. Pending bits are not flushed, so
		// both bytes must already be written.
		buf[position] = (byte)v;
		buf[position + 1] = (byte)(v >> 8);
	}
	
	/** gives access to the array of the byte buffer */
	private static final class Buffer extends ByteArrayOutputStream
	{
		Buffer(int size)
		{
			// The buffer is at least 16 bytes, even for a size of 0 or below, which
			// ByteArrayOutputStream would reject.
			super(Math.max(size, 16));
		}
		
		byte[] buf()
		{
			return buf;
		}
	}
}
