package com.gp.design.help.build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *	A help topic: a page or resource of the help set, found by its location.
 *
 * @see JpPathInfo
 *
 * <br><br><b>Function: Help topic<br>
 * Description: An External topic is a file read from disk each time; an Internal topic comes from
 * the class path and holds its built text once the help is built.<br>
 **/

public abstract class JpHelpTopic {
	/**
	 *	path relative to the help root, with '/' separators.
	 */
	public final String location;
	/**
	 * Display name; while it is null, toString shows the location instead.
	 */
	public String title;

	protected JpHelpTopic (String location) {
		this.location = location;
	}

	/**
	 *	The content of the topic.
	 */
	public abstract InputStream getInputStream (JpPathInfo path) throws IOException;

	public String toString () {
		return (title == null) ? location : title;
	}

//	----------------------------------------------------------------

	/**
	 *	Topic in the file system; the content is read from the file.
	 */
	public static class External extends JpHelpTopic {
		public External (String location) {
			super (location);
		}

		public InputStream getInputStream (JpPathInfo path) throws IOException {
			// Each call opens the location again through the path; nothing is kept here.
			return path.getInputStream (location);
		}
	}

	/**
	 *	Topic on the class path; text holds the built page (or the raw bytes of a resource).
	 */
	public static class Internal extends JpHelpTopic {
		/**
		 * Null until the help is built; from then on getInputStream serves these bytes and not the
		 * source.
		 */
		public byte[] text;

		public Internal (String location) {
			super (location);
		}

		public InputStream getInputStream (JpPathInfo path) throws IOException {
			// Not built yet: read the source as is.
			if (text == null) return path.getInputStream (location);
			// A fresh stream on every call, so each reader starts at the first byte.
			return new ByteArrayInputStream (text);
		}
	}
}
