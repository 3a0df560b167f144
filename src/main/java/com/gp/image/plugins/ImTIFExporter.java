package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the image as TIFF through javax.imageio: LZW compressed, or uncompressed (the
 * writer's default).
 */
public class ImTIFExporter extends ImImageExporter {

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		stream = dest;
		int[] pixels = grab(image, ratio);
		BufferedImage rgb = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, Width, Height, pixels, 0, Width);
		try {
			ImPNGExporter.write(rgb, "tiff", -1f, isCompressed ? "LZW" : null, dest);
		} catch (IOException x) {
			throw new RuntimeException("IOException: " + x.getMessage());
		}
	}
}
