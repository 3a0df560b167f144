/*
 * Builds an MxStandardChartModel from XML through SAX callbacks. read creates a handler, parses,
 * closes the stream and returns the model that is assigned when the closing XML tag is handled.
 * startElement validates each element and records labels and raw cell strings in colLabels,
 * rowLabels and rows, while characters collects element text. endElement turns those lists into a
 * row-major double array with optional descriptions. The type attribute of XML picks one of two
 * layouts: a default one, with COL label elements before ROW elements whose attributes are the
 * cell values, or a crosstab one with one ROW per cell.
 */
package com.gp.api.model.io;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxStandardChartModel;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class MxXmlModelReader extends org.xml.sax.helpers.DefaultHandler { 
	public static MxStandardChartModel read(XmlInputStream in, String systemId, NumberFormat parseFormat) {
		MxXmlModelReader reader = new MxXmlModelReader(parseFormat);
		XmlReader.parse(in, reader, systemId);
		in.close();
		// This stays null unless endElement handled a closing XML element, since model is assigned
		// nowhere else.
		return reader.model;
	}

	private MxStandardChartModel model;

    private org.xml.sax.Locator locator;

	public void setDocumentLocator(org.xml.sax.Locator locator) {
        this.locator = locator;
	}
	
	/**
	 * bCrossTab holds the layout of the current XML element. browEncountered marks that a
	 * default-layout ROW has been seen, so any later COL element is rejected.
	 */
	private boolean bCrossTab = false, browEncountered;
	private StringBuffer text = new StringBuffer();
	/**
	 * rows holds raw cell strings. In crosstab layout it is a flat sequence of rowLabel, colLabel,
	 * value triples; in default layout it holds one entry per column for each ROW, in document
	 * order.
	 */
	private ArrayList colLabels = new ArrayList(), rowLabels = new ArrayList(), rows = new ArrayList();
	private double values[];
	private String descs[];
	private final NumberFormat parseFormat;
    

	public MxXmlModelReader(NumberFormat parseFormat) {
		this.parseFormat = parseFormat;
	}
	
	public void startElement(String namespaceURI, String localName, String qName, org.xml.sax.Attributes att) throws org.xml.sax.SAXException {
		if (localName.equalsIgnoreCase("xml")) {
			String type = att.getValue("type");
			if (type != null && type.equalsIgnoreCase("crosstab")) bCrossTab = true;
			else bCrossTab = false;
			browEncountered = false;
			colLabels.clear();
		} else if (localName.equalsIgnoreCase("ROW")) {
			if (bCrossTab) {
				// A crosstab ROW needs exactly three attributes, and colLabel and rowLabel must be
				// non-empty; an empty value leaves that cell NaN.
				if (att.getLength() != 3) throwSAXException("%Error.Invalid.NumberOfArguments", "Invalid number of attributes: %", Integer.toHexString(att.getLength()));
				String tmpString = att.getValue("colLabel");
				if (tmpString == null || tmpString.length() == 0) throwSAXException("%Error.MissingColLabel", "Missing required attribute colLabel");
				String colLabel = tmpString;
				tmpString = att.getValue("rowLabel");
				if (tmpString == null || tmpString.length() == 0) throwSAXException("%Error.MissingRowLabel", "Missing required attribute rowLabel");
				String rowLabel = tmpString;
				tmpString = att.getValue("value");
				if (tmpString == null) tmpString = "";
				String value = tmpString;
				// Labels keep their order of first appearance, and that order fixes the row and
				// column order of the model.
				if (!colLabels.contains(colLabel)) colLabels.add(colLabel);
				if (!rowLabels.contains(rowLabel)) rowLabels.add(rowLabel);
			    rows.add(rowLabel);
			    rows.add(colLabel);
			    rows.add(value);
			} else { // implementation for bCrossTab==false
				// When no COL elements came first, the attribute names of the first ROW become the
				// column labels.
				if (colLabels.size() == 0) for (int i = 0; i < att.getLength(); i++) colLabels.add(att.getQName(i));
				if (colLabels.size() < att.getLength()) throwSAXException("%Error.TooManyValues", "Too many (%) values provided for % columns", Integer.toString(att.getLength()), Integer.toString(colLabels.size()));
				// colLabels is at least att.getLength() here, so this adds exactly one entry per
				// column and pads missing trailing values with empty strings. For example, 3
				// columns and a ROW with 2 attributes add both values plus one empty string, which
				// stays NaN. This keeps entry i at row-major index i.
				for (int i = 0; i < Math.max(colLabels.size(), att.getLength()); i++) {
				    String value = "";
				    if (i < att.getLength()) value = att.getValue(i);
				    rows.add(value);
				}
				browEncountered = true;
			}
		} else if (localName.equalsIgnoreCase("COL")) {
			if (att.getLength() > 0) throwSAXException("%Error.Invalid.Attribute", "Invalid attribute: %", att.getQName(0));
			if (browEncountered) throwSAXException("%Error.ColElementsMustPreceedRowElements", "COL elements must preceed ROW elements");
		} else {
			throwSAXException("%Error.Invalid.Token", "Invalid token: %", localName);
		}
		// Clearing the buffer here means endElement sees only the text received since the latest
		// start tag.
		text.setLength(0);
	}
	
	public void characters(char ch[], int start, int length) {
		text.append(ch, start, length);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws org.xml.sax.SAXException {
		// In crosstab layout the text of COL and ROW is ignored, because the labels come from the
		// ROW attributes.
		if (localName.equalsIgnoreCase("COL") && bCrossTab == false)
			colLabels.add(text.toString().trim());
		else if (localName.equalsIgnoreCase("ROW") && bCrossTab == false)
			rowLabels.add(text.toString().trim());
		else if (localName.equalsIgnoreCase("XML")) {
			values = new double[colLabels.size() * rowLabels.size()];
			descs = new String[colLabels.size() * rowLabels.size()];
			// Any cell that never receives a value stays NaN.
			for (int i = 0; i < values.length; i++) values[i] = Double.NaN;

			if (bCrossTab) for (int i = 0; i < rows.size(); i += 3) {
				int rowIndex = rowLabels.indexOf(rows.get(i + 0));
				int colIndex = colLabels.indexOf(rows.get(i + 1));
				String value = rows.get(i + 2).toString();
				// The index is row-major: with columns [x, y] and rows [A, B], the triple (B, y,
				// v) goes to 1 * 2 + 1 = 3.
				if (value.length() > 0) parseValue(rowIndex * colLabels.size() + colIndex, value);
			} else for (int i = 0; i < rows.size(); i++) {
				String value = rows.get(i).toString();
				if (value.length() > 0) parseValue(i, value);
			}
			// Descriptions are passed only if at least one cell had one; otherwise the model gets
			// null.
			model = new MxStandardChartModel(rowLabels, colLabels, values, hasDescription ? descs : null);
		}
	}
	
	private void throwSAXException(String id, String defaultMessage) throws org.xml.sax.SAXParseException {
		throw new org.xml.sax.SAXParseException(MxResourceRepository.getLocalString(id, defaultMessage), locator);
	}
	
	private void throwSAXException(String id, String defaultMessage, String arg0) throws org.xml.sax.SAXParseException {
		throw new org.xml.sax.SAXParseException(MxResourceRepository.formatLocalString(id, defaultMessage, arg0), locator);
	}
	
	private void throwSAXException(String id, String defaultMessage, String arg0, String arg1) throws org.xml.sax.SAXParseException {
		throw new org.xml.sax.SAXParseException(MxResourceRepository.formatLocalString(id, defaultMessage, arg0, arg1), locator);
	}

	private boolean hasDescription = false;
	
	/**
	 * Splits a cell string at its first space. The part before the space is the number, parsed
	 * with parseFormat, or with Double.parseDouble when that is null. The rest is a description
	 * whose \t and \n escapes are decoded by convert. For example, "2.5 high\tload" stores 2.5 and
	 * a description with a real tab.
	 */
	private void parseValue(int index, String value) throws org.xml.sax.SAXParseException {
		value = value.trim();
		int spaceIndex = value.indexOf(' ');
		if (spaceIndex != -1) {
			descs[index] = convert(value.substring(spaceIndex + 1));
			hasDescription = true;
			value = value.substring(0, spaceIndex);
		}
		
		try {
			values[index] = (parseFormat == null) ? Double.parseDouble(value) : parseFormat.parse(value).doubleValue();
		} catch (ParseException e) {
			throwSAXException(e);
			values[index] = Double.NaN;
		}
	}
    
    private void throwSAXException(Throwable t) throws org.xml.sax.SAXParseException {
        com.gp.api.support.MxRuntimeException.throwSAXException(t, locator);
    }

	/**
	 * Turns \t and \n into a tab and a newline, and keeps any other backslash pair as it is. A
	 * trailing lone backslash is kept as it is.
	 */
	private static String convert(String s) {
		int i = 0, len = s.length();
		while (i < len && s.charAt(i) != '\\') i++;
		// With no backslash present, the input string itself is returned.
		if (i == len) return s;
		
		StringBuffer buf = new StringBuffer(s.length());
		for (int a = 0; a < i; a++) buf.append(s.charAt(a));
		while (i < len) {
			char ch;
			if ((ch = s.charAt(i)) == '\\' && i + 1 < len) {
				// The pre-increment consumes the escape character, so the i++ below moves past
				// both characters.
				switch (ch = s.charAt(++i)) {
				case 't':
					ch = '\t';
					break;
				case 'n':
					ch = '\n';
					break;
				default:
					buf.append('\\');
					break;
				}
			}

			buf.append(ch);
			i++;
		}
		
		return buf.toString();
	}
} // MxXmlModelReader
