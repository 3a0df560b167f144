package com.gp.image.graphics.pdf;

import java.awt.Color;

/**
 * The stroke colour of the shapes; its alpha is applied by PDFStyle through a graphics state.
 */
public class PDFLineStyle {

	private Color color = Color.black;

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	int getAlpha() {
		// Null counts as opaque; write then emits no RG, and the previous stroke colour stays in
		// force.
		return color == null ? 255 : color.getAlpha();
	}

	/**
	 * Writes the "RG" operator setting the stroke colour.
	 */
	void write(PDFOutputStream os) {
		if (color != null) {
			PDFFillStyle.writeColor(os, color);
			os.content.writeString(" RG\n");
		}
	}
}
