package com.gp.client.chart.axis.axis.util;

/**
* This class exposes a number int List
*/
public final class MxIntOrderedCollection
{
	/**
	 * Live values occupy vlist[firstIndex, lastIndex); starting both at a quarter of the capacity
	 * (16 of 64) leaves room to prepend before the array must grow.
	 */
	private int[] vlist = new int[64];
	private int lastIndex   = vlist.length >> 2;
	private int firstIndex  = vlist.length >> 2;

	/**
	 * Adds a value at the tail of the sequence
	 *
	 * @param i the int to append
	 */
	public void append(int i)
	{
		// Growth keeps every element at the same absolute index, so firstIndex stays valid and
		// only the tail side gains room.
		if( lastIndex == vlist.length )
		{
			int[] tmp = new int[vlist.length*2];
			System.arraycopy( vlist, firstIndex, tmp, firstIndex, lastIndex-firstIndex );
			vlist = tmp;
		}
		vlist[lastIndex++] = i;
	}
	
	/**
	 * @return the last value int appended
	 */
	public int tail(){
	  // On an empty sequence this reads whatever slot sits before lastIndex (or slot 0) rather
	  // than failing.
	  return vlist[Math.max(lastIndex-1, 0)];	
	}

	/**
	 * @return the first value
	 */
	public int head(){
	  return vlist[firstIndex];  
	}

	/**
	 * @return true if the int queue is empty
	 */
	public boolean isEmpty(){
	  return size() == 0 ? true : false;
	}

	/**
	 * Adds a value at the head of the sequence
	 *
	 * @param i the int to append
	 */
	public void prepend(int i)
	{
		// When the front is full the array doubles and contents shift up by the old length, e.g.
		// 64 slots become 128 and indexes 0..n move to 64..64+n.
		if( firstIndex == 0 )
		{
			int[] tmp = new int[vlist.length*2];
			System.arraycopy( vlist, 0, tmp, vlist.length, lastIndex );
			firstIndex+=vlist.length;
			lastIndex+=vlist.length;
			vlist = tmp;
		}
		vlist[--firstIndex] = i;
	}

	/**
	 * Returns a value from this int sequence.
	 *
	 * @param		index the nth element of the sequence
	 * @return	value of index
	 */
	public final int get(int index)
	{
		// Index is relative to the head; no bounds check is made against size(), so stale slots
		// beyond lastIndex can be read.
		return vlist[index+firstIndex];
	}

	/**
	 * Changes a value at the given index
	 *
	 * @param		index the nth element of the sequence
	 */
	public final void set(int index, int v ){
		vlist[index+firstIndex]=v;
	}

	/**
	 * @return The number of integer in int sequence
	 */
	public int size()
	{
		return lastIndex-firstIndex;
	}

	/**
	 * determines the index of an integer in the int sequence
	 *
	 * @param v the int value to look up
	 * @return the index of the first occurence of v, starting at
	 * firstIndex, or -1 if not found
	 */
	public int indexOf(int v)
	{
		// The returned position is relative to the head, matching get(int) and set(int, int).
		for( int i = firstIndex; i < lastIndex; i++ )
		{
			if( vlist[i] == v )
				return i-firstIndex;
		}
		return -1;
	}
	
	/**
	 * determines if a integer exists in this list
	 *
	 * @param v the int value to check
	 * @return true if the integer is a member of the sequence
	 */
	public boolean contains(int v)
	{
		return indexOf(v) != -1;
	}



	/**
	 * Returns a copy of the values of this sequence.
	 *
	 * @return an array containing all integers of the sequence, in sequence order
	 */
	public int[] toArray()
	{
		int[] tmp = new int[lastIndex-firstIndex];
		System.arraycopy( vlist, firstIndex, tmp, 0, lastIndex-firstIndex );
		return tmp;
	}


	/**
	 * Removes all element from the set, resets firstIndex value
	 */
	public void clear()
	{
		// Unlike the initial state, the cleared sequence starts at index 0, so the next prepend
		// forces a grow.
		lastIndex  	= 0;
		firstIndex  = 0;
	}

	
	/**
	 * Removes a value from this sequence.
	 *
	 * @param index the nth element of the sequence removed
	 */
	public void remove(int index){
		
		// Removing either end only moves a bound; removing from the middle shifts the later
		// elements down by one.
		if(index==0)
		{
			++firstIndex;
		}else if(index==size()-1)
		{
			--lastIndex;
		}else{
			System.arraycopy(vlist,firstIndex+index+1,vlist,firstIndex+index,lastIndex-firstIndex-index-1);
			--lastIndex;
		}
		
	}
}
