package com.gp.image.plugins;

import com.gp.image.graphics.gif.GIFPixelWriter;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public class ImGIFExporter extends ImImageExporter {

	private byte[] pixelData;
	private final byte BYTESIZE = 8;

	public ImGIFExporter() {
		// GIF words are written low byte first.
		isHILO = false;
	}

	public boolean isForbidden(String secret) {
		return !secret.equals(String.valueOf(1765));
	}

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		stream = dest;
		// grab sets Width and Height, which initVariables and makeHeader then rely on.
		pixelData = initVariables(grab(image, ratio));
		try {
			makeHeader();
			GIFPixelWriter.writeTo(pixelData, stream);
			makeFooter();
		} catch (IOException ex) {
		}
	}

	/**
	 * Builds the colour table from the pixels and maps each pixel to its
	 * index in that table. If the image has more than 256 colours, the
	 * standard palette is used instead and each colour is rounded to it.
	 * 
	 * @param rgbPixels
	 *            the RGB pixels of the image
	 * @return the indexed pixels
	 */
	public byte[] initVariables(int[] rgbPixels) {
		// initialize
		colorTable = new ImSUIVector();
		byte[] indexedPixels = new byte[Width * Height];
		int indexToInsert = -1;
		// Collection stops as soon as the table holds 257 distinct colours, enough to tell that it
		// overflows the 256-entry limit.
		for (int pixel = 0; pixel < (Width * Height)
				&& colorTable.size() <= 256; pixel++) {
			// The alpha byte is masked off so only RGB decides colour identity.
			int candidate = rgbPixels[pixel] & 0xffffff;
			colorTable.addElement(candidate);
		}

		if (colorTable.size() > 256) {
			// The shared standard palette is assigned rather than copied, so it must not be
			// modified here.
			colorTable = ImSUIVector.StandardPalette;
			for (int pixel = 0; pixel < Width * Height; pixel++) {
				int candidate = rgbPixels[pixel];
				// Each channel is rounded to a multiple of 51 and the three are combined into one
				// palette colour.
				indexToInsert = bucketColor(candidate, 16); // find red
				indexToInsert |= bucketColor(candidate, 8); // find green
				indexToInsert |= bucketColor(candidate, 0); // find blue
				indexToInsert = colorTable.indexOf(indexToInsert);
				// Pixel indices above 127 are stored as negative bytes; only the low eight bits
				// matter to the writer.
				indexedPixels[pixel] = (byte) (indexToInsert);
			}
		} else {
			for (int pixel = 0; pixel < (Width * Height); pixel++) {
				// Indices come from the sorted table, so the colour order in the header matches
				// these indices.
				indexedPixels[pixel] = (byte) (colorTable.indexOf(rgbPixels[pixel] & 0xffffff));
			}
		}
		return indexedPixels;
	}

	// rounds a colour channel to one of the standard palette levels
	private int bucketColor(int color, int shift) {
		int channel = (color >> shift) & 0xff;
		// Example: channel 120 gives bucket 2 with remainder 18, which is below 26, so it
		// rounds down to 102.
		int bucket = channel / 51;
		int value = ((channel % 51 < 26) ? bucket : (bucket + 1)) * 51;
		return value << shift;
	}

	/**
	 * This method writes the header
	 */
	private void makeHeader() throws IOException {
		// signature
		writeString("GIF87a");
		// build global overall description block
		writeWord(Width);
		writeWord(Height);
		// bits 0 to 2 Colour Table Size (2^(n+1))
		// bit 3 set if colour map is sorted in order of importance
		// bits 4 to 6 Color Resolution
		// bit 7 set if there is a global colour table
		byte bits = -128; // 1000 0000
		// 16 * 7 puts 7 in bits 4 to 6.
		bits |= 16 * 7; // Color Resolution set to 7
		bits |= 7; // Colour Table Size is set to max of 256

		writeByte(bits);

		int background = 0;
		// background colour index
		writeByte((byte) background);

		// this byte must be zero according to the standard
		writeByte((byte) 0);

		// All 256 entries are written to match the declared table size; slots past size() hold
		// whatever the backing array contains.
		for (int item = 0; item < 256; item++) {
			int rgb = colorTable.at(item);
			writeByte((byte) (rgb >> 16)); // red
			writeByte((byte) (rgb >> 8)); // green
			writeByte((byte) rgb); // blue
		}

		// make a descriptor for a single image
		writeByte((byte) ',');

		// xpos, ypos
		writeWord(0);
		writeWord(0);

		// mapWidth mapHeight
		writeWord(Width);
		writeWord(Height);

		// bits
		writeByte((byte) 0);

		// minimum number of bits required to represent map
		writeByte(BYTESIZE);
	}

	/**
	 * This method writes the footer of the GIF file.
	 */
	private void makeFooter() throws IOException {
		// terminate data
		writeByte((byte) 0x00);
		// marks the end of the file
		writeByte((byte) ';');
	}
}
