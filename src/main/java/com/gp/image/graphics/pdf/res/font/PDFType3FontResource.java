/*
 * Writes a PDF Type 3 font dictionary whose glyphs are separate stream objects. prepare must run
 * first: it builds one PDFGlyphResource per glyph of the wrapped font and registers it with the
 * output stream, and writeTo then references those objects in CharProcs. Glyph i gets code
 * firstChar+i, and CharProcs, Encoding and Widths all walk the glyphs in index order, so their
 * entries line up by position.
 */
package com.gp.image.graphics.pdf.res.font;

import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.fonts.PDFFont;
import com.gp.image.graphics.pdf.fonts.PDFGlyph;

import java.io.IOException;
import java.util.ArrayList;

public final class PDFType3FontResource extends PDFFontResource {
	
	final PDFFont pdfFont;
	private final ArrayList glyphs = new ArrayList();
	private int firstChar = 0;
	
	public PDFType3FontResource(PDFFont pdfFont) {
		this.pdfFont = pdfFont;
	}
	
	public boolean isType3() {
		return true;
	}
	
	protected final void writeTo(PDFOutputStream os) throws IOException {
		os.writeln("<< /Type /Font");
		os.writeln("\t/Subtype /Type3");
		os.writeln("\t/FontBBox [0 0 ");
		String size = Integer.toString(MxGraphicsEnvironment.EM_SIZE());
		os.write(size);
		os.write(' ');
		os.write(size);
		os.writeln(']');
		os.writeln("\t/FontMatrix [0.0009765625 0 0 0.0009765625 0 0]");
		os.write("\t/CharProcs <<");
		writeCharProcs(os);
		os.writeln("\t>>");
		os.write("\t/FirstChar ");
		os.writeInt(firstChar);
		os.write('\n');
		os.write("\t/LastChar ");
		// Codes run contiguously from firstChar, so with firstChar 0 and three glyphs LastChar is
		// 2.
		os.writeInt(firstChar+pdfFont.nGlyph()-1);
		os.write('\n');
		os.write("\t/Encoding << /Type /Encoding /Differences [");
		writeEncodingTable(os);
		os.writeln(" ] >>");
		os.write("\t/Widths [");
		writeAdvanceTable(os);
		os.writeln(']');
		os.writeln(">>");
	}
	
	public char getCode(char c) {
		// Gives the code the Encoding assigns to a character: its glyph index offset by firstChar.
		return (char) (pdfFont.indexOf(c)+firstChar);
	}
	
	public void prepare(PDFOutputStream os) {
		int n = pdfFont.nGlyph();
		for(int i=0;i<n;i++) {
			PDFGlyph g = pdfFont.glyphAt(i);
			// The advance written into the glyph's d1 is the same table entry that
			// writeAdvanceTable puts in Widths.
			PDFGlyphResource gp = new PDFGlyphResource(g,pdfFont.advanceTable()[i]);
			glyphs.add(gp);
			os.register(gp);
		}
	}
	
	
	private void writeCharProcs(PDFOutputStream os) throws IOException {
		int n = glyphs.size();
		for(int i=0;i<n;i++) {
			writeCharName(os,i);
			os.write(' ');
			((PDFGlyphResource)glyphs.get(i)).writeRef(os);
		}
	}
	
	private void writeEncodingTable(PDFOutputStream os) throws IOException {
		int n = pdfFont.nGlyph();
		for(int i=0;i<n;i++) {
			// Each entry pairs a code with a glyph name, e.g. code 0 for 'A' gives 0 /A and code 1
			// for '-' (45) gives 1 /#2345.
			os.writeInt(i+firstChar);
			os.write(' ');
			writeCharName(os,i);
			os.write(' ');
		}
	}
	
	/**
	 * Letters and digits appear as-is in the name; any other code is written as an escaped # (#23)
	 * followed by its decimal value.
	 */
	private void writeCharName(PDFOutputStream os, int i) throws IOException {
		os.write('/');
		int c = pdfFont.charAt(i);
		if((c>='a' && c<='z') || (c >='A' && c<='Z') || (c>='0' && c<='9')) {
			os.write((char)c);
		}else {
			os.write("#23");
			os.writeInt(c);
		}
	}
	
	private void writeAdvanceTable(PDFOutputStream os) throws IOException {
		int n = pdfFont.nGlyph();
		int[] a = pdfFont.advanceTable();
		for(int i=0;i<n;i++) {
			os.writeInt(a[i]);
			os.write(' ');
		}
	}
}
