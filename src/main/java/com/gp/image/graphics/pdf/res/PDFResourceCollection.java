/*
 * Collects the resource dictionaries of one page and writes them as its /Resources entry. Callers
 * add Dictionary subclasses; writeTo emits a fixed ProcSet line, then asks each dictionary in turn
 * to write itself. Each dictionary writes its members as name and reference pairs, and skips
 * itself when it has none.
 */
package com.gp.image.graphics.pdf.res;

import com.gp.image.graphics.pdf.PDFOutputStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The resource dictionary of a page: one named sub-dictionary (Font, XObject, Pattern,
 * ExtGState...) for each kind of resource the content stream refers to.
 */
public class PDFResourceCollection {

    /**
     * Raw list of Dictionary objects, written in the order they were added; add does no duplicate
     * check, so a dictionary added twice is written twice.
     */
    private final ArrayList dictionaries = new ArrayList();

    ///////////////////////////////////////////////////////////////////////////////////////

    public void add( Dictionary dictionary ) {
        dictionaries.add( dictionary );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Writes "/Resources << ... >>"; empty sub-dictionaries are left out.
     */
    public void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "\t/Resources <<" );
        // The ProcSet line is written even when every dictionary is empty.
        stream.writeln( "\t\t/ProcSet [/PDF /Text /ImageB /ImageC /ImageI]" );
        for( int i = 0; i < dictionaries.size(); i++ ) {
            ((Dictionary)dictionaries.get( i )).writeTo( stream );
        }
        stream.writeln( "\t>>" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * A named list of resources, written as "/Name << /Prefix1 1 0 R ... >>".
     */
    public static abstract class Dictionary {

        public final String name;
        /**
         * Subclasses fill this with PDFObjectResource entries, which writeTo casts each element to
         * when writing.
         */
        protected final ArrayList list = new ArrayList();

        ///////////////////////////////////////////////////////////////////////////////////////

        protected Dictionary( String name ) {
            this.name = name;
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public boolean isEmpty() {
            return list.isEmpty();
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public void writeTo( PDFOutputStream stream ) throws IOException {
            // Leaving an empty dictionary out avoids writing an empty "/Name << >>" entry for a
            // resource kind the page never used.
            if( list.isEmpty())
                return;
            stream.write( "\t\t/" );
            stream.write( name );
            stream.writeln( " <<" );
            for( int i = 0; i < list.size(); i++ ) {
                PDFObjectResource resource = (PDFObjectResource)list.get( i );
                stream.write( "\t\t\t" );
                // The name and the reference come from the resource itself, so its object id must
                // be set before the page is written.
                resource.writeName( stream );
                stream.write( ' ' );
                resource.writeRef( stream );
                stream.write( '\n' );
            }
            stream.writeln( "\t\t>>" );
        }

    }

}
