/*
 * Writes a chart model as XML in one of the two layouts MxXmlModelReader accepts. write emits the
 * XML wrapper with type crosstab or default and passes the body to writeTo12 or writeTo11. A
 * missing value is written as an empty string. A description follows its value after one space,
 * with tab and newline escaped, which is the form the reader's parseValue splits and decodes.
 */
package com.gp.api.model.io;

import com.gp.api.model.MxChartModel;
import com.gp.xml.util.XmlOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class MxXmlModelWriter {
	public static void write(MxChartModel model, OutputStream out, boolean bCrossTab, String encoding) throws IOException {
        XmlOutputStream xmlOut = new XmlOutputStream.Expanded(out, encoding);
        xmlOut.newline();
        xmlOut.write("<XML type=\"");
        xmlOut.write(bCrossTab ? "crosstab" : "default");
        xmlOut.write("\">");
        xmlOut.newline();        

        if (bCrossTab) writeTo12(model, xmlOut);
        else writeTo11(model, xmlOut);
        
        xmlOut.write("</XML>");
        xmlOut.flush();
	}
	
	private static void writeTo11(MxChartModel model, XmlOutputStream xmlOut) throws IOException {
        boolean bGenCol = true;
		
		if (bGenCol) for (int col =  0; col < model.getColCount(); col++) {
			xmlOut.write("<COL>");
			writeString(xmlOut, model.getColLabelAt(col));
			xmlOut.write("</COL>");
			xmlOut.newline();
		}

		for (int r = 0; r < model.getRowCount(); r++) {
			xmlOut.write("<ROW");
			
			for (int c = 0; c < model.getColCount(); c++) {
				xmlOut.write(' ');
				// Attribute names are col0, col1 and so on. The reader takes column labels from
				// the COL elements written above and ignores these names once labels exist.
				if (bGenCol) xmlOut.write("col" + c);
				else xmlOut.write(model.getColLabelAt(c));
				
				xmlOut.write("=\"");
				xmlOut.write(toString(model.valueAt(r, c)));
				
				String desc = model.getDescription(r, c);
				if (desc.length() != 0) writeDesc(xmlOut, desc);
				
				xmlOut.write('"');
			}
			
			// A null or empty row label gives a self-closing ROW, and the reader then records an
			// empty row label.
			String label = model.getRowLabelAt(r);
			if (label != null && label.length() != 0) {
				xmlOut.write(">");
				writeString(xmlOut, label);
				xmlOut.write("</ROW>");
			} else xmlOut.write("/>");
			
			xmlOut.newline();
		}
	}
	
	private static void writeDesc(XmlOutputStream xmlOut, String s) throws IOException {
		xmlOut.write(' ');
		for (int i = 0; i < s.length(); i++) {
			char ch;
			switch (ch = s.charAt(i)) {
			case '\n':
				xmlOut.write("\\n");
				break;
			case '\t':
				xmlOut.write("\\t");
				break;
			default:
				xmlOut.output(String.valueOf(ch));
			}
		}
	}
	
	private static void writeString(XmlOutputStream xmlOut, String s) throws IOException {
		if (s == null || s.length() == 0) return;
		// Any control character sends the whole string into a CDATA section through write instead
		// of through output.
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < ' ') {
				xmlOut.write("<![CDATA[");
				xmlOut.write(s);
				xmlOut.write("]]>");
				return;
			}
		xmlOut.output(s);
	}
	
	/**
	 * Crosstab layout: one self-closing ROW per cell.
	 */
	private static void writeTo12(MxChartModel model, XmlOutputStream xmlOut) throws IOException {
		for (int r = 0; r < model.getRowCount(); r++) 
			for (int c = 0; c < model.getColCount(); c++) {
				xmlOut.write("<ROW ");
				xmlOut.write("rowLabel=\""); xmlOut.output(model.getRowLabelAt(r));
				xmlOut.write("\" colLabel=\""); xmlOut.output(model.getColLabelAt(c));
				xmlOut.write("\" value=\""); xmlOut.write(toString(model.valueAt(r, c)));
				
				String desc = model.getDescription(r, c);
				if (desc.length() != 0) writeDesc(xmlOut, desc);
				
				xmlOut.write("\"/>");
				xmlOut.newline();
			}
	}
	
	private static String toString(double d) {
		// NaN becomes an empty string, which the reader leaves as NaN.
		return Double.isNaN(d) ? "" : Double.toString(d);
	}
	
} // MxXmlModelWriter
