package com.gp.image.graphics.pdf.res.annot;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.res.PDFObjectResource;

import java.io.IOException;

/**
 * A clickable area of the page (a link annotation without border). Clicking it shows its field
 * when state is true, or hides it when state is false. The group names the annotation.
 */
public class PDFButtonResource extends PDFObjectResource {

    private final String group;
    private final PDFFieldResource field;
    private final boolean state;
    private final int x1, y1, x2, y2;

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * The rectangle is in page space, (x1, y1) the lower left and (x2, y2) the upper right corner.
     * The field may be null, for an area without action.
     */
    public PDFButtonResource( String group, PDFFieldResource field, boolean state, int x1, int y1, int x2, int y2 ) {
        this.group = group;
        this.field = field;
        this.state = state;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /Annot /Subtype /Link" );
        PDFFieldResource.writeRect( stream, x1, y1, x2, y2 );
        // No visible border, and /H /N gives no highlight when the area is clicked.
        stream.writeln( "\t/Border [0 0 0] /H /N" );
        // The annotation name is optional; a null group leaves /NM out.
        if( group != null ) {
            stream.write( "\t/NM " );
            writeLiteral( stream, group );
            stream.write( '\n' );
        }
        // Without a field the area has no action and clicking it does nothing.
        if( field != null ) {
            stream.write( "\t/A << /S /Hide /T " );
            field.writeRef( stream );
            stream.write( " /H " );
            // The Hide action hides its target when /H is true, so a state of true (show) writes
            // false.
            stream.write( state ? "false" : "true" );
            stream.writeln( " >>" );
        }
        stream.writeln( ">>" );
    }

}
