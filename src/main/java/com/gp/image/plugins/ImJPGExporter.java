package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the image as JPEG through javax.imageio: at quality 0.75 when compressed, at the
 * highest quality otherwise.
 */
public class ImJPGExporter extends ImImageExporter {

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		stream = dest;
		int[] pixels = grab(image, ratio);
		BufferedImage rgb = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, Width, Height, pixels, 0, Width);
		try {
			ImPNGExporter.write(rgb, "jpeg", isCompressed ? 0.75f : 1f, null, dest);
		} catch (IOException x) {
			throw new RuntimeException("IOException: " + x.getMessage());
		}
	}
}
