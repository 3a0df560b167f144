package com.gp.image.plugins;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * This is a class for image conversion. It keeps color, pixel, ... Image
 * conversion methods and items together as a holder class.
 * Individual gif, png, jpeg, ... class extend this class carry the burden of
 * classifying the Images colors into a pre-defined color table.
 */
public abstract class ImImageExporter implements ImageObserver {
	// width of the image
	public int Width;

	// height of the image
	public int Height;

	// number of bits in a plane
	public int Depth = 16;

	// color table
	public ImSUIVector colorTable;

	// who goes first
	public boolean isHILO = false;

	// the data stream
	public OutputStream stream;

	/**
	 * This convenience method saves the image into a file named
	 * <code>fileName</code>.
	 */
	public final void saveToFile(Image image, String fileName,
			int ratio, boolean isCompressed) throws IOException {
		// The file is closed even if saving fails; saveToStream itself declares no IOException.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			saveToStream(image, ratio, fos, isCompressed);
		} finally {
			fos.close();
		}
	}

	/**
	 * This convenience method returns a byte array containing the raw image
	 * data.
	 */
	public final byte[] getBytes(Image image, int ratio, boolean isCompressed) {
		// The initial capacity only sizes the buffer; the stream grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8096);
		saveToStream(image, ratio, baos, isCompressed);
		return baos.toByteArray();
	}

	public abstract void saveToStream(Image image, int ratio,
			OutputStream dest, boolean isCompressed);

	private int[] pixelBuffer = null;

	private boolean doNotReuse = false;

	/**
	 * Scales the image by <code>ratio</code> percent and grabs its pixels
	 * into a reused buffer. <code>doNotReuse</code> is always set to
	 * <code>false</code> when a new buffer is allocated.
	 */
	public int[] grab(Image image, int ratio) {
		// Width and Height are set from the scaled image, so they describe the exported size, not
		// the drawn size.
		image = scaled(image, ratio);
		Width = image.getWidth(this);
		Height = image.getHeight(this);

		// allocate pixel array
		if (pixelBuffer == null || pixelBuffer.length < Width * Height
				|| doNotReuse) {
			pixelBuffer = new int[Width * Height];
			doNotReuse = false;
		}
		// grab the pixels
		PixelGrabber pxg = new PixelGrabber(image, 0, 0, Width, Height,
				pixelBuffer, 0, Width);
		try {
			pxg.grabPixels();
		} catch (InterruptedException intx) {
			throw new RuntimeException("PixelGrab failed: " + intx.getMessage());
		}
		return pixelBuffer;
	}

	public Image scaled(Image image, int ratio) {
		if (ratio == 100)
			return image;

		int width = image.getWidth(null);
		int height = image.getHeight(null);

		// Example: a 400 by 300 image at ratio 50 becomes 200 by 150.
		int newWidth = (int) Math.round((width * ratio) / 100.0);
		int newHeight = (int) Math.round((height * ratio) / 100.0);

		// If rounding leaves the size unchanged, the original image is returned without filtering.
		return (width == newWidth && height == newHeight) ? image : Toolkit
				.getDefaultToolkit().createImage(
						new FilteredImageSource(image.getSource(),
								new AreaAveragingScaleFilter(newWidth,
										newHeight)));
	}

	// low level write methods on buffer BYTE
	public void writeByte(byte value) throws IOException {
		stream.write(value);
	}

	// up to bound
	public final void writeBytes(final byte[] bytes) throws IOException {
		stream.write(bytes);
	}

	// some bounded
	public final void writeBytes(final byte[] bytes, int indexStartPoint,
			int bound) throws IOException {
		stream.write(bytes, indexStartPoint, bound);
	}

	// consume in order with 2 bytes for each short
	public void writeWords(final short[] shorts) throws IOException {
		for (int ii = 0; ii < shorts.length; ii++)
			writeWord(shorts[ii]);
	}

	// consume in order with 4 bytes for each integer
	public void writeLongs(final int[] longs) throws IOException {
		for (int ii = 0; ii < longs.length; ii++)
			writeLong(longs[ii]);
	}

	// moves to stream only significant byte (last one)
	public final void writeString(String text) throws IOException {
		// Only the low byte of each char is written, so the text must be single-byte characters to
		// come out intact.
		for (int mark = 0; mark < text.length(); mark++)
			writeByte((byte) text.charAt(mark));
	}

	public final void write(byte value) throws IOException {
		writeByte(value);
	}

	// write 2 bytes to stream
	public final void writeWord(int data0) throws IOException {
		// isHILO selects big-endian order; otherwise the low byte goes first.
		if (isHILO) {
			writeByte((byte) ((data0 >> 8) & 0xFF));
			writeByte((byte) (data0 & 0xFF));
		} else {
			writeByte((byte) (data0 & 0xFF));
			writeByte((byte) ((data0 >> 8) & 0xFF));
		}
	}

	// write 4 bytes to stream
	public final void writeLong(int data1) throws IOException {
		// A long is written as two words, each in the word's own byte order, so the result is
		// fully big- or little-endian.
		if (isHILO) {
			writeWord((data1 >> 16) & 0xFFFF);
			writeWord(data1 & 0xFFFF);
		} else {
			writeWord(data1 & 0xFFFF);
			writeWord((data1 >> 16) & 0xFFFF);
		}
	}

	/**
	 * Keeps receiving updates until the image is complete.
	 */
	public boolean imageUpdate(Image img, int infoFlags, int x, int y, int w,
			int h) {
		// Returning true asks for more updates; false is returned once all bits have arrived.
		return (infoFlags & ImageObserver.ALLBITS) == 0;
	}

	/*
	 * Tells whether using this exporter is forbidden for the given key.
	 */
	public boolean isForbidden(String x) {
		return false;
	}

	public void compressRow(int row, byte[] bytePacketStream) {
		int mark;
		int charIndex = 0;
		// Depth must be 1, 2, 4 or 8; with the default of 16 this division gives zero.
		int ppb = 8 / Depth;
		// Example: Width 13 at Depth 4 gives 2 pixels per byte and a packed span of 12 pixels.
		int bound = (Width / ppb) * ppb; // compressed row width (in pixels)

		switch (Depth) {
		case 1:
			for (mark = 0; mark < bound; mark += 8) {
				// Packing is done in place over the row's own bytes, which works because each
				// write index is at or behind the read index.
				bytePacketStream[(row * Width) + charIndex++] = (byte) ((bytePacketStream[(row * Width)
						+ mark] << 7)
						| (bytePacketStream[(row * Width) + mark + 1] << 6)
						| (bytePacketStream[(row * Width) + mark + 2] << 5)
						| (bytePacketStream[(row * Width) + mark + 3] << 4)
						| (bytePacketStream[(row * Width) + mark + 4] << 3)
						| (bytePacketStream[(row * Width) + mark + 5] << 2)
						| (bytePacketStream[(row * Width) + mark + 6] << 1) | bytePacketStream[((row * Width)
						+ mark + 7)]);
			}
			break;
		case 2:
			for (mark = 0; mark < bound; mark += 4) {
				bytePacketStream[(row * Width) + charIndex++] = (byte) ((bytePacketStream[(row * Width)
						+ mark] << 6)
						| (bytePacketStream[(row * Width) + mark + 1] << 4)
						| (bytePacketStream[(row * Width) + mark + 2] << 2) | bytePacketStream[(row * Width)
						+ mark + 3]);
			}
			break;
		case 4:
			for (mark = 0; mark < bound; mark += 2) {
				bytePacketStream[(row * Width) + charIndex++] = (byte) ((bytePacketStream[(row * Width)
						+ mark] << 4) | bytePacketStream[(row * Width) + mark + 1]);
			}
			break;
		}

		// the remainder are handled here
		packbyte(row * Width, bytePacketStream);
	}

	private void packbyte(int offset, byte[] unpacked) {
		int ppb = 8 / Depth; // pixels per byte
		int charEnd = Width / ppb;
		int remainder = Width % ppb;
		int bound = charEnd * ppb;
		int charIndex = charEnd + offset;
		int mark = bound + offset;

		if (remainder != 0) {
			byte packedByte = 0;
			// Example: Width 13 at Depth 4 leaves one pixel, which goes in the high nibble with
			// the low nibble zero.
			for (int ii = 0; ii < (8 / Depth); ii++) {
				packedByte <<= Depth;
				if (ii < remainder) {
					int colorPos = unpacked[mark++];
					packedByte |= colorPos;
				}
			}
			unpacked[charIndex] = packedByte;
		}
	}
	
	long stamp() {
		return (new Date()).getTime();
	}
}
