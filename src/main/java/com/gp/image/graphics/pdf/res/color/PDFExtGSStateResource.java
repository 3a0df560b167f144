/*
 * Defines an opacity graphics state and the per-page dictionary that hands out one shared state
 * for each pair of fill and stroke opacities. getInstance searches the list linearly; on a miss it
 * creates the state, registers it with the output stream and adds it to the list, which the page's
 * resource dictionary later writes.
 */
package com.gp.image.graphics.pdf.res.color;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.res.PDFObjectResource;
import com.gp.image.graphics.pdf.res.PDFResourceCollection;

import java.io.IOException;

/**
 * A graphics state parameter dictionary setting the constant opacity of fills (/ca) and of
 * strokes (/CA), each from 0 (invisible) to 1 (opaque).
 */
public class PDFExtGSStateResource extends PDFObjectResource {

    /**
     * Public and final so getInstance can compare states directly.
     */
    public final float fill;
    public final float stroke;

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFExtGSStateResource( float fill, float stroke ) {
        this.fill = fill;
        this.stroke = stroke;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public String getPrefix() {
        return "GS";
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.write( "<<\t/Type /ExtGState /ca " );
        // Both opacities go through writeFloat with three as its second argument.
        stream.writeFloat( fill, 3 );
        stream.write( " /CA " );
        stream.writeFloat( stroke, 3 );
        stream.writeln( " >>" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * The ExtGState dictionary of a page; one state is made for each pair of opacities.
     */
    public static class Collection extends PDFResourceCollection.Dictionary {

        public Collection() {
            super( "ExtGState" );
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public PDFExtGSStateResource getInstance( PDFOutputStream stream, float fill, float stroke ) {
            for( int i = 0; i < list.size(); i++ ) {
                PDFExtGSStateResource state = (PDFExtGSStateResource)list.get( i );
                // Exact float equality: 0.5f matches 0.5f, but values differing in their last bit
                // get separate states, and a NaN opacity never matches.
                if( state.fill == fill && state.stroke == stroke )
                    return state;
            }
            PDFExtGSStateResource state = new PDFExtGSStateResource( fill, stroke );
            // Both steps are needed: the stream gives the state its object, the list puts it in
            // this page's dictionary.
            stream.register( state );
            list.add( state );
            return state;
        }

    }

}
