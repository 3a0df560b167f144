package com.gp.image.graphics.flash.io;

import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.image.graphics.flash.api.FRectangle;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes little-endian integers and MSB-first bitfields; every byte-sized write first flushes any
 * partial bitfield byte, so fields stay byte-aligned.
 */
public abstract class FOutputStream implements UOutputStreamInterface
{
	/**
	 * Written as the version byte right after the signature in writeHead.
	 */
	public static final int version=3;
	
	/////////////////////////////////////////////////
	protected OutputStream out;
	protected long count = 0;	// number of bytes written so far
	protected int thisbyte;		// current byte being built
	protected int bitsleft;		// number of unallocated bits in thisbyte
	int headPos = -1;	// position of a movie header written by open, or -1
	
	FOutputStream(OutputStream out)
	{
		this.out = out;
		this.thisbyte=0;
		this.bitsleft=8;
	}
	
	// returns the number of bytes generated.
	public long getLength()
	{
		return count;
	}
	
	/** if buffering, writes the existing (partial) byte and empties the buffer.
	 * Flash uses this to pack things together in bitfields.
	 * It is automatically called by the internal write() methods.
	 */ 
	public void flush() throws IOException
	{
		// No bits pending, so nothing is written and count is unchanged.
		if (bitsleft == 8) return;
		
		this.out.write(thisbyte);
		this.thisbyte = 0;
		this.bitsleft = 8;
		this.count++;
	}
	
	// flushes and closes the underlying stream; the length field of a header written by open is
	// set to the movie's length first
	public void close() throws IOException
	{
		flush();
		if (headPos >= 0)
		{
			long len = getPosition() - headPos;
			setUI16At(headPos + 4, (int)len);
			setUI16At(headPos + 6, (int)(len >> 16));
			headPos = -1;
		}
		out.close();
	}
	
	/**
	 * Writes a zero length and remembers where the header starts, so close can fill in the length.
	 */
	public void open(int x, int y, int rate, int nFrameCount) throws IOException
	{
		flush();
		int pos = getPosition();
		this.writeHead(0, x, y, rate, nFrameCount);
		headPos = pos;
	}
	
	/** write the initial bytes: signature, version, length, frame rect, rate and frame count. */
	public void writeHead(long length, int x, int y, int rate, int nFrameCount) throws IOException
	{
		write(new byte[] {'F','W','S'});
		writeUI8(version);
		writeUI32(length);
		
		//one rect for entire window, in twips (20 per pixel)
		int nBits= Math.max(15, // use minimum value
				getSignedBitSize(20*x));
		nBits= Math.max(nBits, 
				getSignedBitSize(20*y));
		writeUBits((long)nBits, 5);
		writeSBits(0, nBits);
		writeSBits(20*x, nBits);
		writeSBits(0, nBits);
		writeSBits(20*y, nBits);
		
		// Pads the rect's last partial byte so rate and frame count start byte-aligned.
		flush();
		// Rate goes in the high byte, so e.g. 12 fps is written as 0x0C00.
		writeUI16(rate<<8); //frames per second
		writeUI16(nFrameCount);
	}
	
	public abstract int getPosition() throws IOException;
	public abstract void setUI16At(int position, int v) throws IOException;
	
	// writes the low nBits bits of v, with the sign bit (bit nBits-1) set for negative values
	public void writeSBits(int v, int nBits) throws IOException
	{
		// For negative v only the low nBits survive the shift in writeUBits; the OR sets the sign
		// bit explicitly.
		writeUBits(v>=0? v : (v & 0x7fffffffL) | (1L<<(nBits-1)), nBits);
	}
	
	/** write specified number of bits from integer v (bit 0 = lsb). msb is written first. */
	public void writeUBits(long v, int nBits) throws IOException
	{
		while (nBits!=0)
		{
			// Shifts the field's top bits into the free low bits of thisbyte; e.g. with 3 bits
			// left, the next 3 bits of v land in bits 2..0.
			int it = (int)(v<<(32 - nBits) >>(32 - this.bitsleft)) & ((1<<this.bitsleft) -1);
			this.thisbyte |= it;
			// The current byte is full, so it is emitted and the remaining bits continue in a new
			// byte.
			if (nBits>=this.bitsleft)
			{
				this.out.write(this.thisbyte);
				this.count++;
				nBits -= this.bitsleft;
				this.thisbyte=0;
				this.bitsleft=8;
			}
			else
			{
				this.bitsleft -= nBits;
				nBits = 0;
			}
		}
	}
	
	public void write(byte[] a) throws IOException
	{
		flush(); //will have been written byte-aligned
		if (a==null || a.length<=0) return;
		out.write(a);
		count += a.length;
	}
	
	public void writeRawByte(int v) throws IOException
	{
		flush(); //will have been written byte-aligned
		this.out.write(v);
		this.count ++;
	}

	/** raw write of a byte range, after flushing any partial byte. */
	public void write(byte[] b, int offset, int len) throws IOException
	{
		flush();
		// The range is not checked against b.length; out.write reports a bad offset or len.
		if (b==null || len<=0) return;
		this.out.write(b, offset, len);
		this.count += len;
	}
	
	public void writeUI8(int v) throws IOException
	{
		flush();
		out.write(v);
		count++;
	}
	
	public void writeUI16(int v) throws IOException
	{
		flush();
		out.write(v & 0xff);
		// Only the low 16 bits of v are kept, since out.write keeps only the low 8 bits of each
		// argument.
		out.write(v >> 8);
		count +=2;
	}
	
	public void writeSI16(short v) throws IOException
	{
		flush();
		out.write(v & 0xff);
		out.write(v >> 8);
		count +=2;
	}
	
	public void writeUI32(long v) throws IOException
	{
		flush();
		out.write((int)(v & 0xffL));
		out.write((int)(v >> 8));
		out.write((int)(v >> 16));
		out.write((int)(v >> 24));
		count +=4;
	}
	
	/** writes int or unsigned byte according to whether shortform was specified in the originating tag. */
	public void writeUI16OR8(int v, boolean shortForm) throws IOException
	{
		if (shortForm)
		{
			writeUI16(v);
		}
		else
		{
			writeUI8(v);
		}
	}
	
	/** as writeUI16OR8, but with 32 or 16 bits */
	public void writeUI32OR16(int v, boolean shortForm) throws IOException
	{
		if (shortForm)
		{
			writeUI32(v);
		}
		else
		{
			writeUI16(v);
		}
	}
	
	/** null will be output as a single zero byte */
	public void writeString(String s) throws IOException
	{
		// Uses the platform default charset; the terminating zero is always appended.
		byte[] strBytes = (s==null? new byte[0] : getBytes(s));
		flush(); //will have been written byte-aligned
		out.write(strBytes);
		out.write(0);
		count += strBytes.length + 1;
	}

	public static byte[] getBytes(String s)
	{
		return s.getBytes();
	}
	
	public static boolean useUnicodeEncoding()
	{
		return false;
	}
	
	public void writeRect(FRectangle rect) throws IOException
	{
		// An all-zero rect gives 1 bit per field, not 0, since zero counts one sign bit.
		int nBits= Math.max(0, getSignedBitSize(rect.minX));//use 0-sized field if nothing
		nBits= Math.max(nBits, getSignedBitSize(rect.minY));
		nBits= Math.max(nBits, getSignedBitSize(rect.maxX));
		nBits= Math.max(nBits, getSignedBitSize(rect.maxY));
		flush();
		writeUBits((long)nBits,5);
		writeSBits(rect.minX, nBits);
		writeSBits(rect.maxX, nBits);
		writeSBits(rect.minY, nBits);
		writeSBits(rect.maxY, nBits);
		flush();
	}

	public void writePair(int a, int b) throws IOException
	{
		//output two signed ints in a common bitfield, preceded by the field's bit count
		int nBits= Math.max(getSignedBitSize(a), getSignedBitSize(b));
		writeUBits((long)nBits,5);
		writeSBits(a, nBits);
		writeSBits(b, nBits);
	}

	public void writeRGB(Color c) throws IOException
	{
		writeUI8(c.getRed());
		writeUI8(c.getGreen());
		writeUI8(c.getBlue());
	}

	//always with alpha
	public void writeRGBA(Color c) throws IOException
	{
		writeUI8(c.getRed());
		writeUI8(c.getGreen());
		writeUI8(c.getBlue());
		writeUI8(c.getAlpha());
	}
	
	//number of bits to represent v as signed int
	public static int getSignedBitSize(int v)
	{
		if (v>=0)
		{
			return getUnsignedBitSize(v) + 1;
		}
		// negative: find the highest zero bit below the sign bit
		long mask=0x40000000L; //don't bother checking for sign bit
		for (int i=31; i>0; i--)
		{
			if ((v&mask) ==0)
			{
				// If all lower bits are zero, v is a power-of-two negative such as -4, which needs
				// one extra bit.
				if ((v&((1<<i)-1)) == 0)
				{
					return i + 2; //append one zero bit
				}
				else
				{
					return i + 1; //not yet found first zero
				}
			}
			mask>>=1;
		}
		// Reached only for -1, where bits 30..1 are all set.
		return 2;
	}
	
	//number of bits to represent v as unsigned int. Sign bit will be 0.
	public static int getUnsignedBitSize(long v)
	{
		long mask=0x80000000L;
		for (int i=32; i>0; i--)
		{
			if ((v&mask) !=0)
			{
				return i;
			}
			mask>>=1;
		}
		return 0;
	}
	
	public void writeFloat(float value) throws IOException{
		//Float
		int l = Float.floatToIntBits(value);
		writeSI32(l);
	}
	
	public void writeDouble(double value) throws IOException{
		// ieee-double, written as two little-endian 32-bit halves, high half first
		
		ByteArrayOutputStream bk = new ByteArrayOutputStream();
		java.io.DataOutputStream sk = new DataOutputStream(bk);
		sk.writeDouble(value);
		sk.flush();
		
		byte[] a = bk.toByteArray();
		byte[] d = new byte[8];
		
		// reverse the bytes within each 32-bit half
		d[0] = a[3]; d[1] = a[2]; d[2] = a[1]; d[3] = a[0];
		d[4] = a[7]; d[5] = a[6]; d[6] = a[5]; d[7] = a[4];
		
		this.write(d);
	}
	
	public void writeSI32(int value) throws IOException{
		flush();
		out.write(value & 0xff);
		out.write( (value >>8) & 0xff);
		out.write( (value >>16) & 0xff);
		out.write( (value >>24) & 0xff);
		count +=4;
	}
	
	private final static float MATRIXSCALE = 65536; //16.16 fixed point
	
	/** write a matrix out to the flash stream - in an inconvenient non-byte-aligned way */
	public void writeMatrix(AffineTransform t) throws IOException
	{
		flush();
		int aa= (int)Math.round(t.getScaleX()*MATRIXSCALE);
		int dd= (int)Math.round(t.getScaleY()*MATRIXSCALE);
		int bb= (int)Math.round(t.getShearX()*MATRIXSCALE);
		int cc= (int)Math.round(t.getShearY()*MATRIXSCALE);
		int tx= (int)Math.round(t.getTranslateX()*20);
		int ty= (int)Math.round(t.getTranslateY()*20);
		// Scale bits are omitted only for an exact identity scale of 65536 on both axes.
		int hasScale = (aa==MATRIXSCALE && dd == MATRIXSCALE)? 0 : 1; 
		
		if (hasScale==1)
		{
			writeUBits(1,1);
			writePair(aa,dd);
		} else {
			writeUBits(0,1);
		}
		//turns out the following are always signed.
		if ((bb==0 && cc==0))
		{
			writeUBits(0, 1);
		}
		else
		{
			writeUBits(1,1);
			writePair(cc,bb);
		}
		if (tx==0 && ty==0)
		{
			// A 5-bit zero count stands for a zero translation with no value bits.
			writeUBits(0,5);
		}
		else
		{
			writePair(tx, ty);
		}
		flush();
	}

	/** wraps this stream as a plain OutputStream writing raw bytes */
	public OutputStream asOutputStream()
	{
	try { 
		return new OutputStream()
		{
			@Override
			public void write(int arg0) throws IOException 
			{
				FOutputStream.this.writeRawByte(arg0);
			}
		};
	} catch (Throwable ex) { throw sneakyThrow(ex); }}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T 
	{
		 throw (T) t;
	}
}
