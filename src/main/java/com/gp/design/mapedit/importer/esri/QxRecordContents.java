/*
 * Wraps one record's bytes and decodes little-endian or big-endian ints, longs and doubles at
 * given byte offsets. Callers must keep each offset plus the value's width within getLength, or
 * the array access throws.
 */
package com.gp.design.mapedit.importer.esri;

public class QxRecordContents
{
    private byte[] myData;

    public QxRecordContents (byte[] data)
    {
        myData = data;
    }

    public int getLength ()
    {
        return myData.length;
    }

    public int getIntBig (int nPos)
    {
        return MyDataInputStream.swapInt(getIntLittle(nPos));
    }

    /**
     * Builds the int from the lowest byte up. The masks drop the sign extension from negative
     * bytes, so bytes 05 00 00 00 give 5 and FF FF FF FF give -1.
     */
    public int getIntLittle (int nPos)
    {
        return (myData[nPos] &       0xFF) |
               (myData[nPos + 1] << 8 & 0xFF00) |
               (myData[nPos + 2] << 16 & 0xFF0000) |
               (myData[nPos + 3] << 24 & 0xFF000000);
    }

    public long getLongLittle (int nPos)
    {
        // The low word comes from nPos and the high word from nPos + 4. Both are masked to
        // unsigned before they are combined.
        return getIntLittle(nPos) & 0xFFFFFFFFL | (getIntLittle(nPos + 4) & 0xFFFFFFFFL) << 32;
    }

    /**
     * The big-endian readers reverse the little-endian result, so the same bytes decode in either
     * order.
     */
    public long getLongBig (int nPos)
    {
        return MyDataInputStream.swapLong(getLongLittle(nPos));
    }

    public double getDoubleBig (int nPos)
    {
        return Double.longBitsToDouble(getLongBig(nPos));
    }

    public double getDoubleLittle (int nPos)
    {
        return Double.longBitsToDouble(getLongLittle(nPos));
    }
}
