/*
 * Turns an AWT Shape into a PDFGlyph by recording the shape's segments into one reused glyph and
 * returning a copy. getGlyph runs the inherited build, and the segment hooks below write into the
 * shared glyph. shift keeps the previous and current end points in absolute coordinates, which
 * quadratic needs to turn a quadratic segment into a cubic one.
 */
package com.gp.image.graphics.pdf.fonts;

import com.gp.client.graphics.general.UGlyphBuilder;

import java.awt.Shape;

public class PGlyphBuilder extends UGlyphBuilder {

    private PDFGlyph glyph = new PDFGlyph();
    private float x, y;
    private float x0, y0;

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFGlyph getGlyph( Shape shape ) {
        build( shape );
        // A copy is returned because the shared glyph is reset in init and refilled for the next
        // shape.
        return glyph.copy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void init() {
        glyph.reset();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void move( float x, float y ) {
        shift( x, y );
        glyph.move( this.x, this.y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void line( float x, float y ) {
        shift( x, y );
        glyph.line( this.x, this.y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    // Converts the quadratic segment to the equivalent cubic one.
    protected void quadratic( float x1, float y1, float x2, float y2 ) {
        shift( x2, y2 );
        // The control points are start + 2/3(control - start) and end + 2/3(control - end): from
        // (0,0) via (3,3) to (6,0) this gives (2,2) and (4,2).
        float dx = 2 * ( x1 - x0 ) / 3;
        float dx1 = ( x - x0 ) / 3 + dx;
        float dy = 2 * ( y1 - y0 ) / 3;
        float dy1 = ( y - y0 ) / 3 + dy;
        x1 = x0 + dx;
        y1 = y0 + dy;
        x2 = x0 + dx1;
        y2 = y0 + dy1;
        glyph.curve( x1, y1, x2, y2, x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void cubic( float x1, float y1, float x2, float y2, float x3, float y3 ) {
        // Cubic points pass through unchanged; shift only records the end point for a later
        // quadratic.
        shift( x3, y3 );
        glyph.curve( x1, y1, x2, y2, x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void close() {
        glyph.close();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void finish() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void shift( float x, float y ) {
        x0 = this.x;
        y0 = this.y;
        this.x = x;
        this.y = y;
    }

}
