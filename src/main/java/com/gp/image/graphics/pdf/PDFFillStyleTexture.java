package com.gp.image.graphics.pdf;

import com.gp.image.graphics.pdf.res.PDFImageResource;
import com.gp.image.graphics.pdf.res.color.PDFPatternResource;

/**
 * A fill tiling an image over the page from its top left corner.
 */
public class PDFFillStyleTexture extends PDFFillStyle {

	public PDFImageResource image;

	private PDFPatternResource pattern;
	private PDFImageResource patternImage;

	int getAlpha() {
		// A texture alone never needs an opacity state.
		return 255;
	}

	/**
	 * The tiling pattern is made again when the image changes or the style was marked changed.
	 */
	void write(PDFOutputStream os) {
		if (image == null)
			return;
		// An identity check: a different resource object holding the same image still gets a new
		// pattern.
		if (changed || pattern == null || patternImage != image) {
			pattern = os.getPattern(image);
			patternImage = image;
		}
		writePattern(os, pattern);
		changed = false;
	}
}
