package com.gp.image.graphics.pdf.res;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.res.annot.PDFFieldResource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The document catalog (object 1, the trailer's /Root). It points at the page tree, object 2,
 * and lists the form fields of the page in an AcroForm.
 */
public class PDFDocumentCatalogObject extends PDFObjectResource {

    /**
     * Object id of the page tree, fixed by the registration order of the output stream.
     */
    static final int PAGES_ID = 2;

    /**
     * Only references to these fields are written, so each must be registered as an object with
     * its own id before writeTo.
     */
    private final ArrayList fields = new ArrayList();

    ///////////////////////////////////////////////////////////////////////////////////////

    public void addField( PDFFieldResource field ) {
        fields.add( field );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /Catalog" );
        stream.write( "\t/Pages " );
        // Must match the id the page tree is registered under; changing the registration order
        // breaks this reference.
        stream.writeInt( PAGES_ID );
        stream.writeln( " 0 R" );
        // With no fields, no AcroForm entry is written at all.
        if( !fields.isEmpty()) {
            stream.write( "\t/AcroForm << /Fields [" );
            for( int i = 0; i < fields.size(); i++ ) {
                stream.write( ' ' );
                ((PDFObjectResource)fields.get( i )).writeRef( stream );
            }
            stream.writeln( " ]" );
            // The fields have no appearance streams of their own, so the viewer builds them from
            // /DA with the Helvetica font given in /DR.
            stream.writeln( "\t\t/NeedAppearances true" );
            stream.write( "\t\t/DA " );
            // Written as an escaped literal, since /DA is a string.
            writeLiteral( stream, PDFFieldResource.DEFAULT_APPEARANCE );
            stream.write( '\n' );
            // The font dictionary is written inline, so it needs no object id of its own.
            stream.writeln( "\t\t/DR << /Font << /Helv << /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >> >> >>" );
            stream.writeln( "\t>>" );
        }
        stream.writeln( ">>" );
    }

}
