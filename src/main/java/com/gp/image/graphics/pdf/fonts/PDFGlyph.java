/*
 * Records a glyph outline as a list of path commands with a parallel list of coordinates, and
 * writes it out as PDF path operators filled with 'f'. The protected move, line, curve and close
 * calls append to both arrays through ensure, which grows them, and reset lets one instance be
 * refilled. The builders reuse one instance and hand out copy(), a snapshot trimmed to the used
 * length. writeTo replays the commands in order, reading two coordinates for each move or line and
 * six for each curve.
 */
package com.gp.image.graphics.pdf.fonts;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OutputStream;

public class PDFGlyph {

    /**
     * Flat x,y pairs in path order; only the first coordsCount entries are valid.
     */
    private float[]  coords;
    private byte[] commands;

    private int commandCount = 0;
    /**
     * writeTo also uses this as its read cursor; because each command is read back with as many
     * coordinates as it stored, the count ends at its recorded value.
     */
    private int coordsCount  = 0;

    ///////////////////////////////////////////////////////////////////////////////////////

    private final static byte MOVE = 0;
    private final static byte LINE = 1;
    private final static byte CRVE = 2;
    /**
     * DONE, appended by close, is skipped by writeTo without output or newline.
     */
    private final static byte DONE = 3;

    ///////////////////////////////////////////////////////////////////////////////////////

    public void writeTo( OutputStream stream, AffineTransform transform, int height ) throws IOException {
        coordsCount = 0;
        for( int i = 0; i < commandCount; i++ ) {
            switch( commands[ i ]) {
                case MOVE:
                    // Operands come before the operator, as PDF content syntax requires; each
                    // point is written as 'x y ' with the y axis flipped.
                    write( stream, coords[ coordsCount++ ], coords[ coordsCount++ ], transform, height );
                    stream.write( 'm' );
                    break;
                case CRVE:
                    write( stream, coords[ coordsCount++ ], coords[ coordsCount++ ], transform, height );
                    write( stream, coords[ coordsCount++ ], coords[ coordsCount++ ], transform, height );
                    write( stream, coords[ coordsCount++ ], coords[ coordsCount++ ], transform, height );
                    stream.write( 'c' );
                    break;
                case LINE:
                    write( stream, coords[ coordsCount++ ], coords[ coordsCount++ ], transform, height );
                    stream.write( 'l' );
                    break;
                default:
                    // DONE entries also skip the newline below.
                    continue;
            }
            stream.write( '\n' );
        }
        // The whole outline is filled once, after all contours.
        stream.write( 'f' );
        stream.write( '\n' );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static void  write( OutputStream stream, float x, float y, AffineTransform transform, int height ) throws IOException {
        // Applies the affine map x' = scaleX*x + shearX*y + translateX, y' = shearY*x + scaleY*y +
        // translateY; a null transform leaves the point unchanged.
        if( transform != null ) {
            float a = (float)transform.getScaleX();
            float b = (float)transform.getShearX();
            float c = (float)transform.getTranslateX();
            float d = (float)transform.getScaleY();
            float e = (float)transform.getShearY();
            float f = (float)transform.getTranslateY();
            float x0 = x;
            float y0 = y;
            x = (a * x0 + b * y0) + c;
            y = (e * x0 + d * y0) + f;
        }
        write( stream, x );
        stream.write( ' ' );
        // Flips y against height: with an identity transform, the point (2, 3) and height 100,
        // this writes '2 97 '.
        write( stream, height - y );
        stream.write( ' ' );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    // Writes the value with at most three (truncated) decimal digits.
    public static void write( OutputStream stream, float f) throws IOException {
        if( f < 0 ) {
            stream.write( '-' );
            f = -f;
        }
        int a = (int)f;
        if( a < 10 )
            stream.write( '0' + a );
        else
            stream.write((Integer.toString( a )).getBytes() );
        // Keeps three truncated fraction digits: 3.0625 gives integer part 3 and 62, written as
        // '3.062'; a whole number writes no point.
        a = (int)(( f - a ) * 1000 );
        if( a == 0 )
            return;
        stream.write( '.' );
        // Zeros are padded in front so the digits keep their place, e.g. 7 becomes '.007';
        // trailing zeros stay, so 1.5 prints '1.500'.
        if( a < 10 ) {
            stream.write( '0' );
            stream.write( '0' );
            stream.write( '0' + a );
        } else
        if( a < 100 ) {
            stream.write( '0' );
            stream.write( '0' + a / 10 );
            stream.write( '0' + a % 10 );
        } else {
            int b = a / 100;
            a -= b * 100;
            stream.write( '0' + b );
            stream.write( '0' + a / 10 );
            stream.write( '0' + a % 10);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected PDFGlyph copy() {
        // The snapshot gets arrays exactly the used length, so a later reset or append on this
        // instance doesn't affect it.
        PDFGlyph glyph = new PDFGlyph();
        glyph.commandCount = commandCount;
        glyph.coordsCount = coordsCount;
        glyph.commands = new byte[ commandCount ];
        System.arraycopy( commands, 0, glyph.commands, 0, commandCount );
        glyph.coords = new float[ coordsCount ];
        System.arraycopy( coords, 0, glyph.coords, 0, coordsCount );
        return glyph;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void reset() {
        // Keeps the arrays for reuse; only the counts go back to zero.
        coordsCount = 0;
        commandCount = 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void close() {
        ensure();
        commands[ commandCount++ ] = DONE;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void curve( float x1, float y1, float x2, float y2, float x3, float y3 ) {
        ensure();
        commands[ commandCount++ ] = CRVE;
        coords[ coordsCount++ ] = x1;
        coords[ coordsCount++ ] = y1;
        coords[ coordsCount++ ] = x2;
        coords[ coordsCount++ ] = y2;
        coords[ coordsCount++ ] = x3;
        coords[ coordsCount++ ] = y3;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void line( float x, float y ) {
        move( LINE, x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void move( float x, float y ) {
        move( MOVE, x, y );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void move( byte command, float x, float y ) {
        ensure();
        commands[ commandCount++ ] = command;
        coords[ coordsCount++ ] = x;
        coords[ coordsCount++ ] = y;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void ensure() {
        // Starts with room for 16 commands and 48 coordinates; command storage doubles when full.
        if( commands == null ) {
            commands = new byte[ 0x10 ];
        } else
        if( commandCount == commands.length ) {
            byte[] bytes = new byte[ commandCount << 1 ];
            System.arraycopy( commands, 0, bytes, 0, commandCount );
            commands = bytes;
        }
        if( coords == null ) {
            coords = new float[ 0x30 ];
        } else
        if( coordsCount >= coords.length - 6 ) {
            float[] floats = new float[ Math.max( coordsCount << 1, coordsCount + 6 )];
            System.arraycopy( coords, 0, floats, 0, coordsCount );
            coords = floats;
        }
    }

}
