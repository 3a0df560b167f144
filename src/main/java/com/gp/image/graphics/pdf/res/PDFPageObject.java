package com.gp.image.graphics.pdf.res;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.res.color.PDFExtGSStateResource;
import com.gp.image.graphics.pdf.res.color.PDFPatternResource;
import com.gp.image.graphics.pdf.res.font.PDFFontResource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The single page of the document (object 3). Its parent is the page tree (object 2) and its
 * content stream is object 4, as fixed by the registration order of the output stream.
 */
public class PDFPageObject extends PDFObjectResource {

    static final int PARENT_ID = 2;
    /**
     * These must match the ids the output stream gives the page tree and the content stream;
     * registering objects in another order breaks both references.
     */
    static final int CONTENTS_ID = 4;

    public final PDFFontResource.Collection fonts = new PDFFontResource.Collection();
    public final PDFImageResource.Collection xObjects = new PDFImageResource.Collection();
    public final PDFPatternResource.Collection patterns = new PDFPatternResource.Collection();
    /**
     * Public so that PDFStyle can see whether an opacity state has already been used on the page.
     */
    public final PDFExtGSStateResource.Collection states = new PDFExtGSStateResource.Collection();

    private final PDFResourceCollection resources = new PDFResourceCollection();
    private final ArrayList annotations = new ArrayList();
    /**
     * The page size in default user units of 1/72 inch; 0 until setExtent is called.
     */
    private int width;
    private int height;

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFPageObject() {
        resources.add( fonts );
        resources.add( xObjects );
        resources.add( patterns );
        resources.add( states );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Adds an annotation (a form field or a button) to the page's /Annots.
     */
    public void addResource( PDFObjectResource annotation ) {
        // Only a reference is written, so each annotation must also be registered as an object of
        // its own.
        annotations.add( annotation );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void setExtent( int width, int height ) {
        this.width = width;
        this.height = height;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called once drawing is over and before any object is written: resources that depend on
     * everything drawn (the glyphs of Type 3 fonts) register their objects now.
     */
    public void flush( PDFOutputStream stream ) {
        fonts.prepare( stream );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /Page" );
        stream.write( "\t/Parent " );
        stream.writeInt( PARENT_ID );
        stream.writeln( " 0 R" );
        // The origin is at 0 0, so y runs up from the bottom edge.
        stream.write( "\t/MediaBox [0 0 " );
        stream.writeInt( width );
        stream.write( ' ' );
        stream.writeInt( height );
        stream.writeln( "]" );
        resources.writeTo( stream );
        stream.write( "\t/Contents " );
        stream.writeInt( CONTENTS_ID );
        stream.writeln( " 0 R" );
        // With no annotations, no /Annots key is written.
        if( !annotations.isEmpty()) {
            stream.write( "\t/Annots [" );
            for( int i = 0; i < annotations.size(); i++ ) {
                stream.write( ' ' );
                ((PDFObjectResource)annotations.get( i )).writeRef( stream );
            }
            stream.writeln( " ]" );
        }
        stream.writeln( ">>" );
    }

}
