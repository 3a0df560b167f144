package com.gp.client.chart.map.xml;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Base64 streams used to embed images in map XML. The encoder writes no line breaks; the
 * decoder skips characters outside the alphabet, such as white space.
 */
public final class FxBase64
{
	/**
	 * Reads the bytes encoded in the base64 text of the underlying stream.
	 */
	public static class InputStream extends FilterInputStream
	{
		public InputStream(java.io.InputStream in)
		{
			// The MIME decoder ignores characters outside the base64 alphabet, such as line breaks
			// and spaces.
			super(Base64.getMimeDecoder().wrap(in));
		}
	}

	/**
	 * Writes the bytes written to it as base64 text to the underlying stream. Closing it
	 * writes the last group with its padding.
	 */
	public static class OutputStream extends FilterOutputStream
	{
		public OutputStream(java.io.OutputStream out)
		{
			// The basic encoder inserts no line separators.
			super(Base64.getEncoder().wrap(out));
		}

		public void write(byte[] b, int off, int len)
		throws IOException
		{
			// This passes the whole block to the encoder at once, instead of FilterOutputStream's
			// default of writing one byte at a time.
			out.write(b, off, len);
		}
	}
}
