/*
 * Draws charts from style and model XML into images through TestSupport.draw and checks their
 * pixels. The checks cover pixel counts for every chart kind named in the chartStyles resource,
 * bar heights that follow the values, gantt bars whose widths follow their days, identical output
 * from two band placements, and candle bodies that are wide enough. isStrong marks a pixel as data
 * colour when its largest and smallest RGB channels differ by more than 100, which leaves out
 * white, black and greys. Some tests only require that drawing or parsing throws nothing, and one
 * checks the hit test of a moved polygon.
 */
package com.gp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.MxResourceRepository;
import com.gp.TestSupport;
import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxGanttModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.client.awt.MxPolygon;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ChartFromXmlTest {
  /**
   * The 3 by 5 sample model is serialised once and parsed again for each drawing, so every chart
   * gets a fresh model.
   */
  private static final String MODEL = new MxSampleChartModel(3, 5).toXML("UTF-8");

  private static BufferedImage draw(String styleXml) {
    return draw(styleXml, MODEL);
  }

  private static BufferedImage draw(String styleXml, String model) {
    return TestSupport.draw(widget(styleXml, MxChartModel.fromXML(model, null)));
  }

  private static MxWidget widget(String styleXml, MxWidgetModel model) {
    // Reads the style XML and creates its widget with a client licence key made from null.
    MxWidget widget = MxWidgetStyle.read(styleXml, null).newComponent(MxLicenseKey.newClientLicense(null));
    widget.setModel(model);
    return widget;
  }

  /** A default gantt chart of the given items, dates as yyyy-MM-dd */
  private static BufferedImage drawGantt(String items) {
    // The pattern attribute gives the date format used to read the items' from and to values.
    return TestSupport.draw(widget(new MxGanttStyle().toXML(), MxGanttModel.fromXML("<xml pattern=\"yyyy-MM-dd\">" + items + "</xml>", null)));
  }

  /** Pixels above the evaluation notice that are not white, and those of a strong colour */
  private static int[] count(BufferedImage image) {
    // n[0] counts pixels that are not white, n[1] counts strong ones.
    int[] n = new int[2];
    for (int y = 0; y < 280; y++)
      for (int x = 0; x < 400; x++) {
        Color c = new Color(image.getRGB(x, y));
        if (c.getRGB() != Color.white.getRGB()) n[0]++;
        if (isStrong(c)) n[1]++;
      }
    return n;
  }

  @Test
  void everyChartKindDrawsItsDataFromXml() throws Exception {
    // The resource lists one style class per line; a name without a dot is looked up in
    // com.gp.api.styles.chart.
    BufferedReader kinds = new BufferedReader(new StringReader(MxResourceRepository.getResourceAsString("chartStyles")));
    int drawn = 0;
    // drawn is increased by the loop update, which also runs after continue, so the map kind still
    // counts toward the total.
    for (String kind; (kind = kinds.readLine()) != null; drawn++) {
      Class<?> type = Class.forName(kind.indexOf('.') == -1 ? "com.gp.api.styles.chart." + kind : kind);
      MxWidgetStyle style = (MxWidgetStyle) type.getDeclaredConstructor().newInstance();
      // The map style is drawn before it is skipped, so it must at least draw without throwing.
      int[] n = count(draw(style.toXML()));
      if (kind.equals("MxMapStyle"))
        continue; // a map draws its data from a map file: MapChartTest
      // More than 300 non-white pixels count as having drawn something.
      assertTrue(n[0] > 300, kind + " draws nothing");
      // Tables and trees are not required to show strong colour; every other kind needs more than
      // 200 such pixels.
      if (!kind.equals("MxTableChartStyle") && !kind.equals("MxTreeStyle"))
        assertTrue(n[1] > 200, kind + " draws no coloured data");
    }
    // The resource must list exactly 15 chart kinds.
    assertEquals(15, drawn);
  }

  @Test
  void severalPiesFitANarrowWidget() {
    // The 2 by 3 sample gives two pies, which must share a widget 150 pixels wide and 400 tall.
    MxWidget widget = widget(new MxPieChartStyle().toXML(), new MxSampleChartModel(2, 3));
    widget.setBounds(0, 0, 150, 400);
    // two pies in a tall, narrow plot: throws nothing
    widget.draw(MxAWTGraphics.newGraphics(new BufferedImage(150, 400, BufferedImage.TYPE_INT_RGB).createGraphics()));
  }

  @Test
  void aGanttChartWithoutItemsDraws() {
    drawGantt(""); // throws nothing
  }

  @Test
  void ganttBarsCoverTheirDays() {
    // A lasts two days and B four, so B's bar should be twice as wide.
    BufferedImage image = drawGantt("<item name=\"A\" from=\"2024-01-01\" to=\"2024-01-03\"/><item name=\"B\" from=\"2024-01-03\" to=\"2024-01-07\"/>");
    // the bars' widths on a line through A and one through B
    int[] width = new int[2];
    // Pixel row 100 is taken to cross bar A and row 210 bar B; each strong pixel on them adds to
    // that bar's width.
    for (int x = 0; x < 400; x++) {
      if (isStrong(new Color(image.getRGB(x, 100)))) width[0]++;
      if (isStrong(new Color(image.getRGB(x, 210)))) width[1]++;
    }
    // Widths are compared with a tolerance of 4 pixels, so 60 and 122 would pass.
    assertEquals(2 * width[0], width[1], 4, java.util.Arrays.toString(width));
  }

  @Test
  void styleXmlWithAnAmpersandInAnAttributeIsWellFormed() throws Exception {
    // The parser turns &amp; into '&', so toXML must escape it again, or the parse below throws.
    String xml = MxWidgetStyle.read("<frameChart><elements action=\"d.html?s=1&amp;c=2\"/></frameChart>", null).toXML();
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  @Test
  void barHeightsFollowTheModel() {
    // Bars a, b and c have the values 100, 200 and 300.
    BufferedImage image = draw("<frameChart is3D=\"false\"/>",
      "<XML type=\"default\"><COL>a</COL><COL>b</COL><COL>c</COL><ROW col0=\"100\" col1=\"200\" col2=\"300\">s</ROW></XML>");
    // the height of the bars' colour in each third of the plot, from left to right
    int[] height = new int[3];
    for (int x = 0; x < 400; x++) {
      int h = 0;
      for (int y = 0; y < 300; y++)
        if (isStrong(new Color(image.getRGB(x, y)))) h++;
      // x * 3 / 400 puts x from 0 to 133 in third 0, 134 to 266 in third 1 and 267 to 399 in third
      // 2; each third keeps its tallest column of strong pixels.
      height[Math.min(2, x * 3 / 400)] = Math.max(height[Math.min(2, x * 3 / 400)], h);
    }
    // Only b and c are compared: b must be visible and c must be taller than b.
    assertTrue(height[1] > 0 && height[2] > height[1], java.util.Arrays.toString(height));
  }

  @Test
  void bandsOfTheClusteredPlacementPairTheirRowsAsTheDefaultPlacementDoes() {
    // Four rows of two columns; the clustered band placement must give the same image, pixel for
    // pixel, as place="Default".
    String model = "<XML type=\"default\"><COL>a</COL><COL>b</COL><ROW col0=\"1\" col1=\"2\">low 1</ROW><ROW col0=\"4\" col1=\"5\">high 1</ROW>"
      + "<ROW col0=\"7\" col1=\"8\">low 2</ROW><ROW col0=\"9\" col1=\"10\">high 2</ROW></XML>";
    BufferedImage clustered = draw("<frameChart is3D=\"false\"><elements shape=\"Band\"/></frameChart>", model);
    BufferedImage byRow = draw("<frameChart is3D=\"false\"><elements shape=\"Band\" place=\"Default\"/></frameChart>", model);
    for (int y = 0; y < 300; y++)
      for (int x = 0; x < 400; x++)
        assertEquals(byRow.getRGB(x, y), clustered.getRGB(x, y), x + "," + y);
  }

  @Test
  void candleBodiesKeepTheWidthOfTheirShape() {
    // The rows are read as open, high, low and close; column a opens at 2 and closes at 8, column
    // b opens at 8 and closes at 2, and both run from 1 to 10.
    String model = "<XML type=\"default\"><COL>a</COL><COL>b</COL><ROW col0=\"2\" col1=\"8\">open</ROW><ROW col0=\"10\" col1=\"10\">high</ROW>"
      + "<ROW col0=\"1\" col1=\"1\">low</ROW><ROW col0=\"8\" col1=\"2\">close</ROW></XML>";
    BufferedImage image = draw("<frameChart is3D=\"false\"><elements shape=\"HighLowOpenCloseExcel\"/></frameChart>", model);
    // a line through the middle of both bodies
    int n = 0;
    for (int x = 0; x < 400; x++)
      if (isStrong(new Color(image.getRGB(x, 170)))) n++;
    // More than 100 strong pixels on the line means the bodies are drawn at their shape's width
    // and not as thin strokes.
    assertTrue(n > 100, n + " pixels");
  }

  @Test
  void aPolygonMovedAfterAHitTestIsHitAtItsNewPlace() {
    // A square from 0 to 10 on both axes.
    MxPolygon square = new MxPolygon(new int[] {0, 10, 10, 0}, new int[] {0, 0, 10, 10}, 4);
    assertTrue(square.contains(5, 5));
    // contains is called both before and after translate, so the hit test must follow the moved
    // vertices.
    square.translate(100, 0);
    assertTrue(square.contains(105, 5));
    assertFalse(square.contains(5, 5));
  }

  private static boolean isStrong(Color c) {
    // Pure red (255, 0, 0) has a spread of 255 and is strong; any grey such as (128, 128, 128) has
    // a spread of 0 and is not.
    return Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue())) - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 100;
  }
}
