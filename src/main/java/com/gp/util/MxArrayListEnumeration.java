/*
 * Walks an ArrayList by index through the live list, so elements added before the cursor reaches
 * them are also returned.
 */
package com.gp.util;

import java.util.ArrayList;
import java.util.Enumeration;

public class MxArrayListEnumeration implements Enumeration {
	private final ArrayList elements;

	private int index = 0;

	public MxArrayListEnumeration(ArrayList elements) {
		this.elements = elements;
	}

	@Override
	public boolean hasMoreElements() {
		return (this.index < this.elements.size());
	}

	@Override
	public Object nextElement() {
		// Past the end, ArrayList.get throws IndexOutOfBoundsException instead of
		// NoSuchElementException.
		return this.elements.get(this.index++);
	}
}
