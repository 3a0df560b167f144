/*
 * Collects a PDF content stream in memory and writes it out as a stream object with its
 * dictionary. reset empties the buffer and, when compression is on, layers a new
 * DeflaterOutputStream over it. The write helpers all go through that content stream, and most
 * drop any IOException. writeTo finishes the deflater, writes the optional /Filter and the /Length
 * entries, then copies the buffered bytes to the output.
 */
package com.gp.image.graphics.pdf.res;

import com.gp.client.graphics.general.UOutputStream;
import com.gp.client.graphics.general.io.UnsyncByteArrayOutputStream;
import com.gp.image.graphics.pdf.PDFOutputStream;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public final class PDFContentResource extends PDFObjectResource {

    private final boolean isCompressed;
    /**
     * Holds the final stream bytes; 10000 is only the starting capacity.
     */
    private UnsyncByteArrayOutputStream buffer = new UnsyncByteArrayOutputStream( 10000 );
    /**
     * Either buffer itself or a deflater writing into it, as set by reset.
     */
    private OutputStream content;

    ///////////////////////////////////////////////////////////////////////////////////////

    public PDFContentResource( boolean isCompressed ) {
        this.isCompressed = isCompressed;
        // reset must run here so content exists before any write.
        reset();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void reset() {
        buffer.reset();
        OutputStream stream;
        // A new deflater is made each time, since a finished one accepts no more data.
        if( isCompressed )
            stream = new DeflaterOutputStream( buffer );
        else
            stream = buffer;
        content = stream;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected final void writeTo( PDFOutputStream stream ) throws IOException {
        stream.write( "<<" );
        if( content instanceof DeflaterOutputStream ) {
            ((DeflaterOutputStream)content).finish();
            stream.write( "\t/Filter /FlateDecode \n" );
        }
        stream.write( "\t/Length " );
        // The length is the buffer position, i.e. the bytes actually stored, compressed or not.
        stream.writeInt( buffer.getPosition() );
        stream.writeln( " >>" );
        stream.writeln( "stream" );
        buffer.copyTo( stream.stream );
        // copyTo writes straight to the wrapped stream, so count is advanced by hand by the number
        // of bytes it wrote.
        stream.count += buffer.getPosition();
        stream.writeln( "\nendstream" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeInt( int i ) {
        try {
            UOutputStream.writeInt( content, i );
        } catch( IOException e ) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeDouble( double d ) {
        try {
            UOutputStream.writeDouble( content, d );
        } catch( IOException e ) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeChar( char c ) {
        try {
            content.write( c );
        } catch( IOException e ) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeString( String s ) {
        try {
            UOutputStream.writeString( content, s );
        } catch( IOException e ) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeFloat( float f, int i ) {
        try {
            UOutputStream.writeFloat( content, f, i );
        } catch( IOException e ) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeMatrix( AffineTransform at ) {
        // PDF cm takes a b c d e f, so the AWT values go in the order scaleX, shearY, shearX,
        // scaleY, translateX, translateY.
        writeDouble( at.getScaleX());
        writeChar( ' ' );
        writeDouble( at.getShearY());
        writeChar( ' ' );
        writeDouble( at.getShearX());
        writeChar( ' ' );
        writeDouble( at.getScaleY());
        writeChar( ' ' );
        writeDouble( at.getTranslateX());
        writeChar( ' ' );
        writeDouble( at.getTranslateY());
        writeString( " cm" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeMatrix( double d, double d1, double d2, double d3, double d4, double d5 ) {
        writeDouble( d );
        writeChar( ' ' );
        writeDouble( d1 );
        writeChar( ' ' );
        writeDouble( d2 );
        writeChar( ' ' );
        writeDouble( d3 );
        writeChar( ' ' );
        writeDouble( d4 );
        writeChar( ' ' );
        writeDouble( d5 );
        writeString( " cm" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeBytes( byte[] bytes ) throws IOException {
        // Unlike the other helpers, this one lets IOException through.
        content.write( bytes );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public OutputStream getStream() {
        // reset replaces this stream, so callers should fetch it again after a reset.
        return content;
    }

}
