package com.gp.design.designer.chartpanel;

import com.gp.client.MxWidget;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.design.designer.DxProject;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A chart of the gallery: a project (style and model) and its preview image. The preview is read
 * from a cached image when there is one, and rendered from the project otherwise.
 */
public abstract class DxScannedChart {
  /** Preview size, borders included */
  private static final int PreviewWidth = 128, PreviewHeight = 128;

  /**
   * One renderer shared by all charts, made on first use under the class lock.
   */
  private static JComponent renderer;

  /** The preview; null until first asked for */
  protected Image image;

  /** Reads the project; the caller closes the stream. */
  protected abstract InputStream openProject() throws IOException;

  /** Returns the cached preview, or null when there is none. */
  protected abstract Image readPreview() throws IOException;

  /** Name shown in error messages */
  public abstract String getName();

  /**
   * The component that sets the size of a preview cell: previews are as large as it is, and the
   * chart is drawn inside its insets.
   */
  public static synchronized JComponent getRenderer() {
    if (renderer == null) {
      renderer = new JPanel();
      renderer.setBorder(new EmptyBorder(6, 6, 6, 6));
      // With the 6-pixel border, the chart is drawn within 116 x 116 pixels of the 128 x 128
      // preview.
      renderer.setSize(PreviewWidth, PreviewHeight);
    }
    return renderer;
  }

  /** Reads the project of this chart. */
  public DxProject getProject() {
    InputStream in = null;
    try {
      in = openProject();
      // The project is read as it is, without touching the designer's shared color space.
      return (DxProject)new XmlReader(DxProject.class)
          .read(new XmlInputStream(in), XmlReader.Builtin, true);
    } catch (IOException e) {
      // The chart's name is added so the error says which gallery entry failed.
      throw new RuntimeException(getName() + ": " + e.getMessage(), e);
    } finally {
      // A failure to close is ignored so it cannot hide the project read or the first error.
      if (in != null) try { in.close(); } catch (IOException e) {}
    }
  }

  /** Returns a new widget for the chart, with the project's model; null if it has no style. */
  public MxWidget getWidget() {
    return newWidget(getProject());
  }

  private static MxWidget newWidget(DxProject project) {
    if (project == null || project.style == null)
      return null;
    MxWidget widget = project.style.newComponent(DxChartGalleryBuilder.nnpp);
    // The model is replaced only when the widget has one and the project holds defined model text;
    // otherwise the widget keeps its own.
    if (widget.getModel() != null && project.model != null && project.model.text != null && project.model.text.isDefined())
      widget.setModel(widget.getModel().newInstance(project.model.toString(), XmlReader.Builtin));
    return widget;
  }

  /** The preview, read from the cache or rendered on first use. */
  public Image getAWTImage() {
    if (image == null) {
      try {
        image = readPreview();
      } catch (IOException e) {
        // An unreadable cache counts as no cache, and the preview is rendered instead.
        image = null;
      }
      if (image == null)
        buildPreview();
    }
    return image;
  }

  /** Renders the preview from the project. A chart that cannot be drawn gets a blank preview. */
  public void buildPreview() {
    DxProject project = null;
    MxWidget widget = null;
    try {
      project = getProject();
      widget = newWidget(project);
    } catch (RuntimeException e) {
      // A chart that cannot be read is logged; widget stays null and the preview comes out blank.
      System.err.println(getName() + ": " + e);
    }
    // Without a project the widget is null too, so the default size never draws anything.
    image = render(widget, project == null ? 400 : project.width, project == null ? 300 : project.height);
  }

  /**
   * Draws the widget at the project's size and scales it down into the renderer's insets, keeping
   * its proportions.
   */
  protected static BufferedImage render(MxWidget widget, int width, int height) {
    JComponent r = getRenderer();
    int w = r.getWidth(), h = r.getHeight();
    Insets insets = r.getInsets();
    // RGB has no alpha, so the white fill is the background of the whole preview.
    BufferedImage preview = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = preview.createGraphics();
    try {
      g.setColor(Color.white);
      g.fillRect(0, 0, w, h);
      // A zero or negative size gives a blank preview and keeps the scale below from dividing by
      // zero.
      if (widget == null || width <= 0 || height <= 0)
        return preview;
      BufferedImage chart = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D cg = chart.createGraphics();
      try {
        cg.setColor(Color.white);
        cg.fillRect(0, 0, width, height);
        widget.setBounds(0, 0, width, height);
        widget.draw(MxAWTGraphics.newGraphics(cg));
      } catch (RuntimeException e) {
        // A failed draw is logged and whatever was drawn is still scaled into the preview.
        System.err.println(e);
      } finally {
        cg.dispose();
      }
      int iw = w - insets.left - insets.right, ih = h - insets.top - insets.bottom;
      // Example: a 400 x 300 chart in 116 x 116 gives scale 0.29, so 116 x 87, placed 14 pixels
      // below the top inset.
      double scale = Math.min((double)iw / width, (double)ih / height);
      int sw = Math.max(1, (int)Math.round(width * scale)), sh = Math.max(1, (int)Math.round(height * scale));
      // Halving in steps keeps thin lines visible in the small preview.
      while (chart.getWidth() / 2 >= sw && chart.getHeight() / 2 >= sh)
        chart = scale(chart, chart.getWidth() / 2, chart.getHeight() / 2);
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(chart, insets.left + (iw - sw) / 2, insets.top + (ih - sh) / 2, sw, sh, null);
      return preview;
    } finally {
      g.dispose();
    }
  }

  private static BufferedImage scale(BufferedImage source, int width, int height) {
    BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = result.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(source, 0, 0, width, height, null);
    g.dispose();
    return result;
  }

}
