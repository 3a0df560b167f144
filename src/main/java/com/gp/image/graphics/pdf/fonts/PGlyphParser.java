/*
 * Decodes a glyph's stored byte form into a PDFGlyph. getGlyph resets the shared glyph, runs the
 * inherited load on the bytes, closes the outline and returns a copy. The public move, line,
 * hline, vline and curve calls append to that glyph; they take integer offsets from the current
 * point, except move, which sets an absolute position.
 */
package com.gp.image.graphics.pdf.fonts;

import com.gp.client.graphics.general.UGlyphParser;

import java.io.IOException;

public class PGlyphParser extends UGlyphParser {

    private PDFGlyph glyph = new PDFGlyph();
    private float x, y, x0, y0;

    ///////////////////////////////////////////////////////////////////////////////////////

    public void move( int i, int j ) {
        // Only x and y are set here; x0 and y0 keep their old values until the next shift.
        glyph.move(( x = i ), ( y = j ));
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void line( int dx, int dy ) {
        shift( dx, dy );
        glyph.line( x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void vline( int dy ) {
        shift( 0, dy );
        glyph.line( x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void hline( int dx ) {
        shift( dx, 0 );
        glyph.line( x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    // Converts the relative quadratic segment to a cubic one.
    public void curve( int dx1, int dy1, int dx2, int dy2 ) {
        // The end point is the current point plus both offsets; e.g. from (0,0), curve(3,3,3,-3)
        // ends at (6,0) with control points (2,2) and (4,2).
        shift( dx1 + dx2, dy1 + dy2 );
        float dx = 2 * dx1 / 3;
        float dx11 = dx2 / 3 + dx1;
        float dy = 2 * dy1 / 3;
        float dy11 = dy2 / 3 + dy1;
        float x1 = x0 + dx;
        float y1 = y0 + dy;
        float x2 = x0 + dx11;
        float y2 = y0 + dy11;
        glyph.curve( x1, y1, x2, y2, x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFGlyph getGlyph( byte[] bytes ) {
        glyph.reset();
        try {
            load( bytes );
        } catch( IOException e ) {
        }
        glyph.close();
        return glyph.copy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void shift( float x, float y ) {
        x0 = this.x;
        y0 = this.y;
        this.x += x;
        this.y += y;
    }

}
