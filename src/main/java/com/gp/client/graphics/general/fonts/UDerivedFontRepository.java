/*
 * Reissues the fonts of another repository in a different output format. Name lookups and indices
 * pass straight through to the wrapped repository, while each slot is converted on its first
 * getFont call by the subclass's newFontDescription and then cached in fonts. Every nested
 * subclass casts the source font to FFontDescription, so the wrapped repository must hold such
 * descriptions. SVG and EPS both build SFontDescription, AWT builds BFontDescription and PDF
 * builds PDFFontDescription, and all but AWT name the result "F" plus the index.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.client.graphics.fonts.BFontDescription;
import com.gp.image.graphics.flash.fonts.FFontDescription;
import com.gp.image.graphics.pdf.fonts.PDFFontDescription;
import com.gp.image.graphics.svg.fonts.SFontDescription;

public abstract class UDerivedFontRepository extends UFontRepository {

	final UFontDescription[] fonts;
	final UFontRepository repository;
	
	public UDerivedFontRepository(UFontRepository repository) {
		this.repository = repository;
		// The slot count is fixed here from the wrapped repository's size, so every index below
		// repository.size() has a slot.
		fonts = new UFontDescription[repository.size()];
	}
	
	public int getFontIndex(String name, boolean isBold, boolean isItalic) {
		return repository.getFontIndex(name, isBold, isItalic);
	}
	
	public UFontDescription getFont(int fontIndex) {
		if (fonts[fontIndex] == null) {
			fonts[fontIndex] = newFontDescription(fontIndex);
		}
		return fonts[fontIndex];
	}
	
	public final int size() {
		return fonts.length;
	}
	
	protected abstract UFontDescription newFontDescription(int fontIndex);
	
	public static final class SVG extends UDerivedFontRepository {

		public SVG(UFontRepository repository) {
			super(repository);
		}
		
		protected UFontDescription newFontDescription(int fontIndex) {
			return new SFontDescription( 
						(FFontDescription) repository.getFont(fontIndex)
						, "F"+fontIndex
					);
		}
	}

	public static final class EPS extends UDerivedFontRepository {

		public EPS(UFontRepository repository) {
			super(repository);
		}
		protected UFontDescription newFontDescription(int fontIndex) {
			return new SFontDescription( 
					(FFontDescription) repository.getFont(fontIndex)
					, "F"+fontIndex
			);
		}
	}
	
	public static final class AWT extends UDerivedFontRepository {

		public AWT(UFontRepository repository) {
			super(repository);
		}
		protected UFontDescription newFontDescription(int fontIndex) {
			return new BFontDescription((FFontDescription) repository.getFont(fontIndex));
		}
	}

	
	public static class PDF extends UDerivedFontRepository {

		/**
		 * Takes a UFlashFontRepository, whose entries are FFontDescription objects, matching the
		 * cast in newFontDescription.
		 */
		public PDF(UFlashFontRepository repository) {
			super(repository);
		}
		protected UFontDescription newFontDescription(int fontIndex) {
			return new PDFFontDescription((FFontDescription) repository.getFont(fontIndex), "F"+fontIndex);
		}
	}
}
