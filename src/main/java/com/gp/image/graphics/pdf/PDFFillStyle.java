package com.gp.image.graphics.pdf;

import com.gp.image.graphics.pdf.res.PDFContentResource;
import com.gp.image.graphics.pdf.res.PDFObjectResource;

import java.awt.Color;

/**
 * A solid fill colour, and the base of the pattern fills. Its alpha is applied by PDFStyle
 * through a graphics state.
 */
public class PDFFillStyle {

	private Color color = Color.black;

	/**
	 * Set when the style stops being the current fill; pattern fills then look their pattern up
	 * again on the next write instead of reusing the last one.
	 */
	protected boolean changed = true;

	public void setColor(Color color) {
		this.color = color;
	}

	public void markChanged() {
		changed = true;
	}

	int getAlpha() {
		// A null colour counts as opaque and paints nothing.
		return color == null ? 255 : color.getAlpha();
	}

	/**
	 * Writes the operators that make this style the non-stroking colour, here "rg".
	 */
	void write(PDFOutputStream os) {
		if (color != null) {
			writeColor(os, color);
			os.content.writeString(" rg\n");
		}
		// Cleared even when no colour was written.
		changed = false;
	}

	/**
	 * Selects a pattern resource as the non-stroking colour.
	 */
	static void writePattern(PDFOutputStream os, PDFObjectResource pattern) {
		PDFContentResource content = os.content;
		// Switching the colour space to Pattern is needed before scn can take a pattern name.
		content.writeString("/Pattern cs ");
		writeName(os, pattern);
		content.writeString(" scn\n");
	}

	static void writeName(PDFOutputStream os, PDFObjectResource resource) {
		os.content.writeChar('/');
		// Same form as PDFObjectResource.writeName, for example /R12, but written to the content
		// stream.
		os.content.writeString(resource.getPrefix());
		os.content.writeInt(resource.objID);
	}

	/**
	 * Writes the red, green and blue components as fractions from 0 to 1.
	 */
	static void writeColor(PDFOutputStream os, Color color) {
		PDFContentResource content = os.content;
		// Three decimals: 128 gives 0.502.
		content.writeFloat(color.getRed() / 255f, 3);
		content.writeChar(' ');
		content.writeFloat(color.getGreen() / 255f, 3);
		content.writeChar(' ');
		content.writeFloat(color.getBlue() / 255f, 3);
	}
}
