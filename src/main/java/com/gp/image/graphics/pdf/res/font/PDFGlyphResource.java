/*
 * Builds the content stream of one Type 3 glyph once, at construction, and later writes it as a
 * PDF stream object. The stream opens with a d1 operator giving the glyph's advance and a square
 * bounding box from 0 0 to the em size, followed by the glyph's own output.
 */
package com.gp.image.graphics.pdf.res.font;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.general.io.UnsyncByteArrayOutputStream;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.fonts.PDFGlyph;
import com.gp.image.graphics.pdf.res.PDFObjectResource;

import java.io.IOException;

public class PDFGlyphResource extends PDFObjectResource {
	
	private final byte[] bytes;
	
	public PDFGlyphResource(PDFGlyph glyph,int advance) {
		UnsyncByteArrayOutputStream s = new UnsyncByteArrayOutputStream(128);
		s.append(advance)
			.append(' ').append('0')
			.append(' ');
		s.append("0 0 ");
		String size = Integer.toString(MxGraphicsEnvironment.EM_SIZE());
		s.append(size);
		s.append(' ');
		s.append(size);
		s.append(" d1\n");
		try {
			glyph.writeTo(s,null,0);
		}catch (IOException ex) {
			throw new MxRuntimeException(ex);
		}
		// The bytes are fixed here, so the Length written by writeTo always matches the stream
		// body.
		bytes = s.toByteArray();
	}
	
	protected void writeTo(PDFOutputStream os) throws IOException {
		os.write("<< /Length ");
		os.writeInt(bytes.length);
		os.writeln(" >>");
		os.writeln("stream");
		os.write(bytes);
		os.writeln("endstream");
	}
}
