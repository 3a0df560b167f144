/*
 * Base for loaders that a font description drives: check prepares its tables, getIndexOf maps a
 * code to a slot and loadGlyph fills a slot. The protected getIndexOf searches the description's
 * own code table.
 */
package com.gp.client.graphics.general.fonts;

/**
 * Base for builders that fill a font description with glyphs
 */
public abstract class UFontBuilder {

	protected UFontDescription dsc;
		
	public UFontBuilder(UFontDescription dsc) {
		this.dsc = dsc;
	}

	public void loadAllGlyphs() {
		throw new RuntimeException("Not implemented");
	}
	
	public abstract void check();
	
	public abstract void loadGlyph(int idx);
	
	public abstract int getIndexOf(int code);
	
	/**
	 * Returns index to internal table or -1 on miss
	 */
	protected final int getIndexOf(int code, boolean isSorted) {
		int N = dsc.getNumGlyphs();
		if (isSorted) {
            // The binary search narrows until lower and upper are adjacent, then tests both ends.
            // For codes [32, 65, 97] and code 97, middle 1 holds 65, so lower becomes 1, the loop
            // stops, and upper 2 matches.
            int lower = 0, upper = N - 1;
            while (lower < upper - 1) {
                int middle = (upper + lower) >> 1;
                int testCode = dsc.getCodeAt(middle);
                if (testCode < code) {
                    lower = middle;
                }
                else if (testCode > code) {
                    upper = middle;
                }
                else {
                    return middle;
                }
            }
            if (dsc.getCodeAt(lower) == code) {
                return lower;
            }
            if (dsc.getCodeAt(upper) == code) {
                return upper;
            }
            return -1;
		} else {
			for (int i = 0; i < N; i++) {
				if (code == dsc.getCodeAt(i)) return i;
			}
			return -1;
		}
	}

}
