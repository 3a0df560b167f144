package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Writes the image as JPEG through javax.imageio: at quality 0.75 when compressed, at the
 * highest quality otherwise.
 */
public class ImJPGExporter extends ImImageExporter {

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		// TYPE_INT_RGB has no alpha, so transparency in the source is lost.
		BufferedImage rgb = ImPNGExporter.rgb(this, image, ratio, dest);
		// Quality 1 is the top of the 0 to 1 range.
		ImPNGExporter.write(rgb, "jpeg", isCompressed ? 0.75f : 1f, null, dest);
	}
}
