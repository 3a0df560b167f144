package com.gp.client.graphics.general.images;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes a picture as the body of a SWF DefineBitsLossless2 tag, after the character id: format
 * 5 (32-bit), width and height as UI16, then the zlib-compressed pixels as premultiplied A, R, G,
 * B bytes, row by row.
 */
public final class FImageProducer {

  private static final int FORMAT_ARGB32 = 5;

  public static void writeImage(FOutputStream os, Image image) throws IOException {
    os.write(getBytes(image));
  }

  public static byte[] getBytes(Image image) {
    BufferedImage argb = MxImageHeap.toARGB(image);
    int w = argb.getWidth();
    int h = argb.getHeight();
    // Only a starting size; the buffer grows as needed.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(w * h + 64);
    bytes.write(FORMAT_ARGB32);
    // UI16 values are little-endian, low byte first. Only sizes up to 65535 fit in two bytes.
    bytes.write(w & 0xFF);
    bytes.write(w >> 8 & 0xFF);
    bytes.write(h & 0xFF);
    bytes.write(h >> 8 & 0xFF);
    try {
      DeflaterOutputStream zip = new DeflaterOutputStream(bytes, new Deflater(Deflater.BEST_COMPRESSION));
      int[] row = new int[w];
      byte[] line = new byte[w * 4];
      for (int j = 0; j < h; j++) {
        argb.getRGB(0, j, w, 1, row, 0, w);
        for (int i = 0, k = 0; i < w; i++) {
          int p = row[i];
          int a = p >>> 24;
          line[k++] = (byte) a;
          // Colours are premultiplied by alpha and rounded; for example red 200 at alpha 128 gives
          // (25600 + 127) / 255 = 100.
          line[k++] = (byte) ((((p >> 16) & 0xFF) * a + 127) / 255);
          line[k++] = (byte) ((((p >> 8) & 0xFF) * a + 127) / 255);
          line[k++] = (byte) (((p & 0xFF) * a + 127) / 255);
        }
        zip.write(line);
      }
      // Closing finishes the zlib stream; the bytes before that are incomplete.
      zip.close();
    } catch (IOException e) {
      // Writing to memory does not fail.
      throw new IllegalStateException(e.toString());
    }
    return bytes.toByteArray();
  }
}
