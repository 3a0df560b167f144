package com.gp.image.graphics.flash.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an uncompressed movie file tag by tag: the file header is checked on opening, then head()
 * returns each tag header and leaves the stream at the start of the tag body.
 */
public class FTokenInputStream extends FInputStream
{
	private static final FToken END = new FToken(0, 0);
	private static final FToken INVALID = new FToken(-1, 0);
	
	private final boolean valid;
	
	public FTokenInputStream(String fileName) throws IOException
	{
		super(open(fileName));
		valid = readHeader();
	}
	
	// something that is not a plain file is read as an empty, hence invalid, file
	private static InputStream open(String fileName) throws IOException
	{
		File file = new File(fileName);
		if (!file.isFile()) return new ByteArrayInputStream(new byte[0]);
		return new BufferedInputStream(new FileInputStream(file), 8192);
	}
	
	/**
	 * Signature FWS, version, file length, frame rectangle, frame rate and frame count. A
	 * compressed file is not accepted, since its tags are later read at their file offsets.
	 */
	private boolean readHeader() throws IOException
	{
		try
		{
			// Reading stops at the first byte that does not match.
			if (readUI8() != 'F' || readUI8() != 'W' || readUI8() != 'S') return false;
			// The version and the file length are read but not checked.
			readUI8();
			readUI32();
			// RECT: a 5-bit field size, then Xmin, Xmax, Ymin and Ymax of nBits each, padded to a
			// byte; for example, nBits 15 gives 65 bits, so 9 bytes.
			int nBits = (int)readUBits(5);
			for (int i = 0; i < 4; i++)
			{
				readUBits(nBits);
			}
			sync();
			readUI16();
			readUI16();
			return true;
		}
		catch (EOFException e)
		{
			// A file that ends within the header is invalid rather than an error.
			return false;
		}
	}
	
	/** the next tag header; the stream is left at the start of its body. */
	public FToken head() throws IOException
	{
		if (!valid) return INVALID;
		int code;
		try
		{
			code = readUI16();
		}
		catch (EOFException e)
		{
			// Only an end of file at a tag boundary counts as the end tag; one inside a long
			// length still throws.
			return END;
		}
		// The low 6 bits are the short length and the upper 10 bits the tag code; 0x3f means a
		// 32-bit length follows. For example, 0x0109 is tag 4 with 9 bytes.
		long len = code & 0x3f;
		if (len == 0x3f)
		{
			len = readUI32();
		}
		return new FToken(code >>> 6, len);
	}
}
