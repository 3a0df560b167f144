/*
 * Serves AWT fonts by name and style, building each slot lazily and having the subclass convert it
 * into a format-specific description. Each name owns four consecutive slots, one per style.
 * TrueType names from the map come first, in key iteration order, and the AWT family names follow
 * them. TrueType fonts are used as given or restyled, while AWT names become new fonts at the em
 * size.
 */
package com.gp.client.graphics.general.fonts;

import com.gp.client.graphics.fonts.BFontDescription;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.graphics.flash.fonts.FFontDescription;
import com.gp.image.graphics.pdf.fonts.PDFFontDescription;
import com.gp.image.graphics.svg.fonts.SFontDescription;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public abstract class USwingFontRepository extends UFontRepository {
	
    final UFontDescription[] fonts;
    final String[] awts;
    final ArrayList trueTypeNames = new ArrayList();
    final ArrayList trueTypeFonts = new ArrayList();

	public USwingFontRepository(String[] awts, Map trueType) {
		
		this.awts = awts;

		for (Iterator iter = trueType.keySet().iterator(); iter.hasNext();) {
			String name = iter.next().toString();
			trueTypeNames.add(name);
			trueTypeFonts.add(trueType.get(name));
		}
		// Four slots per name: plain, bold, italic and bold italic.
		fonts = new UFontDescription[4*(awts.length+trueTypeNames.size())];
	}

	public int getFontIndex(String fontName, boolean isBold, boolean isItalic) {

		final int n_ttf = trueTypeNames.size();
		final int n_awt = awts.length;
		// Bit 1 is bold and bit 2 is italic, the same values as Font.BOLD and Font.ITALIC, so the
		// low bits double as an AWT style. With two TrueType names and awts ["Serif"], "serif" in
		// bold italic gives ((0+2)<<2)|3 = 11.
		int style = ((isBold ? 0x1 : 0x0) | (isItalic ? 0x2 : 0x0));
		
		// TrueType names are searched first, so they shadow an AWT name of the same spelling, and
		// case is ignored.
		for (int i = 0; i < n_ttf; i++) {
			if (trueTypeNames.get(i).toString().equalsIgnoreCase(fontName)) {
				return (i << 2) | style;
			}
		}
		for (int i = 0; i < n_awt; i++) {
			if (awts[i].equalsIgnoreCase(fontName)) {
				return ((i+n_ttf) << 2) | style;
			}
		}
		return -1;
	}
	
	public UFontDescription getFont(int fontIndex) {
		
		if (fonts[fontIndex] == null) {
			// Index 11 gives iName 2 and style 3, which with two TrueType names selects awts[0] in
			// bold italic.
			final int iName = fontIndex >> 2;
			Font f = iName < trueTypeNames.size() ?
					(fontIndex&3) == 0 ?
					    (Font) trueTypeFonts.get(iName)
						:
						((Font) trueTypeFonts.get(iName)).deriveFont(fontIndex&3)
					:
					new Font(awts[iName - trueTypeNames.size()], fontIndex&3, MxGraphicsEnvironment.EM_SIZE());
			fonts[fontIndex] = newFontDescription(f, fontIndex);
		}
		return fonts[fontIndex];
	}
	
	public int size() {
		return fonts.length;
	}
	
	
    protected abstract UFontDescription newFontDescription(Font swingFont, int fontIndex); 

	
	
	
	
	/**
	 * SWF passes the slot index to FFontDescription, and all the others except AWT name their
	 * output "F" plus the index.
	 */
	public static final class SWF extends USwingFontRepository {
		public SWF(String[] awts, Map trueType) {
			super(awts, trueType);
		}
		protected UFontDescription newFontDescription(Font swingFont, int fontIndex) {
			return new FFontDescription(swingFont, fontIndex);
		}
	}

	public static final class SVG extends USwingFontRepository {
		public SVG(String[] awts, Map trueType) {
			super(awts, trueType);
		}
		protected UFontDescription newFontDescription(Font swingFont, int fontIndex) {
			return new SFontDescription(swingFont, "F"+fontIndex);
		}
	}

	public static final class EPS extends USwingFontRepository {
		public EPS(String[] awts, Map trueType) {
			super(awts, trueType);
		}
		protected UFontDescription newFontDescription(Font swingFont, int fontIndex) {
			return new SFontDescription(swingFont, "F"+fontIndex);
		}
	}

	public static final class AWT extends USwingFontRepository {
		public AWT(String[] awts, Map trueType) {
			super(awts, trueType);
		}
		protected UFontDescription newFontDescription(Font swingFont, int fontIndex) {
			return new BFontDescription(swingFont);
		}
	}


	public static final class PDF extends USwingFontRepository {
		public PDF(String[] awts, Map trueType) {
			super(awts, trueType);
		}
		protected UFontDescription newFontDescription(Font swingFont, int fontIndex) {
			return new PDFFontDescription(swingFont, "F"+fontIndex);
		}
	}
}
