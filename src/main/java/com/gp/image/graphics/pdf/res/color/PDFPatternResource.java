package com.gp.image.graphics.pdf.res.color;

import com.gp.image.graphics.pdf.PDFOutputStream;
import com.gp.image.graphics.pdf.res.PDFImageResource;
import com.gp.image.graphics.pdf.res.PDFObjectResource;
import com.gp.image.graphics.pdf.res.PDFResourceCollection;

import java.awt.Color;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A pattern colour: an axial or radial shading between two colours, or an image tiled over the
 * page. Coordinates are in the default space of the page (origin bottom left).
 */
public class PDFPatternResource extends PDFObjectResource {

    /**
     * AXIAL and RADIAL are written as the ShadingType, so they must stay 2 and 3. TEXTURE is never
     * written; it only selects tiling.
     */
    private static final int AXIAL = 2;
    private static final int RADIAL = 3;
    private static final int TEXTURE = 0;

    private final int type;
    private final Color c1;
    private final Color c2;
    /**
     * The Coords order differs by type: axial x1 y1 x2 y2, radial x1 y1 r1 x2 y2 r2.
     */
    private final float[] coords;
    private final PDFImageResource texture;
    /**
     * Only textures use the page height; shadings pass 0.
     */
    private final int pageHeight;

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * An axial shading from c1 at (x1, y1) to c2 at (x2, y2).
     */
    public PDFPatternResource( Color c1, Color c2, float x1, float y1, float x2, float y2 ) {
        this( AXIAL, c1, c2, new float[] { x1, y1, x2, y2 }, null, 0 );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * A radial shading from c1 on the circle of centre (x1, y1) and radius r1 to c2 on the circle
     * of centre (x2, y2) and radius r2.
     */
    public PDFPatternResource( Color c1, Color c2, float x1, float y1, float x2, float y2, float r1, float r2 ) {
        // Each radius follows its centre, the order radial Coords need.
        this( RADIAL, c1, c2, new float[] { x1, y1, r1, x2, y2, r2 }, null, 0 );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * The image tiled from the top left corner of a page of the given height.
     */
    public PDFPatternResource( PDFImageResource texture, int pageHeight ) {
        this( TEXTURE, null, null, null, texture, pageHeight );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private PDFPatternResource( int type, Color c1, Color c2, float[] coords, PDFImageResource texture, int pageHeight ) {
        this.type = type;
        this.c1 = c1;
        this.c2 = c2;
        this.coords = coords;
        this.texture = texture;
        this.pageHeight = pageHeight;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public String getPrefix() {
        return "P";
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected void writeTo( PDFOutputStream stream ) throws IOException {
        if( type == TEXTURE )
            writeTiling( stream );
        else
            writeShading( stream );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void writeShading( PDFOutputStream stream ) throws IOException {
        stream.writeln( "<<\t/Type /Pattern /PatternType 2" );
        stream.write( "\t/Shading << /ShadingType " );
        stream.writeInt( type );
        stream.writeln( " /ColorSpace /DeviceRGB" );
        stream.write( "\t\t/Coords [" );
        for( int i = 0; i < coords.length; i++ ) {
            stream.write( ' ' );
            // Two decimals per coordinate, each preceded by a space.
            stream.writeFloat( coords[ i ], 2 );
        }
        stream.writeln( " ]" );
        // A type 2 function with N 1 interpolates linearly from C0 at t = 0 to C1 at t = 1.
        stream.write( "\t\t/Function << /FunctionType 2 /Domain [0 1] /C0 [" );
        writeColor( stream, c1 );
        stream.write( "] /C1 [" );
        writeColor( stream, c2 );
        stream.writeln( "] /N 1 >>" );
        // The end colours continue past both ends, as the Java2D gradient paints do.
        stream.writeln( "\t\t/Extend [true true] >>" );
        stream.writeln( ">>" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void writeTiling( PDFOutputStream stream ) throws IOException {
        // At least 1, so an empty image still gives a non-zero BBox and non-zero steps.
        int w = Math.max( 1, texture.width );
        int h = Math.max( 1, texture.height );
        StringBuffer cell = new StringBuffer();
        // The cell scales the unit image to the tile size and draws it, e.g. a 40 by 30 image
        // gives "q 40 0 0 30 0 0 cm" before the image name. That name must match the one writeName
        // writes into the pattern's Resources below.
        cell.append( "q " ).append( w ).append( " 0 0 " ).append( h ).append( " 0 0 cm /" );
        cell.append( texture.getPrefix()).append( texture.objID ).append( " Do Q" );
        stream.writeln( "<<\t/Type /Pattern /PatternType 1 /PaintType 1 /TilingType 1" );
        stream.write( "\t/BBox [0 0 " );
        stream.writeInt( w );
        stream.write( ' ' );
        stream.writeInt( h );
        stream.write( "] /XStep " );
        stream.writeInt( w );
        stream.write( " /YStep " );
        stream.writeInt( h );
        stream.write( '\n' );
        // Moves the tiles so that one starts at the top left corner of the page.
        stream.write( "\t/Matrix [1 0 0 1 0 " );
        stream.writeInt( pageHeight );
        stream.writeln( "]" );
        stream.write( "\t/Resources << /XObject << " );
        texture.writeName( stream );
        stream.write( ' ' );
        texture.writeRef( stream );
        stream.writeln( " >> >>" );
        stream.write( "\t/Length " );
        // Length is the character count of the cell. It equals the byte count only while the cell
        // stays ASCII.
        stream.writeInt( cell.length());
        stream.writeln( " >>" );
        stream.writeln( "stream" );
        stream.write( cell.toString());
        // The newline before endstream is not part of the stream and is not counted in Length.
        stream.writeln( "\nendstream" );
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * The Pattern dictionary of a page. Shadings with the same colours and coordinates share one
     * pattern; each texture image gets its own.
     */
    public static class Collection extends PDFResourceCollection.Dictionary {

        /**
         * Only shadings are cached, keyed by colours and coordinates.
         */
        private final Hashtable shadings = new Hashtable();

        ///////////////////////////////////////////////////////////////////////////////////////

        public Collection() {
            super( "Pattern" );
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public PDFPatternResource getInstance( PDFOutputStream stream, Color c1, Color c2, float x1, float y1, float x2, float y2 ) {
            // For example, red to blue from (0, 0) to (100, 0) gives
            // "16711680/255:0.0,0.0,100.0,0.0". Colours must not be null, since their RGB values
            // are read.
            String key = key( c1, c2 ) + x1 + ',' + y1 + ',' + x2 + ',' + y2;
            PDFPatternResource pattern = (PDFPatternResource)shadings.get( key );
            if( pattern == null ) {
                pattern = new PDFPatternResource( c1, c2, x1, y1, x2, y2 );
                add( stream, pattern );
                shadings.put( key, pattern );
            }
            return pattern;
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        /**
         * A radial shading: (x1, y1) and (x2, y2) are the centres of the start and end circles,
         * x3 and y3 their radii.
         */
        public PDFPatternResource getInstance( PDFOutputStream stream, Color c1, Color c2, float x1, float y1, float x2, float y2, float x3, float y3 ) {
            // Six numbers, so a radial key never equals a four-number axial key with the same
            // colours.
            String key = key( c1, c2 ) + x1 + ',' + y1 + ',' + x2 + ',' + y2 + ',' + x3 + ',' + y3;
            PDFPatternResource pattern = (PDFPatternResource)shadings.get( key );
            if( pattern == null ) {
                pattern = new PDFPatternResource( c1, c2, x1, y1, x2, y2, x3, y3 );
                add( stream, pattern );
                shadings.put( key, pattern );
            }
            return pattern;
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        public PDFPatternResource getInstance( PDFOutputStream stream, PDFImageResource texture ) {
            // Textures are not cached: every call registers a new pattern, even for the same
            // image. The page height is read at this call.
            PDFPatternResource pattern = new PDFPatternResource( texture, stream.height );
            add( stream, pattern );
            return pattern;
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        private void add( PDFOutputStream stream, PDFPatternResource pattern ) {
            stream.register( pattern );
            list.add( pattern );
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        private static String key( Color c1, Color c2 ) {
            // The mask drops alpha, so colours that differ only in alpha share one pattern.
            return (c1.getRGB() & 0xffffff) + "/" + (c2.getRGB() & 0xffffff) + ":";
        }

    }

}
