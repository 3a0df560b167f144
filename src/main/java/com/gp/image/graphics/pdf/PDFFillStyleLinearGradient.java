package com.gp.image.graphics.pdf;

import com.gp.client.graphics.MxFillStyleGradient;

/**
 * A two-colour linear gradient, from the lower colour at the gradient's start point to the upper
 * colour at its end point.
 */
public class PDFFillStyleLinearGradient extends PDFFillStyle {

	private MxFillStyleGradient style;

	/**
	 * The gradient is read when the style is written, so the transform set on it after this call
	 * still applies.
	 */
	public void setStyle(MxFillStyleGradient style) {
		this.style = style;
		changed = true;
	}

	int getAlpha() {
		// The lower colour's alpha is used for the whole fill.
		return style == null || style.getLowerColor() == null ? 255 : style.getLowerColor().getAlpha();
	}

	/**
	 * The coordinates are flipped into page space. The pattern is looked up on every write, since
	 * the gradient may have been moved since the last one; equal gradients share one pattern.
	 */
	void write(PDFOutputStream os) {
		// With no gradient, nothing is written and changed keeps its value.
		if (style == null)
			return;
		writePattern(os, os.getPattern(style.getLowerColor(), style.getUpperColor(),
				style.getX0(), os.height - style.getY0(),
				style.getX1(), os.height - style.getY1()));
		changed = false;
	}
}
