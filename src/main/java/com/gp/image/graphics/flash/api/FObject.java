package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.io.IOException;

/**
 * A tag whose body is collected in os and then written behind its tag header.
 */
public class FObject {

	protected final FByteArrayOutputStream os = new FByteArrayOutputStream(256);

	/**
	 * Writes the tag with the body collected so far, then empties the body; an object with no body
	 * writes a bare tag such as ShowFrame or End.
	 */
	public void writeTo(int tag, FOutputStream out) throws IOException {
		writeTag(tag, out);
		// Emptied after copying, so the object can collect its next body.
		os.reset();
	}

	protected final void writeTag(int tag, FOutputStream out) throws IOException {
		// Pending bits are flushed first, so a partly filled byte counts toward the length.
		os.flush();
		writeHeader(out, tag, os.getPosition());
		os.copyTo(out);
	}

	/**
	 * Lengths up to 62 fit in the low 6 bits of the header; 0x3F flags a 32-bit length that
	 * follows. Bitmap tags always get the long form.
	 */
	public static void writeHeader(FOutputStream out, int tag, int length) throws IOException {
		// 0x3F itself marks the long form, so a length of 62 fits in the header and a length of 63
		// needs 32 bits.
		boolean isLong = length >= 0x3F || isBitmapTag(tag);
		// The tag number takes the upper 10 bits.
		out.writeUI16((tag << 6) | (isLong ? 0x3F : length));
		if (isLong) out.writeUI32(length);
	}

	private static boolean isBitmapTag(int tag) {
		switch (tag) {
		case 6: // DefineBits
		case 20: // DefineBitsLossless
		case 21: // DefineBitsJPEG2
		case 35: // DefineBitsJPEG3
		case 36: // DefineBitsLossless2
			return true;
		}
		return false;
	}
}
