/*
 * Holds four edge margins and applies them to a rectangle in place.
 */
package com.gp.api.styles;

import java.awt.Rectangle;

public class MxInsetStyle extends MxStructure {

    public int left;
	public int top;
	public int right;
	public int bottom;

	public MxInsetStyle() {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	/**
	 * Shrinks the rectangle in place, and unset with the same margins reverses it. Example: left 2
	 * and right 3 turn x 10, width 100 into x 12, width 95. Margins wider than the rectangle leave
	 * a negative width.
	 */
	public void inset(Rectangle rectangle) {
		rectangle.x += left;
		rectangle.width -= left + right;

		rectangle.y += top;
		rectangle.height -= top + bottom;
	}

	public void unset(Rectangle rectangle) {
		rectangle.x -= left;
		rectangle.width += left + right;

		rectangle.y -= top;
		rectangle.height += top + bottom;
	}



	/**
	 * Prints left, top, right and bottom in that order, e.g. [2,0,3,0].
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('[').append(left).append(',').append(top).append(',').append(right).append(',').append(bottom).append(']');
		return buffer.toString();
	}
}
