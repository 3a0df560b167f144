/*
 * Drives the Swing chart component and the chart applet on screen with a Robot. Each test builds
 * its widget on the event thread, captures the screen, locates bars or pie slices by colour,
 * clicks them, and then checks the model selection, the listener events, the popup menu's style
 * changes and Save As output, and the scripts and documents the applet hands to its host. The
 * Robot and a temporary directory are shared, and close removes both the directory and every
 * window after each test. The helpers rely on order: shot waits for showing and an idle event
 * queue before capturing, and find treats fewer than 20 matching pixels as no match.
 */
package com.gp.api.swing;

import static com.gp.TestSupport.onEdt;
import static com.gp.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.swing.applet.MxApplet;
import com.gp.client.swing.MxFileFilter;
import com.gp.xml.util.PropertiesDocumentWriter;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Swing chart component and the chart applet, as a host program uses them. */
@SuppressWarnings("removal")
class ComponentsTest {
  /**
   * Two rows, Sales and Costs, over three columns, 2005 to 2007; the clicks below rely on row 1,
   * column 2 being Costs in 2007.
   */
  private static final String MODEL = "<XML type=\"default\"><COL>2005</COL><COL>2006</COL><COL>2007</COL>"
      + "<ROW col0=\"120\" col1=\"180\" col2=\"240\">Sales</ROW><ROW col0=\"90\" col1=\"150\" col2=\"200\">Costs</ROW></XML>";
  /** the first row's bars are red, the second's green */
  private static final Predicate<Color> RED = c -> c.getRed() > 150 && c.getGreen() < 80 && c.getBlue() < 80;
  /**
   * Each predicate needs one channel above 150 and the other two below 80, so grey axes, text and
   * blended edge pixels do not match.
   */
  private static final Predicate<Color> GREEN = c -> c.getGreen() > 150 && c.getRed() < 80 && c.getBlue() < 80;
  private static final Predicate<Color> BLUE = c -> c.getBlue() > 150 && c.getRed() < 80 && c.getGreen() < 80;

  /**
   * Built when the test instance is created; newRobot turns a failure to get a Robot into an
   * unchecked exception, so the test cannot start.
   */
  private final Robot robot = newRobot();
  /**
   * Set only by tests that write files; close deletes its direct files and then the directory,
   * with no recursion.
   */
  private File dir;

  @AfterEach
  void close() throws Exception {
    // Disposing on the event thread keeps frames, popups and file choosers from one test out of
    // the next test's search of showing windows.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
    if (dir != null) {
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
    }
  }

  // ---------------------------------------------------------------- jobs

  @Test
  void componentDrawsTellsClicksAndChangesThroughItsMenu() throws Exception {
    MxComponent chart = onEdt(() -> {
      MxComponent c = new MxComponent();
      // is3D starts false so that switching it on through the menu gives a measurable change in
      // the picture.
      c.setStyle(MxWidgetStyle.read("<frameChart is3D=\"false\"/>", null));
      c.setModel(MxChartModel.fromXML(MODEL, null));
      show(c);
      return c;
    });
    List<MxComponentEvent> events = new Vector<>();
    chart.addMxComponentListener(events::add);

    // the second row's bar of the last column, clicked
    Point bar = find(shot(chart), GREEN, 2 * chart.getWidth() / 3, chart.getWidth());
    assertNotNull(bar, "no green bar drawn");
    click(chart, bar, InputEvent.BUTTON1_DOWN_MASK);
    waitFor(() -> !events.isEmpty());
    // A click is expected to send event ID 2 from the component itself and to select row 1, column
    // 2, that is Costs in 2007.
    assertEquals(2, events.get(0).getID());
    assertEquals(chart, events.get(0).getSource());
    MxChartModel model = (MxChartModel) chart.getModel();
    assertEquals(1, model.getRowSelection());
    assertEquals(2, model.getColSelection());

    // Styles: is3D true gives the bars their 3D sides, so the picture changes
    BufferedImage flat = shot(chart);
    // The submenu is labelled with the localized text of the is3D field's property key, falling
    // back to the field name.
    String is3D = MxResourceRepository.getLocalString(
        PropertiesDocumentWriter.getKey(MxFrameChartStyle.class.getField("is3D")), "is3D");
    AbstractButton on = item(menu(chart, is3D), b -> "true".equals(b.getActionCommand()));
    SwingUtilities.invokeAndWait(on::doClick);
    assertTrue(((MxFrameChartStyle) chart.getStyle()).is3D);
    // A style change through the menu is expected to send event ID 3.
    assertEquals(3, events.get(events.size() - 1).getID());
    robot.waitForIdle();
    // differs needs more than 100 changed pixels, so small repaint noise does not count as a
    // change.
    assertTrue(differs(flat, shot(chart)));

    // Morph Into: a pie, coloured by column, so the third column's blue appears
    AbstractButton pie = item(menu(chart, MxResourceRepository.getLocalString("%RuntimeMenu.Morph", "Morph Into")),
        b -> MxPieChartStyle.class.getName().equals(b.getActionCommand()));
    SwingUtilities.invokeAndWait(pie::doClick);
    assertTrue(chart.getStyle() instanceof MxPieChartStyle);
    // Morphing into another chart kind is expected to send event ID 1.
    assertEquals(1, events.get(events.size() - 1).getID());
    robot.waitForIdle();
    assertNotNull(find(shot(chart), BLUE, 0, chart.getWidth()), "no pie drawn");

    // Save As: a name without extension gets the chosen filter's one, the PNG builder writes it
    dir = Files.createTempDirectory("components").toFile();
    JPopupMenu popup = popup(chart);
    AbstractButton saveAs = item(popup, b -> MxResourceRepository.getLocalString("%RuntimeMenu.SaveAs", "Save As...").equals(b.getText()));
    // invokeLater rather than invokeAndWait, because the modal chooser would block the call until
    // it closes; the test instead polls for a showing JFileChooser.
    SwingUtilities.invokeLater(saveAs::doClick);
    JFileChooser[] chooser = new JFileChooser[1];
    waitFor(() -> (chooser[0] = (JFileChooser) find(null, c -> c instanceof JFileChooser && c.isShowing())) != null);
    SwingUtilities.invokeAndWait(() -> {
      chooser[0].setFileFilter(MxFileFilter.forExtension("png"));
      chooser[0].setSelectedFile(new File(dir, "chart"));
      chooser[0].approveSelection();
    });
    // The chosen name "chart" has no extension, so the PNG filter's extension is expected to be
    // appended.
    File png = new File(dir, "chart.png");
    waitFor(png::exists);
    robot.waitForIdle();
    BufferedImage saved = ImageIO.read(png);
    // The saved image must have exactly the component's size.
    assertEquals(chart.getSize(), new java.awt.Dimension(saved.getWidth(), saved.getHeight()));
    assertNotNull(find(saved, BLUE, 0, saved.getWidth()));
  }

  @Test
  void appletBuildsFromItsParamsRunsTheClickActionAndRedrawsOnANewModel() throws Exception {
    Host host = new Host();
    // The action template's $(rowLabel) and $(colLabel) are expected to be filled with the clicked
    // point's labels, for example Costs and 2007.
    host.params.put("xmlStyle", "<frameChart is3D=\"false\"><elements action=\"javascript:detail('$(rowLabel)', '$(colLabel)')\"/></frameChart>");
    host.params.put("xmlModel", MODEL);
    host.params.put("refresh", "5");  // without xmlModelURL nothing is reloaded
    // init, show and start run in that order, as a page would run them, and all on the event
    // thread.
    MxApplet applet = onEdt(() -> {
      MxApplet a = new MxApplet();
      a.setStub(host);
      a.init();
      show(a);
      a.start();
      return a;
    });
    MxComponent chart = applet.getChart();
    BufferedImage first = shot(chart);
    assertNotNull(find(first, RED, 0, chart.getWidth()));
    Point costs2007 = find(first, GREEN, 2 * chart.getWidth() / 3, chart.getWidth());
    assertNotNull(costs2007);

    click(chart, costs2007, InputEvent.BUTTON1_DOWN_MASK);
    // Polls until the page window object reports at least one script, then expects exactly the
    // filled-in action.
    waitFor(() -> JSObject.getWindow(applet).getScripts().length > 0);
    assertArrayEquals(new String[] { "javascript:detail('Costs', '2007')" }, JSObject.getWindow(applet).getScripts());

    // another action is a link, shown in its target frame by the browser
    onEdt(() -> {
      // A link action with a target; Host records showDocument(url, target) as the URL, a space
      // and the target.
      applet.setXmlStyle("<frameChart is3D=\"false\"><elements action=\"http://host/detail?c=$(colLabel)\" target=\"info\"/></frameChart>");
      return null;
    });
    robot.waitForIdle();
    // The leftmost third holds the first column, so the red bar found there is Sales in 2005.
    Point sales2005 = find(shot(chart), RED, 0, chart.getWidth() / 3);
    click(chart, sales2005, InputEvent.BUTTON1_DOWN_MASK);
    waitFor(() -> !host.shown.isEmpty());
    assertEquals("http://host/detail?c=2005 info", host.shown.get(0));

    // a new model from the page: one row, so no green bar is left
    onEdt(() -> {
      // One row only, so after the redraw no green pixels may remain while red ones still do.
      applet.setXmlModel("<XML type=\"default\"><COL>2005</COL><COL>2006</COL><ROW col0=\"10\" col1=\"20\">Sales</ROW></XML>");
      return null;
    });
    robot.waitForIdle();
    BufferedImage second = shot(chart);
    assertNull(find(second, GREEN, 0, chart.getWidth()));
    assertNotNull(find(second, RED, 0, chart.getWidth()));
    assertTrue(applet.getXmlModel().contains("col1=\"20"));
    onEdt(() -> { applet.stop(); return null; });
  }

  @Test
  void appletRefreshingFromAUrlStartsAgainAfterStop() throws Exception {
    // The model is written to a file so the applet must load it through xmlModelURL, reloading
    // every second.
    dir = Files.createTempDirectory("components").toFile();
    File model = new File(dir, "model.xml");
    Files.writeString(model.toPath(), MODEL);
    Host host = new Host();
    host.params.put("xmlModelURL", model.toURI().toString());
    host.params.put("refresh", "1");
    // The test passes if stopping and starting again throws nothing; it makes no assertions.
    onEdt(() -> {
      MxApplet a = new MxApplet();
      a.setStub(host);
      a.init();
      a.start();
      a.stop();
      a.start();  // the page is shown again
      a.stop();
      return null;
    });
  }

  // ---------------------------------------------------------------- helpers

  /** The stub and context a browser gives the applet: the page's params; documents it is asked to show */
  private static class Host implements AppletStub, AppletContext {
    /**
     * Read by getParameter; shown collects each showDocument call in order.
     */
    final Map<String, String> params = new java.util.HashMap<>();
    final List<String> shown = new Vector<>();

    public boolean isActive() { return true; }
    /**
     * The document base is the same nonexistent directory as the code base.
     */
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
      try {
        return new File(System.getProperty("java.io.tmpdir"), "no-such-applet/").toURI().toURL(); // no wcapplet.xml: defaults
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { shown.add(url.toString()); }
    public void showDocument(URL url, String target) { shown.add(url + " " + target); }
    public void showStatus(String status) {}
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
  }

  private static Robot newRobot() {
    try {
      Robot r = new Robot();
      // Waits 30 ms after each generated event, so the mouse press and release are not merged.
      r.setAutoDelay(30);
      return r;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static void show(Component c) {
    JFrame frame = new JFrame();
    frame.getContentPane().add(c);
    // The frame is larger than the 400x300 used elsewhere, so the chart's size comes from the
    // layout, not from this call.
    frame.setSize(480, 340);
    frame.setVisible(true);
  }

  private BufferedImage shot(Component c) throws Exception {
    waitFor(c::isShowing);
    robot.waitForIdle();
    // The extra 300 ms lets painting finish; the capture reads the real screen, so any window
    // lying over the chart would spoil it.
    robot.delay(300);
    Point at = c.getLocationOnScreen();
    return robot.createScreenCapture(new Rectangle(at.x, at.y, c.getWidth(), c.getHeight()));
  }

  /** The middle of the pixels of a colour between x0 and x1, or null */
  private static Point find(BufferedImage image, Predicate<Color> colour, int x0, int x1) {
    // Sums the coordinates of matching pixels to average them; pixels at x 10 and 20 on row 5 give
    // (15, 5), though such a result needs at least 20 matches.
    long sx = 0, sy = 0, n = 0;
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = x0; x < x1; x++)
        if (colour.test(new Color(image.getRGB(x, y)))) { sx += x; sy += y; n++; }
    // Below 20 pixels counts as absent, ignoring stray anti-aliased pixels of a similar colour.
    return n < 20 ? null : new Point((int) (sx / n), (int) (sy / n));
  }

  private static boolean differs(BufferedImage a, BufferedImage b) {
    // Both images must have the same size, since only the first image's bounds are checked.
    int n = 0;
    for (int y = 0; y < a.getHeight(); y++)
      for (int x = 0; x < a.getWidth(); x++)
        if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
    return n > 100;
  }

  private void click(Component c, Point p, int button) {
    Point at = c.getLocationOnScreen();
    // p is relative to the component and is shifted to screen coordinates before moving the mouse.
    robot.mouseMove(at.x + p.x, at.y + p.y);
    robot.mousePress(button);
    robot.mouseRelease(button);
    robot.waitForIdle();
  }

  /** Opens the component's menu with the right button on the chart's empty top left corner */
  private JPopupMenu popup(MxComponent chart) throws Exception {
    // Closes any menu left open by an earlier call, so the right click opens a fresh popup.
    SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    // The point at (5, 5) is expected to be empty chart background, so the right click opens the
    // menu instead of selecting data.
    click(chart, new Point(5, 5), InputEvent.BUTTON3_DOWN_MASK);
    JPopupMenu[] popup = new JPopupMenu[1];
    waitFor(() -> (popup[0] = (JPopupMenu) find(null, c -> c instanceof JPopupMenu && c.isShowing())) != null);
    return popup[0];
  }

  /** The submenu of the chart's menu with this text, at any depth */
  private JMenu menu(MxComponent chart, String text) throws Exception {
    JMenu menu = (JMenu) find(popup(chart), c -> c instanceof JMenu && text.equals(((JMenu) c).getText()));
    assertNotNull(menu, text);
    return menu;
  }

  private static AbstractButton item(Container menu, Predicate<AbstractButton> which) {
    // A JMenu keeps its items in its popup menu, not as its own children.
    Container items = menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu;
    AbstractButton item = (AbstractButton) find(items, c -> c instanceof AbstractButton && which.test((AbstractButton) c));
    assertNotNull(item);
    return item;
  }

  /** A component of the tree, looking into submenus too; root null: of every showing window */
  private static Component find(Container root, Predicate<Component> which) {
    // A null root searches each showing window in turn and returns the first match.
    if (root == null) {
      for (Window w : Window.getWindows()) {
        Component c = w.isShowing() ? find(w, which) : null;
        if (c != null) return c;
      }
      return null;
    }
    for (Component c : root.getComponents()) {
      if (which.test(c)) return c;
      // The search goes depth first and also enters a JMenu's popup menu, which the component tree
      // does not reach.
      Container inner = c instanceof JMenu ? ((JMenu) c).getPopupMenu() : c instanceof Container ? (Container) c : null;
      Component found = inner == null ? null : find(inner, which);
      if (found != null) return found;
    }
    return null;
  }

}
