/*
 * Parses XML text into SAX events. The input is pulled one character at a time through a
 * one-character lookahead field that spills into a PushbackReader, and each token is dispatched to
 * the registered ContentHandler. A stack of open tag names pairs each close tag with its opener,
 * and line and column counters serve the parser's own Locator. A content handler must be set
 * before parse, which calls it unchecked. textBuffer is shared by nextWord, nextQuotedString,
 * nextText and unexpected, so each result must be turned into a String before the next of these
 * calls.
 */
package com.gp.xml.parser;

import com.gp.MxResourceRepository;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * a SAX2-compliant streaming XML parser. currently does not support various
 * things such as:
 * <ul>
 * <li>namespaces
 * <li>external entities
 * <li>DTDs
 * </ul>
 */
public class XmlParser implements XMLReader, Locator {
	// ========================================================================================================================
	// messages
	private final String UNEXPECTED = MxResourceRepository
			.getLocalString("%XmlParser.UnExpected", "Expected '%' instead of '%'");
	/**
	 * These texts fill the '%' slots of UNEXPECTED as the actual or expected part of a message,
	 * and SOURCE and STACK head the context lines that unexpected appends.
	 */
	private final String EOF = MxResourceRepository.getLocalString("%XmlParser.EOF", "end of file");
	private final String NEWTOKEN = MxResourceRepository.getLocalString("%XmlParser.NewToken", "new token");
	private final String TAGNAME = MxResourceRepository.getLocalString("%XmlParser.TagName", "tag name");
	private final String SOURCE = MxResourceRepository.getLocalString("%XmlParser.Source", "Source: ");
	private final String STACK = MxResourceRepository.getLocalString("%XmlParser.Stack", "Stack:");

	/**
	 * string buffer to temporarily hold strings
	 */
	private StringBuffer textBuffer = new StringBuffer();

	/**
	 * string buffer to temporarily hold entities
	 */
	private StringBuffer entityBuffer;

	/**
	 * basic content handler
	 */
	private ContentHandler contentHandler;

	/**
	 * basic error handler
	 */
	private ErrorHandler errorHandler;

	/**
	 * basic entity resolver
	 */
	private EntityResolver entityResolver;

	/**
	 * features
	 */
	private Set features;

	/**
	 * streaming input
	 */
	private PushbackReader input;

	/**
	 * attributes for startElement
	 */
	AttributesImpl attrs = new AttributesImpl();

	/**
	 * getFeature
	 */
	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		// Features are only recorded. getFeature reports whether a name was last set to true, and
		// no shown parsing step reads the set.
		return (features == null ? false : features.contains(name));
	}

	/**
	 * setFeature
	 */
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
		// The set is created on the first true value, so turning a feature off before anything was
		// ever turned on needs no set.
		if (value) {
			if (features == null)
				features = new HashSet(); // of Strings
			features.add(name);
		} else {
			if (features != null)
				features.remove(name);
		}
	}

	/**
	 * getProperty
	 */
	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		// Every property name is refused, even ones passed to setProperty earlier.
		throw new SAXNotSupportedException(name);
	}

	/**
	 * setProperty
	 */
	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		// disregard
	}

	// ========================================================================================================================
	// entity resolution

	/**
	 * setEntityResolver
	 */
	public void setEntityResolver(EntityResolver resolver) {
		this.entityResolver = resolver;
	}

	/**
	 * getEntityResolver
	 */
	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	// ========================================================================================================================
	// DTD handling

	/**
	 * setDTDHandler
	 */
	public void setDTDHandler(DTDHandler handler) {
		// no support for dtd handlers
	}

	/**
	 * getDTDHandler
	 */
	public DTDHandler getDTDHandler() {
		return null;
	}

	// ========================================================================================================================
	// content setter/getter

	/**
	 * setContentHandler
	 */
	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
		// The handler receives this parser as its Locator, so it can read live line and column
		// numbers during callbacks. A null handler fails here.
		contentHandler.setDocumentLocator(this);
	}

	/**
	 * getContentHandler
	 */
	public ContentHandler getContentHandler() {
		return contentHandler;
	}

	// ========================================================================================================================
	// Error handler

	/**
	 * setErrorHandler
	 */
	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	/**
	 * getErrorHandler
	 */
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	// ========================================================================================================================
	// parse

	/**
	 * parse
	 */
	public void parse(String systemId) throws IOException, SAXException {
		InputSource source = new InputSource(systemId);
		// The stream opened from the URL is closed in the finally block even when parsing throws.
		source.setByteStream(new URL(systemId).openStream());
		try {
			parse(source);
		} finally {
			source.getByteStream().close();
		}
	}

	/**
	 * Line and column counters for the Locator, kept by next and back.
	 */
	private int lcount;
	private int pcount;

	/**
	 * parse
	 */
	public void parse(InputSource source) throws IOException, SAXException {
		// The counters restart for every parse call, so a reused parser reports positions relative
		// to the current document.
		pcount = 1;
		lcount = 1;

		/*
		 * open streams
		 */
		Reader reader = source.getCharacterStream();
		if (reader == null) {
			// Without a character stream, the bytes are always decoded as UTF-8.
			reader = new InputStreamReader(source.getByteStream(), "UTF-8");
		}
		// The PushbackReader holds up to 16 characters handed back by back, in addition to the one
		// in the pushback field. The 9-character CDATA probe and the 10-character error context
		// both fit.
		input = new PushbackReader(reader, 16);
		contentHandler.startDocument();

		/*
		 * process all tokens...
		 */
		while (true) {
			skipWhitespace();
			// At end of input, any tag still on the stack is reported as a missing close tag, e.g.
			// "</root>".
			if (peek() == -1) {
				if (stack.size() > 0)
					unexpected(EOF, "</" + stack.peek() + ">");
				break;
			}
			if (peek() == '<')
				parseToken();
			else {
				// Text stops before the next '<' and leaves it unread, so the next pass enters
				// parseToken.
				String text = nextText();
				if (text.length() > 0)
					contentHandler.characters(text.toCharArray(), 0, text.length());
			}
		}
		contentHandler.endDocument();
	}

	/**
	 * single character lookahead (ungetc), -1 if none.
	 */
	private int pushback = -1;

	/**
	 * a stack to hold tags as they are opened.
	 */
	private Stack stack = new Stack();

	private void parseToken() throws SAXException {
		// assertch skips whitespace before the '<' it checks.
		assertch('<');
		if (peekFor('?'))
			parseXmlPragma();
		else if (peekFor('!'))
			parseXmlComment();
		else
			parseXmlToken();
	}

	private void parseXmlComment() throws SAXException {
		// "<![" is treated as a CDATA start. Both consumed characters are handed back so nextText
		// can match the full "<![CDATA[" marker.
		if (peek() == '[') {
			back('!');
			back('<');
			String text = nextText();
			if (text.length() > 0)
				contentHandler.characters(text.toCharArray(), 0, text.length());
		} else if (peekFor('-')) {
			// The body of a "<!--" comment is discarded without a handler call.
			int ch;
			assertch('-');
			while ((ch = next()) != -1) {
				if (ch == '-' && peekFor('-') && peekFor('>'))
					break;
			}
			if (ch == -1) {
				unexpected(EOF, "-->");
			}
		} else {
			// Other "<!" declarations are skipped up to '>'. Bracketed sections and double-quoted
			// strings are passed over, so a '>' inside them does not end the skip.
			int ch;
			while ((ch = next()) != -1) {
				if (ch == '[') {
					int sch;
					while ((sch = next()) != -1) {
						if (sch == ']')
							break;
					}
				} else if (ch == '>')
					break;
				else if (ch == '"') {
					int sch;
					while ((sch = next()) != -1) {
						if (sch == '"')
							break;
					}
					if (sch != '"') {
						unexpected(EOF, "\"");
						break;
					}
				}
			}
			if (ch == -1) {
				unexpected(EOF, ">");
			}
		}
	}

	private void parseXmlPragma() throws SAXException {
		// The instruction target, e.g. "xml", is discarded. The name="value" pairs that follow are
		// read only to reach "?>", and nothing goes to the handler.
		nextWord(); // throw away word
		while (true) {
			skipWhitespace();
			// An empty word means no more pairs, so only "?>" may follow. unexpected always
			// throws, so nextQuotedString runs only after a valid '='.
			if (nextWord().length() == 0) {
				if (peekFor('?')) {
					// done
					assertch('>');
					return;
				} else
					unexpected(peek(), "?>");
			} else if (!peekFor('='))
				unexpected(peek(), "=");
			nextQuotedString();
		}
	}

	private void parseXmlToken() throws SAXException {
		boolean closing = peekFor('/');
		String name = nextWord();

		/**
		 * closing?
		 */
		if (closing) {
			if (stack.size() == 0)
				unexpected("</" + name, NEWTOKEN);
			// Close tags match case-insensitively, and an empty name as in "</>" closes whatever
			// is on top.
			if (name.length() > 0 && !stack.peek().equalsIgnoreCase(name))
				unexpected("</" + name, "</" + stack.peek());
			assertch('>');
			String temp = (String) stack.pop();
			// endElement uses the name as pushed by the open tag, so "<a>...</A>" reports "a".
			contentHandler.endElement("", temp, temp);
			return;
		}
		if (name.length() == 0)
			unexpected("<" + (char) peek(), TAGNAME);
		stack.push(name);
		// The same AttributesImpl is cleared and refilled for every element, so a handler keeping
		// attributes must copy them.
		attrs.clear();
		String attr;
		while ((attr = nextAttr()) != null) {
			String value = nextQuotedString();
			// Only names with the "xmlns:" prefix are dropped. A bare "xmlns" attribute is still
			// passed on.
			if (!attr.startsWith("xmlns:"))
				attrs.addAttribute("", attr, attr, "CDATA", value);
		}
		contentHandler.startElement("", name, name, attrs);
		// For a self-closing tag such as "<br/>", the name is popped at once and endElement
		// follows startElement. Whitespace is allowed between '/' and '>'.
		if (peek() == '/') {
			next();
			stack.pop();
			skipWhitespace();
			assertch('>');
			contentHandler.endElement("", name, name);
		} else
			assertch('>');
	}

	private boolean isWhitespace(int ch) {
		return Character.isWhitespace((char) ch) || Character.isSpaceChar((char) ch);
	}

	private boolean isAlphaDigit(int ch) {
		return Character.isLetterOrDigit((char) ch);
	}

	/**
	 * Consumes the lookahead character and advances the counters. A newline moves to the next line
	 * and resets the column.
	 */
	private int next() throws SAXException {
		int ret = peek();
		pushback = -1;
		if (ret == '\n') {
			lcount++;
			pcount = 1;
		} else
			pcount++;
		return ret;
	}

	/**
	 * Reads a new character only when the lookahead is empty. An IOException becomes a
	 * SAXParseException carrying the current position.
	 */
	private int peek() throws SAXException {
		if (pushback == -1)
			try {
				pushback = input.read();
			} catch (IOException e) {
				throwParseException(e.toString());
			}
		return pushback;
	}

	/**
	 * An occupied lookahead is pushed into the reader first, so characters handed back in a row
	 * are read again newest first.
	 */
	private void back(int ch) throws SAXException {
		if (pushback != -1)
			try {
				input.unread(pushback);
			} catch (IOException e) {
				throwParseException(e.toString());
			}
		this.pushback = ch;
		if (pushback == '\n') {
			lcount--;
			pcount = 0;
		} else
			pcount--;
	}

	private boolean peekFor(int ch) throws SAXException {
		if (peek() != ch)
			return false;
		next();
		return true;
	}

	/**
	 * Reads one character past the whitespace and hands it back, so the caller sees the first
	 * non-space character.
	 */
	private void skipWhitespace() throws SAXException {
		int ch;
		while (isWhitespace(ch = next()))
			;
		back(ch);
	}

	/**
	 * Only letters, digits and ':' form a word. With "<my-tag>", for example, the word is "my" and
	 * the '-' is then reported as unexpected.
	 */
	private String nextWord() throws SAXException {
		textBuffer.setLength(0);
		int ch;
		while ((ch = next()) != -1) {
			if (ch == ':' || isAlphaDigit(ch))
				textBuffer.append((char) ch);
			else
				break;
		}
		back(ch);
		return textBuffer.toString();
	}

	private String newString(char ch) {
		char[] x = { ch };
		return new String(x);
	}

	/**
	 * Called after '&' is consumed. A terminating ';' is eaten, and any other terminator is handed
	 * back. "&#x41;" parses 0x41 = 65 and "&#65;" parses 65, both giving "A".
	 */
	private String nextEntity() throws SAXException {
		if (entityBuffer == null)
			entityBuffer = new StringBuffer(16);
		else
			entityBuffer.setLength(0);
		String skip = new String();
		int ch;
		while ((ch = next()) != -1) {
			if (ch == '#')
				entityBuffer.append('#');
			else if (Character.isLetterOrDigit((char) ch))
				entityBuffer.append((char) ch);
			else {
				if (ch != ';')
					back((char) ch);
				break;
			}
		}
		String word = entityBuffer.toString();
		if (word.length() > 0 && word.charAt(0) == '#') {
			if (word.length() > 1 && Character.toLowerCase(word.charAt(1)) == 'x') {
				// Digits are parsed in base 16 after "#x" or "#X" and in base 10 after "#". A
				// non-numeric body is reported as a SAX parse error.
				try {
					ch = Integer.parseInt(word.substring(2), 16);
				} catch (NumberFormatException e) {
					throwParseException(e.toString());
				}
				return newString((char) ch);
			} else {
				try {
					ch = Integer.parseInt(word.substring(1), 10);
				} catch (NumberFormatException e) {
					throwParseException(e.toString());
				}
				return newString((char) ch);
			}
		} else if (word.equals("sp"))
			return "&sp;" + skip;
		else if (word.equals("lt"))
			return "<" + skip;
		else if (word.equals("gt"))
			return ">" + skip;
		else if (word.equals("amp"))
			return "&" + skip;
		else if (word.equals("apos"))
			return "'" + skip;
		else if (word.equals("quot"))
			return "\"" + skip;
		else if (word.equals("nbsp"))
			return " " + skip;
		else if (word.equals("tab"))
			return "\t" + skip;
		else
			return "&" + word + skip;
	}

	private static final String entities = "<>&'\"";

	/**
	 * Escapes the five XML special characters. The buffer is created only on the first special
	 * character, so a string needing no escapes is returned as the same instance, e.g. "a<b"
	 * becomes "a&lt;b".
	 */
	public static String withEntities(String value) {
		StringBuffer buffer = null;
		for (int i = 0; i < value.length(); i++) {
			// On the first special character the untouched prefix is copied in one piece. Before
			// that point nothing is copied, which is why the plain-character branch only appends
			// once a buffer exists.
			if (entities.indexOf(value.charAt(i)) >= 0) {
				if (buffer == null)
					if (i > 0)
						buffer = new StringBuffer(value.substring(0, i));
					else
						buffer = new StringBuffer();
				switch (value.charAt(i)) {
				case '&':
					buffer.append("&amp;");
					break;
				case '\"':
					buffer.append("&quot;");
					break;
				case '\'':
					buffer.append("&apos;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				}
			} else if (buffer != null)
				buffer.append(value.charAt(i));
		}
		return buffer == null ? value : buffer.toString();
	}

	private String nextQuotedString() throws SAXException {
		int ch;
		textBuffer.setLength(0);
		// Either quote kind opens the value, and only the same kind closes it, so 'say "hi"' keeps
		// its double quotes. Reaching end of input returns the text read so far without error.
		int start = next();
		if (start != '\'' && start != '\"')
			unexpected(start, "\" or '");
		while ((ch = next()) != -1) {
			if (ch == start)
				break;
			if (ch == '&') {
				textBuffer.append(nextEntity());
			} else
				textBuffer.append((char) ch);
		}
		return textBuffer.toString();
	}

	/**
	 * parse next attribute
	 */
	private String nextAttr() throws SAXException {
		skipWhitespace();
		// No whitespace is allowed around '=', since the name must be followed directly by '=' and
		// nextQuotedString reads the quote right after it. The tag's '>' or '/' is left unread
		// when null is returned.
		String name = nextWord();
		if (name.length() == 0)
			if (peek() == '>' || peek() == '/')
				name = null;
			else
				unexpected(peek(), "> or /");
		else if (peek() != '=')
			unexpected(peek(), "=");
		else
			next();
		return name;
	}

	private static char[] CDATAB = "<![CDATA[".toCharArray();
	private static char[] CDATAE = "]]>".toCharArray();

	/**
	 * Matches the whole sequence or nothing. On a mismatch, the matched characters are handed back
	 * in reverse, so they are read again in their first order. For example, "<![X" matches three
	 * characters, fails on 'X', and backs '[', '!', '<'.
	 */
	private boolean peekFor(char[] ch) throws SAXException {
		for (int i = 0; i < ch.length; i++)
			if (!peekFor(ch[i])) {
				// put back characters...
				while (--i >= 0)
					back(ch[i]);
				return false;
			}
		return true;
	}

	private String nextText() throws SAXException {
		int ch;
		textBuffer.setLength(0);

		skipWhitespace();
		// beginning of text
		if (peekFor(CDATAB)) {
			// CDATA is returned verbatim. A "]]" not followed by '>' keeps one ']' and hands back
			// the second, so "a]]]>" yields "a]".
			while ((ch = next()) != -1) {
				if (ch == ']' && peekFor(']')) {
					if (peekFor('>'))
						return textBuffer.toString();
					back(']');
					textBuffer.append(']');
				} else
					textBuffer.append((char) ch);
			}
			unexpected(EOF, "]]>");
		}

		// Whitespace runs between words collapse into one space, and leading whitespace is dropped
		// because prevws is set only once text exists. For example, "  a \n  b <" gives "a b".
		boolean prevws = false;
		while ((ch = next()) != -1) {
			if (ch == '<' || ch == -1) {
				back(ch);
				break;
			}

			/*
			 * process whitespace for html compatibility.
			 */
			if (isWhitespace(ch)) {
				if (textBuffer.length() > 0)
					prevws = true;
				continue;
			}

			/*
			 * process entities
			 */
			if (ch == '&') {
				if (prevws) {
					textBuffer.append(' ');
					prevws = false;
				}
				textBuffer.append(nextEntity());
			} else {
				if (prevws) {
					textBuffer.append(' ');
					prevws = false;
				}
				textBuffer.append((char) ch);
			}

		}
		// trim also removes whitespace produced by entities at either end, e.g. a leading "&#32;".
		String text = textBuffer.toString().trim();
		return text;
	}

	// ========================================================================================================================
	// helpers

	private void unexpected(int ch, String expected) throws SAXException {
		// A character is shown with its hex code, e.g. 'x' as "x(0x78)", and -1 as the end-of-file
		// text.
		unexpected(ch == -1 ? EOF : "" + (char) ch + "(0x" + Integer.toHexString(ch).toUpperCase() + ")", expected);
	}

	/**
	 * dump unexpected error to an exception
	 */
	private void unexpected(String actual, String expected) throws SAXException {
		// Fills the message template in order. The first '%' takes the expected text and every later
		// '%' the actual text, e.g. "Expected '%' instead of '%'" becomes "Expected 'x'
		// instead of 'y'".
		boolean line = true;
		textBuffer.setLength(0);
		for (int i = 0; i < UNEXPECTED.length(); i++) {
			if (UNEXPECTED.charAt(i) == '%') {
				textBuffer.append(line ? expected : actual);
				line = false;
			} else
				textBuffer.append(UNEXPECTED.charAt(i));
		}
		textBuffer.append('\n');
		textBuffer.append(SOURCE);
		// Up to ten upcoming characters, newlines excluded, are appended as source context and
		// then handed back through back.
		if (peek() != -1) {
			int i;
			for (i = 0; i < 10; i++) {
				int ch = next();
				if (ch == -1)
					break;
				else if (ch != '\n') // don't append EOL
					textBuffer.append((char) ch);
			}
			while (i > 0) {
				back(textBuffer.charAt(textBuffer.length() - i));
				i--;
			}
		}
		textBuffer.append('\n');
		textBuffer.append(STACK);
		// Open tags are listed from outermost to innermost, e.g. "<root><item>".
		if (stack.size() == 0)
			textBuffer.append("[empty]");
		else
			for (int i = 0; i < stack.size(); i++)
				textBuffer.append('<').append(stack.get(i)).append('>');

		throwParseException(textBuffer.toString());
	}

	/**
	 * assert next character
	 */
	private void assertch(int ch) throws SAXException {
		// Whitespace before the expected character is skipped, so "</a >" is accepted.
		skipWhitespace();
		int ch2 = next();
		if (ch != ch2) {
			unexpected(ch2, "'" + (char) ch + "'");
		}
	}

	/**
	 * throw error
	 */
	private void throwParseException(String message) throws SAXException {
		// Passing this parser as the Locator makes the exception carry the current line and
		// column.
		throw new SAXParseException(message, this);
	}

	/**
	 * Holds the names of open tags. peek returns null when the stack is empty. The parser checks
	 * the size before each pop, and the trace printing runs only when the trace flag is turned on.
	 */
	private static final class Stack extends ArrayList {
		private boolean trace = false;

		public void push(String a) {
			if (trace)
				System.out.println("pushing: " + a);
			add(a);
		}

		public String peek() {
			return size() == 0 ? null : (String) get(size() - 1);
		}

		public Object pop() {
			if (trace)
				System.out.println("popping: " + get(size() - 1));
			return remove(size() - 1);
		}
	}

	// ========================================================================================================================
	// location

	/**
	 * getColumnNumber
	 */
	public int getColumnNumber() {
		// Returns the counter kept by next and back, which reset it to 1 after a newline.
		return pcount;
	}

	/**
	 * getLineNumber
	 */
	public int getLineNumber() {
		return lcount;
	}

	/**
	 * getPublicId
	 */
	public String getPublicId() {
		// Empty strings are returned whatever ids the InputSource carried.
		return "";
	}

	/**
	 * getSystemId
	 */
	public String getSystemId() {
		return "";
	}
}
