/*
 * Holds an RGB image as a PDF image XObject and writes its stream object with width, height, 8-bit
 * DeviceRGB colour and an optional FlateDecode filter. The pixel bytes are produced once at
 * construction by MxImageHeap, compressed or not to match the flag written in the dictionary.
 * Collection, built with the name XObject, creates images, registers each with the output stream
 * and adds it to its list.
 */
package com.gp.image.graphics.pdf.res;

import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.image.graphics.pdf.PDFOutputStream;

import java.awt.Image;
import java.io.IOException;

public class PDFImageResource extends PDFObjectResource {

    public final int width;
    public final int height;
    public final byte[] bytes;

    ///////////////////////////////////////////////////////////////////////////////////////

    private final boolean isCompressed;

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFImageResource( MxImageHeap.ImageEntry entry, boolean isCompressed ) {
        width = entry.getWidth();
        height = entry.getHeight();
        this.isCompressed = isCompressed;
        // The same flag picks the byte encoding here and the /Filter entry in writeTo, so the two
        // always agree.
        bytes = entry.getPDFBytes( isCompressed );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFImageResource( Image image, boolean isCompressed ) {
        // Image.getWidth(null) and getHeight(null) return -1 until the size is known, so the image
        // must already be loaded.
        width = image.getWidth( null );
        height = image.getHeight( null );
        this.isCompressed = isCompressed;
        bytes = MxImageHeap.ImageEntry.getPDFBytes( image, isCompressed );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /XObject" );
        stream.writeln( "\t/Subtype /Image" );
        stream.write( "\t/Width " );
        stream.writeInt( width );
        stream.writeln( "" );
        stream.write( "\t/Height " );
        stream.writeInt( height );
        stream.writeln( "" );
        stream.writeln( "\t/ColorSpace /DeviceRGB" );
        stream.writeln( "\t/BitsPerComponent 8" );
        if( isCompressed )
            stream.write( "\t/Filter /FlateDecode \n" );
        stream.write( "\t/Length " );
        // Length is the stored byte count, already compressed when the flag is set.
        stream.writeInt( bytes.length );
        stream.writeln( " >>" );
        stream.writeln( "stream" );
        stream.write( bytes );
        stream.writeln( "\nendstream" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static class Collection extends PDFResourceCollection.Dictionary {

        ///////////////////////////////////////////////////////////////////////////////////////

        public Collection() {
            super( "XObject" );
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public PDFImageResource getInstance( PDFOutputStream stream, MxImageHeap.ImageEntry entry ) {
            // Each call builds and registers a new resource, even for an entry seen before;
            // compression follows the output stream's setting.
            PDFImageResource resource = new PDFImageResource( entry, stream.isCompressed );
            stream.register( resource );
            this.list.add( resource );
            return resource;
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public PDFImageResource getInstance( PDFOutputStream stream, Image image ) {
            PDFImageResource resource = new PDFImageResource( image, stream.isCompressed );
            stream.register( resource );
            this.list.add( resource );
            return resource;
        }

    }

}
