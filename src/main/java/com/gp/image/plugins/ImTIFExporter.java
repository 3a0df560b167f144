package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Writes the image as TIFF through javax.imageio: LZW compressed, or uncompressed (the
 * writer's default).
 */
public class ImTIFExporter extends ImImageExporter {

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		BufferedImage rgb = ImPNGExporter.rgb(this, image, ratio, dest);
		// A null compression type leaves the TIFF writer at its default, so the output is
		// uncompressed.
		ImPNGExporter.write(rgb, "tiff", -1f, isCompressed ? "LZW" : null, dest);
	}
}
