package com.gp.design.designer.chartpanel;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A gallery chart held in memory, as read from the class path or from the designer's jar.
 */
public class DxScannedByteChart extends DxScannedChart {
  /** The bytes of a gallery chart: its project file and its cached preview (may be missing). */
  public static class Entry {
    /**
     * May be null; openProject then fails.
     */
    public byte[] project;
    public byte[] preview;
  }

  private final Entry entry;

  public DxScannedByteChart(Entry entry) {
    this.entry = entry;
  }

  protected InputStream openProject() throws IOException {
    // Reported as an IOException, which getProject turns into a RuntimeException naming the chart.
    if (entry.project == null)
      throw new FileNotFoundException("Missing project");
    return new ByteArrayInputStream(entry.project);
  }

  protected Image readPreview() throws IOException {
    // A missing or empty preview makes the chart render its preview from the project.
    if (entry.preview == null || entry.preview.length == 0)
      return null;
    return ImageIO.read(new ByteArrayInputStream(entry.preview));
  }

  public String getName() {
    return "Gallery chart";
  }
}
