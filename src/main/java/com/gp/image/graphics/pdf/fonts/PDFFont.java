/*
 * Wraps a PDFFontDescription as a UFont and exposes its glyph count, advance table and per-code
 * glyph lookup. glyphAt turns an entry of the code table into a character, asks the description
 * for that character's index and returns the stored PDFGlyph for it.
 */
package com.gp.image.graphics.pdf.fonts;

import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.client.graphics.general.fonts.UFont;

import java.io.IOException;

public class PDFFont extends UFont {

    public PDFFont( PDFFontDescription fontDescription ) {
        super( fontDescription );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeTo( UOutputStreamInterface stream ) throws IOException {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFGlyph glyphAt( int i ) {
        // If indexOf yields -1, getGlyph returns null, so callers of glyphAt must allow a null
        // glyph.
        return( (PDFFontDescription)font ).getGlyph( font.indexOf( (char)codeTable[ i ]));
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public int charAt( int i ) {
        return codeTable[ i ];
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public int nGlyph() {
        return nGlyph;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public int[] advanceTable() {
        return advanceTable;
    }

}
