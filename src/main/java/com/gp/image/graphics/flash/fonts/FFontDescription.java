package com.gp.image.graphics.flash.fonts;

import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.UOutputStreamInterface;
import com.gp.client.graphics.general.fonts.UFontBuilder;
import com.gp.client.graphics.general.fonts.UFontDescription;
import com.gp.client.graphics.general.fonts.UFontInterface;
import com.gp.image.graphics.flash.api.FFont;
import com.gp.image.graphics.flash.io.FFileRef;
import com.gp.image.graphics.flash.io.FInputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Font;
import java.io.IOException;

/**
 * A font description
 */
public class FFontDescription extends UFontDescription {

	// the different flags settings
	public final static int HAS_LAYOUT = 0x80;
	public final static int RESERVED1 = 0x100;
	public final static int SHIFT_JIS = 0x40;
	public final static int RESERVED2 = 0x200;
	public final static int UNICODE = 0x20;
	public final static int ANSI = 0x10;
	public final static int WIDE_OFFSETS = 0x08;
	public final static int WIDE_CODES = 0x04;
	public final static int ITALIC = 0x02;
	public final static int BOLD = 0x01;

	protected int id = 0;
	/**
	 * Fonts built from AWT default to Unicode with wide offsets and wide codes.
	 */
	private int flags = UNICODE|WIDE_OFFSETS|WIDE_CODES;

	// the glyphs
	protected byte[][] glyphs;
	protected byte[][] bounds;

	/**
	 *	A constructor for loading fonts from an archive/file
	 *	@param the stream to read from
	 *	@throws a file exception
	 */
	public FFontDescription(FInputStream is) throws IOException {
		// With no file reference the builder reads the whole font from the stream at once.
		this(null, is);
	}
	public FFontDescription(FFileRef ref, FInputStream is) throws IOException {
		builder = new FArchiveFontBuilder(this, ref, is);
	}

	/**
	 *	A constructor which uses Swing to create the Flash font
	 *	@param the platform AWT font
	 *	@param the ID for the font
	 */
	public FFontDescription(Font font, int id) {
		super(font);
		this.id = id;
		// The style bits follow the AWT font so the written tag matches it.
		if (font.isBold()) flags |= FFontDescription.BOLD;
		if (font.isItalic()) flags |= FFontDescription.ITALIC;
	}
	
	/**
	 *	Creates a new builder for this font
	 *	@param the font to build from
	 *	@return the new builder
	 */
	protected UFontBuilder newBuilder(Font font) {
		return new FSwingFontBuilder(this, font);
	}
	protected UFontBuilder newBuilder(FFontDescription dsc) {
		throw new RuntimeException("should not implement");
	}
	
	/**
	 *	Return a new platform font for this
	 *	@return the new font
	 */
	public UFontInterface newFont() {
		check();
		return new FFont(this);
	}

	/**
	 *	@return the unique ID of this font within a certain movie
	 */
	public final int getId() {
		// Ids are handed out lazily from a shared counter; the second check inside the lock keeps
		// two threads from taking two ids.
		if (id == 0)
			synchronized (UFontManagerFactory.SWF()) {
				if (id == 0)
					id = UFontManagerFactory.SWF().getNextUniqueID();
			}
		return id;
	}
	
	/**
	 * Sets the ID of this font
	 */
	public final void setId(int id) {
		this.id = id;
	}

	/**
	 *	@return the flags for the font
	 */
	public final int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 *	@return whether this font is bold by itself
	 */
	public final boolean isBold() {
		return (flags&BOLD)!=0;
	}
	
	/**
	 *	@return whether this font is italic by itself
	 */
	public final boolean isItalic() {
		return (flags&ITALIC)!=0;
	}
	
	/**
	 *	@return whether this font has layout attributes
	 */
	public final boolean hasLayout() {
		return (flags&HAS_LAYOUT)!=0;
	}
	
	/**
	 *	Sets this to bold
	 *	@param bold or not
	 */
	public void setBold(boolean flag) {
		if (flag)
			flags |= BOLD;
		else
			flags &= ~BOLD;
	}

	
	/**
	 *	Sets this to italic
	 *	@param italic or not
	 */
	public void setItalic(boolean flag) {
		if (flag)
			flags |= ITALIC;
		else
			flags &= ~ITALIC;
	}

	/**
	 *	Sets if this font has layout attributes
	 *	@param the flag
	 */
	public void setLayout(boolean flag) {
		if (flag)
			flags |= HAS_LAYOUT;
		else
			flags &= ~HAS_LAYOUT;
	}

	/**
	 *	Does this have glyphs set up yet
	 *	@return whether the glyph table exists
	 */
	public boolean hasGlyphs() {
		return glyphs != null;
	}
	
	/**
	 *	Does this have a glyph
	 *	@return whether the glyph is loaded
	 */
	public boolean hasGlyph(int i) {
		// Requires that the glyph table exists; otherwise this throws a NullPointerException.
		return glyphs[i] != null;
	}
	
	/**
	 *	Set up the glyphs
	 */
	protected void newGlyphs(int num) {
		// Both tables have one slot per glyph and start empty, so each glyph can be filled in
		// later.
		glyphs = new byte[num][];
		bounds = new byte[num][];
	}
	
	/**
	 *	@return a description of this font
	 */
	public final String toString() {
		return getFontName()+(isBold()?"--bold":"")+(isItalic()?"--italic":"");
	}
	
	public void reset() {
		// Clearing the code table makes the builder rebuild it when every glyph is loaded.
		codeTable = null;
	}

	/**
	 *	@return the code table
	 */
	public final int[] getCodeTable() {
		return codeTable;
	}
	
	/**
	 *	@return the advance table
	 */
	public final int[] getAdvanceTable() {
		return advanceTable;
	}
	
	/**
	 *	Get a specific glyph
	 *	@param the glyph
	 *	@return the glyph
	 */
	public final byte[] getGlyph(int i) {
		// The glyph may still be on disk, so it is loaded before it is returned.
		builder.loadGlyph(i);
		return glyphs[i];
	}

	/**
	 *	Get a specific glyph's bound
	 *	@param the glyph
	 *	@return the glyph
	 */
	public final byte[] getBound(int i) {
		builder.loadGlyph(i);
		return bounds[i];
	}
	
	/**
	 *	Load All Glyphs
	 */
	public void loadAllGlyphs() {
		builder.loadAllGlyphs();
	}
	
	/**
	 *	@return the unicode or ascii encoding for this font
	 */
	public final String getEncoding() {
		// UNICODE wins over SHIFT_JIS, which wins over ANSI; with no flag set, Unicode is used.
		return ((flags&UNICODE)!=0)
			? "Unicode" : ((flags&SHIFT_JIS)!=0)
			? "SJIS" : ((flags&ANSI)!=0)
			? "ASCII" : "Unicode";
	}
	
	// 	write ourselves to a stream as a DefineFont2 tag
	public final void writeTo(UOutputStreamInterface is) throws IOException {
		check();
		FFont font = new FFont(this, true);
		font.done();
		// 48 is the DefineFont2 tag code.
		font.writeTo(48, (FOutputStream)is);
	}
}
