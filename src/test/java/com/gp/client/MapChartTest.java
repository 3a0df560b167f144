package com.gp.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.TestSupport;
import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.MxMapModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxMapStyle;
import com.gp.client.chart.map.xml.FxXmlWriter;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The "map" chart kind: shapes from a map file saved by the map editor, colours from the model */
class MapChartTest {
  /**
   * JUnit gives each test a new folder, so every test saves its own map file.
   */
  @TempDir
  Path dir;

  /** A map as the editor builds it: a named item per region, each holding one area */
  private static FxMapItem region(String name, float x0, float y0, float x1, float y1) {
    FxMapItem item = new FxMapItem();
    item.setName(name);
    // The corners go round the rectangle in order: (0, 0, 200, 100) gives (0,0), (200,0),
    // (200,100), (0,100).
    FxMapArea area = new FxMapArea();
    area.addPoint(x0, y0);
    area.addPoint(x1, y0);
    area.addPoint(x1, y1);
    area.addPoint(x0, y1);
    item.add(area);
    return item;
  }

  /**
   * The map spans 0..200 both ways: North above y 100, South below it, and the island at 150..190
   * inside South.
   */
  private String saveMap() throws Exception {
    FxMapRoot root = new FxMapRoot();
    root.add(region("North", 0, 0, 200, 100));
    FxMapItem south = region("South", 0, 100, 200, 200);
    // a region nested one level down is matched by name as well
    south.add(region("Island", 150, 150, 190, 190));
    root.add(south);
    String file = dir.resolve("regions.map").toString();
    // what FxMapPanel.saveModel writes
    FxXmlWriter.save(file, root, "UTF-8");
    return file;
  }

  private static BufferedImage draw(String styleXml, String modelXml) {
    // The model is set only when one is given, so a null model leaves the widget without one.
    MxWidget widget = MxWidgetStyle.read(styleXml, null).newComponent(MxLicenseKey.newClientLicense(null));
    if (modelXml != null)
      widget.setModel(MxMapModel.fromXML(modelXml, null));
    return TestSupport.draw(widget);
  }

  private static String style(String file, boolean keepAspectRatio) {
    MxMapStyle style = new MxMapStyle();
    style.source.value = file;
    style.keepAspectRatio = keepAspectRatio;
    return style.toXML();
  }

  /**
   * Item names match the region names saveMap writes; Island sits under South here just as the
   * region is nested there.
   */
  private static final String DATA = "<map name=\"map\">"
      + "<item name=\"North\" backColor=\"#FF0000\" value=\"12\"/>"
      + "<item name=\"South\" backColor=\"#0000FF\" value=\"30\"><item name=\"Island\" backColor=\"#00FF00\"/></item>"
      + "</map>";

  @Test
  void areasShowTheModelsColours() throws Exception {
    BufferedImage image = draw(style(saveMap(), false), DATA);
    // the 200x200 map is stretched over the plot: North fills the upper half, South the lower
    assertEquals(Color.red.getRGB(), image.getRGB(100, 60));
    assertEquals(Color.blue.getRGB(), image.getRGB(100, 200));
    // the island inside South: (170,170) of the map
    assertEquals(Color.green.getRGB(), image.getRGB(340, 255));
  }

  @Test
  void keepAspectRatioCentresTheMap() throws Exception {
    BufferedImage image = draw(style(saveMap(), true), DATA);
    // the plot above the evaluation notice is 280 high: scaled by 1.4 and centred, 60 pixels free on each side
    assertEquals(Color.white.getRGB(), image.getRGB(20, 60));
    // With 200 scaled to 280, the map covers x 60 to 340: 20 and 380 fall outside it, 70 and 330
    // inside.
    assertEquals(Color.red.getRGB(), image.getRGB(70, 60));
    assertEquals(Color.blue.getRGB(), image.getRGB(330, 200));
    assertEquals(Color.white.getRGB(), image.getRGB(380, 200));
  }

  @Test
  void anEmbeddedImageReadsBackUnchanged() throws Exception {
    // 256 colours, too many for an indexed image, so every pixel is stored whole
    int w = 16, h = 16;
    // Red is x, green is y and blue is x + y, always opaque, so no two of the 256 pixels share a
    // colour.
    BufferedImage source = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        source.setRGB(x, y, 0xFF000000 | x << 16 | y << 8 | ((x + y) & 0xFF));
    FxMapImage picture = new FxMapImage();
    picture.setImage(source);
    FxMapRoot root = new FxMapRoot();
    root.add(picture);
    String file = dir.resolve("picture.map").toString();
    FxXmlWriter.save(file, root, "UTF-8");
    int[] read = new int[w * h];
    // The picture is the only item of the loaded root, hence get(0); PixelGrabber yields default
    // ARGB ints, the same form getRGB returns.
    new PixelGrabber(((FxMapImage) FxMapRoot.load(file, null).get(0)).getImage(), 0, 0, w, h, read, 0, w).grabPixels();
    assertArrayEquals(source.getRGB(0, 0, w, h, null, 0, w), read);
  }

  @Test
  void withoutAMapFileOnlyAMessageIsDrawn() throws Exception {
    // "Map file is not specified" for no name, "Map file '...' does not exist" for a missing file
    BufferedImage none = draw(style("", false), DATA);
    BufferedImage missing = draw(style(dir.resolve("missing.map").toString(), false), DATA);
    int differ = 0;
    for (int y = 0; y < 300; y++)
      for (int x = 0; x < 400; x++)
        if (none.getRGB(x, y) != missing.getRGB(x, y))
          differ++;
    assertTrue(differ > 50, "both draw the same message");
    for (BufferedImage image : new BufferedImage[] {none, missing}) {
      int dark = 0, coloured = 0;
      for (int y = 0; y < 300; y++)
        for (int x = 0; x < 400; x++) {
          Color c = new Color(image.getRGB(x, y));
          if (c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100)
            dark++;
          if (c.equals(Color.red) || c.equals(Color.blue))
            coloured++;
        }
      assertTrue(dark > 50, "no message");
      assertEquals(0, coloured);
    }
  }
}
