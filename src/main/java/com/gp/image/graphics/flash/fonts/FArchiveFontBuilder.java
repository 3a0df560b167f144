package com.gp.image.graphics.flash.fonts;

import com.gp.client.graphics.general.fonts.UFontBuilder;
import com.gp.image.graphics.flash.io.FBufferedInputStream;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FFileInputStream;
import com.gp.image.graphics.flash.io.FFileRef;
import com.gp.image.graphics.flash.io.FInputStream;

import java.io.IOException;

/**
 *	This class is the FBuilder that looks for fonts in a file
 *	or archive
 */
public class FArchiveFontBuilder extends UFontBuilder {

	private int[] glyphOffsets;
	private int tableOffset;
	private FFileRef ref;
	private FFileInputStream raf;
	private Boolean bIsCTSorted;

	/**
	 *	A wrapper constructor
	 *	@param the stream to read from
	 *	@throws IOException if reading fails
	 */
	public FArchiveFontBuilder(FFontDescription dsc, FInputStream is) throws IOException {
		// With no file reference the whole font body is read from the stream right away.
		this(dsc, null, is);
	}

	/**
	 *	The real constructor
	 *	@param the stream to read from
	 *	@throws IOException if reading fails
	 */
	public FArchiveFontBuilder(FFontDescription dsc, FFileRef ref, FInputStream is) throws IOException {
		super(dsc);
		this.ref = ref;
		
		dsc.setId(is.readUI16());
		dsc.setFlags(is.readUI16());
		int ns = is.readUI8();
		dsc.setFontName(new String(is.read(ns), dsc.getEncoding()));

		// With a reference only the header is read now; the rest is skipped and read again from
		// the file on demand. The skip subtracts the two UI16 fields, the UI8 length and the name
		// bytes already read, so flen counts from the id field.
		if (this.ref == null)
			load(is, true);
		else
			is.skip(ref.flen-2-2-1-ns);
	}
	
	/**
	 *	Load all glyphs
	 */
	public void loadAllGlyphs() {
		// Fonts read fully from a stream have no reference and already hold every glyph, so there
		// is nothing to reload.
		if (ref != null)
			synchronized (this) {
				((FFontDescription)dsc).reset();
				check(true);
			}
	}

	/**
	 *	Make sure a font is ready
	 */
	public void check() {
		check(false);
	}
	
	/**
	 *	Get the core glyph for this character
	 *	@param the character
	 *	@return the core glyph number
	 */
	public int getIndexOf(int c) {
		// find out if this font is code sorted and save the result
		if (bIsCTSorted == null) {
			boolean isSorted = true;
			// Checked once and cached; a font with zero or one glyph counts as sorted.
			for (int i=1; i<dsc.getNumGlyphs(); i++)
				if (dsc.getCodeAt(i-1)>dsc.getCodeAt(i))
					isSorted = false;
			bIsCTSorted = new Boolean(isSorted);
		}
		
		// return our super's method
		return getIndexOf(c, bIsCTSorted.booleanValue());
	}
	
	/**
	 *	Parse our font side
	 *	@param load all glyphs from the beginning
	 */
	public void check(boolean all) {
		// Checked again inside the lock so two threads do not both open the file and parse the
		// table.
		if (dsc.hasGlyphs()) return;
		try {
			synchronized (ref) {
				if (dsc.hasGlyphs()) return;
				// The file handle is kept in raf because loadGlyph later reads single glyphs from
				// it at absolute offsets.
				raf = new FFileInputStream(ref.fname);
				raf.seek(ref.fpos);
				FInputStream is = new FInputStream(new FBufferedInputStream(raf));
				// The stream position must match the file position so that getPosition in load
				// yields absolute file offsets for tableOffset.
				is.setPosition(ref.fpos);
				// Id, flags and name were already taken by the constructor, so they are skipped
				// here.
				is.readUI16();
				is.readUI16();
				is.skip(is.readUI8());
				load(is, all);
				// Once every glyph is in memory the file is no longer needed and is closed.
				if (all) {
					is.close();
					is = null;
				}
			}
		} catch (IOException ioe) {
			throw new RuntimeException(ioe.toString());
		}
	}

	/**
	 *	Loads a glyph
	 *	@param the glyph number
	 */
	public void loadGlyph(int n) {
		// Makes sure the offset table and raf exist before a single glyph is read.
		check(false);
		if (!dsc.hasGlyph(n)) {
			try {
				synchronized (ref) {
					if (!dsc.hasGlyph(n)) {
						((FFontDescription)dsc).glyphs[n] =
							raf.read(glyphOffsets[n]+tableOffset, glyphOffsets[n+1]-glyphOffsets[n]);
					}
				}
			} catch (IOException ioe) {
				throw new RuntimeException(ioe.toString());
			}
		}
	}

	/**
	 *	Loads the font side very carefully
	 *	@param the stream to load from
	 *	@throws IOException if reading fails
	 */
	private void load(FInputStream is, boolean all) throws IOException {
		FFontDescription dsc = (FFontDescription)this.dsc;

		// load the glyphs first
		int i, numGlyphs = is.readUI16();
		dsc.setNumGlyphs(numGlyphs);
		// One more entry than glyphs; the last entry marks the end of the final glyph.
		glyphOffsets = new int[numGlyphs+1];
		boolean ui32 = (dsc.getFlags()&FFontDescription.WIDE_OFFSETS)!=0;
		for (i=0; i<=numGlyphs; i++) {
			glyphOffsets[i] = (int)(ui32 ? is.readUI32() : is.readUI16());
		}
		// After the offsets, the position is where glyph data starts.
		tableOffset = is.getPosition();
		if (all) {
			for (i=0; i<numGlyphs; i++) {
				dsc.glyphs[i] = is.read(glyphOffsets[i+1]-glyphOffsets[i]);
			}
		} else {
			is.skip(glyphOffsets[numGlyphs]-glyphOffsets[0]);
		}
		// Offsets are relative to the start of the offset table, so its own offset is removed;
		// with offsets 10 and 30 and data at file position 100, glyph 0 is read at 100 after
		// tableOffset becomes 90.
		tableOffset -= glyphOffsets[0];

		// load the code table
		boolean ui16 = (dsc.getFlags()&FFontDescription.WIDE_CODES)!=0;
		for (i=0; i<numGlyphs; i++) {
			dsc.setCodeAt(i, ui16 ? is.readUI16() : is.readUI8());
		}

		// load the font layout
		if ((dsc.getFlags()&FFontDescription.HAS_LAYOUT) !=0) {
			dsc.setAscent(is.readSI16());
			dsc.setDescent(is.readSI16());
			dsc.setLeading(is.readSI16());

			// load the advance table
			for (i=0; i<numGlyphs; i++) {
				dsc.setAdvance(i, is.readSI16());
			}
			
			// load the bounds
			dsc.bounds = new byte[numGlyphs][];
			// Bounds are bit packed with variable widths, so they can only be parsed in order;
			// without a full load the layout flag is cleared.
			if (all) {
				int bits;
				FByteArrayOutputStream baos = new FByteArrayOutputStream();
				for (i=0; i<numGlyphs; i++) {
					baos.reset();
					// A 5-bit field gives the width of each of the four signed values that follow.
					baos.writeUBits((bits=(int)is.readUBits(5)), 5);
					baos.writeSBits(is.readSBits(bits), bits);
					baos.writeSBits(is.readSBits(bits), bits);
					baos.writeSBits(is.readSBits(bits), bits);
					baos.writeSBits(is.readSBits(bits), bits);
					// Each bounds record starts on a byte boundary, so the leftover bits are
					// dropped.
					is.sync();
					baos.flush();
					dsc.bounds[i] = baos.toByteArray();				
				}

				// skip the kerning table
				is.skip((((dsc.getFlags()&FFontDescription.WIDE_CODES)!=0) ? 6 : 4)*is.readUI16());
				// With everything in memory the offsets are no longer needed.
				glyphOffsets = null;
			} else {
				dsc.setLayout(false);
			}
		}
	}
}
