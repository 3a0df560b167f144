package com.gp.design.help.build;

import com.gp.design.help.gui.DxTreeNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 *	Help model: the topics of a path, the contents tree and the keyword index.
 *
 * <br><br><b>Function: Help model<br>
 * Description: Topics are indexed by title, keywords map to the topics they name; the contents tree
 * is rooted at getRoot().<br>
 **/

public class JpHelpModel {
	public final JpPathInfo path;

	private final DxTreeNode root = new DxTreeNode ("", null);

	/**
	 *	indexed topics in the order they were added; the index file refers to them by position.
	 */
	private final ArrayList topics = new ArrayList();
	/**
	 *	title -> topic
	 */
	private final Map titles = new HashMap();
	/**
	 *	keyword -> list of topics; keywords are compared without regard to case.
	 */
	private final Map keywords = new TreeMap (String.CASE_INSENSITIVE_ORDER);

	public JpHelpModel (JpPathInfo path) {
		this.path = path;
	}

	public DxTreeNode getRoot () {
		return root;
	}

	/**
	 *	Adds a topic to the index under title (its location when title is null), with its keywords.
	 */
	public void addTopic (JpHelpTopic topic, String title, Set keywords) {
		// The title given only sets the key in titles; a topic keeps a title it already has.
		if (title == null) title = topic.location;
		if (topic.title == null) topic.title = title;

		if (!topics.contains (topic)) topics.add (topic);
		// A later topic with the same title replaces the earlier one here, but both stay in
		// topics.
		titles.put (title, topic);

		if (keywords != null) {
			Iterator it = keywords.iterator();
			while (it.hasNext())
				addKeyword (it.next().toString(), topic);
		}
	}

	public void addKeyword (String keyword, JpHelpTopic topic) {
		keyword = keyword.trim();
		// Keywords are stored trimmed; blank ones are dropped.
		if (keyword.length() == 0) return;

		ArrayList list = (ArrayList) keywords.get (keyword);
		// Case-insensitive keys: "Chart" and "chart" share one list, under the spelling added
		// first.
		if (list == null) keywords.put (keyword, list = new ArrayList());
		if (!list.contains (topic)) list.add (topic);
	}

	/**
	 *	Keywords containing every word of text (ignoring case); all keywords for an empty text.
	 */
	public Set getKeywords (String text) {
		ArrayList words = new ArrayList();
		// Words split at spaces, tabs, commas and semicolons and match as substrings, e.g. "bar
		// col" matches "Column bar charts".
		StringTokenizer st = new StringTokenizer (text.toLowerCase(), " \t,;");
		while (st.hasMoreTokens())
			words.add (st.nextToken());

		Set result = new TreeSet (String.CASE_INSENSITIVE_ORDER);
		Iterator it = keywords.keySet().iterator();
		while (it.hasNext()) {
			String keyword = (String) it.next();
			String lower = keyword.toLowerCase();
			boolean found = true;
			for (int i = 0; found && i < words.size(); i++)
				found = lower.indexOf ((String) words.get (i)) != -1;
			if (found) result.add (keyword);
		}
		return result;
	}

	/**
	 *	Titles of the topics named by any of the keywords, sorted.
	 */
	public Set getTopics (String[] keys) {
		// Titles are taken from each topic's toString and sorted with case.
		Set result = new TreeSet();
		for (int i = 0; i < keys.length; i++) {
			ArrayList list = (ArrayList) keywords.get (keys[i]);
			if (list == null) continue;
			for (int j = 0; j < list.size(); j++)
				result.add (list.get (j).toString());
		}
		return result;
	}

	/**
	 *	Topic by title; null if there is none.
	 */
	public JpHelpTopic getTopic (String title) {
		return (JpHelpTopic) titles.get (title);
	}

	/**
	 *	Content of a help file; file is a location relative to the help root, as in the file part of
	 *	a help: URL.
	 */
	public InputStream getInputStream (String file) throws IOException {
		// A null or empty name fails here rather than inside the path lookup.
		if (file == null || file.length() == 0) throw new FileNotFoundException (file);

		JpHelpTopic topic = path.getTopic (file);
		if (topic != null) return topic.getInputStream (path);

		// A leading '/' is dropped so the file is looked up relative to the help root.
		return path.getInputStream ((file.charAt (0) == '/') ? file.substring (1) : file);
	}

	/**
	 *	Index: one "title;location" line per topic, then one "*keyword:i1,i2,..." line per keyword,
	 *	where i is the position of a topic line.
	 */
	public void writeIDX (FileWriter writer) throws IOException {
		try {
			for (int i = 0; i < topics.size(); i++) {
				JpHelpTopic topic = (JpHelpTopic) topics.get (i);
				// ';' and '*' are blanked so the line splits at its only ';' and is never read as
				// a keyword line.
				writer.write (clean (topic.toString(), ";").replace ('*', ' ').trim());
				writer.write (';');
				writer.write (topic.location);
				writer.write ('\n');
			}

			Iterator it = keywords.keySet().iterator();
			while (it.hasNext()) {
				String keyword = (String) it.next();
				ArrayList list = (ArrayList) keywords.get (keyword);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					// Topics given to addKeyword but never added with addTopic have no line and
					// are left out; a keyword with none of its topics left gets no line.
					int index = topics.indexOf (list.get (i));
					if (index == -1) continue;
					if (sb.length() > 0) sb.append (',');
					sb.append (index);
				}
				if (sb.length() == 0) continue;

				writer.write ('*');
				writer.write (clean (keyword, ":"));
				writer.write (':');
				writer.write (sb.toString());
				writer.write ('\n');
			}
		}
		finally {
			// The writer is closed even on failure; callers must not use it afterwards.
			writer.close();
		}
	}

	/**
	 *	Contents tree, as read back by DxTreeNode.read.
	 */
	public void writeCNT (FileWriter writer) throws IOException {
		try {
			root.write (writer);
		}
		finally {
			writer.close();
		}
	}

	/**
	 *	Writes every topic to its location under dir.
	 */
	public void writeTopics (String dir) throws IOException {
		for (int i = 0; i < path.topics.length; i++) {
			JpHelpTopic topic = path.topics[i];

			// Read the whole content first: an External topic may be the very file written.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream in = topic.getInputStream (path);
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read (b)) != -1)
					buffer.write (b, 0, n);
			}
			finally {
				in.close();
			}

			File file = new File (dir, topic.location);
			// Locations may hold folders, which are created first.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream (file);
			try {
				buffer.writeTo (out);
			}
			finally {
				out.close();
			}
		}
	}

	// separators of the index lines cannot appear in a title or keyword.
	private static String clean (String s, String separators) {
		for (int i = 0; i < separators.length(); i++)
			s = s.replace (separators.charAt (i), ' ');
		return s.replace ('\n', ' ').replace ('\r', ' ');
	}
}
