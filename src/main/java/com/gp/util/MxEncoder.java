package com.gp.util;

import com.gp.api.support.MxRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class MxEncoder {
	/**
	 * Translates a string into <code>x-www-form-urlencoded</code> format. This
	 * method uses the "UTF-8" character encoding scheme to obtain the bytes for
	 * unsafe characters.
	 * 
	 * @param s
	 *            <code>String</code> to be translated.
	 */
	public static String encode(String s) {
		try {
			return MxEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new MxRuntimeException(e);
		}
	}

	/**
	 * Characters whose bit is set are copied as-is; a space is later turned into '+'.
	 */
	private static BitSet dontNeedEncoding;

	private static final int caseDiff = ('a' - 'A');

	/**
	 * You can add chars here which should not be encoded.
	 */
	static {
		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set(' '); /*
									 * encoding a space to a + is done in the
									 * encode() method
									 */
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
		// '#' and '!' are kept literal here, unlike standard form encoding.
		dontNeedEncoding.set('#');
		dontNeedEncoding.set('!');
	}

	/**
	 * Translates a string into <code>application/x-www-form-urlencoded</code>
	 * format using a specific encoding scheme. This method uses the supplied
	 * encoding scheme to obtain the bytes for unsafe characters.
	 *
	 * @param s <code>String</code> to be translated.
	 * @param enc   The name of a supported character encoding.
	 * @return	the translated <code>String</code>.
	 * @exception  UnsupportedEncodingException
	 *             If the named encoding is not supported
	 */
	public static String encode(String s, String enc) throws UnsupportedEncodingException {

		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		// Initial buffer size only; the byte stream grows if a character encodes to more bytes.
		int maxBytesPerChar = 10;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
		OutputStreamWriter writer = new OutputStreamWriter(buf, enc);

		for (int i = 0; i < s.length(); i++) {
			int c = (int) s.charAt(i);

			if (dontNeedEncoding.get(c)) {
				if (c == ' ') {
					c = '+';
					needToChange = true;
				}
				out.append((char) c);
				wroteUnencodedChar = true;
			} else {
				// convert to external encoding before hex conversion
				try {
					// start a fresh writer after plain characters were copied
					if (wroteUnencodedChar) {
						writer = new OutputStreamWriter(buf, enc);
						wroteUnencodedChar = false;
					}
					writer.write(c);
					/*
					 * If this character represents the start of a Unicode
					 * surrogate pair, then pass in two characters. It's not
					 * clear what should be done if a bytes reserved in the
					 * surrogate pairs range occurs outside of a legal
					 * surrogate pair. For now, just treat it as if it were
					 * any other character.
					 */
					if (c >= 0xD800 && c <= 0xDBFF) {
						if ((i + 1) < s.length()) {
							int d = (int) s.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
				} catch (IOException e) {
					// A character that cannot be encoded is dropped from the output rather than
					// failing the call.
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					out.append('%');
					// Each byte becomes "%XY" with upper-case hex; for example byte 0xE2 gives
					// "%E2".
					char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
					ch = Character.forDigit(ba[j] & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
				}
				buf.reset();
				needToChange = true;
			}
		}

		// Returns the input itself when nothing was substituted.
		return (needToChange ? out.toString() : s);
	}
}
