/*
 * Wraps a font description and keeps only the glyphs in use: each slot of codeTable and
 * advanceTable holds a character code and its advance, and nGlyph counts the filled slots. indexOf
 * maps a code to its slot and adds the glyph on first use. done writes the font record for the
 * filled slots to the inherited stream os, and writeTo then hands the given stream to the
 * inherited writeTo with 48.
 */
package com.gp.image.graphics.flash.api;

import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.image.graphics.flash.fonts.FFontDescription;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.io.IOException;

public class FFont extends FObject implements UFontInterface {

	private final FFontDescription font;
	public int getId() { return font.getId(); }
	public int getFlags() { return font.getFlags(); }
	public String getFontName() { return font.getFontName(); }
	public int getAscent() { return font.getAscent(); }
	public int getDescent() { return font.getDescent(); }
	public int getLeading() { return font.getLeading(); }
	public int getMaxAdvance() { return font.getMaxAdvance(); }
	public int charWidth(char c) { return font.charWidth(c); }
	public boolean isBold() { return font.isBold(); }
	public boolean isItalic() { return font.isItalic(); }

	public boolean isEmpty() { return nGlyph == 0; }

	private int[] codeTable;
	private int[] advanceTable;
	private int nGlyph;
	public int getAdvance(int index) { return advanceTable[index]; }

	public FFont(FFontDescription font) {
		this(font, false);
	}

	/**
	 * With allocateAll, every glyph is loaded and the description's own tables are used; otherwise
	 * indexOf fills empty tables of the same length.
	 */
	public FFont(FFontDescription font, boolean allocateAll) {
		this.font= font;
		if(allocateAll) {
			font.loadAllGlyphs();
			codeTable= font.getCodeTable();
			nGlyph= codeTable.length;
			advanceTable= font.getAdvanceTable();
		} else {
			codeTable= new int[font.getCodeTable().length];
			nGlyph= 0;
			advanceTable= new int[font.getAdvanceTable().length];
		}
	}

	/**
	 * Searches the filled slots linearly; a code the description lacks, or one that arrives after
	 * the tables are full, gets slot 0.
	 */
	public int indexOf(int code) {
  	for(int i= 0; i < nGlyph; i++)
  		if(codeTable[i] == code)
  			return i;
  	// Adds a glyph only while nGlyph < codeTable.length, so every table slot can be used.
  	if(nGlyph < codeTable.length) {
			int index= font.indexOf(code);
			if(index >= 0) {
				codeTable[nGlyph]= code;
				advanceTable[nGlyph]= font.getAdvance(index);
				return nGlyph++;
			}
  	}
  	return 0;
	}

	public FFontDescription getFontDescription() {
		return font;
	}

	public void writeTo(UOutputStreamInterface os) throws IOException {
		done();
		writeTo(48, (FOutputStream)os);
	}

	/**
	 * Writes the id, flags, a length-prefixed name, the glyph count, offsets, glyph shapes and
	 * codes; flag 0x80 adds metrics, advances, bounds and a zero count. A code the description
	 * lacks uses the glyph for 32.
	 */
	public void done() throws IOException {
		os.writeUI16(font.getId());
		os.writeUI16(font.getFlags());
		byte[] fn= font.getFontNameBytes(
				FOutputStream.useUnicodeEncoding() ? "UTF-8" :
				font.getEncoding());
		os.writeUI8(fn.length);
		os.write(fn);
		os.writeUI16(nGlyph);
		byte[][] glyphs= new byte[nGlyph][];
		byte[][] bounds= (font.getFlags() & 0x80) != 0
			? new byte[nGlyph][] : null;
		for(int i= 0; i < nGlyph; i++) {
			int code= codeTable[i];
			int j= font.indexOf(code);
			if(j == -1)
				j= font.indexOf(32);
			glyphs[i]= font.getGlyph(j);
			if(bounds != null)
				bounds[i]= font.getBound(j);
		}
		boolean wideOffsets= (font.getFlags() & 0x08) != 0;
		// Offsets count from the start of the offset table, which has nGlyph + 1 entries; two
		// narrow glyphs of 10 and 12 bytes give 6, 16 and 28.
		int pos= (wideOffsets ? 4 : 2) * (nGlyph + 1);
		for(int i= 0; i < nGlyph; i++) {
			os.writeUI32OR16(pos, wideOffsets);
			pos+= glyphs[i].length;
		}
		os.writeUI32OR16(pos, wideOffsets);
		for(int i= 0; i < nGlyph; i++)
			os.write(glyphs[i]);
		for(int i= 0; i < nGlyph; i++)
			os.writeUI16OR8(codeTable[i], (font.getFlags() & 0x04) != 0);
		if((font.getFlags() & 0x80) != 0) {
			os.writeSI16((short)font.getAscent());
			os.writeSI16((short)font.getDescent());
			os.writeSI16((short)font.getLeading());
			for(int i= 0; i < nGlyph; i++)
				os.writeSI16((short)advanceTable[i]);
			for(int i= 0; i < nGlyph; i++)
				os.write(bounds[i]);
			os.writeUI16(0);
		}
	}

	public String toString() {
		StringBuffer sb= new StringBuffer();
		sb.append(font.getFontName());
		if(font.isBold())
			sb.append("-bold");
		if(font.isItalic())
			sb.append("-italic");
		sb.append("-nglyphs:").append(font.nGlyph);
		sb.append("-uid:").append(font.getId());
		return sb.toString();
	}

}
