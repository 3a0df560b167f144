package com.gp.client.chart.axis.axis.util;

/**
* This class exposes a number double List
*/
public final class MxDoubleOrderedCollection
{
	/**
	 * Live values occupy vlist[firstIndex, lastIndex); the head room below firstIndex lets values
	 * be prepended before the array must grow.
	 */
	private double[] vlist;
	private int lastIndex;
	private int firstIndex;

	/**
	 * 64 slots, a quarter of them kept free at the head.
	 */
	public MxDoubleOrderedCollection()
	{
		this( 64, 0.25f );
	}

	/**
	 * @param capacity the initial number of slots
	 * @param headRoom the part of the slots (0..1) kept free at the head for prepend; 0 suits a
	 * list that is only appended to
	 */
	public MxDoubleOrderedCollection(int capacity, float headRoom)
	{
		vlist = new double[Math.max( capacity, 1 )];
		// headRoom is clamped to 0..1; the defaults give 64 slots with values starting at index
		// 16.
		firstIndex = (int)(vlist.length * Math.min( Math.max( headRoom, 0f ), 1f ));
		// Keeps firstIndex inside the array, leaving at least one tail slot.
		if( firstIndex == vlist.length )
			--firstIndex;
		lastIndex = firstIndex;
	}

	/**
	 * Adds a value at the tail of the sequence
	 *
	 * @param d the double to append
	 */
	public void append(double d)
	{
		// Growth keeps every element at the same absolute index, so firstIndex stays valid.
		if( lastIndex == vlist.length )
		{
			// Doubling from 64 gives 128; only the live slice is copied.
			double[] tmp = new double[vlist.length*2];
			System.arraycopy( vlist, firstIndex, tmp, firstIndex, lastIndex-firstIndex );
			vlist = tmp;
		}
		vlist[lastIndex++] = d;
	}

	/**
	 * Adds a value at the head of the sequence
	 *
	 * @param d the double to prepend
	 */
	public void prepend(double d)
	{
		// When the front is full the array doubles and contents shift up by the old length.
		if( firstIndex == 0 )
		{
			double[] tmp = new double[vlist.length*2];
			// Copies everything below lastIndex, head room included; a 64 slot array moves its
			// values up by 64.
			System.arraycopy( vlist, 0, tmp, vlist.length, lastIndex );
			firstIndex+=vlist.length;
			lastIndex+=vlist.length;
			vlist = tmp;
		}
		vlist[--firstIndex] = d;
	}

	/**
	 * Returns a value from this double sequence.
	 *
	 * @param		index the nth element of the sequence
	 * @return	value of index
	 */
	public final double get(int index)
	{
		// index must be in 0..size()-1; only the array bounds are checked.
		return vlist[index+firstIndex];
	}

	/**
	 * @return The number of values in the sequence
	 */
	public int size()
	{
		return lastIndex-firstIndex;
	}

	/**
	 * Returns a copy of the values of this sequence.
	 *
	 * @return an array containing all values of the sequence, in sequence order
	 */
	public double[] toArray()
	{
		// An empty sequence gives a zero-length array.
		double[] tmp = new double[lastIndex-firstIndex];
		System.arraycopy( vlist, firstIndex, tmp, 0, lastIndex-firstIndex );
		return tmp;
	}

	/**
	 * Removes all element from the set, resets firstIndex value
	 */
	public void clear()
	{
		// The cleared sequence starts at index 0, so the next prepend forces a grow.
		lastIndex  	= 0;
		firstIndex  = 0;
	}
}
