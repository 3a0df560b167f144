/*
 * Holds PDF glyph outlines for a font built from either an AWT Font or an FFontDescription, and
 * fills them lazily. The two newBuilder overrides pair an AWT Font with SwingBuilder, which traces
 * shapes with PGlyphBuilder, and an FFontDescription with ArchiveBuilder, which decodes stored
 * glyph bytes with PGlyphParser. Each builder stores its result in the glyphs array by index.
 * getGlyph asks the builder to load a glyph before reading its slot, and newFont wraps the
 * description in a PDFFont after check.
 */
package com.gp.image.graphics.pdf.fonts;

import com.gp.client.graphics.general.fonts.UArchiveFontBuilder;
import com.gp.client.graphics.general.fonts.UFontBuilder;
import com.gp.client.graphics.general.fonts.UFontDescription;
import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.client.graphics.general.fonts.USwingFontBuilder;
import com.gp.image.graphics.flash.fonts.FFontDescription;

import java.awt.Font;
import java.awt.Shape;

public class PDFFontDescription extends UFontDescription {

    private PDFGlyph[] glyphs;
    public String id;

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFFontDescription( FFontDescription fontDescription, String id ) {
        super( fontDescription );
        this.id = id;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFFontDescription( Font font, String id ) {
        super( font );
        this.id = id;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected UFontBuilder newBuilder( Font font ) {
        return new SwingBuilder( this, font );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected UFontBuilder newBuilder( FFontDescription fontDescription ) {
        return new ArchiveBuilder( this, fontDescription );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final PDFGlyph getGlyph( int i ) {
        // An index of -1, which PDFFont.glyphAt passes when indexOf finds nothing, yields null
        // without touching the builder or the array.
        if( i == -1 )
            return null;
        // loadGlyph is called first so the builder can fill slot i before it is read; the array
        // must already exist from newGlyphs.
        builder.loadGlyph( i );
        return glyphs[i];
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public boolean hasGlyphs() {
        return glyphs != null;
    }

    /**
     * Requires the array from newGlyphs; a null array or an index outside it throws.
     */
    public boolean hasGlyph( int i ) {
        return glyphs[ i ] != null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void newGlyphs( int n ) {
        // Replaces any earlier array, so glyphs stored before are dropped.
        glyphs = new PDFGlyph[ n ];
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public UFontInterface newFont() {
        check();
        return new PDFFont( this );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private final static class SwingBuilder extends USwingFontBuilder {

        /**
         * One PGlyphBuilder is reused for every glyph; its getGlyph returns a copy, so stored
         * glyphs don't share its buffers.
         */
        private final PGlyphBuilder pdfBuilder = new PGlyphBuilder();

        protected SwingBuilder( PDFFontDescription dsc, Font font ) {
            super( dsc, font );
        }

        protected void setGlyph( int i, Shape shape ) {
            ((PDFFontDescription)dsc).glyphs[ i ] = pdfBuilder.getGlyph( shape );
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private final static class ArchiveBuilder extends UArchiveFontBuilder {

        /**
         * Reused for every glyph as well; each stored glyph is a copy of the parser's working
         * glyph.
         */
        private final PGlyphParser pdfParser = new PGlyphParser();

        protected ArchiveBuilder( PDFFontDescription dsc, FFontDescription fontDescription ) {
            super( dsc, fontDescription );
        }

        protected void setGlyph( int i, byte[] glyphBytes )  {
            ((PDFFontDescription)dsc).glyphs[ i ] = pdfParser.getGlyph( glyphBytes );
        }

    }

}
