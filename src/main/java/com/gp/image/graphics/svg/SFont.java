/*
 * Writes the font as an SVG font element: a font-face with its metrics, a missing-glyph drawn with
 * the outline of '?', then one glyph per codeTable entry with its Unicode code and advance.
 * Outlines come from the SFontDescription as path data.
 */
package com.gp.image.graphics.svg;

import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.client.graphics.general.fonts.UFont;
import com.gp.image.graphics.svg.fonts.SFontDescription;

import java.io.IOException;

public class SFont extends UFont {
    public SFont(SFontDescription d) { super(d); }
    
    public void writeTo(UOutputStreamInterface osi) throws IOException {
        SVGOutputStream os = (SVGOutputStream) osi;
		os.write("<font id",((SFontDescription)font).id);
		os.write('>');
        os.write('\n');
        os.write("<font-face ");
        os.write("base-font",font.getFontName());
        os.write("font-family",((SFontDescription)font).id);
		os.write("font-weight",font.isBold()?"bold":"normal");
		os.write("font-style",font.isItalic()?"italic":"normal");
        // The em is the full line height, e.g. ascent 800, descent 200 and leading 24 give 1024.
        os.write("units-per-em",font.getAscent()+font.getDescent()+font.getLeading());
        os.write("ascent",Integer.toString(font.getAscent()));
        os.write("descent",Integer.toString(font.getDescent()));
        os.write("/>\n");
        int index = font.indexOf('?');
        os.write("\t<missing-glyph horiz-adv-x",font.getAdvance(index));
        os.write('>');
        writeGlyphTo(((SFontDescription)font).getGlyph(index),os);
        os.write("</missing-glyph>\n");
		for(int i=0;i<nGlyph;i++) {
            char c = (char) codeTable[i];
			// The character becomes a hex reference, so 'A' is written as &#x41;.
			os.write("\t<glyph unicode=\"&#x"+Integer.toHexString(c)+";\" ");
            os.write("horiz-adv-x",advanceTable[i]);
            os.write('>');
            writeGlyphTo(((SFontDescription)font).getGlyph(font.indexOf(c)),os);
            os.write("</glyph>\n");
		}
        os.write("</font>\n");
    }
    
    private static final char[] EMPTY = "M0,0 z".toCharArray();
    private void writeGlyphTo(char[] path,SVGOutputStream os) throws IOException {
        // A glyph without path data still gets a trivial closed path.
        os.write("<path d",path==null?EMPTY:path);
        os.write('/');os.write('>');
    }
}
