package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Writes the image as WBMP (one bit per pixel) through javax.imageio. A pixel turns white when
 * its luminance is at least half, black otherwise. WBMP has no compression.
 */
public class ImWBMPExporter extends ImImageExporter {

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		stream = dest;
		int[] pixels = grab(image, ratio);
		BufferedImage bw = new BufferedImage(Width, Height, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < Height; y++) {
			for (int x = 0; x < Width; x++) {
				// The pixels are row-major, Width per row, so (x, y) sits at y * Width + x.
				int rgb = pixels[y * Width + x];
				// luminance weights of ITU-R BT.601, scaled by 1000
				int luminance = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
				// Pure red gives 299 * 255 / 1000 = 76, which is below 128 and turns black. Pure
				// white gives 255 and stays white.
				bw.setRGB(x, y, luminance >= 128 ? 0xffffffff : 0xff000000);
			}
		}
		ImPNGExporter.write(bw, "wbmp", -1f, null, dest);
	}
}
