package com.gp.client.chart.axis.axis.util;

/**
* This class exposes a number long List (e.g. times in milliseconds)
*/
public final class MxLongOrderedCollection
{
	/**
	 * Live values occupy vlist[0, lastIndex).
	 */
	private long[] vlist = new long[64];
	private int lastIndex = 0;

	/**
	 * Adds a value at the tail of the sequence
	 *
	 * @param l the long to append
	 */
	public void append(long l)
	{
		if( lastIndex == vlist.length )
		{
			// Doubles the capacity, 64 to 128; append never shrinks it.
			long[] tmp = new long[vlist.length*2];
			System.arraycopy( vlist, 0, tmp, 0, lastIndex );
			vlist = tmp;
		}
		vlist[lastIndex++] = l;
	}

	/**
	 * Returns a value from this long sequence.
	 *
	 * @param		index the nth element of the sequence
	 * @return	value of index
	 */
	public final long get(int index)
	{
		// index must be below size(); slots past it keep values from before a clear.
		return vlist[index];
	}

	/**
	 * @return The number of values in the sequence
	 */
	public int size()
	{
		return lastIndex;
	}

	/**
	 * Removes all element from the sequence
	 */
	public void clear()
	{
		// The array is kept, so its capacity is reused.
		lastIndex = 0;
	}
}
