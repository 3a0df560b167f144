/*
 * Turns each help topic file into stored page bytes, then builds the navigation tree from a
 * "help.toc" outline. build first walks the model's topics. Files that are neither html nor text
 * are copied byte for byte. The rest are parsed into a JpXmlPage whose text, title, description
 * and keywords feed the topic and the model's index. The outline is then read line by line, with
 * leading tabs giving the nesting depth. Html pages are wrapped in a shared head, parsed with SAX
 * through JpXmlHandler, and given a footer unless the Nocopy bit is set in flags.
 */
package com.gp.design.help.build.xml;

import com.gp.MxResourceRepository;
import com.gp.design.help.build.JpHelpIO;
import com.gp.design.help.build.JpHelpModel;
import com.gp.design.help.build.JpHelpTopic;
import com.gp.design.help.gui.DxTreeNode;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *	A help page built from an xml (html) or text topic file.
 *
 *	<br><br><b>Function: process the item<br>
 *	Description: process the item<br>
 **/

public class JpXmlPage {
	/**
	 * Bit in flags; when it is set, processHtml omits the footer block before the closing body
	 * tag.
	 */
	public static final int Nocopy = 1;

	public String description;
	public String title;
	public String text;
	public Set keywords;

	/**
	 *	Read trees and pages
	 **/

	public static void build (JpHelpModel model) throws IOException {
		// Keyed by topic location so that outline lines can find their page; only html and text
		// topics are put here.
		Map pages = new HashMap(); // topicPage
		JpXmlPage page;

		// parse pages first
		for( int i = 0; i < model.path.topics.length; i++ ) {
			JpHelpTopic topic = model.path.topics[i];

			boolean html = JpHelpIO.isHtml (topic.location);

			// skip other resources.
			if (!html && !JpHelpIO.isText (topic.location)) {
				// copy the whole file.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Other resources, such as images, are stored unchanged; the cast assumes every
				// topic is a JpHelpTopic.Internal and throws ClassCastException otherwise.
				InputStream in = model.path.getInputStream (topic.location);
				int c;
				while ((c = in.read()) != -1)
					out.write (c);
				((JpHelpTopic.Internal) topic).text = out.toByteArray();
				continue;
			}

			page = new JpXmlPage (model.path.getInputStream (topic.location), topic.location, html);
			topic.title = page.title;
			((JpHelpTopic.Internal) topic).text = page.text.getBytes ("UTF-8");
			// The topic is indexed under its title, or under the description when the page set no
			// title.
			pages.put (topic.location, page);

			// index
			model.addTopic (topic, (page.title == null) ? page.description : page.title, page.keywords);
		}

		//
		// merge trees with corresponding pages
		//
		ArrayList stack = new ArrayList();
		// The stack holds the current chain of ancestors with the root at index 0, so a line with
		// n tabs is added under the node at index n.
		stack.add (model.getRoot());
		LineNumberReader reader = new LineNumberReader (
			new InputStreamReader (model.path.getInputStream ("help.toc")));
		String line;
		// Example: for "\t\tdocs.html" i is 2, the stack is cut to size 3, and the node goes under
		// the level-one node; a line indented deeper than the stack allows is added under the last
		// node without any trimming.
		while ((line = reader.readLine()) != null) {
			// count number of tabs.
			int i = 0;
			while ((i < line.length()) && (line.charAt (i) == '\t')) i++;
			while (i < stack.size() - 1) stack.remove (stack.size() - 1);

			String str = line.substring (i);
			// Lines that are empty after their tabs, or that are indented with spaces, are
			// reported and skipped, so lines below them attach to an earlier node.
			if (str.length() == 0 || str.charAt (0) == ' ') {
				System.err.println ("Line contains leading spaces: " + str);
				continue;
			} 
			str = str.trim();

			// create topic node
			DxTreeNode node;
			// A leading '-' marks a label line: "-Intro:intro.html" gives label "Intro" and target
			// "intro.html", while "-Intro" has a null target.
			if (str.charAt (0) == '-') {
				str = str.substring (1);
				i = str.indexOf (':');
				if (i == -1) 
					node = new DxTreeNode (str, null);
				else
					node = new DxTreeNode (str.substring (0, i), str.substring (i + 1));
			}
			else {
				// link to page
				page = (JpXmlPage) pages.get (str);
				// The lookup is an exact, case-sensitive match on location.
				if (page == null) {
					System.err.println ("Cannot find " + str);
					continue;
				} else {
					// The node label is the page description, not its title.
					node = new DxTreeNode (page.description, str);
				}
			}
			((DxTreeNode) stack.get (stack.size() - 1)).add (node);
			// Pushed so that the following, deeper-indented lines become its children.
			stack.add (node);
		}
	}

	public int flags = 0;

	//
	//	static properties
	//

	private static final String YEAR = new SimpleDateFormat ("yyyy").format (new Date());

	private static Map styles;
	private static String head;

	// load style map and page head once
	private static void init() {
		if (styles != null) return;

		styles = new HashMap();
		LineNumberReader reader = new LineNumberReader
			(new StringReader (MxResourceRepository.getResourceAsString ("HELP_STYLE")));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// HELP_STYLE holds name=value lines; lines without '=' are ignored, and both sides
				// are trimmed.
				int index = line.indexOf ('=');
				if (index != -1) styles.put (line.substring (0, index).trim(), 
					line.substring (index + 1).trim());
			}
		} catch (IOException e) {}

		head = MxResourceRepository.getResourceAsString ("HELP_HEAD");
	}

	//
	//	(1) parse the page.
	//	(2) copyright
	//

	public JpXmlPage (InputStream in, String location, boolean html) {
		this (XmlInputStream.getReader (in), location, html);
	}

	/**
	 *	dom based on the file.
	 */
	public JpXmlPage (Reader reader, String filename) {
		this (reader, filename, true);
	}

	/**
	 *	dom based on the file.
	 */
	public JpXmlPage (Reader reader, String filename, boolean html) {
		// process stylesheets
		init();

		// Text pages leave title, description and keywords null, so build indexes them with a null
		// name and no keywords.
		if (html) processHtml (reader, filename);
		else processText (reader, filename);
	}

	/**
	 * Copies characters verbatim; a read error becomes a RuntimeException prefixed with the
	 * location.
	 */
	private void processText (Reader reader, String location) {
		// 1. output buffer
		StringWriter sw = new StringWriter();

		// 2. copy the text as is.
		reader = new BufferedReader (reader);
		int k;

		try {
			while ((k = reader.read()) != -1) 
				sw.write ((char) k);
		}
		catch (IOException e) {
			throw new RuntimeException (location + ": " + getSAXMessage (e), e);
		}

		// 3. set result
		text = sw.toString();
	}

	private void processHtml (Reader reader, String location) {
		keywords = new TreeSet();

		// 1. write root tag
		StringWriter sw = new StringWriter();
		sw.write ("<html>\n");
		sw.write ("<head>\n<style>\n");
		sw.write (head);
		sw.write ("</style></head>\n");
		sw.write ("<body bgcolor=\"white\">\n");

		// 3. sax parser and handler
		try {
			XMLReader saxReader = XMLReaderFactory.createXMLReader (XmlReader.Builtin);
			// The handler receives this page, the style map and sw, and its output lands between
			// the head and the footer.
			saxReader.setContentHandler (new JpXmlHandler (this, styles, sw));
			saxReader.parse (new InputSource (reader));
		}
		catch (Exception e) {
			throw new RuntimeException (location + ": " + getSAXMessage (e), e);
		}

		// 2. write ending tag and copyright
		if ((flags & Nocopy) == 0) {
			sw.write ("<p>");
			sw.write (helpdiv());
			sw.write ("<ADDRESS style='color:black'><small>Copyright &copy; 1998-");
			sw.write (YEAR);
			sw.write (" Example Software Ltd. All rights reserved.</small></ADDRESS>\n");
		}
		sw.write ("</body>\n</html>\n");

		// 4. set the result
		text = sw.toString();
	}

//	----------------------------------------------------------------

	private static String getSAXMessage (Exception e) {
		if (e instanceof SAXParseException) {
			return e.getMessage() + "[" + ((SAXParseException) e).getLineNumber() + "," +
				((SAXParseException) e).getColumnNumber() + "]";
		}
		else
			return e.getMessage();
	}

	public static String helpdiv() {
		return "<IMG height=\"1\" src=\"/line.gif\" width=\"600\" border=\"0\">\n";
	}
}
