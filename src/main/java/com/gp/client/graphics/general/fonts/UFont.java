/*
 * A per-use font view over a shared description that numbers glyphs in first-use order. Style and
 * metrics delegate to the description, while indexOf records each new code and its advance
 * locally, so getAdvance reads the local table.
 */
package com.gp.client.graphics.general.fonts;

public abstract class UFont implements UFontInterface {
	
	protected final UFontDescription font;
	protected int[] codeTable;
	protected int[] advanceTable;
	protected int nGlyph;
	
	
	public UFont(UFontDescription font) {
		this.font = font;
		codeTable = new int[this.font.getNumGlyphs()];
		nGlyph = 0;
		advanceTable = new int[this.font.getNumGlyphs()];
	}
	
	public String getFontName() {
		return font.getFontName();
	}
	public boolean isBold() {
		return font.isBold();
	}
	public boolean isItalic() {
		return font.isItalic();
	}
	public boolean isEmpty() {
		return nGlyph == 0;
	}
	public int getAscent() {
		return font.getAscent();
	}
	public int getDescent() {
		return font.getDescent();
	}
	public int getLeading() {
		return font.getLeading();
	}
	public int getMaxAdvance() {
		return font.getMaxAdvance();
	}
	public int charWidth(char c) {
		return font.charWidth(c);
	}
	public int getAdvance(int idx) {
		return advanceTable[idx];
	}
	
	public UFontDescription getFontDescription() {
		return font;
	}

	public int indexOf(int code) {
		for (int j = 0; j<nGlyph;j++) {
			if (codeTable[j] == code) return j;
		}
		// New codes are taken only while nGlyph+1 is below the table length and the description
		// finds them, so a 10-slot table records at most 9 codes. Every other miss returns slot 0.
		if(nGlyph+1<codeTable.length){
    		int idx = font.indexOf(code);
    		if (idx>=0) {
    			codeTable[nGlyph] = code;
    			advanceTable[nGlyph] = font.getAdvance(idx);
    			return nGlyph++;
    		}
		}
		return 0;
	}
}
