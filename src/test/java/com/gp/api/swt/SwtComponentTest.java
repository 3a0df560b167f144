/*
 * Drives the SWT chart component, the SWT sample and the Eclipse panels with synthetic events,
 * then checks the results through widget text or pixels copied back from the screen. The `shot`
 * helper captures a control as `ImageData`. The `find` helper averages the positions of pixels
 * matching a colour predicate, and `differs` counts changed pixels. Both share the pixel-reading
 * approach. The `display` field belongs to the tests that build their own display on the test
 * thread, and `close` disposes it after each test. The sample test instead reaches the sample
 * thread's display, touching its widgets only inside `syncExec`.
 */
package com.gp.api.swt;

import static com.gp.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.swing.MxComponentEvent;
import com.gp.design.eclipse.ExCodePanel;
import com.gp.design.eclipse.ExXmlStylePanel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The SWT chart component, the SWT sample and the Eclipse plug-in's panels. SWT runs on the test
 * thread (the sample on its own SWT thread); one display at a time, disposed after each test.
 */
class SwtComponentTest {
  /**
   * Two rows of three columns. "Costs" is row index 1 and 2007 is column index 2, which are the
   * selections the click must produce.
   */
  private static final String MODEL = "<XML type=\"default\"><COL>2005</COL><COL>2006</COL><COL>2007</COL>"
      + "<ROW col0=\"120\" col1=\"180\" col2=\"240\">Sales</ROW><ROW col0=\"90\" col1=\"150\" col2=\"200\">Costs</ROW></XML>";

  /** the second row's bars; the pie's fifth slice */
  private static final Predicate<RGB> GREEN = c -> c.green > 150 && c.red < 80 && c.blue < 80;
  /**
   * Absent from the two-row bar chart and present once the pie is shown, so it marks the switch
   * between the two.
   */
  private static final Predicate<RGB> MAGENTA = c -> c.red > 150 && c.blue > 150 && c.green < 80;

  /**
   * Stays null in the sample test, which uses a display owned by the sample's own thread, so
   * `close` leaves that one alone.
   */
  private Display display;
  /**
   * The PNG written by `saveTo`, removed after the test.
   */
  private File file;

  @AfterEach
  void close() {
    // The disposed check keeps a display that was already torn down from being disposed twice.
    if (display != null && !display.isDisposed()) display.dispose();
    if (file != null) file.delete();
  }

  // ---------------------------------------------------------------- jobs

  @Test
  void componentPaintsSavesAndAnswersClickAndHover() throws Exception {
    display = new Display();
    Shell shell = new Shell(display);
    shell.setLayout(new FillLayout());
    // The chart fills the shell through the `FillLayout`, so its size follows the 480x340 shell.
    MxComponent chart = new MxComponent(shell);
    chart.setWidgetStyle(MxWidgetStyle.read("<frameChart is3D=\"false\"/>", null));
    chart.setModel(MxChartModel.fromXML(MODEL, null));
    List<MxComponentEvent> events = new ArrayList<>();
    chart.addMxComponentListener(events::add);
    shell.setSize(480, 340);
    shell.open();
    // Pumps events after `open` so the first paint is on screen before `shot` copies it.
    settle();

    // the canvas shows the second row's green bar in the last column
    ImageData shown = shot(chart);
    // Searches only the right third of the width, where the last of three columns lies. The green
    // centroid found there serves as a point on the Costs bar for 2007.
    Point costs2007 = find(shown, GREEN, 2 * shown.width / 3, shown.width);
    assertNotNull(costs2007, "no green bar on the canvas");

    // saveTo and getBytes render the same chart at the control's size
    file = File.createTempFile("swtchart", ".png");
    chart.saveTo(file);
    // The file and the `getBytes` stream are both decoded by ImageIO and checked the same way:
    // same size as the control and bar colour at the same point.
    for (BufferedImage image : new BufferedImage[] { ImageIO.read(file), ImageIO.read(new ByteArrayInputStream(chart.getBytes("png"))) }) {
      assertEquals(chart.getSize(), new Point(image.getWidth(), image.getHeight()));
      int rgb = image.getRGB(costs2007.x, costs2007.y);
      // `getRGB` packs ARGB, so bits 8–15 hold green and bits 16–23 red. These are the `GREEN`
      // thresholds, with blue left unchecked.
      assertTrue(((rgb >> 8) & 0xff) > 150 && ((rgb >> 16) & 0xff) < 80, "not the bar's colour");
    }

    // hovering a bar shows its tip on the canvas, an empty corner hides it
    mouse(chart, SWT.MouseMove, costs2007, 0);
    // Lets the tip paint before the new shot. `differs` then needs more than 50 changed pixels
    // against the first shot.
    settle();
    assertTrue(chart.support.isTipVisible());
    assertTrue(differs(shown, shot(chart)), "no tip drawn");
    // The corner at (2,2) is outside every bar, so the tip is hidden at once, with no paint needed
    // for the check.
    mouse(chart, SWT.MouseMove, new Point(2, 2), 0);
    assertFalse(chart.support.isTipVisible());

    // a click selects the data point and tells the listeners
    mouse(chart, SWT.MouseDown, costs2007, 1);
    mouse(chart, SWT.MouseUp, costs2007, 1);
    assertEquals(1, events.size());
    assertEquals(2, events.get(0).getID());
    assertEquals(chart, events.get(0).getSource());
    assertEquals(1, ((MxChartModel) chart.getModel()).getRowSelection());
    assertEquals(2, ((MxChartModel) chart.getModel()).getColSelection());
  }

  @Test
  void sampleShowsABarChartAndSwitchesToPie() throws Exception {
    // as DxHelpSplitPane.exec runs class://exec/com.gp.design.help.sample.swt.FirstChartSample?First+chart+sample
    Class<?> cls = Class.forName("com.gp.design.help.sample.swt.FirstChartSample");
    // `open` returns the thread running the sample's SWT loop. Its display is looked up from that
    // thread, and every widget access below goes through `syncExec` on it.
    Thread runner = (Thread) cls.getMethod("open", String.class).invoke(cls.getDeclaredConstructor().newInstance(), "First chart sample");
    Display display = Display.findDisplay(runner);
    assertNotNull(display);
    try {
      Object[] found = new Object[2];
      // Polls until the first shell is visible and holds a chart. The `found` array carries the
      // controls out of the lambda.
      waitFor(() -> {
        display.syncExec(() -> {
          Shell[] shells = display.getShells();
          if (shells.length == 0 || !shells[0].isVisible()) return;
          found[0] = child(shells[0], MxComponent.class, null);
          found[1] = child(shells[0], Button.class, "Pie");
        });
        return found[0] != null;
      });
      MxComponent chart = (MxComponent) found[0];
      Button pie = (Button) found[1];
      Object[] style = new Object[1];
      display.syncExec(() -> style[0] = chart.getWidgetStyle());
      assertTrue(style[0] instanceof MxFrameChartStyle);
      waitFor(() -> shotOf(chart, GREEN) != null);
      assertNull(shotOf(chart, MAGENTA), "magenta before the pie: the bar chart has two rows, red and green");

      // SWT sends no Selection event for a programmatic `setSelection`, so the listeners are
      // notified by hand.
      display.syncExec(() -> {
        pie.setSelection(true);
        pie.notifyListeners(SWT.Selection, new Event());
        style[0] = chart.getWidgetStyle();
      });
      assertTrue(style[0] instanceof MxPieChartStyle);
      waitFor(() -> shotOf(chart, MAGENTA) != null);   // the pie colours its five slices by column, the last magenta
    } finally {
      // Closing every shell lets the sample's loop end and dispose its display. The join waits up
      // to 10 s, after which the thread must be gone and the display disposed.
      if (!display.isDisposed())
        display.syncExec(() -> { for (Shell s : display.getShells()) s.close(); });
      runner.join(10000);
    }
    assertFalse(runner.isAlive());
    assertTrue(display.isDisposed());
  }

  @Test
  void eclipsePanelsShowEachPlatformsCodeAndTheStyleInEveryFormAndApplyAnEditedStyle() throws Exception {
    // The shell is never opened here. The panels are checked only through widget text.
    display = new Display();
    Shell shell = new Shell(display);
    MxComponent chart = new MxComponent(shell);
    chart.setWidgetStyle(new MxPieChartStyle());
    chart.setModel(new MxSampleChartModel(2, 5));
    chart.setSize(400, 300);

    ExCodePanel code = new ExCodePanel(shell, chart);
    // One marker per entry of the platform combo, in combo order, so their count must equal the
    // item count.
    String[] marks = { "server.getImageTag", "trimDirectiveWhitespaces", "/WEB-INF/wc3d50.tld",
        "http://java.sun.com/jsf/html", "<applet code=\"com.gp.api.swing.applet.MxApplet\"",
        "import com.gp.api.swing.MxComponent;", "import com.gp.api.swt.MxComponent;" };
    Combo platforms = child(code, Combo.class, null);
    Text codeText = child(code, Text.class, null);
    assertEquals(marks.length, platforms.getItemCount());
    for (int i = 0; i < marks.length; i++) {
      select(platforms, i);
      String text = codeText.getText();
      assertTrue(text.contains(marks[i]), platforms.getItem(i) + ":\n" + text);
      assertTrue(text.contains("pieChart") || text.contains("MxPieChartStyle"), platforms.getItem(i));
      // 400 and 300 come from the earlier `chart.setSize`.
      assertTrue(text.contains("400") && text.contains("300"), platforms.getItem(i));
    }

    ExXmlStylePanel stylePanel = new ExXmlStylePanel(shell);
    stylePanel.reset();
    Text xml = child(stylePanel, Text.class, null);
    Combo modes = child(stylePanel, Combo.class, null);
    Button apply = child(stylePanel, Button.class, "Apply");
    Label message = child(stylePanel, Label.class, null);
    // Indexed by the mode combo's order: 0 is the XML form and 4 is Java code.
    String[] forms = { "<pieChart>", "<xsd:schema", "<!ELEMENT pieChart", "isClockwise=\"false\"", "new MxPieChartStyle()" };
    for (int i = 0; i < forms.length; i++) {
      select(modes, i);
      assertTrue(xml.getText().contains(forms[i]), modes.getItem(i) + ":\n" + xml.getText());
    }

    // an edit of the XML: Apply takes its place of the combo; a broken one is reported by line
    select(modes, 0);
    assertFalse(apply.getVisible());
    // The second line leaves the legend tag unclosed, so the reported message must begin with that
    // line, "[2, ". Any edit swaps the mode combo for the Apply button.
    xml.setText("<frameChart is3D=\"false\">\n  <legend</frameChart>");
    assertTrue(apply.getVisible());
    assertFalse(modes.getVisible());
    apply.notifyListeners(SWT.Selection, new Event());
    assertTrue(message.getText().startsWith("[2, "), message.getText());
    assertTrue(apply.getVisible());

    // Valid XML clears the message and hides Apply again. The Java form then shows the applied
    // frame style.
    xml.setText("<frameChart is3D=\"false\"/>");
    apply.notifyListeners(SWT.Selection, new Event());
    assertEquals("", message.getText());
    assertFalse(apply.getVisible());
    select(modes, 4);
    assertTrue(xml.getText().contains("new MxFrameChartStyle()"), xml.getText());
    assertTrue(xml.getText().contains("is3D = false"), xml.getText());
  }

  // ---------------------------------------------------------------- helpers

  private static void select(Combo combo, int index) {
    // `Combo.select` sends no event itself, so Selection is fired by hand for the panel to react.
    combo.select(index);
    combo.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Goes straight to the control's listeners rather than the OS queue, so it is handled before
   * this call returns.
   */
  private static void mouse(Control c, int type, Point p, int button) {
    Event e = new Event();
    e.x = p.x;
    e.y = p.y;
    e.button = button;
    c.notifyListeners(type, e);
  }

  /** Runs the event loop of the test thread until the paints are done */
  private void settle() {
    // Pumps for a fixed 500 ms. When `readAndDispatch` finds nothing queued, `update` flushes
    // pending paints.
    long end = System.currentTimeMillis() + 500;
    while (System.currentTimeMillis() < end)
      if (!display.readAndDispatch()) display.update();
  }

  /**
   * Copies what the control shows on screen through a GC on the control. Image and GC are freed in
   * the `finally`, and the returned `ImageData` stays usable after that.
   */
  private static ImageData shot(Control c) {
    Point size = c.getSize();
    Image image = new Image(c.getDisplay(), size.x, size.y);
    GC gc = new GC(c);
    try {
      gc.copyArea(image, 0, 0);
      return image.getImageData();
    } finally {
      gc.dispose();
      image.dispose();
    }
  }

  /** Where a colour is on a control of another thread's display, or null */
  private static Point shotOf(Control c, Predicate<RGB> colour) {
    // `syncExec` blocks until the runnable ends on the display's thread, and the array returns its
    // result.
    Point[] p = new Point[1];
    c.getDisplay().syncExec(() -> {
      ImageData data = shot(c);
      p[0] = find(data, colour, 0, data.width);
    });
    return p[0];
  }

  /** The middle of the pixels of a colour between x0 and x1, or null */
  private static Point find(ImageData data, Predicate<RGB> colour, int x0, int x1) {
    // Sums are kept as longs. For example, 25 matches averaging x 300 and y 120 give (300,120),
    // while 19 matches return null.
    long sx = 0, sy = 0, n = 0;
    for (int y = 0; y < data.height; y++)
      for (int x = x0; x < x1; x++)
        if (colour.test(data.palette.getRGB(data.getPixel(x, y)))) { sx += x; sy += y; n++; }
    return n < 20 ? null : new Point((int) (sx / n), (int) (sy / n));
  }

  private static boolean differs(ImageData a, ImageData b) {
    // Compares palette colours pixel by pixel over `a`'s size, so `b` must be at least as large.
    // More than 50 differences count as changed.
    int n = 0;
    for (int y = 0; y < a.height; y++)
      for (int x = 0; x < a.width; x++)
        if (!a.palette.getRGB(a.getPixel(x, y)).equals(b.palette.getRGB(b.getPixel(x, y)))) n++;
    return n > 50;
  }

  /** The first control of a type (with this text, if given) under a composite */
  private static <T extends Control> T child(Composite parent, Class<T> type, String text) {
    // Depth-first in child order: a matching child is returned before any control nested inside a
    // later sibling.
    for (Control c : parent.getChildren()) {
      // A non-null text is read through a `Button` cast, so it is only given together with a
      // button type.
      if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) return type.cast(c);
      T found = c instanceof Composite ? child((Composite) c, type, text) : null;
      if (found != null) return found;
    }
    return null;
  }

}
