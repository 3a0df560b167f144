/*
 * Exports one sample chart through the builders of a resource manager and checks each output by
 * reading it back: raster files through ImageIO, SVG through a namespace-aware DOM parser, PDF
 * through PdfReader and by hand for its xref table, and SWF and EPS by their bytes and header
 * lines. Each test builds a fresh 400x300 chart widget and saves into a JUnit temporary folder.
 * Further tests drive the PDF and EPS graphics classes directly and check the builder pool, format
 * aliases, unknown formats, the scaling ratio, the image map and the error picture.
 */
package com.gp.image.plugins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.api.jsp.MxServerProperties;
import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.MxWidget;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.license.MxLicenseKey;
import com.gp.image.graphics.eps.EPSGraphics;
import com.gp.image.graphics.pdf.PDFGraphics;
import com.gp.image.server.IcResourceManager;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ExportTest {
  private static final String SVG_NS = "http://www.w3.org/2000/svg";

  /**
   * Built from default server properties; JUnit makes a new test instance for each test, so each
   * test starts with its own pool of builders.
   */
  private final IcResourceManager rm = new IcResourceManager(MxServerProperties.newInstance());

  @TempDir
  File dir;

  /** A 3D bar chart of 3 series by 5 years, 400x300; drawing takes bounds, so each build gets a new one. */
  private static MxWidget chart() {
    return chart(new MxFrameChartStyle().toXML());
  }

  /**
   * Reads the style XML into a widget style and makes its widget. The widget gets a 3-series by
   * 5-column sample model round-tripped through UTF-8 XML. Its bounds set the 400x300 export size
   * that every size check below relies on.
   */
  private static MxWidget chart(String style) {
    MxWidgetStyle s = MxWidgetStyle.read(style, null);
    MxWidget w = s.newComponent(MxLicenseKey.newClientLicense(null));
    w.setModel(MxChartModel.fromXML(new MxSampleChartModel(3, 5).toXML("UTF-8"), null));
    w.setBounds(0, 0, 400, 300);
    return w;
  }

  /**
   * Writes the chart through saveAs to chart.<format in lower case> in the temporary folder and
   * returns the file's bytes, so tests check what lands on disk.
   */
  private byte[] saved(String format) throws Exception {
    File f = new File(dir, "chart." + format.toLowerCase());
    rm.newBuilder(format).saveAs(chart(), f.getPath());
    return Files.readAllBytes(f.toPath());
  }

  /**
   * Loose bounds accept the colour shifts of lossy or palette formats such as JPG and GIF, which
   * may not keep the exact blue of the bar.
   */
  private static boolean isBlue(int rgb) {
    Color c = new Color(rgb);
    return c.getBlue() > 120 && c.getRed() < 80 && c.getGreen() < 80;
  }

  @ParameterizedTest
  @ValueSource(strings = {"PNG", "JPG", "GIF", "TIF", "WBMP"})
  void rasterFileReadsBackWithItsData(String format) throws Exception {
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(saved(format)));
    assertEquals(400, img.getWidth());
    assertEquals(300, img.getHeight());
    // (153,150) lies in the front face of the 2001 bar of Sample 2 (blue); (5,5) is background.
    assertEquals(0xffffff, img.getRGB(5, 5) & 0xffffff);
    // WBMP holds one bit per pixel, so the blue bar comes back black rather than blue.
    if (format.equals("WBMP"))
      assertEquals(0, img.getRGB(153, 150) & 0xffffff);
    else
      assertTrue(isBlue(img.getRGB(153, 150)), Integer.toHexString(img.getRGB(153, 150)));
  }

  @Test
  void saveAsWritesWhatGetBytesReturns() throws Exception {
    // The same builder type is used both ways, so the PNG written to disk must match the in-memory
    // bytes byte for byte.
    assertArrayEquals(rm.newBuilder("PNG").getBytes(chart()), saved("PNG"));
  }

  @Test
  void svgParsesWithTheChartShapesAndText() throws Exception {
    byte[] bytes = saved("SVG");
    // compressed by default, as .svgz
    assertEquals(0x1f, bytes[0]);
    assertEquals(0x8b, bytes[1] & 0xff);
    Document doc = parse(new GZIPInputStream(new ByteArrayInputStream(bytes)));
    assertEquals(SVG_NS, doc.getDocumentElement().getNamespaceURI());
    assertEquals("svg", doc.getDocumentElement().getLocalName());
    assertTrue(doc.getElementsByTagNameNS(SVG_NS, "polygon").getLength() >= 36);
    // The set must hold three labels drawn by the chart: a series label, a column label and the
    // value 400.
    Set texts = texts(doc);
    assertTrue(texts.contains("Sample 2:") && texts.contains("2004") && texts.contains("400"), texts.toString());
  }

  private static Document parse(InputStream svg) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getElementsByTagNameNS and getNamespaceURI to match the
    // SVG namespace; without it the lookups would not match.
    f.setNamespaceAware(true);
    // the DOCTYPE names an old W3C DTD; it is not fetched
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return f.newDocumentBuilder().parse(svg);
  }

  /**
   * Collects the text content of every SVG text element into a set, so duplicates collapse and
   * tests check only whether a label is present.
   */
  private static Set texts(Document doc) {
    Set texts = new HashSet();
    NodeList nl = doc.getElementsByTagNameNS(SVG_NS, "text");
    for (int i = 0; i < nl.getLength(); i++)
      texts.add(nl.item(i).getTextContent());
    return texts;
  }

  @Test
  void uncompressedSvgIsPlainXmlWithMarkupInTextAndLinks() throws Exception {
    MxServerProperties props = MxServerProperties.newInstance();
    // Turns off the default compression so that the builder returns plain XML that can be checked
    // as a string.
    props.compression = MxServerProperties.Compression.UNCOMPRESSED;
    // The &amp; entities in the style become literal ampersands in the title and link. The later
    // parse proves they were escaped again in the SVG, since a bare & would make parsing fail.
    // $(rowLabel) and $(colLabel) are filled in per data point, and the first link belongs to
    // Sample 0.
    byte[] bytes = new IcResourceManager(props).newBuilder("SVG").getBytes(chart(
      "<frameChart><title>Sales &amp; costs</title><elements action=\"detail.html?s=$(rowLabel)&amp;c=$(colLabel)\"/></frameChart>"));
    String svg = new String(bytes, StandardCharsets.UTF_8);
    assertTrue(svg.startsWith("<?xml") && svg.endsWith("</svg>"));
    Document doc = parse(new ByteArrayInputStream(bytes));
    assertTrue(texts(doc).contains("Sales & costs"), texts(doc).toString());
    Element link = (Element) doc.getElementsByTagNameNS(SVG_NS, "a").item(0);
    assertTrue(link.getAttributeNS("http://www.w3.org/1999/xlink", "href").startsWith("detail.html?s=Sample 0:&c="));
  }

  @Test
  void pdfOpensWithThePageSizeAndText() throws Exception {
    PdfReader reader = new PdfReader(saved("PDF"));
    assertEquals(1, reader.getNumberOfPages());
    assertEquals(400f, reader.getPageSize(1).getWidth(), 0.01f);
    assertEquals(300f, reader.getPageSize(1).getHeight(), 0.01f);
    // Labels are checked in the raw page content stream, where each appears as a literal string
    // shown by the Tj operator.
    String content = new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
    assertTrue(content.contains("(Sample 0:) Tj") && content.contains("(2003) Tj"));
  }

  @Test
  void pdfAnnotationAddsNoPathToTheNextFill() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PDFGraphics g = new PDFGraphics(out, 200, 200, false, false);
    // One annotate call adds two annotations to the page. The content must then hold a single re
    // operator, the one from fillRect, so the annotation leaves no rectangle in the path for the
    // next fill to pick up.
    g.annotate("field", "group", true, 20, 20, 40, 40, 120, 120, 40, 40, Color.red);
    g.fillRect(150, 10, 30, 30, Color.blue);
    g.dispose();
    PdfReader reader = new PdfReader(out.toByteArray());
    assertEquals(2, reader.getPageN(1).getAsArray(PdfName.ANNOTS).size());
    String content = new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
    // every " re", even one at the very end.
    assertEquals(1, content.split(" re\\b", -1).length - 1, content);
  }

  @Test
  void pdfXrefEntriesAreTwentyBytes() throws Exception {
    String pdf = new String(saved("PDF"), StandardCharsets.ISO_8859_1);
    // Skips past the xref keyword line. The next line is the subsection header (first object
    // number and count), and the count is its second field.
    int at = pdf.indexOf("\nxref\n") + 6;
    int n = Integer.parseInt(pdf.substring(at, pdf.indexOf('\n', at)).split(" ")[1]);
    String table = pdf.substring(pdf.indexOf('\n', at) + 1, pdf.indexOf("trailer", at));
    // Each entry is a 10-digit offset, a space, a 5-digit generation, a space, f or n, a space and
    // a newline, which makes 20 bytes. The table length must therefore be exactly 20 times the
    // count.
    assertEquals(20 * n, table.length());
    assertTrue(table.matches("(\\d{10} \\d{5} [fn] \n)+"), table);
  }

  @Test
  void swfHeaderAndFrames() throws Exception {
    ImChartBuilder b = rm.newBuilder("SWF");
    byte[] swf = b.getBytes(chart());
    // FWS marks an uncompressed SWF; bytes 4 to 7 hold the whole file length, little-endian.
    assertEquals("FWS", new String(swf, 0, 3, StandardCharsets.ISO_8859_1));
    assertEquals(swf.length, le(swf, 4, 4));
    // frame rectangle: 5 bits of field size, then xmin, xmax, ymin, ymax in twips
    int nbits = (swf[8] & 0xff) >> 3;
    int[] rect = new int[4];
    for (int i = 0; i < 4; i++)
      for (int bit = 5 + i * nbits; bit < 5 + (i + 1) * nbits; bit++)
        rect[i] = (rect[i] << 1) | ((swf[8 + bit / 8] >> (7 - bit % 8)) & 1);
    assertArrayEquals(new int[] {0, 400 * 20, 0, 300 * 20}, rect);
    // Rounds the 5+4*nbits rectangle bits up to whole bytes, then skips the 2-byte frame rate to
    // reach the frame count; with nbits 15 that is 8 + 9 + 2 = 19.
    int pos = 8 + (5 + 4 * nbits + 7) / 8 + 2;
    int frames = le(swf, pos, 2);
    assertTrue(frames > 0);
    // The builder's own count of written frames must agree with the header.
    assertEquals(frames, b.framesWritten);
    // walk the tags: as many ShowFrame (1) as frames, then End (0) at the end of the file
    int shown = 0, code = -1;
    for (pos += 2; pos < swf.length && code != 0; ) {
      // Each tag header is 2 little-endian bytes: the top 10 bits are the tag code and the low 6
      // the length. A length of 0x3f means a 4-byte length follows.
      int head = le(swf, pos, 2);
      code = head >> 6;
      int len = head & 0x3f;
      pos += 2;
      if (len == 0x3f) {
        len = le(swf, pos, 4);
        pos += 4;
      }
      pos += len;
      if (code == 1) shown++;
    }
    assertEquals(0, code);
    // The walk must stop on End exactly at the last byte, so the header length, tag lengths and
    // file size all agree.
    assertEquals(swf.length, pos);
    assertEquals(frames, shown);
  }

  /**
   * Reads n bytes at off as an unsigned little-endian integer, starting from the highest byte; the
   * bytes 0x34 0x12 give 0x1234.
   */
  private static int le(byte[] b, int off, int n) {
    int v = 0;
    for (int i = n - 1; i >= 0; i--)
      v = (v << 8) | (b[off + i] & 0xff);
    return v;
  }

  @Test
  void epsHeaderAndBoundingBox() throws Exception {
    String eps = new String(saved("EPS"), StandardCharsets.ISO_8859_1);
    assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n"));
    // The bounding box is in points and matches the 400x300 widget.
    assertTrue(eps.contains("\n%%BoundingBox: 0 0 400 300\n"));
  }

  @Test
  void epsScaledGradientPieIsPlacedOnThePageAndRestoresItsState() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EPSGraphics g = new EPSGraphics(out, 400, 300, false, false);
    g.scale(2, 2);
    // the default gradient runs through its midpoint, so it is filled in two bands
    g.fillPie(new MxPieOval(100, 75, 50, 40), null, 0, 360, null, new MxFillStyleGradient3());
    g.dispose();
    String eps = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    // the y flip turns scale(2, 2) on a 300 high page into a -300 vertical translation
    assertTrue(eps.contains("[ 2 0 0 2 0 -300 ]"), eps);
    // Every line holding just q must be matched by a line holding just Q, so each saved state is
    // restored.
    assertEquals(Pattern.compile("(?m)^q$").matcher(eps).results().count(),
        Pattern.compile("(?m)^Q$").matcher(eps).results().count(), eps);
  }

  @Test
  void imageMapHasAnAreaPerDataPoint() {
    ImChartBuilder b = rm.newBuilder("PNG");
    b.setID("c1");
    b.getBytes(chart());
    String first = b.getImageMap();
    // the map is rebuilt, not added to, when the builder draws again
    b.getBytes(chart());
    String map = b.getImageMap();
    // The same number of AREA pieces after a second draw shows the map was replaced, not appended
    // to.
    assertEquals(first.split("<AREA").length, map.split("<AREA").length);
    assertTrue(map.contains("<MAP name='c1_map'>"));
    Set tips = new HashSet();
    // Captures the coords list and the tip id that each area passes to xx_set_visible for the
    // chart whose ID was set to c1.
    Matcher m = Pattern.compile("<AREA shape=\"(?:rect|poly)\" coords=\"([0-9,]+)\" onMouseover='xx_set_visible\\(\"c1\",\"(\\w+)\"").matcher(map);
    while (m.find()) {
      tips.add(m.group(2));
      String[] c = m.group(1).split(",");
      for (int i = 0; i < c.length; i++)
        assertTrue(Integer.parseInt(c[i]) <= (i % 2 == 0 ? 400 : 300), m.group());
    }
    // 3 series by 5 columns give 15 data points, each with its own tip id, and each tip needs an
    // element with that id in the map.
    assertEquals(15, tips.size());
    for (Object tip : tips)
      assertTrue(map.contains("id='" + tip + "'"), "no tip table for " + tip);
  }

  @Test
  void poolHandsBackTheFreedBuilderAndAliasesShareIt() {
    // The format name is matched without regard to case and JPEG is an alias, so all three names
    // here reach the ImJPGBuilder pool, which is keyed by class name.
    ImChartBuilder jpg = rm.lockBuilder("jpg", 100);
    rm.freeBuilder(jpg);
    assertEquals(1, rm.getFreeResourceCount(ImJPGBuilder.class.getName()));
    assertSame(jpg, rm.lockBuilder("JPEG", 100));
    // The freed builder was taken again just above, so the pool is empty and a new builder is
    // made.
    assertNotSame(jpg, rm.lockBuilder("JPG", 100));
    // A null format falls back to PNG.
    assertTrue(rm.lockBuilder(null, 100) instanceof ImPNGBuilder);
  }

  @Test
  void unknownFormatIsRefused() {
    RuntimeException x = assertThrows(RuntimeException.class, () -> rm.newBuilder("BMP"));
    assertTrue(x.getMessage().contains("BMP"));
    assertThrows(RuntimeException.class, () -> rm.lockBuilder("bmp", 100));
    // Refused formats leave no resource type registered in the pool.
    assertFalse(rm.getResourceTypes().hasMoreElements());
  }

  @Test
  void ratioScalesTheRasterImage() throws Exception {
    // A ratio of 50 halves the 400x300 chart to 200x150.
    byte[] png = rm.lockBuilder("PNG", 50).getBytes(chart());
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
    assertEquals(200, img.getWidth());
    assertEquals(150, img.getHeight());
  }

  @ParameterizedTest
  @ValueSource(strings = {"PNG", "PDF"})
  void saveAsIntoAMissingFolderThrows(String format) {
    String path = new File(dir, "missing/chart." + format).getPath();
    // Both a raster and a vector format report a save into a folder that does not exist as a
    // RuntimeException.
    assertThrows(RuntimeException.class, () -> rm.newBuilder(format).saveAs(chart(), path));
  }

  @Test
  void messagePictureIsDrawnWithTheExceptionPrefixStripped() throws Exception {
    String[] lines = {"java.lang.RuntimeException: boom  ", "second"};
    // getMessage writes into the array it is given: the first line loses its exception class
    // prefix and trailing spaces, which the check on lines[0] reads back.
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(rm.newBuilder("PNG").getMessage(200, 100, lines)));
    assertEquals(200, img.getWidth());
    assertEquals(100, img.getHeight());
    assertEquals("boom", lines[0]);
    // The corner pixel is black and (5,5) is white.
    assertEquals(0, img.getRGB(0, 0) & 0xffffff);
    assertEquals(0xffffff, img.getRGB(5, 5) & 0xffffff);
  }
}
