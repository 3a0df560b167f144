package com.gp.image.graphics.flash.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian integers and MSB-first bitfields, the counterpart of FOutputStream. Every
 * byte-sized read first drops the rest of a partly read bitfield byte.
 */
public class FInputStream
{
	protected InputStream in;
	private int position;		// number of bytes read so far (or as set by setPosition)
	private int thisbyte;		// byte being taken apart into bits
	/**
	 * Starts at 0, so the first readUBits fetches a fresh byte.
	 */
	private int bitsleft;		// number of unread bits in thisbyte
	
	public FInputStream(InputStream in)
	{
		this.in = in;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	/** sets the counter of bytes read, e.g. to the file offset the stream starts at. */
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	/** drops the unread bits of the current byte, so the next read starts byte-aligned. */
	public void sync()
	{
		bitsleft = 0;
	}
	
	private int next() throws IOException
	{
		int b = in.read();
		if (b < 0) throw new EOFException();
		position++;
		return b;
	}
	
	public int readUI8() throws IOException
	{
		sync();
		return next();
	}
	
	public int readUI16() throws IOException
	{
		sync();
		int lo = next();
		// Little-endian: the bytes 0x34 0x12 give 0x1234.
		return lo | (next() << 8);
	}
	
	public int readSI16() throws IOException
	{
		// The short cast sign-extends: 0xFFFE gives -2.
		return (short)readUI16();
	}
	
	public long readUI32() throws IOException
	{
		sync();
		long v = next();
		v |= next() << 8;
		v |= next() << 16;
		// The top byte is shifted as a long; as an int, a byte of 0x80 or more would turn negative
		// and sign-extend into v.
		v |= ((long)next()) << 24;
		return v;
	}
	
	/** reads n bytes */
	public byte[] read(int n) throws IOException
	{
		sync();
		byte[] b = new byte[n];
		int off = 0;
		while (off < n)
		{
			int r = in.read(b, off, n - off);
			if (r < 0) throw new EOFException();
			off += r;
		}
		position += n;
		return b;
	}
	
	/** skips n bytes */
	public void skip(long n) throws IOException
	{
		sync();
		while (n > 0)
		{
			long s = in.skip(n);
			if (s <= 0)
			{
				// skip may stop early, a read tells whether the end was reached
				next();
				// next() has already counted this byte in position, unlike a skip result, which is
				// added below.
				s = 1;
			}
			else
			{
				position += (int)s;
			}
			n -= s;
		}
	}
	
	/** reads an unsigned bitfield of nBits bits, msb first */
	public long readUBits(int nBits) throws IOException
	{
		long v = 0;
		// nBits of 0 or less reads nothing and returns 0.
		while (nBits > 0)
		{
			if (bitsleft == 0)
			{
				thisbyte = next();
				bitsleft = 8;
			}
			int take = Math.min(nBits, bitsleft);
			// Takes the next take bits below the bitsleft unread ones; for example, thisbyte 0xB6
			// with 5 bits left and take 3 gives 0b101.
			int bits = (thisbyte >> (bitsleft - take)) & ((1 << take) - 1);
			v = (v << take) | bits;
			bitsleft -= take;
			nBits -= take;
		}
		return v;
	}
	
	/** reads a signed bitfield of nBits bits; bit nBits-1 is the sign */
	public int readSBits(int nBits) throws IOException
	{
		// Without this, a count of 0 would test bit -1 as the sign.
		if (nBits <= 0) return 0;
		long v = readUBits(nBits);
		if ((v & (1L << (nBits - 1))) != 0)
		{
			// Sign extension: the 3 bits 0b110 give -2.
			v |= -1L << nBits;
		}
		return (int)v;
	}
	
	public void close() throws IOException
	{
		in.close();
	}
}
