package com.gp.client.graphics.general.images;

import com.gp.client.awt.MxShape;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.graphics.general.io.UnsyncByteArrayOutputStream;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Shared store of the pictures that charts draw (backgrounds, markers, textures), loaded once per
 * location. Each entry also keeps the picture encoded for the vector outputs.
 */
public final class MxImageHeap {

  /**
   * Keyed by location string. Entries are never removed, so a picture loaded once stays for the
   * life of the class.
   */
  private static final Hashtable byName = new Hashtable();
  /**
   * The value is a weak reference because the entry may hold the key image itself. A strong value
   * would keep its own key reachable, and the mapping would then never go away.
   */
  private static final Map byImage = new WeakHashMap();

  /**
   * Returns the entry for a picture given as a file path, a URL or a class path resource.
   *
   * @throws FileNotFoundException when there is no such picture or it cannot be decoded
   */
  public static ImageEntry getImageEntry(String location) throws FileNotFoundException {
    if (location == null) throw new FileNotFoundException("no image location");
    // The lock is held while loading, so one location is never loaded twice. It also means only
    // one load runs at a time.
    synchronized (byName) {
      ImageEntry entry = (ImageEntry) byName.get(location);
      if (entry == null) {
        entry = new ImageEntry(load(location));
        byName.put(location, entry);
      }
      return entry;
    }
  }

  /**
   * Returns the entry for a picture that is already in memory.
   */
  public static ImageEntry getImageEntry(Image image) {
    synchronized (byImage) {
      WeakReference ref = (WeakReference) byImage.get(image);
      ImageEntry entry = ref == null ? null : (ImageEntry) ref.get();
      if (entry == null) {
        entry = new ImageEntry(image);
        byImage.put(image, new WeakReference(entry));
      }
      return entry;
    }
  }

  private static BufferedImage load(String location) throws FileNotFoundException {
    URL url = null;
    File file = new File(location);
    // An existing file wins over the other readings of the location.
    if (file.isFile()) {
      try {
        url = file.toURI().toURL();
      } catch (MalformedURLException e) {
        url = null;
      }
    }
    // A colon at index 1, as in a Windows drive letter, is not taken as a URL scheme.
    if (url == null && location.indexOf(':') > 1) {
      try {
        url = new URL(location);
      } catch (MalformedURLException e) {
        url = null;
      }
    }
    if (url == null) {
      // A leading slash is added, so the resource is looked up from the class path root, not from
      // this package.
      url = MxImageHeap.class.getResource(location.startsWith("/") ? location : "/" + location);
    }
    if (url == null) throw new FileNotFoundException(location);

    BufferedImage image;
    try {
      InputStream in = url.openStream();
      try {
        image = ImageIO.read(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      FileNotFoundException fnf = new FileNotFoundException(location);
      fnf.initCause(e);
      throw fnf;
    }
    // ImageIO.read returns null when no reader knows the format.
    if (image == null) throw new FileNotFoundException(location + " (unknown image format)");
    return image;
  }

  /**
   * Copies any picture into a 32-bit ARGB image. Toolkit images are waited for until loaded.
   */
  static BufferedImage toARGB(Image image) {
    // An image that is already in this format is returned as it is, not copied, so callers share
    // it.
    if (image instanceof BufferedImage && ((BufferedImage) image).getType() == BufferedImage.TYPE_INT_ARGB)
      return (BufferedImage) image;
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // A toolkit image reports -1 while its size is still unknown; ImageIcon waits until it has
    // loaded.
    if (w < 0 || h < 0) {
      ImageIcon icon = new ImageIcon(image);
      w = icon.getIconWidth();
      h = icon.getIconHeight();
    }
    // At least 1 by 1, because BufferedImage rejects a zero size.
    BufferedImage result = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = result.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return result;
  }

  /**
   * One picture with its encodings for the vector outputs, made on first use. As a shape it draws
   * the picture centred on the point it is drawn at, at its own size.
   */
  public static final class ImageEntry implements MxShape {

    private final BufferedImage image;
    private final int width, height;
    /**
     * This is the centre used by drawAt and contains. It is shared by everyone who uses this
     * entry.
     */
    private int x, y;
    private byte[] flashBytes;
    private String svgString;

    ImageEntry(Image image) {
      this.image = toARGB(image);
      width = this.image.getWidth();
      height = this.image.getHeight();
    }

    public Image getImage() {
      return image;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    /**
     * The body of a SWF lossless bitmap that follows the character id.
     */
    public synchronized byte[] getFlashBytes() {
      // Built on first use and kept. The method is synchronized, so the image is encoded only
      // once.
      if (flashBytes == null) flashBytes = FImageProducer.getBytes(image);
      return flashBytes;
    }

    /**
     * The picture as a data URI, for an SVG href.
     */
    public synchronized String getSVGString() {
      if (svgString == null) {
        UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream(4096);
        try {
          SImageProducer.writeImage(os, image);
        } catch (IOException e) {
          throw new IllegalStateException(e.toString());
        }
        svgString = os.toString();
      }
      return svgString;
    }

    /**
     * The samples as 8-bit RGB, row by row, deflated when compressed is set; transparent pixels
     * are laid on white.
     */
    public byte[] getPDFBytes(boolean compressed) {
      return getPDFBytes(image, compressed);
    }

    public static byte[] getPDFBytes(Image picture, boolean compressed) {
      BufferedImage argb = toARGB(picture);
      int w = argb.getWidth();
      int h = argb.getHeight();
      int[] row = new int[w];
      byte[] line = new byte[w * 3];
      // Only a starting size; the buffer grows as needed.
      UnsyncByteArrayOutputStream buffer = new UnsyncByteArrayOutputStream(compressed ? w * h + 64 : w * h * 3 + 1);
      OutputStream os = compressed ? (OutputStream) new DeflaterOutputStream(buffer) : buffer;
      try {
        for (int j = 0; j < h; j++) {
          argb.getRGB(0, j, w, 1, row, 0, w);
          for (int i = 0, k = 0; i < w; i++) {
            int p = row[i];
            int a = p >>> 24;
            // Blends over white: c * a / 255 + 255 - a.
            line[k++] = (byte) ((((p >> 16) & 0xFF) * a) / 255 + 255 - a);
            line[k++] = (byte) ((((p >> 8) & 0xFF) * a) / 255 + 255 - a);
            line[k++] = (byte) (((p & 0xFF) * a) / 255 + 255 - a);
          }
          os.write(line);
        }
        os.close();
      } catch (IOException e) {
        // Writing to memory does not fail.
        throw new IllegalStateException(e.toString());
      }
      return buffer.toByteArray();
    }

    public void drawAt(MxGraphics g_, int x_, int y_, MxLineStyle linestyle_, MxFillStyle fillstyle_, int width_, int height_) {
      // The size arguments are not used; the picture keeps its own size, centred on x + x_, y +
      // y_.
      g_.drawImage(this, x + x_ - width / 2, y + y_ - height / 2, width, height);
    }

    public boolean contains(int px, int py) {
      // This is the box drawAt uses, with no offset. The right and bottom edges are exclusive.
      int left = x - width / 2;
      int top = y - height / 2;
      return px >= left && px < left + width && py >= top && py < top + height;
    }

    /**
     * Moves the point the picture is centred on. The entry is shared, so this moves it for every
     * user.
     */
    public void translate(int dx, int dy) {
      x += dx;
      y += dy;
    }
  }
}
