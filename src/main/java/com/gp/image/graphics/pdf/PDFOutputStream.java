/*
 * Writes a one-page PDF to an output stream and counts every byte so each indirect object's offset
 * is known for the cross-reference table. The constructor registers catalog, page tree, page and
 * content in that order, giving them IDs 1 to 4. The trailer's /Root 1 0 R depends on the catalog
 * coming first. Annotations and page resources register further objects with the following IDs.
 * flush writes the header, each registered object with its offset recorded, then the xref table
 * and the trailer.
 */
package com.gp.image.graphics.pdf;

import com.gp.client.graphics.general.UOutputStream;
import com.gp.image.graphics.pdf.fonts.PDFFont;
import com.gp.image.graphics.pdf.res.PDFContentResource;
import com.gp.image.graphics.pdf.res.PDFDocumentCatalogObject;
import com.gp.image.graphics.pdf.res.PDFImageResource;
import com.gp.image.graphics.pdf.res.PDFObjectResource;
import com.gp.image.graphics.pdf.res.PDFPageObject;
import com.gp.image.graphics.pdf.res.PDFPageTreeObject;
import com.gp.image.graphics.pdf.res.annot.PDFButtonResource;
import com.gp.image.graphics.pdf.res.annot.PDFFieldResource;
import com.gp.image.graphics.pdf.res.color.PDFExtGSStateResource;
import com.gp.image.graphics.pdf.res.color.PDFPatternResource;
import com.gp.image.graphics.pdf.res.font.PDFType1FontResource;
import com.gp.image.graphics.pdf.res.font.PDFType3FontResource;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A OutputStream wrapper class for handling compression, 
 * page tree, and page dictionary.
 * @see com.gp.client.graphics.general.UOutputStream
 * @see com.gp.image.graphics.pdf.fonts.PDFFont
 * @see com.gp.image.graphics.pdf.res.PDFContentResource
 * @see com.gp.image.graphics.pdf.res.PDFDocumentCatalogObject
 * @see com.gp.image.graphics.pdf.res.PDFImageResource
 * @see com.gp.image.graphics.pdf.res.PDFObjectResource
 * @see com.gp.image.graphics.pdf.res.PDFPageObject
 * @see com.gp.image.graphics.pdf.res.PDFPageTreeObject
 * @see com.gp.image.graphics.pdf.res.annot.PDFButtonResource
 * @see com.gp.image.graphics.pdf.res.annot.PDFFieldResource
 * @see com.gp.image.graphics.pdf.res.color.PDFExtGSStateResource
 * @see com.gp.image.graphics.pdf.res.color.PDFPatternResource
 * @see com.gp.image.graphics.pdf.res.font.PDFType1FontResource
 * @see com.gp.image.graphics.pdf.res.font.PDFType3FontResource
 * @see PDFObjectResource
 */
public class PDFOutputStream extends UOutputStream {
	public final int width;
	public final int height;
	public final boolean isCompressed;
	public final OutputStream stream;
	/**
	 * Running byte total; every write path must add exactly the bytes it emits or the xref offsets
	 * drift.
	 */
	public int count;
	final PDFDocumentCatalogObject catalog = new PDFDocumentCatalogObject();
	final PDFPageTreeObject pages = PDFPageTreeObject.getInstance();
	final PDFPageObject page = new PDFPageObject();
	final PDFContentResource content;
	/**
	 * Registered objects in ID order; list position plus one is the object ID.
	 */
	private ArrayList objs = new ArrayList();
	
	public PDFOutputStream(OutputStream stream, int width, int height, boolean isCompressed) {
		this.isCompressed = isCompressed;
		content = new PDFContentResource(isCompressed);
		this.width = width;
		this.height = height;
		this.stream = stream;
		register(catalog);
		register(pages);
		register(page);
		register(content);
	}
	
	public int getPosition(){
		return count;
	}
	
	public void close() {
		try {
			stream.close();
		} catch(IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	public void writeFloat(float val, int digits) throws IOException {
		// The static UOutputStream helpers return how many bytes they wrote, which keeps count in
		// step.
		count += writeFloat(stream, val, digits);
	}
	
	public void writeInt(int val) throws IOException {
		count += writeInt(stream, val);
	}
	
	public void writeDouble(double val) throws IOException {
		count += writeDouble(stream, val);
	}
	
	public void writeString(String string) throws IOException {
		count += writeString(stream, string);
	}
	
	public void write(char c) throws IOException {
		// OutputStream.write writes only the low 8 bits of the char, hence one byte counted.
		stream.write(c);
		count++;
	}
	
	public void write(byte b) throws IOException {
		stream.write(b);
		count++;
	}
	
	public void write(String string) throws IOException {
		count += writeString(stream, string);
	}
	
	public void writeln(char c) throws IOException {
		stream.write(c);
		stream.write('\n');
		count += 2;
	}
	
	public void writeln(byte b) throws IOException {
		stream.write(b);
		stream.write('\n');
		count += 2;
	}
	
	public void writeln(String string) throws IOException {
		writeString(string);
		write((byte) '\n');
	}
	
	public void write(byte[] sub) throws IOException {
		stream.write(sub);
		count += sub.length;
	}
	
	public void write(byte[] buffer, int offset, int length) throws IOException {
		stream.write(buffer, offset, length);
		count += length;
	}
	
	public void writeArgLn(String arg, int value) throws IOException {
		writeString(arg);
		writeInt(value);
		// Emits an indirect reference line such as "/Parent 2 0 R".
		writeln(" 0 R");
	}
	
	public void writeTextStringLn(String arg, String value) throws IOException {
		writeString(arg);
		// Emits "arg (value)" followed by a newline.
		write(' ');
		write('(');
		writeString(value);
		write(')');
		write('\n');
	}
	
	public void annotate(String field, String group, boolean state, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, Color color) {
		PDFFieldResource f = null;
		// The field is optional; when given, it is registered, added to the catalog and attached
		// to the page. A button is always created and linked to the field, which may be null.
		if(field != null) {
			f = new PDFFieldResource(field, x3, y3, x4, y4, color);
			register(f);
			catalog.addField(f);
			page.addResource(f);
		}
		PDFButtonResource k = new PDFButtonResource(group, f, state, x1, y1, x2, y2);
		register(k);
		page.addResource(k);
	}
	
	public void flush() throws IOException {
		// The page is flushed before any header bytes are written.
		page.flush(this);
		writeln("%PDF-1.4");
		// A comment line of non-ASCII bytes, as PDF files conventionally carry to signal binary
		// content.
		write('%');
		write((byte) 0x82);
		write((byte) 0x82);
		write((byte) 0x84);
		write((byte) 0x86);
		write('\n');
		write("%Created by WebCharts3D Graphing Engine.\n%Copyright (C) Northwind Labs 1998-");
		writeInt(Calendar.getInstance().get(Calendar.YEAR));
		write(".\n");
		page.setExtent(width, height);
		for(int i = 0; i < objs.size(); i++) {
			PDFObjectResource res = (PDFObjectResource) objs.get(i);
			// Each object's offset is recorded at the moment its bytes begin.
			res.offset = count;
			res.writeObjectTo(this);
		}
		int offset = count;
		writeln("xref");
		write("0 ");
		// One entry for free object 0 plus one per object, so four objects give "0 5".
		writeInt(1 + objs.size());
		write('\n');
		writeTDS(0);
		writeln(" 65535 f ");
		for(int i = 0; i < objs.size(); i++) {
			PDFObjectResource res = (PDFObjectResource) objs.get(i);
			writeTDS(res.offset);
			// Ten digits plus " 00000 n " and the newline make the 20-byte entry the xref format
			// requires.
			writeln(" 00000 n ");
		}
		writeln("trailer");
		write("<< ");
		write("/Size ");
		writeln(Integer.toString(1 + objs.size()));
		// Object 1 is the catalog, the first object registered.
		writeln("  /Root 1 0 R");
		writeln(">>");
		writeln("startxref");
		// Offset of the xref keyword captured before the table was written.
		writeln(Integer.toString(offset));
		write("%%EOF");
	}
	
	public PDFType1FontResource getType1Font(PDFFont font) {
		return page.fonts.getType1Instance(this, font);
	}
	
	public PDFType3FontResource getType3Font(PDFFont font) {
		return page.fonts.getType3Instance(this, font);
	}
	
	public void register(PDFObjectResource obj) {
		// IDs start at 1 because the size is read after adding; only objects registered before
		// flush are written.
		objs.add(obj);
		obj.objID = objs.size();
	}
	
	private void writeTDS(int i) throws IOException {
		String string = Integer.toString(i);
		// Left-pads with zeros to ten digits, so 1234 becomes 0000001234. Any non-negative int
		// fits in ten digits, which is why ten bytes are counted.
		for(int j = 0; j < 10 - string.length(); j++) {
			stream.write('0');
		}
		for(int j = 0; j < string.length(); j++) {
			stream.write(string.charAt(j));
		}
		count += 10;
	}
	
	public void writeMatrix(AffineTransform t) throws IOException {
		count += writeMatrix(stream, t);
	}
	
	/**
	 * Writes the six components in PDF order a b c d e f, each followed by a space, and returns
	 * the byte count for the caller's total.
	 */
	public static int writeMatrix(OutputStream out, AffineTransform t) throws IOException {
		int count = 0;
		count += writeDouble(out, t.getScaleX());
		out.write(' ');
		count++;
		count += writeDouble(out, t.getShearY());
		out.write(' ');
		count++;
		count += writeDouble(out, t.getShearX());
		out.write(' ');
		count++;
		count += writeDouble(out, t.getScaleY());
		out.write(' ');
		count++;
		count += writeDouble(out, t.getTranslateX());
		out.write(' ');
		count++;
		count += writeDouble(out, t.getTranslateY());
		out.write(' ');
		count++;
		return count;
	}
	
	public PDFExtGSStateResource getExtGSState(float fill, float stroke) {
		// Graphics states and patterns are obtained through the page's registries, which receive
		// this stream.
		return page.states.getInstance(this, fill, stroke);
	}
	
	public PDFPatternResource getPattern(Color c1, Color c2, float x1, float y1, float x2, float y2) {
		return page.patterns.getInstance(this, c1, c2, x1, y1, x2, y2);
	}
	
	public PDFPatternResource getPattern(Color c1, Color c2, float x1, float y1, float x2, float y2, float x3, float y3) {
		return page.patterns.getInstance(this, c1, c2, x1, y1, x2, y2, x3, y3);
	}
	
	public PDFPatternResource getPattern(PDFImageResource texture) {
		return page.patterns.getInstance(this, texture);
	}
}
