/*
 * Extends DataInputStream, which reads big-endian, with little-endian reads of int, long and
 * double. The static swap helpers are also used to decode byte buffers.
 */
package com.gp.design.mapedit.importer.esri;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyDataInputStream extends DataInputStream
{
    public MyDataInputStream (InputStream in)
    {
        super(in);
    }

    public int readIntLittle ()
            throws IOException
    {
        return swapInt(readInt());
    }

    /**
     * Reverses the byte order. For example, 0x11223344 becomes 0x44332211. The top byte uses an
     * unsigned shift so that sign bits do not leak in.
     */
    public static int swapInt (int nValue)
    {
        return  (nValue & 0xFF) << 24 |
				(nValue & 0xFF00) << 8 |
				(nValue & 0xFF0000) >> 8 |
				(nValue & 0xFF000000) >>> 24;
    }

    public static long swapLong (long lValue)
    {
        // Swaps the bytes within each 32-bit half and exchanges the halves. For example,
        // 0x0102030405060708 becomes 0x0807060504030201. The 0xFFFFFFFFL masks stop sign extension
        // from the int results.
        return ((swapInt((int) lValue) & 0xFFFFFFFFL) << 32) | (swapInt((int) (lValue >> 32)) & 0xFFFFFFFFL);
    }

    public long readLongLittle ()
            throws IOException
    {
        return swapLong(readLong());
    }

    public double readDoubleLittle ()
            throws IOException
    {
        return Double.longBitsToDouble(readLongLittle());
    }
}
