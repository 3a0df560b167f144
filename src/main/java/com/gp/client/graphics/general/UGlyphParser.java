/*
 * Decodes a bit-packed glyph outline laid out as SWF shape records and reports each record to a
 * subclass as move, line, vertical line, horizontal line or curve callbacks. After two 4-bit style
 * index widths, records are read until a non-edge record with all five flags clear. Coordinates
 * are passed on exactly as read, with no accumulation into absolute positions.
 */
package com.gp.client.graphics.general;

import com.gp.image.graphics.flash.io.FInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public abstract class UGlyphParser {

    /**
     * Character named in the error text when a record declares new styles; '?' until setCdef is
     * called.
     */
    private char cdef = '?';

    public void load(byte[] data) throws IOException {
		FInputStream is = new FInputStream(new ByteArrayInputStream(data));
		// Bit widths of the fill and line style indices that later non-edge records carry.
		int NumFillBits = (int)is.readUBits(4);
		int NumLineBits = (int)is.readUBits(4);

        int x, y;
        int numBits;
        int fillStyle0, fillStyle1, lineStyle;

        while(true){
            // A leading 0 bit marks a style-change or end record; after a 1 bit, a second 1 bit
            // marks a straight edge and a 0 marks a curve.
            if(is.readUBits(1) == 0){
                int flags = (int)is.readUBits(5);
                if(flags == 0){
                    return;
                }
                if((flags & 0x01) != 0){
                    // Without the 0x01 flag, or with a zero width, x and y stay 0, yet move is
                    // still called for every such record.
                    numBits = (int)is.readUBits(5);
                } else {
                    numBits = -1;
                }
                x = numBits > 0 ? is.readSBits(numBits) : 0;
                y = numBits > 0 ? is.readSBits(numBits) : 0;

                fillStyle0 = -1;
                if((flags & 0x02) != 0){
                    fillStyle0 = (int)is.readUBits(NumFillBits);
                }
                fillStyle1 = -1;
                if((flags & 0x04) != 0){
                    fillStyle1 = (int)is.readUBits(NumFillBits);
                }
                lineStyle = -1;
                if((flags & 0x08) != 0){
                    lineStyle = (int)is.readUBits(NumLineBits);
                }
                // Records that bring new style arrays are not supported: the message is printed
                // and then thrown.
                if((flags & 0x10) != 0){
                    StringBuffer sb = new StringBuffer();
                    sb.append("Internal Error: New Styles encountered in the font\n")
                        .append("Character: ").append(cdef).append('(').append(Integer.toString(cdef)).append(")\n");                    
                    System.out.println(sb.toString());
                    throw new RuntimeException(sb.toString());
                }
                
                move(x, y);
            } else if(is.readUBits(1) == 1){
                // The stored width is two less than the real one, e.g. a field of 3 means 5-bit
                // coordinates.
                numBits  = (int)is.readUBits(4) + 2;
                // A general line carries both deltas; otherwise one more bit chooses a vertical
                // line with only y or a horizontal line with only x.
                if(is.readUBits(1) == 1){
                    x = is.readSBits(numBits);
                    y = is.readSBits(numBits);
                    line(x, y);
                } else {
                    if(is.readUBits(1) == 1){
                        y = is.readSBits(numBits);
                        vline(y);
                    } else {
                        x = is.readSBits(numBits);
                        hline(x);
                    }
                }
            } else {
                // Control deltas come before anchor deltas, and all four share one width.
                numBits  = (int)is.readUBits(4) + 2;
                int cx = is.readSBits(numBits);
                int cy = is.readSBits(numBits);
                int x0  = is.readSBits(numBits);
                int y0  = is.readSBits(numBits);
                curve(cx, cy, x0, y0);
            }
        }
    }

    public abstract void move(int x, int y);

    public abstract void line(int x, int y);

    public abstract void vline(int y);

    public abstract void hline(int x);

    public abstract void curve(int cx, int cy, int x, int y);

    /**
     * Prints the byte as two uppercase hex digits, treating it as unsigned, e.g. -1 becomes 255
     * and prints FF, and 10 prints 0A.
     */
    private void dump(byte b){
        int i = (b >= 0) ? b : (256 + b);
        if(i < 16){
            System.out.print('0');
        }
        System.out.print(Integer.toHexString(i).toUpperCase());
    }

    public void setCdef(char cdef){
        this.cdef = cdef;
    }
}
