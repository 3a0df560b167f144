package com.gp.image.graphics.pdf.res.annot;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.res.PDFObjectResource;

import java.awt.Color;
import java.io.IOException;

/**
 * A read-only text field showing a text in a box of the given background colour. It starts
 * hidden; the buttons that refer to it show or hide it.
 */
public class PDFFieldResource extends PDFObjectResource {

    /**
     * Default appearance of the field text: Helvetica (named /Helv in the form resources), size
     * chosen by the viewer, black.
     */
    public static final String DEFAULT_APPEARANCE = "/Helv 0 Tf 0 g";

    private final String text;
    private final int x1, y1, x2, y2;
    private final Color color;

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * The rectangle is in page space, (x1, y1) the lower left and (x2, y2) the upper right corner.
     */
    public PDFFieldResource( String text, int x1, int y1, int x2, int y2, Color color ) {
        this.text = text;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.color = color;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /Annot /Subtype /Widget" );
        writeRect( stream, x1, y1, x2, y2 );
        // Flag 2 hides the annotation, 4 lets it print once it is shown.
        stream.writeln( "\t/F 6" );
        stream.writeln( "\t/FT /Tx" );
        stream.write( "\t/T (F" );
        // The field name is "F" followed by the object id, e.g. object 12 gives (F12).
        stream.writeInt( objID );
        stream.writeln( ")" );
        stream.write( "\t/V " );
        writeLiteral( stream, text );
        stream.write( '\n' );
        // Field flags: read-only (1) and multi-line (4096).
        stream.writeln( "\t/Ff 4097" );
        stream.write( "\t/DA " );
        // The appearance string is written as a literal string, not as a name.
        writeLiteral( stream, DEFAULT_APPEARANCE );
        stream.write( '\n' );
        // The border colour is always black.
        stream.write( "\t/MK << /BC [0 0 0]" );
        // A null colour leaves /BG out, so no background colour is given.
        if( color != null ) {
            stream.write( " /BG [" );
            writeColor( stream, color );
            stream.write( "]" );
        }
        stream.writeln( " >>" );
        stream.writeln( ">>" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    static void writeRect( PDFOutputStream stream, int x1, int y1, int x2, int y2 ) throws IOException {
        stream.write( "\t/Rect [" );
        stream.writeInt( Math.min( x1, x2 ));
        stream.write( ' ' );
        stream.writeInt( Math.min( y1, y2 ));
        stream.write( ' ' );
        stream.writeInt( Math.max( x1, x2 ));
        stream.write( ' ' );
        stream.writeInt( Math.max( y1, y2 ));
        stream.writeln( "]" );
    }

}
