package com.gp.design.designer.chartpanel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A gallery chart read from a project file. Its preview is cached next to it, in a PNG image with
 * the same name and the extension ".img".
 */
public class DxScannedFileChart extends DxScannedChart {
  private static final String CacheExtension = ".img";

  /** When set, the cached preview is ignored and built again. */
  public boolean buildCache = false;

  private final String fileName;

  public DxScannedFileChart(String fileName) {
    this.fileName = fileName;
  }

  /** The file name without its extension, e.g. "/a/gallery/Bar/bar" for "/a/gallery/Bar/bar.wcp" */
  public String getFilePrefix() {
    int dot = fileName.lastIndexOf('.');
    // A dot counts only after the last separator of either kind, so "/a/b.c/chart" is kept whole.
    return dot > fileName.lastIndexOf(File.separatorChar) && dot > fileName.lastIndexOf('/') ? fileName.substring(0, dot) : fileName;
  }

  protected InputStream openProject() throws IOException {
    return new FileInputStream(fileName);
  }

  protected Image readPreview() throws IOException {
    File cache = new File(getFilePrefix() + CacheExtension);
    // Takes effect only before the preview is first asked for, since getAWTImage keeps the first
    // image it gets.
    if (buildCache || !cache.isFile())
      return null;
    return ImageIO.read(cache);
  }

  /** Writes the preview (built first if need be) to the cache file. */
  public void saveCachedImage() {
    Image preview = getAWTImage();
    BufferedImage buffered;
    // Any other image is copied into an RGB image, as ImageIO.write needs a RenderedImage.
    if (preview instanceof BufferedImage) {
      buffered = (BufferedImage)preview;
    } else {
      buffered = new BufferedImage(preview.getWidth(null), preview.getHeight(null), BufferedImage.TYPE_INT_RGB);
      Graphics g = buffered.getGraphics();
      g.drawImage(preview, 0, 0, null);
      g.dispose();
    }
    try {
      ImageIO.write(buffered, "png", new File(getFilePrefix() + CacheExtension));
    } catch (IOException e) {
      // The file name is added so the error says which cache failed.
      throw new RuntimeException(fileName + ": " + e.getMessage(), e);
    }
  }

  public String getName() {
    return fileName;
  }
}
