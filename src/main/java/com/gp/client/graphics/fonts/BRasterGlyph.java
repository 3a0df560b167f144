package com.gp.client.graphics.fonts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

/**
 * A glyph as a one-bit raster of width by height pixels. Only the box minX..maxX, minY..maxY
 * (max exclusive) holds set pixels; it is scaled down to any pixel size by area averaging, which
 * gives the alpha of each output pixel.
 */
public final class BRasterGlyph {

  public final int width, height;             // reference raster size
  public final int minX, minY, maxX, maxY;    // box of the set pixels

  private final int[] bits;                   // rows of 32-pixel words
  private final int stride;                   // words per row
  private final int ox, oy;                   // raster position of the first stored pixel

  BRasterGlyph(final int width, final int height, final int minX, final int minY, final int maxX, final int maxY,
               final int[] bits, final int stride, final int ox, final int oy) {
    this.width = width;
    this.height = height;
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    this.bits = bits;
    this.stride = stride;
    this.ox = ox;
    this.oy = oy;
  }

  /**
   * Returns a copy that keeps only the box of set pixels, widened by margin pixels on each side
   * (within the raster), in arrays of its own.
   */
  public BRasterGlyph copyCompressed(final int margin) {
    // The margin is clipped to the raster, so a box at the edge gets no room outside it.
    final int x0 = Math.max(0, minX - margin), y0 = Math.max(0, minY - margin);
    final int x1 = Math.min(width, maxX + margin), y1 = Math.min(height, maxY + margin);
    final int w = Math.max(0, x1 - x0), h = Math.max(0, y1 - y0);
    // Words per row, rounded up; for example a width of 33 pixels needs 2 words.
    final int newStride = (w + 31) >> 5;
    final int[] newBits = new int[newStride * h];
    for(int y = 0; y < h; y++) for(int x = 0; x < w; x++)
      if(isSet(x0 + x, y0 + y)) newBits[y * newStride + (x >> 5)] |= 1 << (x & 31);
    // The full raster size and box are kept, so scaling gives the same result as on the original;
    // x0 and y0 tell isSet where the stored area starts.
    return new BRasterGlyph(width, height, minX, minY, maxX, maxY, newBits, newStride, x0, y0);
  }

  /**
   * Tells whether raster pixel (x, y) is set; pixels outside the stored area are clear.
   */
  public boolean isSet(int x, int y) {
    x -= ox;
    y -= oy;
    // Anything before the stored origin, past the stored words or below the last stored row reads
    // as clear. With no stored rows, bits is empty and every pixel is clear.
    if(x < 0 || y < 0 || (x >> 5) >= stride || y * stride >= bits.length) return false;
    return (bits[y * stride + (x >> 5)] & (1 << (x & 31))) != 0;
  }

  /**
   * The glyph scaled to w by h pixels in colour rgb (its alpha is ignored), as ARGB pixels.
   */
  public int[] getPixels(final int w, final int h, final int rgb) {
    final int[] pixels = new int[w * h];
    // An empty size or an empty box gives fully transparent pixels.
    if(w <= 0 || h <= 0 || minX >= maxX || minY >= maxY) return pixels;
    final int color = rgb & 0xFFFFFF;
    // Only output pixels that overlap the box of set pixels.
    final int px0 = minX * w / width, px1 = Math.min(w, (maxX * w + width - 1) / width);
    final int py0 = minY * h / height, py1 = Math.min(h, (maxY * h + height - 1) / height);
    for(int py = py0; py < py1; py++) {
      // At least one raster row is sampled, so scaling up still reads a pixel for each output row.
      final int ry0 = py * height / h, ry1 = Math.max(ry0 + 1, (py + 1) * height / h);
      for(int px = px0; px < px1; px++) {
        final int rx0 = px * width / w, rx1 = Math.max(rx0 + 1, (px + 1) * width / w);
        int count = 0;
        for(int ry = ry0; ry < ry1; ry++) for(int rx = rx0; rx < rx1; rx++) if(isSet(rx, ry)) count++;
        if(count > 0) {
          // Alpha is the share of set samples; 6 of 16 samples gives 95.
          final int alpha = count * 255 / ((ry1 - ry0) * (rx1 - rx0));
          pixels[py * w + px] = alpha << 24 | color;
        }
      }
    }
    return pixels;
  }

  /**
   * The glyph scaled to w by h pixels, as an image whose pixels carry the coverage as alpha.
   */
  public ImageProducer getSource(final int w, final int h, final int rgb) {
    return new MemoryImageSource(w, h, ColorModel.getRGBdefault(), getPixels(w, h, rgb), 0, w);
  }

  /**
   * Draws the glyph scaled to w by h pixels with its top left corner at (x, y).
   */
  public void drawOnAt(final Graphics g, final int x, final int y, final int w, final int h, final Color color) {
    // Nothing is drawn for an empty size or box, as BufferedImage needs a positive size.
    if(w <= 0 || h <= 0 || minX >= maxX || minY >= maxY) return;
    final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, w, h, getPixels(w, h, color.getRGB()), 0, w);
    g.drawImage(image, x, y, null);
  }
}
