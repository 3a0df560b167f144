/*
 * Reads chart data from a delimited text file into an MxStandardChartModel of row labels, column
 * labels and a row-major array of doubles. The XML entry point runs a SAX handler over a csv
 * element to collect the separator, quote, encoding, file location and layout flags, opens the
 * file, and passes it to the Reader-based load. Each instance owns one LineNumberReader and one
 * Parser. nextline feeds each text line to the Parser, and the table and crosstab builders read
 * its reused field list before the next call overwrites it. The reader is closed once building
 * ends, whether it succeeded or failed.
 */
package com.gp.api.model.io;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.chart.axis.axis.util.MxDoubleOrderedCollection;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * The MxCsvModelReader class supports the import of data which is supplied
 * in CSV file format. Expected to come in as an XML string or from a comma-delimited or
 * tab-delimited text source.
 * </p>
 */
public class MxCsvModelReader {

	/**
	 * Returns the MxChartModel from the specified XML
	 */
	public static MxStandardChartModel load( String xml, String systemId, NumberFormat parseFormat ) {
		// The handler fills its fields during parse, so they are read only after parse returns.
		// hasRowLabels becomes either one row-label column or none.
		XmlCSVParser handler = new XmlCSVParser();
		XmlReader.parse( new XmlInputStream( new StringReader( xml ) ), handler, systemId );
		return load( newReader( handler.encoding, handler.fileOrURL ), handler.sep, handler.quote,
				handler.isCrosstab, handler.hasColLabels, handler.hasRowLabels ? 1 : 0, parseFormat );
	}

	/**
	 * With no encoding, FileReader reads the file in the platform default charset; otherwise the
	 * named charset is used. The location is opened as a file path, and a missing file or unknown
	 * charset becomes an MxRuntimeException.
	 */
	public static Reader newReader( String encoding, String fileOrURL ) {
		try {
			return encoding != null ?
					new InputStreamReader( new FileInputStream( fileOrURL ), encoding )
					: new FileReader( fileOrURL );
		}
		catch (FileNotFoundException e) {
			throw new MxRuntimeException( e );
		}
		catch (UnsupportedEncodingException e) {
			throw new MxRuntimeException( e );
		}
	}

	/**
	 * nRowLabels is how many leading columns are joined into each row label; getContents consumes
	 * and closes the reader.
	 */
	public static MxStandardChartModel load( Reader r, char sep, char quote,
			boolean isCrosstab, boolean hasColLabels, int nRowLabels, NumberFormat parseFormat ) {
		return new MxCsvModelReader( r, sep, quote, parseFormat ).getContents( isCrosstab, hasColLabels, nRowLabels );
	}

	private LineNumberReader lr;

	private Parser parser;

	private final NumberFormat parseFormat;
	
	/**
	 * The finally block closes the reader on every path; if close itself fails, its
	 * MxRuntimeException replaces whatever the body threw.
	 */
	private MxStandardChartModel getContents( boolean isCrosstab, boolean hasColLabels, int nRowLabels ) {
		try {
			try {
				return isCrosstab ? getXml12() : getXml11( hasColLabels, nRowLabels );
			}
			catch (IOException e) {
				throw new MxRuntimeException( e );
			}
		}
		finally {
			try {
				lr.close();
			}
			catch (IOException e) {
				throw new MxRuntimeException( e );
			}
		}
	}

	/**
	 * Builds a plain table in which the first line fixes the width, nCols, as its cell count minus
	 * nRowLabels. Every later row is cut or padded with NaN to that width. Example with nRowLabels
	 * 1 and column labels: header "Region,Q1,Q2" gives nCols 2 and labels Q1, Q2; row "East,5"
	 * gives label East and values 5, NaN; row "West,1,2,3" drops the 3.
	 */
	private MxStandardChartModel getXml11( boolean hasColLabels, int nRowLabels ) throws IOException {
		StringBuffer sb = new StringBuffer( 160 );
		boolean more = nextline();
        // On an empty source nextline returns false and the field list is still empty, so nCols is
        // zero or negative, the loops below do nothing, and the model has no rows.
        int nCols = parser.line.size() - nRowLabels;

        // Read the column headers
        ArrayList colLabels = new ArrayList();
        if (hasColLabels) {
            for ( int i = 0; i < nCols; i++ )
                colLabels.add( "" );
            for ( int i = nRowLabels; i < parser.line.size(); i++ )
            	colLabels.set( i - nRowLabels, parser.line.get(i).toString() );
            more = nextline();
        }
        else {
            // Without a header the first line stays pending as data, and every column label is
            // empty.
            for ( int i = 0; i < nCols; i++ )
            	colLabels.add( "" );
		}
        ArrayList rowLabels = new ArrayList();
        MxDoubleOrderedCollection vals = new MxDoubleOrderedCollection( 1000, 0.0f );
        while (more) {
        	sb.setLength(0);
        	// Label columns are joined with single spaces; with nRowLabels 0 each row label is the
        	// empty string. A row with fewer than nRowLabels cells makes get throw
        	// IndexOutOfBoundsException.
        	int i;
            // parse the row headers into a column
            for ( i = 0; i < nRowLabels; i++ ) {
                if (i > 0)
                    sb.append(' ');
                sb.append( parser.line.get(i).toString() );
            }
            rowLabels.add( sb.toString() );

            // i continues from nRowLabels. Empty cells become NaN, so each row adds exactly nCols
            // values to the flat array.
            for ( ; i < Math.min(nCols + nRowLabels, parser.line.size()); i++) {
                String cell = parser.line.get(i).toString();
                if (cell.length() == 0)
                    vals.append( Double.NaN );
                else
                    vals.append( parseDouble( cell ) );
            }

            // pad with blanks
            for (; i < nCols + nRowLabels; i++)
                vals.append(Double.NaN);

            more = nextline();
        }
        return new MxStandardChartModel(rowLabels, colLabels, vals.toArray() );
    }

    /**
     * Builds a crosstab from lines of row label, column label and value. Labels get indexes in
     * first-seen order through a linear indexOf search, and a repeated pair keeps the later value.
     * Example: "A,x,1" then "B,y,2" gives rows A, B, columns x, y and values 1, NaN, NaN, 2.
     */
    private MxStandardChartModel getXml12() throws IOException {
        // Crosstab two dimensions
        ArrayList rowLabels = new ArrayList();
        ArrayList colLabels = new ArrayList();
        ArrayList rows = new ArrayList();

        // A blank line has no fields, so it also fails the three-column check.
        while (nextline()) {
            // Assert three elements must be found per line
            if (parser.line.size() != 3)
                throw new RuntimeException(MxResourceRepository.getLocalString("%Error.CrosstabRequires3Columns",
                        "Crosstab requires a query with 3 columns"));
            String rowLabel = parser.line.get(0).toString();
            int rowId = rowLabels.indexOf( rowLabel );
            if (rowId == -1) {
                rowId = rowLabels.size();
                rowLabels.add(rowLabel);
            }
            String colLabel = parser.line.get(1).toString();
            int colId = colLabels.indexOf( colLabel );
            if (colId == -1) {
                colId = colLabels.size();
                colLabels.add(colLabel);
            }
            ArrayList row;
            // A new rowId always equals rows.size(), because rows gains one list whenever
            // rowLabels gains a label.
            if (rowId >= rows.size())
                rows.add(row = new ArrayList());
            else
            	row = (ArrayList) rows.get( rowId );
            // Rows grow lazily with empty strings up to colId; gaps and columns a row never
            // reached stay NaN below.
            while (colId >= row.size())
                row.add("");
            row.set(colId, parser.line.get(2).toString() );
        }
        // convert the collected rows into a 2 dimensional array
        double[] vals = new double[colLabels.size() * rowLabels.size()];
        // NaN marks every row and column pair that no input line supplied.
        for (int i = 0; i < vals.length; i++)
            vals[i] = Double.NaN;
        // Row i, column j lands at j + i * column count, the same row-major layout as the plain
        // table.
        for (int i = 0; i < rows.size(); i++) {
        	ArrayList row = (ArrayList) rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                String cell = row.get(j).toString();
                if (cell.length() != 0)
                    vals[j + i * colLabels.size() ] = parseDouble( cell );
            }
        }

        return new MxStandardChartModel( rowLabels, colLabels, vals );
	}

	/**
	 * A quote of 0 selects the unquoted parser.
	 */
	private MxCsvModelReader( Reader reader, char sep, char quote, NumberFormat parseFormat ) {
		lr = new LineNumberReader( reader );
		parser = new Parser( quote, sep );
		this.parseFormat = parseFormat;
	}

	/**
	 * Without a format, Double.parseDouble expects a period as the decimal point. With one,
	 * NumberFormat.parse reads a number from the start of the text and may ignore trailing
	 * characters. Either failure becomes an MxRuntimeException and aborts the whole load.
	 */
	private double parseDouble( String str ) {
		try {
			return parseFormat == null ?
			Double.parseDouble( str )
			: parseFormat.parse( str ).doubleValue();
		}
		catch (ParseException e) {
			throw new MxRuntimeException( e );
		}
		catch (NumberFormatException e) {
			throw new MxRuntimeException( e );
		}
	}

	/**
	 * readLine strips the line terminator. At end of input the field list keeps the previous
	 * line's cells, and false ends the caller's loop.
	 */
	private boolean nextline() throws IOException {
		String line = lr.readLine();
		if ( line == null )
			return false;
		parser.parse( line );
		return true;
	}

	/**
	 * Splits one text line into string fields. Each parse call clears and refills line, and sb
	 * holds the field being built.
	 */
	private static final class Parser {
		
		private ArrayList line = new ArrayList();
		private final char quote, sep;
		private final StringBuffer sb = new StringBuffer();
		
		public Parser( char quote, char sep ) {
			this.quote = quote;
			this.sep = sep;
		}

		public void parse( String line ) {
			sb.setLength( 0 );
			this.line.clear();
			if (quote == 0)
				parseUnquoted( line );
			else
				parseQuoted( line );
		}

		private void parseUnquoted( String line ) {
			// An empty line yields no fields; "a,,b" yields a, an empty field, and b.
			for (int i = 0; i < line.length(); i++) {
				if (line.charAt( i ) == sep)
					this.line.add( newString() );
				else
					sb.append( line.charAt(i) );
			}
			// after a separator the last field is there even when empty
			if (sb.length() > 0 || !this.line.isEmpty())
				this.line.add( newString() );
		}
		
		/**
		 * Text before an opening quote is dropped, and quoted text is kept as is, separators
		 * included. Anything after the closing quote up to the next separator is dropped, so a
		 * doubled quote ends the field. Example: x"a,b"y,c yields a,b and c. An unclosed quote
		 * takes the rest of the line.
		 */
		private void parseQuoted( String line ) {
			char c = 0;
			for (int pos = 0; pos < line.length(); ) {
				// expect the start of next field
				while (pos < line.length() && ( c = line.charAt( pos++ ) ) != quote && c != sep)
					sb.append( c );
				// The loop above stops on a quote, a separator or the end of the line. At the end
				// of the line c is neither, and the pending text is added after the loop.
				if (c == sep) {
					this.line.add( newString() );
					continue;
				}
				if (c == quote) {
					sb.setLength( 0 );
					// collect the text up to the closing quote
					for (; pos < line.length() && (c = line.charAt( pos )) != quote; pos++)
						sb.append( c );
					// skip to the next separator
					if (c == quote) {
						while (pos < line.length() && ( c = line.charAt( pos++ ) ) != sep)
							;
						if (c == sep)
							this.line.add( newString() );
						else
							break;
	
					}
					else
						break;
				}
				else
					break;
			}
			// As in parseUnquoted, a trailing empty field after a separator is kept, but a line
			// holding only "" yields no fields.
			if (sb.length() > 0 || !this.line.isEmpty())
				this.line.add( newString() );

		}

		private String newString() {
			String s = sb.toString();
			sb.setLength( 0 );
			return s;
		}

	}

	/**
	 * Collects csv settings from SAX callbacks into fields that load reads after parsing.
	 */
	private static final class XmlCSVParser extends DefaultHandler {

		public void setDocumentLocator( Locator locator ) {
			this.locator = locator;
		}

		public void startElement( String namespace, String localName, String qName, Attributes atts )
		throws SAXException {
			// startElement runs for every element, so any element other than csv is rejected; the
			// name check ignores case.
			if ( ! localName.equalsIgnoreCase("csv") ) {
				throwSAXException( MxResourceRepository.getLocalString("%Error.RootElementNotCSV",
						"Root element in this query must be csv"));
				return;
			}
			// Each csv element resets the defaults: comma separator, no quoting, platform charset
			// and all flags false.
			isCrosstab = false;
			hasRowLabels = hasColLabels = false;
			quote = 0;
			sep = ',';
			encoding = null;
			fileOrURL = null;
			for ( int i = 0; i < atts.getLength(); i++ ) {
				// Attribute names match case-insensitively and unknown ones are rejected. Boolean
				// accepts only "true" in any case, so any other value means false.
				if ( atts.getQName( i ).equalsIgnoreCase("isCrosstab"))
					isCrosstab = new Boolean( atts.getValue( i ) ).booleanValue();
				else if ( atts.getQName( i ).equalsIgnoreCase("hasRowLabels"))
					hasRowLabels = new Boolean( atts.getValue( i ) ).booleanValue();
				else if ( atts.getQName( i ).equalsIgnoreCase("hasColLabels"))
					hasColLabels = new Boolean( atts.getValue( i ) ).booleanValue();
				else if ( atts.getQName( i ).equalsIgnoreCase("separator"))
					sep = getChar( atts.getValue( i ) );
				else if ( atts.getQName( i ).equalsIgnoreCase("quote"))
					quote = getChar( atts.getValue( i ) );
				else if ( atts.getQName( i ).equalsIgnoreCase("encoding"))
					encoding = atts.getValue( i );
				else if ( atts.getQName( i ).equalsIgnoreCase("location"))
					fileOrURL = atts.getValue( i );
				else
					throwSAXException( MxResourceRepository.formatLocalString("%Error.Invalid.csvAttribute",
							"Invalid csv source attribute: %", atts.getQName( i ) ) );
			}
			if (fileOrURL == null)
				throwSAXException( MxResourceRepository.getLocalString("%Error.RequiredAttributeLocationNotSpecified",
						"Required attribute location was not specified"));
		}

		/**
		 * An empty value gives char 0, which as the quote turns quoting off; more than one
		 * character is rejected.
		 */
		private char getChar( String str ) throws SAXParseException {
			if ( str.length() == 0 )
				return 0;
			if ( str.length() > 1 )
				throwSAXException( MxResourceRepository.formatLocalString("%Error.CharacterTooLong",
						"Character is too long: %", str ));
			return str.charAt( 0 );
		}

		/**
		 * When the parser supplied a locator, the exception reports where in the XML the error was
		 * found.
		 */
		private void throwSAXException( String msg ) throws SAXParseException {
			throw new SAXParseException( msg, locator );
		}

		private String encoding = null, fileOrURL = null;
		private Locator locator;
		private boolean isCrosstab = false, hasRowLabels = false, hasColLabels = false;
		private char sep, quote;
	}
}
