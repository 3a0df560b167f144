/*
 * Drives the help pane end to end with a real AWT Robot, and checks its help model, URL handlers
 * and page converter directly. Each GUI test first calls open(), which builds a DxHelpSplitPane in
 * a new frame and sets the shared fields frame, area and robot that every helper reads. The robot
 * then moves the mouse and presses keys, and waitPage polls the editor pane until the expected URL
 * and text appear, since pages load in the background. close() disposes every window after each
 * test. The rule tests build models and pages without any window.
 */
package com.gp.design.help;

import static com.gp.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.help.build.JpHelpIO;
import com.gp.design.help.build.JpHelpModel;
import com.gp.design.help.build.JpHelpTopic;
import com.gp.design.help.build.JpPathInfo;
import com.gp.design.help.build.xml.JpXmlPage;
import com.gp.design.help.gui.DxHelpSplitPane;
import com.gp.design.help.gui.DxRoundButton;
import com.gp.design.help.gui.DxStateButtonGroup;
import com.gp.design.help.gui.DxTreeComponent;
import com.gp.design.help.gui.DxTreeNode;
import com.gp.design.help.url.JpHelpURLFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The designer's Help tab: contents, search, generated pages, history, browser and sample links. */
class HelpTest {
  static {
    // the designer's look and feel loads GTK 3, as SWT does; the Robot alone would load GTK 2, and
    // SWT then hangs in its GTK 3 start-up
    System.setProperty("jdk.gtk.version", "3");
  }

  /**
   * Built by open() and searched by find and collect for the tab group, the text field, the lists
   * and the tree.
   */
  private JFrame frame;
  /**
   * The pane's JEditorPane; waitPage, text, clickLink and back all read or focus it, so it must be
   * set before any of them runs.
   */
  private JEditorPane area;
  /**
   * Created anew by each open() with a 30 ms delay after every event, which gives Swing time to
   * react between synthetic inputs.
   */
  private Robot robot;

  @AfterEach
  void close() throws Exception {
    // Disposes every window, not only frame, so option panes or dialogs left by one test can't be
    // found by warning() or find in the next; run on the event thread and waited for.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  // ---------------------------------------------------------------- jobs

  @Test
  void tabShowsContentsAndMainPageAndATopicOnClick() throws Exception {
    open();
    // The contents tree is a first-child, next-sibling chain: son is a node's first child and bro
    // its next sibling, as titles() walks it; the root's first child is Welcome.
    DxTreeNode welcome = JpHelpURLFactory.model.getRoot().son;
    assertEquals("Welcome", welcome.title);
    assertEquals(Arrays.asList("SWT sample", "Reference"), titles(welcome));
    // welcome.son.bro is Welcome's second child, Reference, whose only child is Chart styles.
    assertEquals(Arrays.asList("Chart styles"), titles(welcome.son.bro));
    waitPage("help:main.html", "This help describes the chart designer");

    clickNode(welcome);   // opens the node
    // clickNode aims at the node's stored x, y, w and h, so the child is clicked only after its
    // parent has been opened.
    clickNode(welcome.son);
    waitPage("help:sample.html", "two radio buttons");
  }

  @Test
  void searchByKeywordFindsTheTopic() throws Exception {
    open();
    DxStateButtonGroup tabs = find(frame, DxStateButtonGroup.class);
    // Clicks at three quarters of the group's width, inside its right half (x 150 for a 200 wide
    // group), selecting the tab that shows the search field found next.
    click(tabs, tabs.getWidth() * 3 / 4, tabs.getHeight() / 2);
    JTextField field = find(frame, JTextField.class);
    click(field, 10, field.getHeight() / 2);
    // Types the letters one key at a time; getExtendedKeyCodeForChar maps each lowercase character
    // to its key, so no shift is needed.
    for (char c : "pie".toCharArray()) key(KeyEvent.getExtendedKeyCodeForChar(c));
    JList[] topics = new JList[1];
    // The one-element array lets the lambda keep the list it found; the wait ends only once a
    // showing topic list holds exactly one entry, so a list still filtered on p or pi does not
    // pass.
    waitFor(() -> (topics[0] = visibleTopicList()) != null && topics[0].getModel().getSize() == 1);
    assertEquals("SWT sample", topics[0].getModel().getElementAt(0));
    // 20,5 lies in the first row, selecting the single topic before the round display button opens
    // it.
    click(topics[0], 20, 5);
    DxRoundButton display = find(frame, DxRoundButton.class);
    click(display, display.getWidth() / 2, display.getHeight() / 2);
    waitPage("help:sample.html", "two radio buttons");
  }

  @Test
  void styleAndClassPagesAndBack() throws Exception {
    open();
    waitPage("help:main.html", "Welcome");
    clickLink("reference.html");
    waitPage("help:reference.html", "A style page lists");
    clickLink("style:com.gp.api.styles.chart.MxPieChartStyle");
    waitPage("style:com.gp.api.styles.chart.MxPieChartStyle", "Fields");
    // The style page must show both a field and the schema type of the style; the message argument
    // prints the whole text on failure.
    assertTrue(text().contains("isClockwise") && text().contains("<xsd:complexType name=\"PieChartStyle\">"), text());
    // back() presses Backspace in the focused pane; the two backs from the class page lead through
    // reference.html to main.html.
    back();
    waitPage("help:reference.html", "A style page lists");
    clickLink("class:com.gp.api.styles.chart.MxPieChartStyle");
    waitPage("class:com.gp.api.styles.chart.MxPieChartStyle", "Declared");
    assertTrue(text().contains("getPieDepth()"), text());
    back();
    waitPage("help:reference.html", "A style page lists");
    back();
    waitPage("help:main.html", "Welcome");
  }

  @Test
  void chartStylesPageListsEveryKind() throws Exception {
    open();
    waitPage("help:main.html", "Welcome");
    clickLink("_style.html");
    waitPage("help:_style.html", "The following styles are currently available");
    // Every registered style must be named on the page by its simple class name: for
    // com.gp.api.styles.chart.MxPieChartStyle the text after the last dot is MxPieChartStyle. The
    // size check keeps the loop from passing on a nearly empty registry.
    List styles = MxWidgetStyle.getAvailableStyles();
    assertTrue(styles.size() >= 10, "registered styles: " + styles);
    for (Object style : styles) {
      String name = style.getClass().getName();
      assertTrue(text().contains(name.substring(name.lastIndexOf('.') + 1)), name + " missing");
    }
  }

  @Test
  void browserLinkRunsTheBrowserCommand() throws Exception {
    // A temporary shell script acts as the browser: it writes the arguments it receives to
    // args.txt, so the test reads back exactly what the pane passed.
    Path dir = Files.createTempDirectory("help-browser");
    Path out = dir.resolve("args.txt");
    Path script = dir.resolve("browser.sh");
    Files.write(script, ("#!/bin/sh\necho \"$@\" > " + out + "\n").getBytes(StandardCharsets.UTF_8));
    // options.browser is static state shared with other tests, so it is saved here and restored in
    // finally.
    String saved = DxMainFrame.options.browser;
    // The extra word in the command stays before the link: the expected arguments are the flag,
    // then the URL.
    DxMainFrame.options.browser = "/bin/sh " + script + " --new-window";
    try {
      open();
      waitPage("help:main.html", "Welcome");
      clickLink("http://www.example.com/");
      // The script runs in another process, so the test polls until the file exists and has
      // content.
      waitFor(() -> Files.exists(out) && Files.size(out) > 0);
      assertEquals("--new-window http://www.example.com/", new String(Files.readAllBytes(out), StandardCharsets.UTF_8).trim());
      assertEquals("help:main.html", area.getPage().toString(), "the browser link stays out of the pane");
    }
    finally {
      DxMainFrame.options.browser = saved;
      // Walks in reverse order so the files are deleted before their directory.
      try (Stream<Path> s = Files.walk(dir)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
  }

  @Test
  void sampleLinkStartsTheSwtSample() throws Exception {
    // SWT would hang (blocking the event thread) where an earlier test of this JVM loaded GTK 2
    assumeFalse(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains("libgtk-x11-2.0"), "GTK 2 already loaded");
    open();
    waitPage("help:main.html", "Welcome");
    clickLink("sample.html");
    waitPage("help:sample.html", "two radio buttons");
    // The exec link names the sample class and, after the question mark, its window title with +
    // for a space; the shell title is later expected to be First chart sample.
    clickLink("class://exec/com.gp.design.help.sample.swt.FirstChartSample?First+chart+sample");
    Thread[] runner = new Thread[1];
    waitFor(() -> {
      // A showing option pane means the sample failed to start; failing at once reports its
      // message instead of a timeout.
      String warning = warning();
      if (warning != null) fail("sample not started: " + warning);
      // Finds the sample's runner thread by class name; the wait ends once that thread has its own
      // SWT Display.
      for (Thread t : Thread.getAllStackTraces().keySet())
        if (t.isAlive() && t.getClass().getName().equals("com.gp.design.help.sample.swt.SampleRunner")) runner[0] = t;
      return runner[0] != null && Display.findDisplay(runner[0]) != null;
    });
    Display display = Display.findDisplay(runner[0]);
    String[] title = new String[1];
    waitFor(() -> {
      // SWT widgets may be read only on their display's thread, so the shells are inspected
      // through syncExec.
      display.syncExec(() -> {
        Shell[] shells = display.getShells();
        title[0] = shells.length > 0 && shells[0].isVisible() ? shells[0].getText() : null;
      });
      return title[0] != null;
    });
    assertEquals("First chart sample", title[0]);
    // Closing every shell lets the runner thread leave its event loop; join then waits up to 10
    // seconds for it to end.
    display.syncExec(() -> { for (Shell s : display.getShells()) s.close(); });
    runner[0].join(10000);
  }

  // ---------------------------------------------------------------- rules

  @Test
  void keywordSearchMatchesEveryWordInsideOneKeywordIgnoringCase() {
    // A model without files, whose topics and keywords are all added by hand below.
    JpHelpModel model = new JpHelpModel(JpPathInfo.none());
    JpHelpTopic bar = new JpHelpTopic.Internal("bar.html");
    JpHelpTopic pie = new JpHelpTopic.Internal("pie.html");
    model.addTopic(bar, "Bars", new TreeSet(Arrays.asList("Bar chart", "Axis")));
    model.addTopic(pie, "Pies", new TreeSet(Arrays.asList("Pie chart")));
    // bar CHART differs from Bar chart only in case, so it joins that keyword and adds pie to it;
    // the keywords stay three (Axis, Bar chart, Pie chart), as the empty query shows.
    model.addKeyword("bar CHART", pie);   // same keyword in other case: one entry, two topics

    // Each word of the query must occur in one and the same keyword, in any order and case.
    assertEquals(Set.of("Bar chart"), model.getKeywords("CHART bar"));
    // A word may match part of a keyword: char occurs in both chart keywords.
    assertEquals(Set.of("Bar chart", "Pie chart"), model.getKeywords("char"));
    assertEquals(3, model.getKeywords("").size());
    // bar and pie never occur together in one keyword, so nothing matches.
    assertTrue(model.getKeywords("bar pie").isEmpty());
    // getTopics returns topic titles; bar chart leads to Pies too through the keyword added in the
    // other case.
    assertEquals(Set.of("Bars", "Pies"), model.getTopics(new String[] { "bar chart" }));
    // Unknown keywords are skipped, and the known one still yields its topic.
    assertEquals(Set.of("Bars"), model.getTopics(new String[] { "axis", "unknown" }));
    assertEquals(pie, model.getTopic("Pies"));
  }

  @Test
  void linksResolveAgainstTheHelpSetFromEveryProtocol() throws Exception {
    // Builds the model from the help folder; register puts it behind the help:, style: and class:
    // URL handlers used below.
    JpHelpModel model = JpHelpIO.buildHelp("../help");
    JpHelpURLFactory.register(model);
    URL main = new URL("help:main.html");
    assertTrue(read(new URL(main, "sample.html")).contains("SWT sample"));
    assertTrue(read(new URL(main, "./reference.html")).contains("Style and class reference"));
    // Path lookup resolves .. and a leading slash and ignores case: x/../sample.html is
    // sample.html and /MAIN.html is main.html.
    assertEquals(model.path.getTopic("sample.html"), model.path.getTopic("x/../sample.html"));
    assertEquals(model.path.getTopic("main.html"), model.path.getTopic("/MAIN.html"));
    // the divider image of every page, also on generated style: and class: pages
    assertTrue(JpXmlPage.helpdiv().contains("src=\"/line.gif\""));
    // A root-relative /line.gif resolves against the help set from each of the three protocols;
    // GIF8 is how a GIF file begins.
    for (String base : new String[] { "help:main.html", "style:com.gp.api.styles.chart.MxPieChartStyle", "class:com.gp.api.styles.chart.MxPieChartStyle" })
      assertTrue(read(new URL(new URL(base), "/line.gif")).startsWith("GIF8"), base);
    assertThrows(IOException.class, () -> read(new URL(main, "missing.html")));
    // Asking for a style page of a class that is not a style fails with IOException, as a missing
    // help file does.
    assertThrows(IOException.class, () -> read(new URL("style:java.lang.String")));
  }

  @Test
  void pageSourceBecomesHtmlWithStylesTitleAndKeywords() {
    // The source mixes HTML with the help tags topic, item, helpdiv and nocopy, and a keywords
    // list split by commas and semicolons with spaces and an empty last entry.
    String source = "<html><head><title> Page one </title><meta name=\"keywords\" content=\"Alpha, beta;Gamma ,\"/>"
      + "<meta name=\"description\" content=\"First\"/><style>p { }</style></head>"
      + "<body><topic>Head</topic><p>a<br/>b &amp;amp; c</p><item id=\"i\">x</item><helpdiv/></body></html>";
    JpXmlPage page = new JpXmlPage(new StringReader(source), "one.html");
    assertEquals("Page one", page.title);
    assertEquals("First", page.description);
    // Keywords are split on commas and semicolons, trimmed, and empty entries dropped: Alpha,
    // beta;Gamma , gives three.
    assertEquals(new TreeSet(Arrays.asList("Alpha", "beta", "Gamma")), page.keywords);
    assertTrue(page.text.contains("<p class=\"TOPIC\">Head</p>"), page.text);
    assertTrue(page.text.contains("<p>a<br>b &amp; c</p>"), page.text);
    assertTrue(page.text.contains("<cite class=\"ITEM\" id=\"i\">x</cite>"), page.text);
    assertTrue(page.text.contains("line.gif") && page.text.contains("Copyright"), page.text);
    assertTrue(!page.text.contains("p { }") && !page.text.contains("</br>"), page.text);

    JpXmlPage plain = new JpXmlPage(new StringReader("<html><body><nocopy/>x</body></html>"), "two.html");
    assertTrue(!plain.text.contains("Copyright") && plain.title == null, plain.text);
  }

  // ---------------------------------------------------------------- helpers

  private void open() throws Exception {
    robot = new Robot();
    robot.setAutoDelay(30);
    // Built on the event thread and waited for, so area is set when open() returns.
    SwingUtilities.invokeAndWait(() -> {
      DxHelpSplitPane pane = new DxHelpSplitPane();
      frame = new JFrame("help");
      frame.getContentPane().add(pane);
      // Fixed bounds at the screen origin keep the robot's screen coordinates predictable.
      frame.setBounds(0, 0, 1000, 700);
      frame.setVisible(true);
      area = find(pane, JEditorPane.class);
    });
    // Lets the frame show and paint before the first click.
    robot.waitForIdle();
  }

  private static List titles(DxTreeNode parent) {
    List list = new ArrayList();
    for (DxTreeNode n = parent.son; n != null; n = n.bro) list.add(n.title);
    return list;
  }

  private void clickNode(DxTreeNode node) throws Exception {
    robot.waitForIdle();
    DxTreeComponent tree = find(frame, DxTreeComponent.class);
    // Aims at the node's centre: for x 10, w 60, y 20, h 16 the click lands at 40, 32 in the tree.
    click(tree, node.x + node.w / 2, node.y + 4 + node.h / 2);   // 4: the tree's top inset
  }

  private void clickLink(String href) throws Exception {
    Point[] at = new Point[1];
    SwingUtilities.invokeAndWait(() -> {
      ElementIterator it = new ElementIterator(area.getDocument());
      // Walks every element of the HTML document and stops at the first whose A attribute set has
      // the wanted href.
      for (Element e; (e = it.next()) != null && at[0] == null;) {
        AttributeSet a = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
        if (a == null || !href.equals(a.getAttribute(HTML.Attribute.HREF))) continue;
        try {
          // The rectangle of the link's middle character is scrolled into view so the robot can
          // reach it; the click point is its left edge at half height.
          Rectangle r = area.modelToView2D((e.getStartOffset() + e.getEndOffset()) / 2).getBounds();
          area.scrollRectToVisible(r);
          at[0] = new Point(r.x, r.y + r.height / 2);
        }
        catch (Exception ex) { throw new RuntimeException(ex); }
      }
    });
    // The page text in the message shows what was loaded when the link is missing.
    assertNotNull(at[0], "no link " + href + " in " + text());
    robot.waitForIdle();
    click(area, at[0].x, at[0].y);
  }

  private void back() throws Exception {
    // Backspace goes to the focused component, so the pane asks for focus first.
    SwingUtilities.invokeAndWait(() -> area.requestFocusInWindow());
    robot.waitForIdle();
    key(KeyEvent.VK_BACK_SPACE);
  }

  private void click(Component c, int x, int y) throws Exception {
    Point p = new Point();
    // x and y are relative to the component; its screen location is read on the event thread.
    SwingUtilities.invokeAndWait(() -> p.setLocation(c.getLocationOnScreen()));
    robot.mouseMove(p.x + x, p.y + y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // Waits after every click until the events it caused are handled.
    robot.waitForIdle();
  }

  private void key(int code) {
    robot.keyPress(code);
    robot.keyRelease(code);
  }

  private void waitPage(String url, String content) throws Exception {
    // pages load in the background; each ends with the copyright line
    waitFor(() -> area.getPage() != null && url.equals(area.getPage().toString()) && text().contains(content) && text().contains("Copyright"));
  }

  private String text() {
    // The document's plain text, without tags, which the assertions search.
    try { return area.getDocument().getText(0, area.getDocument().getLength()); }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  private JList visibleTopicList() {
    // the second of each pair of lists on the search panel holds the topics
    List lists = new ArrayList();
    // In depth-first order the lists at indexes 2 and 3 are the topic lists; the first of them
    // that shows is returned, or null while neither does.
    collect(frame, JList.class, lists);
    for (int i = 0; i < lists.size(); i++) {
      JList l = (JList) lists.get(i);
      if (l.isShowing() && (i == 2 || i == 3)) return l;
    }
    return null;
  }

  private static String warning() {
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing()) {
        JOptionPane o = find((JDialog) w, JOptionPane.class);
        // String.valueOf also handles a message that is not a string.
        if (o != null) return String.valueOf(o.getMessage());
      }
    return null;
  }

  private static String read(URL url) throws IOException {
    // ISO-8859-1 maps each byte to one character, so binary image bytes survive and
    // startsWith("GIF8") works.
    try (InputStream in = url.openStream()) { return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1); }
  }

  /**
   * The first match in depth-first order, or null when none; root itself is not tested.
   */
  private static <T> T find(Container root, Class<T> type) {
    List list = new ArrayList();
    collect(root, type, list);
    return list.isEmpty() ? null : type.cast(list.get(0));
  }

  /**
   * Recurses into every nested container and adds matches in depth-first order.
   */
  private static void collect(Container root, Class type, List list) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) list.add(c);
      if (c instanceof Container) collect((Container) c, type, list);
    }
  }
}
