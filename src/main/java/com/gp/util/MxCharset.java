package com.gp.util;

/**
 * Supplies the 36-symbol alphabet (digits, then capital letters) in which keys are written;
 * the position of a symbol in the alphabet is its value.
 */
public abstract class MxCharset {
	/**
	 * A symbol's index in this array is its value, so '0' is 0 and 'Z' is 35. Reordering changes
	 * every value.
	 */
	protected final static char[] thisc = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
	};
}
