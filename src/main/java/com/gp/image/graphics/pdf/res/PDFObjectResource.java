package com.gp.image.graphics.pdf.res;

import com.gp.image.graphics.pdf.PDFOutputStream;

import java.awt.Color;
import java.io.IOException;

/**
 * An indirect PDF object. The output stream gives it its id when it is registered and records its
 * byte offset right before writeObjectTo, for the xref table.
 */
public abstract class PDFObjectResource {

    /**
     * Stays 0 until the output stream registers the object, so references and names are meaningful
     * only after registration.
     */
    public int objID;
    public int offset;

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Prefix of the name the page resources give this object; the name is the prefix followed by
     * the object id, e.g. /Im7.
     */
    public String getPrefix() {
        // The default gives names like /R5.
        return "R";
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Writes "id 0 obj", the body of the object and "endobj".
     */
    public final void writeObjectTo( PDFOutputStream stream ) throws IOException {
        stream.writeInt( objID );
        // The generation number is always 0, here and in writeRef.
        stream.writeln( " 0 obj" );
        writeTo( stream );
        // writeTo ends with a newline, so endobj starts a line of its own.
        stream.writeln( "endobj" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Writes the body of the object (a dictionary, or a dictionary and its stream), ending with a
     * new line.
     */
    protected abstract void writeTo( PDFOutputStream stream ) throws IOException;

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeRef( PDFOutputStream stream ) throws IOException {
        stream.writeInt( objID );
        stream.write( " 0 R" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Writes the resource name, e.g. "/Im7".
     */
    public void writeName( PDFOutputStream stream ) throws IOException {
        stream.write( '/' );
        stream.write( getPrefix());
        stream.writeInt( objID );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Writes a literal string, escaping the characters that would end it. Characters are written
     * as their low byte.
     */
    public static void writeLiteral( PDFOutputStream stream, String text ) throws IOException {
        stream.write( '(' );
        for( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt( i );
            // Escaping these keeps the parentheses balanced and the end of the string unambiguous:
            // a(b) becomes (a\(b\)).
            if( c == '(' || c == ')' || c == '\\' ) {
                stream.write( '\\' );
                stream.write( c );
            } else if( c == '\n' ) {
                // An unescaped line break inside a literal string is read as a single LF, so CR
                // and LF are escaped to keep them as they are.
                stream.write( "\\n" );
            } else if( c == '\r' ) {
                stream.write( "\\r" );
            } else {
                stream.write( c );
            }
        }
        stream.write( ')' );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Writes the color as three fractions from 0 to 1, e.g. "1 0.502 0".
     */
    public static void writeColor( PDFOutputStream stream, Color color ) throws IOException {
        // Three decimals: 128 gives 0.502. This is the same format as PDFFillStyle.writeColor, but
        // it goes to the file stream, not the page content.
        stream.writeFloat( color.getRed() / 255f, 3 );
        stream.write( ' ' );
        stream.writeFloat( color.getGreen() / 255f, 3 );
        stream.write( ' ' );
        stream.writeFloat( color.getBlue() / 255f, 3 );
    }

}
