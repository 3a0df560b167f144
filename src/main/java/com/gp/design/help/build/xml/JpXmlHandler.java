package com.gp.design.help.build.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 *	Writes the body of a help page from its xml (html) source and fills the page properties.
 *
 *	<br><br><b>Function: process the page source<br>
 *	Description: Tags are copied as html, except:
 *	<ul>
 *	<li>html, head and body are dropped, and nothing inside head is written;
 *	<li>title and &lt;meta name="pagetitle"&gt; set the page title, &lt;meta name="description"&gt;
 *	the description shown in the contents, &lt;meta name="keywords"&gt; (comma separated) the
 *	search keywords;
 *	<li>&lt;helpdiv/&gt; writes the divider line, &lt;nocopy/&gt; leaves out the copyright;
 *	<li>a tag named in the style map (HELP_STYLE lines "tag=replacement") is written as the
 *	replacement, e.g. topic=p class="TOPIC" turns &lt;topic&gt; into &lt;p class="TOPIC"&gt;.
 *	</ul>
 *	Character data is written as it is, so an entity meant for the html view is written escaped
 *	in the source ("&amp;amp;nbsp;").<br>
 **/

public class JpXmlHandler extends DefaultHandler {
	// html elements without an end tag
	private static final String EMPTY = ",br,img,hr,meta,link,input,area,base,col,param,";
	// block elements followed by a line break in the output
	private static final String BLOCK = ",p,div,table,tr,ul,ol,li,blockquote,h1,h2,h3,h4,h5,h6,";

	private final JpXmlPage page;
	private final Map styles;
	private final StringWriter out;

	/**
	 *	end tag to write for each open element, null where none is written.
	 */
	private final ArrayList ends = new ArrayList();

	/**
	 * Depth of open head elements; while above zero no tag or text is written, but title and meta
	 * still take effect.
	 */
	private int head;
	private StringBuffer title;

	public JpXmlHandler (JpXmlPage page, Map styles, StringWriter out) {
		this.page = page;
		this.styles = styles;
		this.out = out;
	}

	public void startElement (String uri, String localName, String qName, Attributes attrs) {
		String name = qName.toLowerCase();
		String end = null;

		if (name.equals ("head")) {
			head++;
		}
		else if (name.equals ("title")) {
			// While set, character data goes into the title and not to the output.
			title = new StringBuffer();
		}
		else if (name.equals ("meta")) {
			meta (getValue (attrs, "name"), getValue (attrs, "content"));
		}
		else if (name.equals ("html") || name.equals ("body") || head > 0) {
		}
		else if (name.equals ("helpdiv")) {
			out.write (JpXmlPage.helpdiv());
		}
		else if (name.equals ("nocopy")) {
			page.flags |= JpXmlPage.Nocopy;
		}
		else {
			// Reached only outside head, for a tag other than html, body, title, meta, helpdiv and
			// nocopy.
			String tag = qName;
			String style = (String) styles.get (name);
			if (style != null) {
				// the end tag closes the replacement's element
				int i = 0;
				while (i < style.length() && !Character.isWhitespace (style.charAt (i))) i++;
				tag = style;
				// With style p class="TOPIC", name becomes "p", so the end tag is </p> and EMPTY
				// and BLOCK are checked against p.
				name = style.substring (0, i).toLowerCase();
			}
			out.write ('<');
			out.write (tag);
			for (int i = 0; i < attrs.getLength(); i++) {
				out.write (' ');
				out.write (attrs.getQName (i));
				out.write ("=\"");
				// Values are escaped again because the parser has resolved their entities; '>' and
				// apostrophes stay as they are inside double quotes.
				out.write (escape (attrs.getValue (i)));
				out.write ('"');
			}
			out.write ('>');
			// An empty html element gets no end tag, so <br/> in the source is written as <br>.
			if (EMPTY.indexOf (',' + name + ',') == -1) end = "</" + ((style == null) ? qName : name) + ">";
		}
		// One entry per start tag, even null, so endElement always pops the entry of its own
		// element.
		ends.add (end);
	}

	public void endElement (String uri, String localName, String qName) {
		String name = qName.toLowerCase();
		// An empty stack gives null, and then nothing is written.
		String end = ends.isEmpty() ? null : (String) ends.remove (ends.size() - 1);

		if (name.equals ("head")) {
			head--;
		}
		else if (name.equals ("title") && title != null) {
			// Whichever of title and pagetitle comes last sets the page title; only the title
			// element's text is trimmed.
			setTitle (title.toString().trim());
			title = null;
		}
		else if (end != null) {
			out.write (end);
			// keep the source lines apart in the output
			if (BLOCK.indexOf (',' + end.substring (2, end.length() - 1).toLowerCase() + ',') != -1) out.write ('\n');
		}
	}

	public void characters (char[] ch, int start, int length) {
		// Text inside head, other than the title, is dropped.
		if (title != null) title.append (ch, start, length);
		else if (head == 0) out.write (ch, start, length);
	}

//	----------------------------------------------------------------

	private void meta (String name, String content) {
		// A meta without a name or without content is ignored.
		if (name == null || content == null) return;

		if (name.equalsIgnoreCase ("keywords")) {
			// Keywords are split on ';' as well as ','.
			StringTokenizer st = new StringTokenizer (content, ",;");
			while (st.hasMoreTokens()) {
				String keyword = st.nextToken().trim();
				if (keyword.length() > 0) page.keywords.add (keyword);
			}
		}
		else if (name.equalsIgnoreCase ("description")) {
			page.description = content;
			// Description and title each fill the other only while it is unset, so either one
			// alone gives both.
			if (page.title == null) page.title = content;
		}
		else if (name.equalsIgnoreCase ("pagetitle")) {
			setTitle (content);
		}
	}

	private void setTitle (String s) {
		page.title = s;
		if (page.description == null) page.description = s;
	}

	private static String getValue (Attributes attrs, String name) {
		for (int i = 0; i < attrs.getLength(); i++) {
			// Attribute names compare without case, so NAME= matches too.
			if (attrs.getQName (i).equalsIgnoreCase (name)) return attrs.getValue (i);
		}
		return null;
	}

	private static String escape (String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt (i);
			switch (c) {
				case '&': sb.append ("&amp;"); break;
				case '<': sb.append ("&lt;"); break;
				case '"': sb.append ("&quot;"); break;
				default: sb.append (c);
			}
		}
		return sb.toString();
	}
}
