package com.gp.api.model;

import com.gp.api.styles.MxStructure;
import com.gp.api.support.MxRuntimeException;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;
import com.gp.xml.util.XmlOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
*<b>MxGanttModel</b> is an implementation of <tt>MxWidgetModel</tt>
*which is to be used to feed data into the Gantt chart. 
*Internally it maintains a list of <tt>GanttElement</tt> items.
*Each item represents a worktime interval for one person and a "name"
*of the person. <br><br>
*<i>Notice</i>You should not use this model to process huge amounts of setups
*or run times, as the internal implementation is not very efficient
*for such tasks.
*/
public class MxGanttModel extends MxWidgetModel {

	private static final String ITEM = "item";

	/**
	 *The class <tt>GanttElement</tt> is a simple data structure used in
	 *a <tt>MxGanttModel</tt>. It represents one single item consisting to
	 *the following details:<br>
	 *<ul>
	 *	<li>A <tt>name</tt> which is an unique name of a Gantt diagram. Usually
	 *	this should be a person's name.
	 *	<li>An optional type, which also is a string.
	 *	<li>A from field, which represents the start time of a worktime interval.
	 *	Internaly this is just a <tt>long</tt> which represent a date (time in millis since January 1, 1970 GMT.)
	 *	but it can be parsed from and output again as a <tt>String</tt>.
	 *	<li>A to field determining the end of a worktime interval.
	 *</ul>
	 *<br>Remark: <tt>name</tt> is a <i>primary key</i>. And <tt>(name, type)</tt>
	 *is a <i>secondary key</i>.
	 *@see MxGanttModel
	 */
	public static class GanttElement extends MxStructure {

		public String name, type;
		public long fromDate, toDate;

		/**
		 *Creates an empty element.
		 */
        public GanttElement() {}

		/**
		 *Creates an element of a gantt diagram.
		 */
		public GanttElement(String name, String type, long fromDate, long toDate) {
			this.name = name;
			this.type = type;
			this.fromDate = fromDate;
			this.toDate = toDate;
		}

		public void setName(String name) {
			this.name = name;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setFromDate(long date) {
			this.fromDate = date;
		}
		public void setToDate(long date) {
			this.toDate = date;
		}

		public String getName() {
			return this.name;
		}
		public String getType() {
			return this.type;
		}
		public long getFromDate() {
			return this.fromDate;
		}
		public long getToDate() {
			return this.toDate;
		}
	}

	private DateFormat dateFormat;
	/**
	 * Holds GanttElement objects; getItem casts each entry, so any other type fails with
	 * ClassCastException on access.
	 */
	private final List/*<GanttElement>*/ list;

	/**
	 *Creates a gantt model with given dateformat for parsing/formatting dates.
	 */
	protected MxGanttModel(List list, DateFormat dateFormat) {
		this.list = list;
		this.dateFormat = dateFormat;
	}

	/**
	 *Creates a gantt model with the given list of elements.
	 */
    public MxGanttModel(List/*<GanttElement>*/ list) {
		this(list, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
	}

	/**
	 *Creates an empty <tt>MxGanttModel</tt>.
	 */
    public MxGanttModel() {
		this(new ArrayList/*<GanttElement>*/(), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
	}

    public String toXML(String encoding) {

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final XmlOutputStream os = new XmlOutputStream.Expanded(baos, encoding);
            os.write("\n<xml");
            // Pattern and locale are written only for a SimpleDateFormat; otherwise the reader
            // falls back to a default SimpleDateFormat, which may not parse the written dates.
            if (dateFormat instanceof SimpleDateFormat) {
                os.write(" pattern=\"");
                os.write(((SimpleDateFormat)dateFormat).toPattern());
                os.write('"');
                os.write(" locale=\"");
                // The locale is written as language, '-', country, for example "en-US"; the parser
                // accepts only this five-character form and splits it at positions 0-2 and 3.
                os.write(Locale.getDefault().getLanguage());
                os.write('-');
                os.write(Locale.getDefault().getCountry());
                os.write('"');
            }
            os.write('>');
            for (int count = list.size(), i = 0; i < count; i++) {
                final GanttElement elem = getItem(i);
                os.write("\n<");
                os.write(ITEM);
                os.write(" name=\"");
                escape(os, elem.name);
                os.write("\" ");
                if (elem.type != null) {
                    os.write("type=\"");
                    escape(os, elem.type);
                    os.write("\" ");
                }
                os.write("from=\"");
                os.write(format(elem.fromDate));
                os.write("\" ");
                os.write("to=\"");
                os.write(format(elem.toDate));
                os.write("\"/>");
            }
            os.write("\n</xml>");
            os.close();
            // Without an encoding the platform default charset decodes the bytes.
            return encoding == null ? baos.toString() : baos.toString(encoding);
        } catch (UnsupportedEncodingException ex) {
            throw new MxRuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

	private String format(long date) {
        // A date of 0 is written as an empty attribute, and getDate reads an empty or missing
        // attribute back as 0, so 0 means "no date" in both directions.
        return date == 0 ? "" : dateFormat.format(new Date(date));
	}

    /**
     * Newline, tab and backslash are escaped using backslash sequences that unescape reverses,
     * and quote, less-than and ampersand as XML entities; value must not be null, so every
     * element needs a name.
     */
    private void escape(XmlOutputStream os, String value) throws IOException {
        for (int len = value.length(), i = 0; i < len; i++) {
            final char c;
            switch (c = value.charAt(i)) {
                case '\n':
                    os.write('\\');
                    os.write('n');
                    break;
                case '\t':
                    os.write('\\');
                    os.write('t');
                    break;
                case '\\':
                    os.write('\\');
                    os.write('\\');
                    break;
                case '"':
                    os.write("&quot;");
                    break;
                case '<':
                    os.write("&lt;");
                    break;
                case '&':
                    os.write("&amp;");
                    break;
                default:
                    os.write(c);
            }
        }
    }

	public MxWidgetModel newInstance(String input, String encoding) {
		return MxGanttModel.fromXML(input, encoding);
	}

	public static MxWidgetModel fromXML(String input, String encoding) {
        final XmlInputStream is = new XmlInputStream(new StringReader(input));
        final GanttParserHandler handler = new GanttParserHandler();
        // After parsing, the handler's dateFormat is the one from the root element's pattern, so
        // the new model formats dates the way the input did.
        XmlReader.parse(is, handler, encoding);
        return new MxGanttModel(handler.getList(), handler.dateFormat);
	}

	/**
	 *Creates a sample model to be used for demonstration.
	 */
	public static MxGanttModel sample() {

		// 86400000 ms is one day and 172800000 ms is two days, so Task D starts a day earlier than
		// the others.
		final long dayAgo = new Date(System.currentTimeMillis() - 86400000L).getTime();
		final long now = new Date().getTime();

		final ArrayList/*<GanttElement>*/ list = new ArrayList/*<GanttElement>*/();
		list.add(new GanttElement("Task A", "type1", dayAgo, now));
		list.add(new GanttElement("Task B", "type1", dayAgo, now));
		list.add(new GanttElement("Task C", "type1", dayAgo, now));
		list.add(new GanttElement("Task D", "type1", new Date(System.currentTimeMillis() - 172800000L).getTime(), now));

		return new MxGanttModel(list, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
	}

	/**
	 *Returns the number of items in the model.
	 */
	public int getItemCount() {
		return list.size();
	}

	/**
	 *Returns the element with given <tt>index</tt>.
	 */
    public GanttElement getItem(int index) {
		return (GanttElement) list.get(index);
	}

	/**
	 *Returns a list of unique <tt>String</tt>s of the occuring names
	 *(primary keys).
	 */
    public List/*<String>*/ getNames() {
		final List/*<String>*/ names = new ArrayList/*<String>*/();
		final int size = list.size();
		String last = null;
		for (int i = 0; i < size; i++) {
			final String name = ((GanttElement)list.get(i)).getName();
			// Only adjacent duplicates are dropped, so the result is unique only when equal names
			// are grouped together, as fromXML produces them.
			if (last == null || !last.equals(name)) {
				names.add(name);
			}
			last = name;
		}
		return names;
	}
	/**
	 *Returns all the different types (group keys).
	 */
    public List/*<String>*/ getTypes() {
		final List/*<String>*/ types = new ArrayList/*<String>*/();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final String type = ((GanttElement)list.get(i)).getType();
			if (type != null && !types.contains(type)) {
				types.add(type);
			}
		}
		return types;
	}

	/**
	 *Returns an element with given name and type, or <tt>null</tt> if no such element
	 *exists. For notice: <tt>name</tt> is a primary key, <tt>(name, type)</tt>
	 *is a secondary key. Thus if <i>name</i> is respected only, the first element
	 *with the given item surely will match. If you respect both <i>name</i> and
	 *<i>type</i> you can get more than once an element for the same <i>name</i>.
	 */
    public GanttElement getElement(String name, String type) {
		for (int i = 0, size = list.size(); i < size; i++) {
			final GanttElement e = (GanttElement)list.get(i);
			int matches = 1;
            // Both type and name must match; a null argument matches only a null field, so null is
            // not a wildcard.
            matches &= type == null ? e.getType() == null ? 1 : 0 : e.getType() != null && type.equals(e.getType()) ? 1 : 0;
            matches &= name == null ? e.getName() == null ? 1 : 0 : e.getName() != null && name.equals(e.getName()) ? 1 : 0;
			if (matches != 0) {
				return e;
			}
		}
		return null;
	}

	/**
	 *Returns the minimum / earliest fromDate of a start time.
	 */
	public long min() {
		// Returns Long.MAX_VALUE when the list is empty or every fromDate is 0, which means unset.
		long start = Long.MAX_VALUE;
        for (int i = 0, size = list.size(); i < size; i++) {
			final long time = getItem(i).getFromDate();
            if (time != 0) {
			    start = Math.min(start, time);
            }
		}
		return start;
	}

	/**
	 *Returns the maximum / latest toDate of an end time.
	 */
	public long max() {
		// Returns -Long.MAX_VALUE when the list is empty or every toDate is 0.
		long end = -Long.MAX_VALUE;
        for (int i = 0, size = list.size(); i < size; i++) {
			final long time = getItem(i).getToDate();
            if (time != 0) {
			    end = Math.max(end, time);
            }
		}
		return end;
	}

	/**
	 *Returns the <tt>java.text.DateFormat</tt> which is used for parsing
	 *string dates.
	 */
	public DateFormat getParseDateFormat() {
		return this.dateFormat;
	}

	/**
	 *Sets the <tt>java.text.DateFormat</tt> which is to be used
	 *for parsing string dates.
	 */
	public void setParseDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	
	private static final class GanttParserHandler extends DefaultHandler {
		
		private Map       map  = new HashMap();
		
		private List      list = new ArrayList();
		private Locator   locator;

		private DateFormat dateFormat;

		GanttParserHandler() {
			// This is the default format until an "xml" element with a pattern attribute replaces
			// it.
			dateFormat = new SimpleDateFormat();
		}

		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		public void startElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
			// Compares against localName, so the parser must report local names.
			if (localName.equals("xml")) {
				final String pattern = atts.getValue("pattern");
				if (pattern != null) {
					final String tmp = atts.getValue("locale");
					if (tmp != null && tmp.length() == 5) {
						dateFormat = new SimpleDateFormat(pattern, new Locale(tmp.substring(0, 2), tmp.substring(3)));
					} else dateFormat = new SimpleDateFormat(pattern);
				}
			}
			else if (localName.equals(ITEM)) {
				final GanttElement p = new GanttElement();
            {
                p.name = unescape(atts.getValue("name"));
                p.type = unescape(atts.getValue("type"));
                p.fromDate = getDate(atts.getValue("from"));
                p.toDate = getDate(atts.getValue("to"));
            }
            // Items are grouped by name, keeping the order in which each name first appears;
            // getList flattens the groups, so equal names become adjacent.
            ArrayList e = (ArrayList)map.get(p.name);
            if (e == null) {
                list.add(p.name);
                map.put(p.name, e = new ArrayList());
            } 
            e.add(p);
			}
		}
		
		private long getDate(String datestring) throws SAXParseException {
			if (datestring == null || datestring.length() == 0) {
				return 0;
			}
			try {
				final Date date = dateFormat.parse(datestring);
				return date.getTime();
			} catch (ParseException ex) {
				// An unparseable date becomes 0, the same as a missing one, and no error is
				// raised.
				return 0;
			}
		}

		public ArrayList getList() {
			final ArrayList list = new ArrayList();
			for (int i = 0; i < this.list.size(); i++) {
				list.addAll((ArrayList)map.get(this.list.get(i)));
			}
			return list;
		}

		private static String unescape(String value) {
			if (value == null) {
				return null;
			}
			StringBuffer buffer = null;
			for (int i = 0, len = value.length(); i < len; i++) {
				char c = value.charAt(i);
				boolean escaped = false;
				// A trailing lone backslash is kept as is; an unknown escape such as "\x" keeps
				// only the character after the backslash.
				if (c == '\\' && i < value.length() - 1) {
					c = value.charAt(++i);
					escaped = true;
					if (c == 'n') {
						c = '\n';
					} else if (c == 't') {
						c = '\t';
					}
				}
				// The buffer is started only at the first escape; this avoids copying when nothing
				// was unescaped.
				if (escaped && buffer == null) {
					buffer = new StringBuffer(value.substring(0, i - 1));
				}
				if (buffer != null) {
					buffer.append(c);
				}
			}
			return buffer == null ? value : buffer.toString();
		}

	}

}
