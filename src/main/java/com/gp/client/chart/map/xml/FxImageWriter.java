/*
 * Encodes an AWT image as base64 text written to an XmlOutputStream, in the format that the image
 * reader decodes. The constructor grabs the image's ARGB pixels, picks index or true-colour mode
 * and writes the header byte. write then emits either a colour table with one index byte per pixel
 * or four bytes per pixel, optionally through a deflater. writeImage is the only entry point, and
 * it runs these steps in that order.
 */
package com.gp.client.chart.map.xml;

import com.gp.image.plugins.ImSUIVector;
import com.gp.xml.util.XmlOutputStream;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Image writer implementation for jFx.
 * 
 *
 */
public class FxImageWriter extends FxImageSupport
{
	private final OutputStream stream;
	private final ImSUIVector colorTable = new ImSUIVector();
	private boolean bUseTrueColor;

	private FxImageWriter(final XmlOutputStream out, final Image image, int width, int height, boolean bCompressed) 
	throws IOException
	{
		super(width, height);
		try
		{
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
			grabber.grabPixels();
			// A zero-area image starts in true-colour mode, and other images start in index mode.
			bUseTrueColor = width * height == 0;
		}
		catch(InterruptedException _e)
		{
			throw new RuntimeException(_e);
		}
		// Index mode is kept only while the colour table has at most 255 entries, so its size and
		// every index fit in one byte.
		for(int k = 0; k < width * height; k++) // check color count
		{
			colorTable.addElement(pixels[k]);
			if(colorTable.size() > 255)
			{
				bUseTrueColor = true;
			}
		}
		OutputStream base64stream = new FxBase64.OutputStream(new OutputStream()
		{
			public void write(int arg0)
			throws IOException
			{
				out.write((char)arg0);
			}
		});
		// Bit 1 marks deflated data and bit 0 marks index mode, and this byte is written before
		// any deflating starts.
		base64stream.write((bCompressed ? 2 : 0) | (bUseTrueColor ? 0 : 1));
		stream = bCompressed ? new DeflaterOutputStream(base64stream, new Deflater(Deflater.BEST_SPEED)) : base64stream;
	}

	private void write() throws IOException
	{
		if(bUseTrueColor) 
			writeTrueColor();
		else
			writeIndexColor();
		// Closing the deflater stream finishes the compressed data, so without it the tail of the
		// image would be lost.
		stream.close();
	}

	private void writeIndexColor()
	throws IOException
	{
		// color table
		stream.write(colorTable.size());
		// Each colour is written as four bytes, most significant first, in the same ARGB order
		// that the reader reassembles.
		for(int c = 0; c < colorTable.size(); c++)
		{
			stream.write((byte)((colorTable.at(c) >> 24) & 0xFF));
			stream.write((byte)((colorTable.at(c) >> 16) & 0xFF));
			stream.write((byte)((colorTable.at(c) >> 8) & 0xFF));
			stream.write((byte)(colorTable.at(c) & 0xFF));
		}
		
		byte row[] = new byte[width];
		int p = 0;
		for(int y = 0; y < height; y++)
		{			
			// A colour's position in the table becomes its byte, which the reader masks back to
			// the range 0 to 255.
			for(int x = 0; x < width; x++) 
				row[x] = (byte)colorTable.indexOf(pixels[p++]);
			stream.write(row, 0, row.length);
		}
	}

	private void writeTrueColor()
	throws IOException
	{
		byte row[] = new byte[width << 2];
		int offset = 0;
		for(int y = 0; y < height; y++, offset += width)
		{			
			int count = row.length >> 2;
			int p = offset;
			for(int x = 0, k = 0; k < count; k++)
			{
				// Each pixel becomes four bytes from high to low, so a row takes 4*width bytes.
				row[x++] = (byte)((pixels[p] >> 24) & 0xFF);
				row[x++] = (byte)((pixels[p] >> 16) & 0xFF);
				row[x++] = (byte)((pixels[p] >> 8) & 0xFF);
				row[x++] = (byte)(pixels[p++] & 0xFF);
			}
			stream.write(row, 0, row.length);
		}		
	}
	
	public static void writeImage(XmlOutputStream out, Image img, int w, int h, boolean bCompressed) 
	throws IOException
	{
		FxImageWriter writer = new FxImageWriter(out, img, w, h, bCompressed);
		writer.write();
	}
}
