package com.gp.client.graphics.general.images;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Encodes a picture for an SVG href: a data URI holding the picture as base64 PNG.
 */
public final class SImageProducer {

  /**
   * The prefix is plain ASCII, so the platform charset gives the same bytes.
   */
  private static final byte[] PREFIX = "data:image/png;base64,".getBytes();

  public static void writeImage(OutputStream os, Image image) throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // ImageIO.write returns false when no PNG writer is available.
    if (!ImageIO.write(MxImageHeap.toARGB(image), "png", png))
      throw new IOException("no PNG writer");
    os.write(PREFIX);
    // Base64 output is ASCII and goes straight after the prefix.
    os.write(Base64.getEncoder().encode(png.toByteArray()));
  }
}
