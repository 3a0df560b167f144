package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes the image as PNG through javax.imageio. Uncompressed output keeps the deflate format PNG
 * requires, but stores the data without compressing it.
 */
public class ImPNGExporter extends ImImageExporter {

	public void saveToStream(Image image, int ratio, OutputStream dest, boolean isCompressed) {
		// Compressed passes -1 to keep the writer's default compression; uncompressed passes
		// quality 1.
		write(rgb(this, image, ratio, dest), "png", isCompressed ? -1f : 1f, null, dest);
	}

	/**
	 * Grabs the image's pixels, scaled by ratio percent, through the exporter (which takes dest
	 * as its stream and the scaled size) into an RGB image.
	 */
	static BufferedImage rgb(ImImageExporter exporter, Image image, int ratio, OutputStream dest) {
		// The stream is set before grab, which also sets Width and Height to the scaled size read
		// below.
		exporter.stream = dest;
		int[] pixels = exporter.grab(image, ratio);
		BufferedImage rgb = new BufferedImage(exporter.Width, exporter.Height, BufferedImage.TYPE_INT_RGB);
		// A scanline stride of Width: the pixels are row by row, with no padding.
		rgb.setRGB(0, 0, exporter.Width, exporter.Height, pixels, 0, exporter.Width);
		return rgb;
	}

	/**
	 * Writes the image with the first writer of the format. A quality from 0 to 1 (or a
	 * compression type) sets the compression explicitly; a quality below 0 and no type keep the
	 * writer's default. A failing write throws a RuntimeException.
	 */
	static void write(BufferedImage image, String format, float quality, String compressionType,
			OutputStream dest) {
		try {
			writeImage(image, format, quality, compressionType, dest);
		} catch (IOException x) {
			// saveToStream throws no checked exception, so a failure is rethrown unchecked with
			// the message.
			throw new RuntimeException("IOException: " + x.getMessage());
		}
	}

	private static void writeImage(BufferedImage image, String format, float quality,
			String compressionType, OutputStream dest) throws IOException {
		Iterator writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext())
			throw new IOException("No image writer for " + format);
		ImageWriter writer = (ImageWriter) writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// A writer that cannot compress ignores both quality and type and writes with its
		// defaults.
		if ((quality >= 0 || compressionType != null) && param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			if (compressionType != null)
				param.setCompressionType(compressionType);
			else if (param.getCompressionType() == null)
				param.setCompressionType(param.getCompressionTypes()[0]);
			if (quality >= 0)
				param.setCompressionQuality(quality);
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(dest);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			// The writer is disposed and the image stream closed even when writing fails. Closing
			// flushes the buffered output into dest.
			writer.dispose();
			ios.close();
		}
	}
}
