package com.gp.design.help.build;

import com.gp.design.help.build.xml.JpXmlPage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *	Help reader and builder.
 *
 * <br><br><b>Function: Help reader and builder<br>
 * Description: Help reader and builder]<br>
 **/

public class JpHelpIO {
	private static final String cntFile = "help.cnt";
	private static final String idxFile = "help.idx";

	// .htm files ignored
	private static final JpPattern pattern = JpPattern.
		newPattern ("+.html,+.text,+.gif,+.jpg");

	/**
	 * Compare only extension;
	 *	- location may be a url.
	 */
	public static boolean isHtml (String location) {
		int i = location.lastIndexOf ('.');

		// Only the text after the last dot counts, so "a.b/page" yields "b/page" and fails; a
		// location with no dot at all is never html.
		return (i == -1) ? false : location.substring (++i).equalsIgnoreCase ("html");
	}

	/**
	 * Compare only extension;
	 *	- location may be a url.
	 */
	public static boolean isText (String location) {
		int i = location.lastIndexOf ('.');

		return (i == -1) ? false : location.substring (++i).equalsIgnoreCase ("text");
	}

	/**
	 * The index and contents files go directly into path, and the topics are written after them.
	 */
	public static void writeTo (String path, JpHelpModel model) throws IOException {
		// write *.idx, *.cnt
		model.writeIDX (new FileWriter (new File (path, idxFile)));
		model.writeCNT (new FileWriter (new File (path, cntFile)));

		model.writeTopics (path);
	}

	/**
	 *	Read from full path.
	 */
	public static JpHelpModel buildFile (String path) {
		// The contents file is read into the root before the index file, because reading the index
		// adds topics and keywords to the model.
		try {
			JpHelpModel model = new JpHelpModel (JpPathInfo.scanFile (path, pattern));
			model.getRoot().read (model.path.getInputStream (cntFile));
			read (model.path.getInputStream (idxFile), model);
			return model;
		}
		catch (IOException io) { throw new RuntimeException (io); }
	}

	/**
	 *	Read from class path. This is a build method.
	 */
	public static JpHelpModel buildHelp (String path) {
		try {
			// build model and topics
			JpHelpModel model = new JpHelpModel (JpPathInfo.scanHelp (path, pattern));

			// read all
			JpXmlPage.build (model);

			// done
			return model;
		}
		catch (IOException io) { throw new RuntimeException (io); }
	}
	/**
	 * <br><br><b>Function: process read<br>
	 * Description: process read<br>
	 **/

	private static void read (InputStream in, JpHelpModel model) throws IOException {
		// open reader
		LineNumberReader reader = new LineNumberReader (new InputStreamReader (in));

		// list of topics
		ArrayList topics = new ArrayList();

		HashMap addr = new HashMap();
		// At most 128 topic indices per keyword line; a longer list throws
		// ArrayIndexOutOfBoundsException.
		int[] indices = new int[128];

		String line;
		while ((line = reader.readLine()) != null) {
			if (line.length() == 0)
				continue;

			if (line.charAt (0) == '*') {
				// "*keyword:i1,i2,..." maps a keyword to topic indices
				int index = 1;
				// A keyword line without ':' makes k -1, so substring throws.
				int k = line.indexOf (':');
				String keyword = line.substring (index, k);
				index = k + 1;
				int r = 0;
				do {
					k = line.indexOf (',', index);
					// A last entry sets k to -1, so index becomes 0 and the loop ends; "*help:0,3"
					// stores {0,3} under "help".
					indices[r++] = Integer.parseInt ((k == -1) ? line.substring (index) : line.substring (index, k));
					index = k + 1;
				} while (index != 0);
				int[] list = new int[r];
				for (int i = 0; i < r; i++)
					list[i] = indices[i];
				addr.put (keyword, list);
			} else {
				// "title;location" describes a topic
				int index = line.indexOf (';');
				// A topic line without ';' makes index -1, so substring throws.
				String title = line.substring (0, index);
				String location = line.substring (index + 1);
				// getTopic returns null for an unknown location, and the next line then throws.
				JpHelpTopic topic = model.path.getTopic (location);
				topic.title = title;
				model.addTopic (topic, title, null);
				topics.add (topic);
			}
		}
		reader.close();

		// Keywords are resolved only after every line is read, because an index refers to a
		// topic's position in the file and may point ahead; a repeated keyword line keeps only its
		// last list.
		Iterator it = addr.keySet().iterator();
		while (it.hasNext()) {
			String keyword = it.next().toString();
			int[] refs = (int[]) addr.get (keyword);
			for (int i = 0; i < refs.length; i++)
				model.addKeyword (keyword, (JpHelpTopic) topics.get (refs[i]));
		}
	}
}
