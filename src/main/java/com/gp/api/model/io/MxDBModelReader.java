/*
 * Builds a chart model from the result of a database query. The XML form wraps the SQL text in a
 * single sql element whose isCrosstab and hasRowLabels attributes choose the layout. The text and
 * flags are read by a SAX handler and handed to the SQL overload. The private constructor prepares
 * and runs the query at once and caches the result set, its metadata and its column count for the
 * two layout readers. getContents then picks the plain or crosstab reader and closes the result
 * set and statement whether or not reading succeeds, leaving the connection open for the caller.
 */
package com.gp.api.model.io;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.chart.axis.axis.util.MxDoubleOrderedCollection;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * The MxDBModelReader class supports the import of chart data which is supplied
 * by a database query.
 * </p>
 */
public class MxDBModelReader {

	/**
	 * Returns the MxChartModel from the specified XML
	 */
	public static MxStandardChartModel load( Connection conn, String xml, String systemId ) {
		// Once parsing ends, the handler's toString returns the collected element text, which is
		// the SQL itself; hasRowLabels allows at most one leading label column.
		XmlSQLParser handler = new XmlSQLParser();
		XmlReader.parse( new XmlInputStream( new StringReader( xml ) ), handler, systemId );
		return load( conn, handler.toString(), handler.hasRowLabels ? 1 : 0, handler.isCrosstab );
	}

	public static MxStandardChartModel load( Connection conn, String sql, int nRowLabels, boolean isCrosstab ) {
		return new MxDBModelReader( conn, sql ).getContents( isCrosstab, nRowLabels );
	}

	/**
	 * Filled once by the constructor and read by every reader method, so one instance serves
	 * exactly one query.
	 */
	private PreparedStatement stmt;
	private ResultSet rset;
	private ResultSetMetaData meta;
	private int colCount;
	
	/**
	 * The result set is closed before the statement that produced it.
	 */
	private void close() {
		try {
			if (rset != null)
				rset.close();
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e) {
			throw new MxRuntimeException( e );
		}
	}

	private MxStandardChartModel getContents( boolean isCrosstab, int nRowLabels ) {
		try {
			// The finally block runs close even when a reader throws, so the statement is released
			// on every path.
			return isCrosstab ? getXml12() : getXml11( nRowLabels );
		}
		catch (SQLException e) {
			throw new MxRuntimeException( e );
		}
		finally {
			close();
		}
	}

	/**
	 * Joins the first nRowLabels columns with spaces into a row label and treats each remaining
	 * column as a data column. For example, columns region, quarter, sales and cost with
	 * nRowLabels 2 give the label "North Q1", column labels sales and cost, and two values per
	 * row.
	 */
	private MxStandardChartModel getXml11( int nRowLabels ) throws SQLException {
		StringBuffer sb = new StringBuffer( 160 );
        int nCols = colCount - nRowLabels;

        ArrayList colLabels = new ArrayList();
        for ( int i = 0; i < nCols; i++ )
            colLabels.add( "" );
        // JDBC columns are 1-based, hence i + 1.
        for ( int i = nRowLabels; i < colCount; i++ )
        	colLabels.set( i - nRowLabels, meta.getColumnLabel( i + 1 ) );

        ArrayList rowLabels = new ArrayList();
        MxDoubleOrderedCollection vals = new MxDoubleOrderedCollection( 1000, 0.0f );
        while ( rset.next() ) {
        	sb.setLength( 0 );
        	int i;
            // parse the row headers into a column
            for ( i = 1; i <= nRowLabels; i++ ) {
                if ( i > 1 )
                    sb.append(' ');
                sb.append( getString( i ) );
            }
            rowLabels.add( sb.toString() );

            // Values are appended row by row, so the value for row r and column c sits at r *
            // nCols + c.
            for ( i = nRowLabels; i < colCount; i++ )
                vals.append( getDouble( i + 1 ) );
        }
        return new MxStandardChartModel(rowLabels, colLabels, vals.toArray() );
    }

    private MxStandardChartModel getXml12() throws SQLException {
    	// The crosstab form needs exactly three columns: row label, column label and value.
    	if (colCount != 3)
    		throw new RuntimeException(MxResourceRepository.getLocalString("%Error.CrosstabRequires3Columns",
    				"Crosstab requires a query with 3 columns"));
    	
        ArrayList rowLabels = new ArrayList();
        ArrayList colLabels = new ArrayList();
        ArrayList rows = new ArrayList();
        int maxRowLength = 0;
        while (rset.next()) {
            String rowLabel = getString( 1 );
            // indexOf keeps labels in first-seen order; the search is linear in the number of
            // labels.
            int rowId = rowLabels.indexOf( rowLabel );
            if (rowId == -1) {
                rowId = rowLabels.size();
                rowLabels.add( rowLabel );
            }
            String colLabel = getString( 2 );
            int colId = colLabels.indexOf( colLabel );
            if (colId == -1) {
                colId = colLabels.size();
                colLabels.add( colLabel );
            }
            ArrayList row;
            // A new rowId always equals rows.size(), so appending places the row at that index.
            if (rowId >= rows.size())
                rows.add( row = new ArrayList() );
            else
            	row = (ArrayList) rows.get( rowId );
            // Pads missing cells with NaN so set can reach colId; a repeated row and column pair
            // overwrites, and the last value wins.
            while (colId >= row.size())
                row.add( NAN );
            row.set( colId, new Double( getDouble( 3 ) ) );
            maxRowLength = Math.max( maxRowLength, row.size() );
        }
        // Prefilled with NaN because rows can be shorter than the final column list. For example,
        // with row A having x and y and row B having only y, the values are A.x, A.y, NaN and B.y.
        double[] vals = new double[colLabels.size() * rowLabels.size()];
        for (int i = 0; i < vals.length; i++)
            vals[i] = Double.NaN;
        for (int i = 0; i < rowLabels.size(); i++) {
            ArrayList row = (ArrayList) rows.get(i);
            for (int j = 0; j < Math.min( row.size(), colLabels.size() ); j++)
                vals[j + i * colLabels.size()] = ( (Double) row.get(j) ).doubleValue();
        }
		return new MxStandardChartModel( rowLabels, colLabels, vals );
	}

    /**
     * A SQL null becomes an empty label.
     */
    private String getString( int num ) throws SQLException {
    	Object o = rset.getObject( num );
    	return o == null ? "" : o.toString();
    }
    
    /**
     * Only numeric JDBC types are read; text, date and other columns yield NaN.
     */
    private double getDouble( int num ) throws SQLException {
    	switch ( meta.getColumnType( num ) ) {
    	   	case Types.TINYINT :case Types.SMALLINT :case Types.INTEGER :
    	   	case Types.BIGINT :case Types.DECIMAL :case Types.NUMERIC :
    	   	case Types.REAL :case Types.FLOAT :case Types.DOUBLE :
    	   		return rset.getDouble( num );
    	   	default :
    	   		return Double.NaN;
    	}
    }
    private MxDBModelReader( Connection conn, String sql ) {
        
		try {
			stmt = conn.prepareStatement( sql );
			rset = stmt.executeQuery();
			meta = rset.getMetaData();
			colCount = meta.getColumnCount();
		}
		catch (SQLException e) {
			throw new RuntimeException(e.toString());
		}

	}

	/**
	 * A shared boxed NaN used as the placeholder for empty crosstab cells.
	 */
	private static final Double NAN = new Double(Double.NaN);
	
	private static final class XmlSQLParser extends DefaultHandler {

		public void setDocumentLocator( Locator locator ) {
			this.locator = locator;
		}

		public void startElement( String namespace, String localName, String qName, Attributes atts )
		throws SAXException {
			// Any element other than sql, including a nested one, aborts parsing.
			if ( ! localName.equalsIgnoreCase("sql") ) {
				throwSAXException( MxResourceRepository.getLocalString("%Error.RootElementNotSQL",
						"Root element in this query must be sql"));
				return;
			}
			hasRowLabels = isCrosstab = false;
			text.setLength(0);
			for ( int i = 0; i < atts.getLength(); i++ ) {
				// Attribute names match case-insensitively; a value is true only if it reads
				// "true" in any case, and an unknown attribute aborts parsing.
				if ( atts.getQName( i ).equalsIgnoreCase("isCrosstab"))
					isCrosstab = new Boolean( atts.getValue( i ) ).booleanValue();
				else if ( atts.getQName( i ).equalsIgnoreCase("hasRowLabels"))
					hasRowLabels = new Boolean( atts.getValue( i ) ).booleanValue();
				else
					throwSAXException( MxResourceRepository.formatLocalString("%Error.Invalid.Attribute",
							"Invalid sql source attribute: %", atts.getQName( i ) ) );
			}
		}

		/**
		 * SAX may deliver the text in several chunks, so each chunk is appended.
		 */
		public void characters( char[] ch, int start, int length ) {
			text.append( ch, start, length );
		}

		private void throwSAXException( String msg ) throws SAXParseException {
			// The locator adds line and column positions to the error.
			throw new SAXParseException( msg, locator );
		}

		public String toString() {
			return text.toString();
		}
		
		private StringBuffer text = new StringBuffer();
		private Locator locator;
		private boolean isCrosstab = false, hasRowLabels = false;
	}

}
