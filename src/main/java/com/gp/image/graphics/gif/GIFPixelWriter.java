package com.gp.image.graphics.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the image data of a GIF: 8-bit colour indices compressed with variable-length LZW
 * (9 to 12 bit codes, packed low bit first) and cut into sub-blocks of at most 255 bytes. The
 * caller writes the minimum code size (8) before, and the block terminator after.
 */
public class GIFPixelWriter {
	private static final int CLEAR = 256;
	private static final int END = 257;
	private static final int FIRST = 258;
	private static final int MAXCODES = 4096;
	private static final int MAXBITS = 12;
	/**
	 * 8191 is prime and about twice MAXCODES, so probe runs stay short even when the table is
	 * full.
	 */
	private static final int HSIZE = 8191;

	private final OutputStream out;

	// string table: open hashing of (prefix code, pixel) to code
	private final int[] hashKeys = new int[HSIZE];
	private final int[] hashCodes = new int[HSIZE];

	private int codeSize;
	private int nextCode;

	// bit accumulator
	private int bits;
	private int bitCount;

	// current sub-block
	private final byte[] block = new byte[255];
	private int blockSize;

	private GIFPixelWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * Compresses all the given indices, each one pixel, in order.
	 */
	public static void writeTo(byte[] pixels, OutputStream out) throws IOException {
		new GIFPixelWriter(out).compress(pixels);
	}

	private void compress(byte[] pixels) throws IOException {
		resetTable();
		// The stream starts with a clear code at 9 bits.
		output(CLEAR);
		// Empty input gives only CLEAR and END.
		if (pixels.length > 0) {
			int prefix = pixels[0] & 0xff;
			for (int i = 1; i < pixels.length; i++) {
				int pixel = pixels[i] & 0xff;
				// A prefix below 4096 and an 8-bit pixel fit in 20 bits, so a key is never -1, the
				// free marker.
				int key = (prefix << 8) | pixel;
				int slot = find(key);
				if (hashKeys[slot] == key) {
					prefix = hashCodes[slot];
					continue;
				}
				output(prefix);
				// Codes 258 to 4095 are handed out; 4095 is the last code that fits in 12 bits.
				if (nextCode < MAXCODES) {
					hashKeys[slot] = key;
					hashCodes[slot] = nextCode++;
				} else {
					// Table full: the decoder starts over after the clear code, and so do we.
					output(CLEAR);
					resetTable();
				}
				prefix = pixel;
			}
			// The last run is still pending in prefix.
			output(prefix);
		}
		output(END);
		flushBits();
	}

	private void resetTable() {
		for (int i = 0; i < HSIZE; i++)
			hashKeys[i] = -1;
		codeSize = 9;
		nextCode = FIRST;
	}

	/**
	 * Returns the slot holding key, or the free slot where it belongs.
	 */
	private int find(int key) {
		// key is below 2^20, so key * 31 stays below 2^25 and the slot is never negative.
		int slot = (key * 31 + (key >>> 7)) % HSIZE;
		while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
			if (++slot == HSIZE)
				slot = 0;
		}
		return slot;
	}

	/**
	 * Adds a code with the current code size. The decoder adds its table entries one code later
	 * than we do, so the code size grows once the entry made before this code no longer fits.
	 */
	private void output(int code) throws IOException {
		// Codes are packed from the low bit up; at most 7 + 12 bits are pending, which fits in an
		// int.
		bits |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			writeByte(bits & 0xff);
			bits >>>= 8;
			bitCount -= 8;
		}
		if (code == CLEAR) {
			codeSize = 9;
		} else if (nextCode >= (1 << codeSize) && codeSize < MAXBITS) {
			codeSize++;
		}
	}

	private void flushBits() throws IOException {
		if (bitCount > 0)
			writeByte(bits & 0xff);
		bits = 0;
		bitCount = 0;
		if (blockSize > 0) {
			out.write(blockSize);
			out.write(block, 0, blockSize);
			blockSize = 0;
		}
	}

	private void writeByte(int b) throws IOException {
		block[blockSize++] = (byte) b;
		// A full block goes out as soon as it reaches 255 bytes, so no empty block is ever
		// written; flushBits writes the shorter rest.
		if (blockSize == block.length) {
			out.write(blockSize);
			out.write(block, 0, blockSize);
			blockSize = 0;
		}
	}
}
