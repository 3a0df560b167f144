/*
 * Holds one glyph as a width × height grid of alpha bytes and turns it into tinted images. The
 * grid is either rasterized or read from a stream in the layout that save writes. Rasterizing
 * works by feeding a BRasterGlyph's image producer back into this object as an ImageConsumer, so
 * setDimensions and then setPixels fill mem. Drawing maps each alpha byte through an indexed
 * colour model whose 256 entries share one colour and take their alpha from the index, and the
 * results are cached per colour. xoff and yoff place a clipped grid inside the reference size rw ×
 * rh.
 */
package com.gp.client.graphics.fonts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Hashtable;

public final class BBitmap implements ImageConsumer {

  private int width, height;                  // dimensions
  private int xoff, yoff;                     // relative offset
  private int rw, rh;                         // reference dimensions

  private byte[] mem;                         // alpha channel bytemap
  /**
   * Maps a Color to its tinted Image; drawOnAt fills it lazily while holding a lock on the map.
   */
  private transient HashMap images = new HashMap();           // color filtered images
  
  public BBitmap(final BRasterGlyph src, final int refw, final int refh, final boolean clip) {
    // startProduction calls back into setDimensions and setPixels here, so mem already holds the
    // full refw × refh grid before any clipping.
    src.getSource(refw, refh, Color.black.getRGB()).startProduction(this);    // produce alpha channel
    if(clip == false) return;

    // The glyph bounds are scaled from the glyph's own size to the reference size. Maxima round up
    // and are capped at the reference size; minima round down. Example: maxX 30, glyph width 64
    // and refw 16 give 480, which is not a multiple of 64, so xmax = min(16, 1 + 7) = 8. minX 10
    // gives xmin = 160 / 64 = 2, so w = 6.
    int xmax = src.maxX * refw;
    if(xmax % src.width == 0) xmax /= src.width;
    else xmax = Math.min(refw, 1 + xmax / src.width);

    int ymax = src.maxY * refh;
    if(ymax % src.height == 0) ymax /= src.height;
    else ymax = Math.min(refh, 1 + ymax / src.height);

    final int xmin = src.minX * refw / src.width;
    final int ymin = src.minY * refh / src.height;

    final int w = xmax - xmin;
    final int h = ymax - ymin;
    if(w == refw && h == refh) return;  // nothing to clip

    // Copies each row of the bounding box out of the full grid. rw and rh keep the unclipped size,
    // while xoff and yoff record where the box sits.
    final byte[] newMem = new byte[w * h];
    int src_ptr = xmin + ymin * refw;
    for(int y = 0, ptr = 0; y < h; y++, src_ptr += refw, ptr += w)
      System.arraycopy(mem, src_ptr, newMem, ptr, w);

    width = w; height = h;
    xoff = xmin; yoff = ymin;
    mem = newMem;
  }

  public BBitmap(InputStream stream) throws IOException {
    load(stream);
  }

  public BBitmap(RandomAccessFile stream) throws IOException {
    load(stream);
  }

  public void drawOnAt(final Graphics g, final int x, final int y, final Color c) { // draw this bitmap

    // An empty grid draws nothing and adds no cache entry.
    if(width == 0 || height == 0) return;
    Image img;
    synchronized(images) {
      // Color equality compares the RGBA value, so equal colours share one cached image.
      if(!images.containsKey(c)) images.put(c, getImage(c));
      img = (Image)images.get(c);
    }

    // The offset puts a clipped grid back at its place within the reference box.
    g.drawImage(img, x + xoff, y + yoff, null);
  }

  public Image getImage(final Color c) {
    // Each pixel's index is its alpha byte, so the colour model shows the fixed colour at that
    // opacity.
    final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, getIndexColorModel(c));
    final WritableRaster raster = image.getRaster();
    final int[] pixel = new int[1];

    for(int ptr = 0, y = 0; y < height; y++) for(int x = 0; x < width; x++) {
      pixel[0] = mem[ptr++];
      raster.setPixel(x, y, pixel);
    }
    return image;
  }

  /**
   * Identity table 0..255 used as the alpha column of every colour model; it is built on first use
   * and shared by all instances.
   */
  private static byte[] alphaChannel;

  public ImageProducer getSource(final Color RGB) {
    // This producer keeps no consumer list. startProduction sends the whole grid row by row
    // straight to the consumer it is given, and the registration calls do nothing.
    return new ImageProducer() {
      private ColorModel cm = getIndexColorModel(RGB);

      public void addConsumer(ImageConsumer ic) {}
      public boolean isConsumer(ImageConsumer ic) { return true; }
      public void removeConsumer(ImageConsumer ic) {}
      public void requestTopDownLeftRightResend(ImageConsumer ic) {}
      public void startProduction(ImageConsumer ic) {
        ic.setHints(ImageConsumer.COMPLETESCANLINES);
        ic.setDimensions(width, height);
        ic.setColorModel(cm);

        for(int ptr = 0, y = 0; y < height; y++, ptr += width)
          ic.setPixels(0, y, width, 1, cm, mem, ptr, width);

        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
      }
    };
  }

  private static IndexColorModel getIndexColorModel(final Color RGB) {
    if(alphaChannel == null) {
      alphaChannel = new byte[256];
      for(int i = 0; i < 256; i++) alphaChannel[i] = (byte)i;
    }

    final byte[] r = new byte[256];
    final byte[] g = new byte[256];
    final byte[] b = new byte[256];
    final byte rr = (byte)RGB.getRed();
    final byte gg = (byte)RGB.getGreen();
    final byte bb = (byte)RGB.getBlue();
    for(int i = 0; i < 256; i++) {
      r[i] = rr;
      g[i] = gg;
      b[i] = bb;
    }
    return new IndexColorModel(8, 256, r, g, b, alphaChannel);
  }

  /**
   * Called first during production. It sets both the current and the reference size to the
   * produced size and allocates a zeroed grid for setPixels to fill.
   */
  public void setDimensions(int width, int height) {
    this.rw = this.width = width;
    this.rh = this.height = height;
    mem = new byte[width * height];
  }

  public void setHints(int hintflags) {}

  public void setColorModel(ColorModel model) {}

  public void setProperties(Hashtable props) {}

  public void imageComplete(int status) {}

  public void setPixels (int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
    // Keeps only the alpha the source model reports for each pixel. Destination rows advance by
    // width and source rows by scansize, so the rectangle must lie inside the grid set by
    // setDimensions.
    for(int src_ptr = off, ptr = y * width + x, i = 0; i < h; i++, src_ptr += scansize, ptr += width)
      for(int j = 0; j < w; j++) mem[ptr + j] = (byte)(model.getAlpha(pixels[src_ptr + j]));
  }

  public void setPixels (int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
    for(int src_ptr = off, ptr = y * width + x, i = 0; i < h; i++, src_ptr += scansize, ptr += width)
      for(int j = 0; j < w; j++) mem[ptr + j] = (byte)(model.getAlpha(pixels[src_ptr + j]));
  }

  /**
   * Layout: six header bytes (width, height, xoff, yoff, rw, rh) followed by width * height alpha
   * bytes, row by row. write(int) keeps only the low eight bits, so each header value round-trips
   * only within 0..255.
   */
  public void save(final OutputStream stream) throws IOException {
    stream.write(width);
    stream.write(height);
    stream.write(xoff);
    stream.write(yoff);
    stream.write(rw);
    stream.write(rh);
    stream.write(mem);
  }

  public void save(final RandomAccessFile stream) throws IOException {
    stream.write(width);
    stream.write(height);
    stream.write(xoff);
    stream.write(yoff);
    stream.write(rw);
    stream.write(rh);
    stream.write(mem);
  }

  /**
   * Reads the header in the order save writes it and sizes mem from width and height.
   */
  public void load(final InputStream stream) throws IOException {
    width = stream.read();
    if(width < 0) width += 256;
    height = stream.read();
    if(height < 0) height += 256;

    xoff = stream.read();
    if(xoff < 0) xoff += 256;
    yoff = stream.read();
    if(yoff < 0) yoff += 256;

    rw = stream.read();
    if(rw < 0) rw += 256;
    rh = stream.read();
    if(rh < 0) rh += 256;

    mem = new byte[width * height];
    // Reads repeat until mem is full or the stream ends.
    for(int n = 0, r; n < mem.length && (r = stream.read(mem, n, mem.length - n)) > 0; n += r);
  }

  /**
   * Uses the same layout as the stream version, but the body comes from a single read call.
   */
  public void load(final RandomAccessFile stream) throws IOException {
    width = stream.read();
    if(width < 0) width += 256;
    height = stream.read();
    if(height < 0) height += 256;

    xoff = stream.read();
    if(xoff < 0) xoff += 256;
    yoff = stream.read();
    if(yoff < 0) yoff += 256;

    rw = stream.read();
    if(rw < 0) rw += 256;
    rh = stream.read();
    if(rh < 0) rh += 256;

    mem = new byte[width * height];
    stream.read(mem);
  }
}
