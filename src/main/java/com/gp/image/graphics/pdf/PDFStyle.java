package com.gp.image.graphics.pdf;

import com.gp.image.graphics.pdf.res.color.PDFExtGSStateResource;

/**
 * Writes the stroke and fill state for the next painting operator into the content stream.
 */
public final class PDFStyle {

	/**
	 * Either style may be null, for no stroke or no fill. The colours are written on every call:
	 * the graphics state may have been restored (Q) since the last one, so nothing written before
	 * can be assumed to still hold. The opacity state is written when a colour is translucent,
	 * and, once the page has used one, on every call so that opaque colours reset it.
	 */
	public static void write(PDFOutputStream os, PDFLineStyle line, PDFFillStyle fill) {
		int stroke = (line == null) ? 255 : line.getAlpha();
		int nonStroke = (fill == null) ? 255 : fill.getAlpha();
		// PDFPageObject exposes states so this check can see whether an opacity state is already
		// in use.
		if (stroke < 255 || nonStroke < 255 || !os.page.states.isEmpty()) {
			// Fill opacity first, then stroke; for example, an alpha of 128 gives 0.502.
			PDFExtGSStateResource state = os.getExtGSState(nonStroke / 255f, stroke / 255f);
			PDFFillStyle.writeName(os, state);
			os.content.writeString(" gs\n");
		}
		// The opacity state goes before the colours.
		if (line != null)
			line.write(os);
		if (fill != null)
			fill.write(os);
	}
}
