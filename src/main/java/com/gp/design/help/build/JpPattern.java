package com.gp.design.help.build;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *	Include/exclude list of file extensions.
 *
 * <br><br><b>Function: Match file extensions<br>
 * Description: A pattern such as "+.html,+.gif,-.bak" is a comma separated list of extensions, each
 * marked '+' (include, the default) or '-' (exclude). An extension is compared whole and without
 * regard to case, so ".htm" does not match ".html".<br>
 **/

public class JpPattern {
	/**
	 * Parallel lists: entries.get(i) is decided by included.get(i), so both must always grow
	 * together.
	 */
	private final ArrayList entries = new ArrayList();
	private final ArrayList included = new ArrayList();

	private JpPattern () {
	}

	public static JpPattern newPattern (String pattern) {
		JpPattern p = new JpPattern();
		StringTokenizer st = new StringTokenizer (pattern, ",");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken().trim();
			// Skips empty pieces, such as the one between ",," or after a trailing comma.
			if (entry.length() == 0) continue;

			boolean include = true;
			// The sign is optional, so ".html" alone counts as included.
			if (entry.charAt (0) == '+' || entry.charAt (0) == '-') {
				include = entry.charAt (0) == '+';
				entry = entry.substring (1).trim();
			}
			p.entries.add (entry);
			p.included.add (include ? Boolean.TRUE : Boolean.FALSE);
		}
		return p;
	}

	/**
	 *	The first entry equal to the extension decides; an extension no entry names (or null) is
	 *	not matched.
	 */
	public boolean match (String extension) {
		if (extension == null) return false;

		// With "+.gif,-.gif" the earlier entry wins and .gif is matched.
		for (int i = 0; i < entries.size(); i++) {
			if (((String) entries.get (i)).equalsIgnoreCase (extension))
				return ((Boolean) included.get (i)).booleanValue();
		}
		return false;
	}
}
