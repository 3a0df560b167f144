package com.gp.image.graphics.pdf.res;

import com.gp.image.graphics.pdf.PDFOutputStream;

import java.io.IOException;

/**
 * The root of the page tree. A document has a single page, registered third (object 3), right
 * after the catalog and this tree.
 */
public class PDFPageTreeObject extends PDFObjectResource {

    /**
     * Object id of the only page, fixed by the registration order of the output stream.
     */
    static final int PAGE_ID = 3;

    ///////////////////////////////////////////////////////////////////////////////////////

    private PDFPageTreeObject() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns a new tree for each document, since the tree takes the id of the document it is
     * registered in.
     */
    public static PDFPageTreeObject getInstance() {
        return new PDFPageTreeObject();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /Pages" );
        stream.write( "\t/Kids [" );
        // The only kid is written as the reference "3 0 R", so the page must really be the third
        // object registered in the document.
        stream.writeInt( PAGE_ID );
        stream.writeln( " 0 R]" );
        // Count must equal the number of pages under this node, which is the single reference in
        // Kids.
        stream.writeln( "\t/Count 1" );
        stream.writeln( ">>" );
    }

}
