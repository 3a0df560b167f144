/*
 * Writes raster images into the EPS stream as a PostScript image dictionary followed by the pixel
 * data as hex text. Both public entry points get encoded bytes from MxImageHeap.ImageEntry,
 * compressed or not, and hand them to one writer. That writer emits the RGB color space, the
 * dictionary, the image operator, the hex dump and its closing '>'. Callers must first set a
 * transform that maps the unit square onto the target area, as EPSGraphics.drawImage does.
 */
package com.gp.image.graphics.eps;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.general.UOutputStream;
import com.gp.client.graphics.general.images.MxImageHeap;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public class EPSImage
{
    /**
     * Reads 8-bit samples as hex text from the file itself; the three Decode ranges mean three
     * components per pixel, matching DeviceRGB.
     */
    private static final byte[] HEAD =
        ("<<\n /ImageType 1\n /Interpolate false\n /BitsPerComponent 8\n" +
        " /Decode [0 1 0 1 0 1]\n /DataSource currentfile\n /ASCIIHexDecode filter")
        .getBytes();
    /**
     * When compressed, a FlateDecode filter is layered on the hex decode, so the bytes must
     * already be deflated.
     */
    private static final byte[] FLATDECODE = " /FlateDecode filter\n".getBytes();
    private static final byte[] WIDTH = " /Width ".getBytes();
    private static final byte[] HEIGHT = " /Height ".getBytes();
    private static final byte[] IMAGEMATRIX = " /ImageMatrix [".getBytes();
    private static final byte[] TAIL = ">>\n".getBytes();
    private static final byte[] Image = "image\n".getBytes();
    /**
     * Adding this to a nibble of 10 to 15 gives 'A' to 'F'.
     */
    private static final int HEX_LETTER_BASE = 'A' - 10;
    private static final byte[] setcolorspace = "/DeviceRGB setcolorspace\n".getBytes();
    
    public static void writeTo(OutputStream output, MxImageHeap.ImageEntry entry, boolean isCompressed)
    {
        int width = entry.getWidth();
        int height = entry.getHeight();

        try
        {
            writeTo(output, width, height, entry.getPDFBytes(isCompressed), isCompressed);
        }
        catch (IOException ioe)
        {
            throw new MxRuntimeException(ioe);
        }
    }

    public static void writeTo(OutputStream output, Image image, boolean isCompressed)
    {
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        try
        {
            writeTo(output, width, height, MxImageHeap.ImageEntry.getPDFBytes(image, isCompressed), isCompressed);
        }
        catch (IOException ioe)
        {
            throw new MxRuntimeException(ioe);
        }
    }

    private static void writeTo(OutputStream output, int width, int height,
            byte[] bytes, boolean isCompressed) throws IOException
    {
        output.write(setcolorspace);
        output.write(HEAD);
        if (isCompressed) output.write(FLATDECODE);
        output.write(WIDTH);
        UOutputStream.writeInt(output, width);
        output.write('\n');
        output.write(HEIGHT);
        UOutputStream.writeInt(output, height);
        output.write('\n');
        // ImageMatrix [w 0 0 -h 0 h] makes row 0 the top of the unit square: width 4 and height 2
        // give [4 0 0 -2 0 2], so user y 1 maps to row 0 and y 0 to row 2.
        output.write(IMAGEMATRIX);
        UOutputStream.writeInt(output, width);
        output.write(' ');
        output.write('0');
        output.write(' ');
        output.write('0');
        output.write(' ');
        UOutputStream.writeInt(output, -height);
        output.write(' ');
        output.write('0');
        output.write(' ');
        UOutputStream.writeInt(output, height);
        output.write(']');
        output.write('\n');
        output.write(TAIL);
        output.write(Image);
        output.write('\n');
        dump(output, bytes);
        // '>' ends the ASCIIHex data, so nothing after it is read as pixels.
        output.write('>');
        output.write('\n');
        output.write('\n');
    }

    // Writes the bytes as uppercase hex digits, 48 bytes per line.
    private static void dump(OutputStream output, byte[] bytes) throws IOException
    {
        int count = 0;
        int COLUMNS = 48;
        for (int i = 0; i < bytes.length; i++)
        {
            // After 48 bytes, a newline is written and the count restarts at 1 to include the
            // current byte, giving 96 hex digits per line.
            if (count++ == COLUMNS)
            {
                count = 1;
                output.write('\n');
            }
            // The mask drops sign extension: (byte)0xF0 is -16, shifting gives -1, and the mask
            // gives 15, so 'F' is written.
            byte x = (byte)((bytes[i] >> 4) & 0xF);
            output.write(x + (x < 10? '0' : HEX_LETTER_BASE));
            x = (byte)(bytes[i] & 0xF);
            output.write(x + (x < 10? '0' : HEX_LETTER_BASE));
        }
    }
    
}
