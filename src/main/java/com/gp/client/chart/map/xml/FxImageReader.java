/*
 * Decodes a base64 string into an AWT image of a given width and height. A header byte in the
 * stream says whether the data is deflated and whether it holds a colour table with one index byte
 * per pixel or four bytes per pixel. Pixels are decoded into the inherited pixels array, which
 * becomes a MemoryImageSource with a scan width equal to the image width.
 */
package com.gp.client.chart.map.xml;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/***
 * Image reader implementation for jFx.
 * 
 *
 */
public class FxImageReader extends FxImageSupport
{
	private final InputStream stream;
	private boolean bUseTrueColor;

	public static Image readImage(final String _base64, int width, int height)
	{
		// Both width*height and the 4*width row buffer must fit in an int, so a 40000x40000 image
		// is rejected before anything is decoded.
		if(width < 0 || height < 0 || (long)width * height > Integer.MAX_VALUE || ((long)width << 2) > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Invalid image size: " + width + "x" + height);
		try
		{
			FxImageReader reader = new FxImageReader(_base64, width, height);
			
			if(reader.bUseTrueColor) 
				reader.readTrueColor();
			else
				reader.readIndexColor();
			
		 	return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, reader.pixels, 0, width));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	private FxImageReader(final String _base64, int width, int height)
	throws IOException
	{
		super(width, height);
		// Feeds the string's characters one at a time as ints into the base64 decoder and returns
		// -1 after the last one.
		InputStream base64stream = new FxBase64.InputStream(new InputStream()
		{
			private int count = 0;
			private final int len = _base64.length();
			public final int read()
			{
				return (count < len) ? _base64.charAt(count++) : -1;
			}
		});
		// Bit 1 of the header marks deflated data, and a clear bit 0 selects true colour, which
		// matches the byte the writer emits.
		int code = base64stream.read();
		boolean bCompressed =  (code & 2) != 0;
		bUseTrueColor = (code & 1) == 0;
		stream = bCompressed ? new InflaterInputStream(base64stream, new Inflater(), width * height) : base64stream;
	}

	private void readIndexColor()
	throws IOException
	{
		// color table
		int colorCount = stream.read();
		if(colorCount < 0)
			throw new IOException("Unexpected end of image data");
		int colors[] = new int[colorCount];
		for(int k = 0; k < colors.length; k++) 
			colors[k] = (stream.read() << 24) |  (stream.read() << 16) | (stream.read() << 8) | (stream.read());
			
		byte row[] = new byte[width];
		DataInputStream in = new DataInputStream(stream);
		int offset = 0;
		for(int y = 0; y < height; y++, offset += width)
		{
			in.readFully(row, 0, row.length);
			int x = 0;
			int p = offset;
			for(int k = 0; k < width; k++)
			{
				// The mask turns the signed byte into an index from 0 to 255, and an index past
				// the table is rejected.
				int index = row[x++] & 0xFF;
				if(index >= colors.length)
					throw new IOException("Invalid color index: " + index);
			 	pixels[p++] = colors[index];
			}
		}
	}

	private void readTrueColor()
	throws IOException
	{
		byte row[] = new byte[width << 2];
		DataInputStream in = new DataInputStream(stream);
		int offset = 0;
		for(int y = 0; y < height; y++, offset += width)
		{			
			in.readFully(row, 0, row.length);
			int count = row.length >> 2;
			int p = offset;
			// Each byte is masked after shifting because Java bytes are signed, so a byte of 0x80
			// would otherwise fill the upper bits with ones.
			for(int x = 0, k = 0; k < count; k++)
				pixels[p++] = ((row[x++] << 24) & 0xFF000000) |  ((row[x++] << 16) & 0xFF0000) | ((row[x++] << 8) & 0xFF00) | (row[x++] & 0xFF);
		}
	}
}
