package com.gp.image.plugins;

/**
 * This class is a version of Vector to meet the needs of this (Image)
 * framework.
 * <p>
 * A sorted extensible array of unique integers. The capacity of the array can
 * be compressed into exactly a stated capacity.
 *
 * 
 */
public final class ImSUIVector {

	/** An integer array that returns the content cell wise 	 */
	private	 int[]		contents;

	/** The number of valid components in the Vector object 	 */
	private	 int		count =		0;

	/**
	 * Constructs an empty array.
	 * 
	 */
	 public ImSUIVector() { this( 256);	}

	/**
	 * Constructs an empty array with the given capacity
	 * 
	 */
	 public ImSUIVector( int capacity) {
	    // The vector grows by doubling when full.
	    contents = new int[ capacity];
	}

	/**
	 * Inserts an element entry in the correct order as an array of unique
	 * elements. Creates a copy of contents in a double sized array if the
	 * array is full. Then it inserts in sorted order.
	 *
	 */
	 public void addElement( int element) {

	    int offset = indexForInsertion( element);
		// An element equal to the one just before its insertion point is already present and is
		// skipped, which keeps entries unique.
		if (offset == 0
				|| contents[offset - 1] != element) {
			// Doubling count is safe here only when count is non-zero; a zero-capacity vector
			// would not grow.
			if(contents.length <= count) {
				int[] copied = new int[count * 2];
                System.arraycopy(contents, 0, copied, 0, contents.length);
				contents = copied;
			}
			/*
			 * the purpose if not to loose data
			 */
			if ((offset < count) && ((contents.length - offset) > 1))
				System.arraycopy(contents, offset, contents, offset + 1,
						(contents.length - offset - 1));
			contents[ offset] = element;

			/* don't forget to increment on success */
			count++;
		}
    }

	/**
	 * Returns a copy of the valid part of the array
	 *
	 * 
	 */
	 public int[] contents() {

		int[] copied = new int[count];
		System.arraycopy(contents, 0, copied, 0, count);
		return copied;
	}

	/**
	 * Returns an index that corresponds to an array cell of where an item can
	 * be inserted in sorted order
	 *
	 * 
	 */
	private int indexForInsertion( int element) {

		/* empty list? */
		if ( count == 0) return 0;
		
		int lo = 0;
		int hi = count - 1;
        int index = 0;
		while (lo <= hi) {
			index = (lo + hi) / 2;
			if ( element < contents[ index])
				hi = index - 1;
			else lo = index + 1;
		}
		// Equal elements move lo past them, so the result is one past the last element not greater
		// than the value.
		return lo;
	}

	/**
	 * Returns the index where a value can be found
	 * 
     */
	public final int indexOf(int value) {
		// indexOf looks one slot before the insertion point, where an equal element would sit; -1
		// means absent.
		int item = indexForInsertion(value) - 1;
		return (item >= 0 && contents[item] == value) ? item : -1;
	}

    /**
	 * Returns the size of the array
	 * 
	 */
	public final int size() {	return count;	}

	/**
	 * Returns the element at <code>index</code>
	 *
	 * 
	 */
	public final int at(int index) {
		return contents[index];
	}

	/**
	 * Reduces the elements of the array to <code> numAry </code> by picking
	 * evenly spaced elements.
	 * <p>
	 *
	 * 
	 */
	public final void compress(int numAry) {

		/* return if nothing to be done */
		if (numAry >= count)
			return;

		int[] content = new int[numAry];
        /* move selected items to a shorter array */
		double jump = (double) count / (double) numAry;
		for (int i = 0; i < numAry; i++)
			content[i] = contents[Math.min((int) ((double) i * jump),
					count - 1)];
		contents = content;
		count = numAry;
	}

	/**
	 * Removes all of the elements from this Vector. The Vector will be empty
	 * after this call returns.
	 *
	 * 
	 */
	public void clear() {
		count = 0;
	}

	// StandardPalette consisting of 216 colors, i.e.,
	// 6 levels of red, 6 levels of green and 6 levels of blue
	final static public ImSUIVector StandardPalette = buildDefaultPalette();

	/*
	 * Initializes the default color table
	 */
	private static ImSUIVector buildDefaultPalette() {
		ImSUIVector ctModel = new ImSUIVector();
		// Steps of 51 give levels 0, 51, 102, 153, 204 and 255, so 216 colours in ascending order.
		for (int br = 0; br < 256; br += 51)
			for (int bg = 0; bg < 256; bg += 51)
				for (int bb = 0; bb < 256; bb += 51)
					ctModel.addElement((br << 16) | (bg << 8) | bb);
		return ctModel;
	}
}
