package com.gp.image.graphics.pdf.res.font;

import com.gp.client.graphics.general.fonts.UFontDescription;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.fonts.PDFFont;

import java.io.IOException;
import java.util.Hashtable;

/**
 * One of the standard Type 1 fonts every PDF viewer has (Helvetica, Times, Courier), used for text
 * whose characters are all in Latin-1. Nothing is embedded: the dictionary names the font and
 * gives the widths of the drawn characters, taken from the metrics the text was laid out with.
 */
public final class PDFType1FontResource extends PDFFontResource {

	private static final String HELVETICA = "Helvetica";
	private static final String TIMES = "Times";
	private static final String COURIER = "Courier";

	/**
	 * Font names (lower case, without blanks) shown with a standard font, and their family.
	 */
	private static final Hashtable families = new Hashtable();

	static {
		families.put("helvetica", HELVETICA);
		families.put("arial", HELVETICA);
		families.put("sansserif", HELVETICA);
		families.put("dialog", HELVETICA);
		families.put("times", TIMES);
		families.put("timesroman", TIMES);
		families.put("timesnewroman", TIMES);
		families.put("serif", TIMES);
		families.put("courier", COURIER);
		families.put("couriernew", COURIER);
		families.put("monospaced", COURIER);
		families.put("dialoginput", COURIER);
	}

	/**
	 * The characters that cannot stand unescaped in a string of the content stream are given the
	 * codes 1, 2 and 3 instead, which the encoding maps back to their glyphs.
	 */
	private static final String ESCAPED = "()\\";
	private static final String ESCAPED_NAMES = "/parenleft /parenright /backslash";

	private final String baseFont;
	private final PDFFont font;
	/**
	 * One flag per single-byte code, set by getCode, so Widths covers only the codes drawn.
	 */
	private final boolean[] used = new boolean[256];

	PDFType1FontResource(String baseFont, PDFFont font) {
		this.baseFont = baseFont;
		this.font = font;
	}

	public static boolean isStandard(String fontName) {
		return fontName != null && families.containsKey(key(fontName));
	}

	/**
	 * Returns the name of the standard font for the given font name and style, e.g.
	 * "Times-BoldItalic". Unknown names give Helvetica.
	 */
	public static String getBaseFont(String fontName, boolean bold, boolean italic) {
		// A null or unknown name falls back to Helvetica.
		String family = fontName == null ? null : (String)families.get(key(fontName));
		if(family == null)
			family = HELVETICA;
		// Times names its regular style Roman and its slanted styles Italic; Helvetica and Courier
		// use the bare family and Oblique, e.g. "Courier-BoldOblique".
		if(TIMES.equals(family)) {
			if(bold)
				return italic ? "Times-BoldItalic" : "Times-Bold";
			return italic ? "Times-Italic" : "Times-Roman";
		}
		if(bold)
			return family + (italic ? "-BoldOblique" : "-Bold");
		return italic ? family + "-Oblique" : family;
	}

	private static String key(String fontName) {
		StringBuffer sb = new StringBuffer(fontName.length());
		for(int i = 0; i < fontName.length(); i++) {
			char c = fontName.charAt(i);
			// Blanks, hyphens and underscores are dropped, e.g. "Courier_New" becomes
			// "couriernew".
			if(c != ' ' && c != '-' && c != '_')
				sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	/**
	 * Characters above 0xff are not expected here (such text is drawn as outlines); they are
	 * shown as '?'.
	 */
	public char getCode(char c) {
		if(c > 0xff)
			c = '?';
		int escaped = ESCAPED.indexOf(c);
		// '(' becomes 1, ')' 2 and '\\' 3. ESCAPED must stay in the order of ESCAPED_NAMES, which
		// the Differences array assigns from code 1.
		char code = (escaped >= 0) ? (char)(escaped + 1) : c;
		used[code] = true;
		return code;
	}

	protected void writeTo(PDFOutputStream stream) throws IOException {
		stream.writeln("<<\t/Type /Font");
		stream.writeln("\t/Subtype /Type1");
		stream.write("\t/BaseFont /");
		stream.writeln(baseFont);
		// WinAnsiEncoding gives the codes their glyphs, except 1 to 3, which the Differences
		// replace.
		stream.write("\t/Encoding << /Type /Encoding /BaseEncoding /WinAnsiEncoding /Differences [1 ");
		stream.write(ESCAPED_NAMES);
		stream.writeln("] >>");
		writeWidths(stream);
		stream.writeln(">>");
	}

	/**
	 * Widths in thousandths of the font size, from the em-square advances of the layout metrics;
	 * codes that were not drawn get 0.
	 */
	private void writeWidths(PDFOutputStream stream) throws IOException {
		int first = 0;
		// If no code was drawn, FirstChar, LastChar and Widths are left out.
		while(first < used.length && !used[first])
			first++;
		if(first == used.length)
			return;
		int last = used.length - 1;
		// Stops because at least one code is used.
		while(!used[last])
			last--;
		UFontDescription description = font.getFontDescription();
		// If EM_SIZE() were 2048, an advance of 1024 would give a width of 500.
		float scale = 1000f / MxGraphicsEnvironment.EM_SIZE();
		stream.write("\t/FirstChar ");
		stream.writeInt(first);
		stream.write("\n\t/LastChar ");
		stream.writeInt(last);
		stream.write("\n\t/Widths [");
		for(int code = first; code <= last; code++) {
			int width = 0;
			if(used[code]) {
				// Codes 1 to 3 are mapped back to the escaped characters, so the width is that of
				// the glyph shown.
				char c = (code >= 1 && code <= ESCAPED.length()) ? ESCAPED.charAt(code - 1) : (char)code;
				width = Math.round(description.charWidth(c) * scale);
			}
			// Sixteen widths per line.
			if((code - first) % 16 == 0)
				stream.write("\n\t\t");
			else
				stream.write(' ');
			stream.writeInt(width);
		}
		stream.writeln(" ]");
	}

}
