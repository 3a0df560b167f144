/*
 * Builds and caches placeholder images that carry error text, keyed by the upper-cased extension
 * of a requested name. The message texts are read once, when the class loads, from
 * MxResourceRepository's localized strings with English defaults. getRuntimeError splits each text
 * into lines. Each message accessor gets the type from getType, creates a 300x240 IcStaticImage
 * for that type on first request and returns the same instance afterwards. getScript instead keeps
 * one script instance whatever name is passed.
 */
package com.gp.image.server.util;

import com.gp.MxResourceRepository;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.cache.IcStaticImage;

import java.util.ArrayList;
import java.util.Hashtable;

public class IcStaticMessageGroup {
	private static final String ImageExpiredDefault = "Image Expired\\nPlease refresh the page\nto view the image";

	private static final String ImageInvalidDefault = "This image does not\nhave valid snapshot\nRefresh the page to\nrebuild the image";

	private static final String ImageArgumentDefault = "The width/height of\nthe image are not\npositive";

	/**
	 * Each line array is resolved once, when the class loads, and is shared by every instance of
	 * this group.
	 */
	private static final String[] ImageExpired = getRuntimeError("%RuntimeError.ImageExpired", ImageExpiredDefault);

	private static final String[] ImageInvalid = getRuntimeError("%RuntimeError.ImageInvalid", ImageInvalidDefault);

	private static final String[] ImageArgument = getRuntimeError("%RuntimeError.ImageArgument", ImageArgumentDefault);

	/**
	 * Builds the image lazily, one per type: "a/b.png" and "c.PNG" both map to PNG and get the
	 * same cached image.
	 */
	public final IcStaticImage imageExpiredMessage(String name) {
		String type = getType(name);

		if (!this.imageExpiredMessage.containsKey(type))
			this.imageExpiredMessage.put(type, new IcStaticImage(this.server, 300, 240, ImageExpired, type));

		return (IcStaticImage) this.imageExpiredMessage.get(type);
	}

	public final IcStaticImage imageInvalidMessage(String name) {
		String type = getType(name);

		if (!this.imageInvalidMessage.containsKey(type))
			this.imageInvalidMessage.put(type, new IcStaticImage(this.server, 300, 240, ImageInvalid, type));

		return (IcStaticImage) this.imageInvalidMessage.get(type);
	}

	public final IcStaticImage imageInvalidArgument(String name) {
		String type = getType(name);

		if (!this.imageInvalidArgument.containsKey(type))
			this.imageInvalidArgument.put(type, new IcStaticImage(this.server, 300, 240, ImageArgument, type));

		return (IcStaticImage) this.imageInvalidArgument.get(type);
	}

	public final IcStaticImage emptyImage(String name) {
		String type = getType(name);

		if (!this.emptyImage.containsKey(type))
			this.emptyImage.put(type, new IcStaticImage(this.server, 300, 240, new String[0], type));

		return (IcStaticImage) this.emptyImage.get(type);
	}

	private final IcImageServer server;

	private final Hashtable imageExpiredMessage;

	private final Hashtable imageInvalidMessage;

	private final Hashtable imageInvalidArgument;

	private final Hashtable unableToServeRequest;

	private final Hashtable emptyImage;

	public IcStaticMessageGroup(IcImageServer server) {
		this.imageExpiredMessage = new Hashtable();
		this.imageInvalidMessage = new Hashtable();
		this.imageInvalidArgument = new Hashtable();
		this.unableToServeRequest = new Hashtable();
		this.emptyImage = new Hashtable();

		this.server = server;
	}

	/**
	 * Keeps only the text after the last dot and upper-cases it: "chart.v2.gif" gives "GIF",
	 * "file" gives "FILE", and "img." gives "". A null name throws NullPointerException.
	 */
	public static String getType(String name) {
		int dot = name.lastIndexOf('.');

		if (dot != -1)
			name = name.substring(dot + 1);

		return name.toUpperCase();
	}

	private IcStaticImage scriptJS;

	/**
	 * The name argument is not used; every caller gets one image built from
	 * MxResourceRepository.getJavaScript on the first call.
	 */
	public final IcStaticImage getScript(String name) {
		if (this.scriptJS == null)
			this.scriptJS = new IcStaticImage(this.server, "js", MxResourceRepository.getJavaScript());

		return this.scriptJS;
	}

	/**
	 * Splits on a real newline or on the two characters backslash and n, so "A\\nB\nC" gives A, B
	 * and C. Two separators in a row give an empty line, while a trailing separator adds no empty
	 * last line.
	 */
	private static String[] getRuntimeError(String key, String defaultValue) {
		String msg = MxResourceRepository.getLocalString(key, defaultValue);

		StringBuffer line = new StringBuffer();

		ArrayList lines = new ArrayList();

		for (int ii = 0; ii < msg.length(); ii++) {
			char c = msg.charAt(ii);

			boolean newline = (c == '\n');

			// a literal "\n" sequence also splits lines
			if ((c == '\\') && (ii < msg.length() - 1) && (msg.charAt(ii + 1) == 'n')) {
				newline = true;
				// Skips the 'n' so it is not copied into the next line.
				ii++;
			}

			if (newline) {
				lines.add(line.toString());

				line.setLength(0);
			} else {
				line.append(c);
			}
		}

		// Adds the last line only if it has text.
		if (line.length() != 0) {
			lines.add(line.toString());
		}

		return (String[]) lines.toArray(new String[lines.size()]);
	}
}
