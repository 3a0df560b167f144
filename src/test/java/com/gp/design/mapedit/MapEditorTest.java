/*
 * Drives the map editor through its own main frame: FxMainFrame.launch starts it once, and the
 * static frame, panel and view are shared by every test. Before each test the undo history is
 * cleared and New is clicked, so each starts with an empty map at 100%. Actions run through menu
 * items found by action command, mouse and key events are dispatched straight to the view on the
 * event thread, and modal dialogs are opened with invokeLater and found by polling. Results are
 * checked on the model objects, the undo captions and the saved XML.
 */
package com.gp.design.mapedit;

import static com.gp.TestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.design.designer.DxTabView;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.mapedit.view.FxMapTree;
import com.gp.design.mapedit.view.FxMapView;
import com.gp.design.widget.color.GpColorSpacePanel;
import com.gp.design.widget.misc.GpFontChooserPanel;
import com.gp.design.widget.misc.GpTextArea;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The map editor as Main --mapedit starts it, driven through its menus, toolbar, dialogs and mouse
 * as a user drives it.
 */
class MapEditorTest {
  private static FxMainFrame frame;
  private static FxMapPanel panel;
  private static FxMapView view;

  @TempDir
  Path dir;

  @BeforeAll
  static void launch() throws Exception {
    // onEdt runs a value-returning call on the event thread, so lambdas with no result return
    // null.
    onEdt(() -> {
      FxMainFrame.launch();
      return null;
    });
    // launch returns no frame, so it is found among the showing frames; with several, the last one
    // wins.
    for (Frame f : Frame.getFrames())
      if (f instanceof FxMainFrame && f.isShowing())
        frame = (FxMainFrame) f;
    onEdt(() -> {
      // A fixed size keeps the view's layout and the mouse coordinates below the same on every
      // run.
      frame.setSize(800, 600);
      frame.validate();
      return null;
    });
    panel = frame.mapPanel;
    view = panel.getView();
  }

  @AfterAll
  static void close() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
      return null;
    });
  }

  @BeforeEach
  void newMap() throws Exception {
    // nothing left to save from the previous test, so New asks nothing
    onEdt(() -> {
      panel.getActionManager().clear();
      return null;
    });
    click("new");
    onEdt(() -> {
      // Resets any zoom left by a test, so press coordinates below are map units.
      panel.zoomActualSize();
      return null;
    });
  }

  // ---- helpers

  private static <T> T find(Container c, Class<T> type, String command) {
    // A JMenu keeps its items in a popup rather than as children, so getMenuComponents is searched
    // instead.
    Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
    for (Component k : kids) {
      // With a null command the first component of the type matches; otherwise it must be a button
      // with that action command. The search is depth-first and returns the first match.
      if (type.isInstance(k) && (command == null || k instanceof AbstractButton && command.equals(((AbstractButton) k).getActionCommand())))
        return (T) k;
      if (k instanceof Container) {
        T t = find((Container) k, type, command);
        if (t != null)
          return t;
      }
    }
    return null;
  }

  /** The menu item of an action (items shared with the popup carry the caption as command) */
  private static JMenuItem item(String command) {
    // Searches the menu bar only, and fails with the command as message when nothing matches.
    JMenuItem item = find(frame.getJMenuBar(), JMenuItem.class, command);
    assertNotNull(item, command);
    return item;
  }

  private static void click(String command) throws Exception {
    onEdt(() -> {
      // doClick on the event thread runs the action before returning, so the state is updated when
      // click returns; an action opening a modal dialog would block here, which is what
      // clickToDialog is for.
      item(command).doClick();
      return null;
    });
  }

  /** Clicks what opens a modal dialog, and returns the dialog once it shows the given part */
  private static JDialog clickToDialog(AbstractButton button, Class<?> part) throws Exception {
    // invokeLater keeps the click, which blocks while its modal dialog is open, off this thread;
    // the dialog is then polled for.
    SwingUtilities.invokeLater(button::doClick);
    return dialog(part);
  }

  private static JDialog dialog(Class<?> part) throws Exception {
    // Polls every 50 ms, up to 200 times (about 10 seconds), for a showing dialog that contains
    // the part, then fails.
    for (int i = 0; i < 200; i++) {
      Thread.sleep(50);
      JDialog d = onEdt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && find((JDialog) w, part, null) != null)
            return (JDialog) w;
        return null;
      });
      if (d != null)
        return d;
    }
    throw new AssertionError("no dialog with " + part.getSimpleName());
  }

  private static void choose(AbstractButton button, File file) throws Exception {
    JFileChooser chooser = find(clickToDialog(button, JFileChooser.class), JFileChooser.class, null);
    onEdt(() -> {
      // Approving closes the dialog and lets the blocked click go on; the empty onEdt call that
      // follows waits until the events it queued have run.
      chooser.setSelectedFile(file);
      chooser.approveSelection();
      return null;
    });
    onEdt(() -> null);
  }

  private static void pressOk(JDialog d) throws Exception {
    onEdt(() -> {
      // Both captions are tried in turn; the inner loop runs at most once and clicks the first
      // button found.
      for (String ok : new String[] {"Ok", "OK"})
        for (AbstractButton b = find(d, AbstractButton.class, ok); b != null; b = null) {
          b.doClick();
          return null;
        }
      throw new AssertionError("no Ok");
    });
  }

  private static String message(JDialog d) throws Exception {
    // The message is read before the dispose, which lets the action that showed it go on.
    String text = onEdt(() -> String.valueOf(find(d, JOptionPane.class, null).getMessage()));
    onEdt(() -> {
      d.dispose();
      return null;
    });
    return text;
  }

  private static void mouse(Component c, int id, int x, int y) throws Exception {
    // Press and drag events carry the button-1 mask; the release carries none, as the button is
    // already up.
    int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
    onEdt(() -> {
      // Dispatched straight to the component, without a robot, so x and y are its own coordinates;
      // click count 1.
      c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
      return null;
    });
  }

  private static void press(int x, int y) throws Exception {
    mouse(view, MouseEvent.MOUSE_PRESSED, x, y);
    mouse(view, MouseEvent.MOUSE_RELEASED, x, y);
  }

  private static void drag(int x0, int y0, int x1, int y1) throws Exception {
    mouse(view, MouseEvent.MOUSE_PRESSED, x0, y0);
    mouse(view, MouseEvent.MOUSE_DRAGGED, x1, y1);
    mouse(view, MouseEvent.MOUSE_RELEASED, x1, y1);
  }

  private static void key(int code) throws Exception {
    onEdt(() -> {
      // Only KEY_PRESSED is sent, with an undefined character, which is enough for the view's key
      // handling tested here.
      view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
  }

  private static void select(FxMapElement e) throws Exception {
    onEdt(() -> {
      if (e == null)
        panel.getSelectionModel().clearSelection();
      else
        panel.getSelectionModel().selectItem(e);
      return null;
    });
  }

  /**
   * The model saved as UTF-8 XML, used as a snapshot of the whole map.
   */
  private static String xml() throws Exception {
    return onEdt(() -> {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      panel.getModel().save(out, "UTF-8");
      return out.toString("UTF-8");
    });
  }

  private static FxMapRoot model() {
    return panel.getModel();
  }

  private static float[] points(FxMapArea a) {
    // Flattens the points into x,y pairs: a triangle gives six floats.
    float[] p = new float[a.getPointCount() * 2];
    for (int i = 0; i < a.getPointCount(); i++) {
      p[2 * i] = a.getX(i);
      p[2 * i + 1] = a.getY(i);
    }
    return p;
  }

  private static AbstractButton tool(String name) {
    // The toolbar is the content pane's first component; its tools are found by component name.
    for (Component k : ((JToolBar) frame.getContentPane().getComponent(0)).getComponents())
      if (name.equals(k.getName()))
        return (AbstractButton) k;
    throw new AssertionError(name);
  }

  /** Item > text "Hello" at (20,20) and a triangle area (100,100) (200,100) (150,180), made with the tools */
  private static void drawItemTextArea() throws Exception {
    // addItem makes an item; addText then a press places a text box whose in-place editor receives
    // Hello.
    click("addItem");
    click("addText");
    press(20, 20);
    onEdt(() -> {
      find(view, JTextArea.class, null).setText("Hello");
      return null;
    });
    // editItem returns to selection; selecting the item makes the area added next its child, three
    // presses give the triangle, and editItem ends the polygon.
    click("editItem");
    select(model().get(0));
    click("addArea");
    press(100, 100);
    press(200, 100);
    press(150, 180);
    click("editItem");
  }

  // ---- jobs

  @Test
  void addsAnItemATextAndAnAreaWithUndoAndRedo() throws Exception {
    drawItemTextArea();
    FxMapItem item = (FxMapItem) model().get(0);
    assertEquals("Item", item.getName());
    assertEquals("Hello", ((FxMapText) item.get(0)).getText());
    assertArrayEquals(new float[] {100, 100, 200, 100, 150, 180}, points((FxMapArea) item.get(1)));
    String done = xml();
    // The last undoable step is appending the third point.
    assertEquals("Undo Append point", item("undo").getText());
    // add item, add text, add area and two points
    for (int i = 0; i < 5; i++)
      click("undo");
    assertEquals(0, model().size());
    assertFalse(item("undo").isEnabled());
    for (int i = 0; i < 5; i++)
      click("redo");
    // Redoing all five steps rebuilds exactly the saved XML.
    assertEquals(done, xml());
    assertFalse(item("redo").isEnabled());
  }

  @Test
  void movesAndSizesWithTheHandlesAndEditsPolygonPoints() throws Exception {
    drawItemTextArea();
    FxMapItem item = (FxMapItem) model().get(0);
    FxMapText text = (FxMapText) item.get(0);
    FxMapArea area = (FxMapArea) item.get(1);
    select(text);
    // The text box 20,20 with size 100x40 has its centre at 70,40; dragging by 20,20 moves it to
    // 40,40.
    drag(70, 40, 90, 60); // the centre handle of 20,20 100x40
    assertEquals("Undo Move", item("undo").getText());
    // After the move the box ends at 140,80, its lower right handle; dragging by 20,20 grows it to
    // 120x60.
    drag(140, 80, 160, 100); // the lower right handle
    assertEquals("Undo Resize", item("undo").getText());
    assertEquals(new java.awt.Rectangle(40, 40, 120, 60), text.getBoundingBox());
    click("undo");
    click("undo");
    assertEquals(new java.awt.Rectangle(20, 20, 100, 40), text.getBoundingBox());

    select(area);
    click("editArea");
    // Moves the second point from 200,100 to 220,90.
    drag(200, 100, 220, 90); // a point
    // 125,140 is the midpoint of 150,180 and 100,100; pressing there adds a point at the end of
    // the list.
    press(125, 140); // the edge from the last point back to the first
    assertArrayEquals(new float[] {100, 100, 220, 90, 150, 180, 125, 140}, points(area));
    // Pressing on a point selects it, so Delete removes that point.
    press(100, 100); // the first point, then Delete
    key(KeyEvent.VK_DELETE);
    assertArrayEquals(new float[] {220, 90, 150, 180, 125, 140}, points(area));
    click("undo");
    assertArrayEquals(new float[] {100, 100, 220, 90, 150, 180, 125, 140}, points(area));
    // Two more undos take back the inserted point and the move.
    click("undo");
    click("undo");
    assertArrayEquals(new float[] {100, 100, 200, 100, 150, 180}, points(area));
  }

  @Test
  void cutsCopiesPastesAndDeletes() throws Exception {
    drawItemTextArea();
    FxMapItem item = (FxMapItem) model().get(0);
    FxMapText text = (FxMapText) item.get(0);
    select(text);
    // Copy, then paste into the selected item: it gains a third child, a new object with the same
    // text.
    click("Copy");
    select(item);
    click("Paste");
    assertEquals(3, item.size());
    assertTrue(item.get(2) != text && "Hello".equals(((FxMapText) item.get(2)).getText()));
    // Cut removes the pasted copy, which was selected; with no selection left Cut is disabled.
    click("Cut");
    assertEquals(2, item.size());
    assertFalse(item("Cut").isEnabled());
    select(null);
    click("Paste"); // into the map itself
    // Paste with no selection adds the text at the top level beside the item.
    assertEquals(2, model().size());
    // Delete removes the pasted text, still selected; undo restores it and selects it again.
    click("Delete");
    assertEquals(1, model().size());
    click("undo");
    assertEquals(2, model().size());
    assertEquals(model().get(1), panel.getSelectedItem());
    select(item);
    click("Copy");
    select(null);
    // The pasted copy of the item lands at index 2, and its children can be selected and deleted.
    click("Paste"); // a child of the pasted item can be deleted
    select(((FxMapItem) model().get(2)).get(0));
    click("Delete");
    assertEquals(1, ((FxMapItem) model().get(2)).size());
  }

  @Test
  void rotatesAndFlipsAboutTheCentre() throws Exception {
    drawItemTextArea();
    FxMapArea area = (FxMapArea) ((FxMapItem) model().get(0)).get(1);
    select(area);
    assertTrue(tool("transform").isEnabled());
    click("rotate90");
    // bounds 100..200 x 100..180, centre (150,140); (x,y) -> (150-(y-140), 140+(x-150))
    assertArrayEquals(new float[] {190, 90, 190, 190, 110, 140}, points(area));
    // flipY mirrors y about the centre of the new bounds, y 90 to 190 around 140, so 90 becomes
    // 190.
    click("flipY");
    assertArrayEquals(new float[] {190, 190, 190, 90, 110, 140}, points(area));
    click("undo");
    click("undo");
    assertArrayEquals(new float[] {100, 100, 200, 100, 150, 180}, points(area));
    // Two half turns bring every point back where it was.
    for (int i = 0; i < 2; i++)
      click("rotate180");
    assertArrayEquals(new float[] {100, 100, 200, 100, 150, 180}, points(area));
  }

  @Test
  void undoesARotationOfAnOddHeightExactly() throws Exception {
    click("addArea");
    press(100, 100);
    press(200, 100);
    // Odd height: the triangle spans y 100 to 181.
    press(150, 181);
    click("editItem");
    FxMapArea area = (FxMapArea) model().get(0);
    select(area);
    // Worked: with pivot 150,140 the point 150,181 goes to 109,140, and the undo must bring it
    // back to 150,181.
    click("rotate90");
    click("undo");
    // bounds 100..200 x 100..181: the halved centre (150,140) is the pivot both ways
    assertArrayEquals(new float[] {100, 100, 200, 100, 150, 181}, points(area));
  }

  @Test
  void setsColoursFontAlignmentAndAnnotation() throws Exception {
    drawItemTextArea();
    FxMapItem item = (FxMapItem) model().get(0);
    FxMapText text = (FxMapText) item.get(0);
    FxMapArea area = (FxMapArea) item.get(1);

    select(area);
    onEdt(() -> {
      // doClick on the event thread returns while the colour palette window stays open, so the
      // palette can be found next.
      tool("backColor").doClick();
      return null;
    });
    GpColorSpacePanel colours = onEdt(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && find(w, GpColorSpacePanel.class, null) != null)
          return find(w, GpColorSpacePanel.class, null);
      return null;
    });
    mouse(colours, MouseEvent.MOUSE_CLICKED, 30, 10); // the second colour of the first row
    // The colour is applied on the event thread after the click; polls up to 2 seconds for it.
    for (int i = 0; i < 40 && area.getBackColor() == null; i++)
      Thread.sleep(50);
    assertEquals(Color.green, area.getBackColor());
    assertEquals("Undo Background", item("undo").getText());

    select(text);
    JDialog fonts = clickToDialog(tool("font"), GpFontChooserPanel.class);
    onEdt(() -> {
      find(fonts, GpFontChooserPanel.class, null).setModelFont(new Font("Serif", Font.BOLD, 20));
      return null;
    });
    pressOk(fonts);
    // The empty call waits until the events queued by Ok have run.
    onEdt(() -> null);
    assertEquals(new Font("Serif", Font.BOLD, 20), text.getFont());
    click("alignC");
    click("alignB");
    // Centre and bottom both give 2; the undo below brings the horizontal value back to 0.
    assertEquals(2, text.getAlignH());
    assertEquals(2, text.getAlignV());

    select(item);
    JDialog note = clickToDialog(tool("annotation"), JTextArea.class);
    onEdt(() -> {
      find(note, JTextArea.class, null).setText("Population");
      return null;
    });
    pressOk(note);
    onEdt(() -> null);
    assertEquals("Population", item.getTitle());
    String saved = xml();
    // The saved XML carries each change as an attribute.
    assertTrue(saved.contains("title=\"Population\"") && saved.contains("backColor=\"green\"") && saved.contains("font=\"Serif-20-bold\"")
        && saved.contains("halign=\"Center\" valign=\"Bottom\""), saved);
    // annotation, alignments, font, colour
    for (int i = 0; i < 5; i++)
      click("undo");
    assertNull(item.getTitle());
    assertNull(text.getFont());
    assertEquals(0, text.getAlignH());
    assertNull(area.getBackColor());
  }

  @Test
  void zoomsInAndOutWithinItsLimits() throws Exception {
    drawItemTextArea();
    click("zoomIn");
    // Each zoomIn doubles the scale: three give 8, where zoomIn is disabled; from 100% two zoomOut
    // steps give 25%, the lower limit.
    assertEquals(2f, view.getScale());
    assertEquals("200%", zoomText());
    click("zoomIn");
    click("zoomIn");
    assertFalse(item("zoomIn").isEnabled()); // 8 times
    click("zoomActualSize");
    click("zoomOut");
    click("zoomOut");
    assertEquals(0.25f, view.getScale());
    assertFalse(item("zoomOut").isEnabled());
    assertEquals("25%", zoomText());
  }

  @Test
  void addsTextWhereClickedWhenZoomed() throws Exception {
    click("zoomIn");
    click("addText");
    press(40, 60);
    // At 200% the press at 40,60 is map point 20,30, while the text editor sits at the view
    // coordinates 40,60.
    assertEquals(new java.awt.Rectangle(20, 30, 100, 40), model().get(0).getBoundingBox());
    assertEquals(new java.awt.Point(40, 60), find(view, JTextArea.class, null).getLocation());
  }

  private static String zoomText() throws Exception {
    return onEdt(() -> {
      // The zoom label is the first label whose text ends in a percent sign.
      for (javax.swing.JLabel l : labels(frame.getContentPane()))
        if (l.getText() != null && l.getText().endsWith("%"))
          return l.getText();
      return null;
    });
  }

  private static java.util.List<javax.swing.JLabel> labels(Container c) {
    java.util.List<javax.swing.JLabel> r = new java.util.ArrayList<>();
    for (Component k : c.getComponents()) {
      if (k instanceof javax.swing.JLabel)
        r.add((javax.swing.JLabel) k);
      if (k instanceof Container)
        r.addAll(labels((Container) k));
    }
    return r;
  }

  @Test
  void theTreeAndTheXmlTabFollowTheMap() throws Exception {
    drawItemTextArea();
    FxMapTree tree = panel.getTree();
    int line = onEdt(() -> tree.getFontMetrics(tree.getFont()).getHeight());
    // The row height comes from the tree's font; line plus half a line is the middle of the second
    // row.
    mouse(tree, MouseEvent.MOUSE_PRESSED, 30, line + line / 2); // the second line: the text in the item
    mouse(tree, MouseEvent.MOUSE_RELEASED, 30, line + line / 2);
    assertEquals(((FxMapItem) model().get(0)).get(0), panel.getSelectedItem());

    DxTabView tabs = find(frame.getContentPane(), DxTabView.class, null);
    // Pressing at x 80 on the tab bar switches to the XML tab; x 30 later returns to the map tab.
    mouse(tabs, MouseEvent.MOUSE_PRESSED, 80, 10);
    GpTextArea text = find(frame.xmlPanel, GpTextArea.class, null);
    assertEquals(xml(), onEdt(text::getText));
    // an edit of the XML applied becomes the map
    onEdt(() -> {
      text.setText(text.getText().replace("Hello", "World"));
      // Apply parses the edited text into the model.
      find(frame.xmlPanel, AbstractButton.class, "Apply").doClick();
      return null;
    });
    mouse(tabs, MouseEvent.MOUSE_PRESSED, 30, 10);
    assertEquals("World", ((FxMapText) ((FxMapItem) model().get(0)).get(0)).getText());
  }

  @Test
  void savesOpensAndReopensFromTheRecentFiles() throws Exception {
    drawItemTextArea();
    File file = dir.resolve("one.map").toFile();
    // Save As sets the frame title to the file's absolute path.
    choose(item("saveAs"), file);
    assertEquals(file.getAbsolutePath(), frame.getTitle());
    String saved = xml();
    click("new");
    assertEquals(0, model().size());
    choose(item("open"), file);
    assertEquals(saved, xml());
    click("new");
    JMenu file0 = frame.getJMenuBar().getMenu(0);
    // The recent files submenu is second to last in the File menu; its first entry is the file
    // just opened.
    JMenu recent = (JMenu) file0.getMenuComponent(file0.getMenuComponentCount() - 2);
    JMenuItem entry = (JMenuItem) recent.getMenuComponent(0);
    assertEquals(file.getAbsolutePath(), entry.getText());
    onEdt(() -> {
      entry.doClick();
      return null;
    });
    assertEquals(saved, xml());
    assertEquals(file.getAbsolutePath(), frame.getTitle());
  }

  @Test
  void aMapThatDoesNotParseShowsItsMessageAndKeepsTheMap() throws Exception {
    drawItemTextArea();
    String before = xml();
    onEdt(() -> {
      // Clears the history so opening another map asks nothing about saving.
      panel.getActionManager().clear();
      return null;
    });
    File bad = dir.resolve("bad.map").toFile();
    Files.writeString(bad.toPath(), "<map name=\"x\"><blob/></map>");
    // projectOpen shows a modal message on failure, so it runs through invokeLater and the dialog
    // is polled for.
    SwingUtilities.invokeLater(() -> frame.projectOpen(bad.getPath()));
    assertTrue(message(dialog(JOptionPane.class)).contains("Invalid tag:blob"));
    assertEquals(before, xml());
  }

  /** A one-page 200x200 PDF holding what draw puts on its page */
  private File pdf(String name, Consumer<PdfContentByte> draw) throws Exception {
    File pdf = dir.resolve(name).toFile();
    // The page is 200 by 200 points, so PDF y values turn into 200 minus y.
    Document doc = new Document(new Rectangle(200, 200));
    PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(pdf));
    doc.open();
    draw.accept(writer.getDirectContent());
    doc.close();
    return pdf;
  }

  /** An ESRI shape file of polygon records; each record is a list of parts of x,y pairs */
  private static byte[] shapeFile(int fileCode, double[][]... records) {
    // 4096 bytes fit these small files; the first 100 bytes are the header, written last once the
    // size is known.
    ByteBuffer b = ByteBuffer.allocate(4096);
    b.position(100);
    int n = 0;
    for (double[][] parts : records) {
      int points = 0;
      for (double[] part : parts)
        points += part.length / 2;
      // Record header, big-endian: the record number from 1 and the content length in 16-bit
      // words. The fixed part is 44 bytes (type 4, box 32, counts 8), plus 4 per part and 16 per
      // point: a triangle gives 44+4+48 = 96 bytes, 48 words.
      b.order(ByteOrder.BIG_ENDIAN).putInt(++n).putInt((44 + 4 * parts.length + 16 * points) / 2);
      // Content, little-endian: shape type 5, a zero bounding box, then the part and point counts.
      b.order(ByteOrder.LITTLE_ENDIAN).putInt(5).putDouble(0).putDouble(0).putDouble(0).putDouble(0).putInt(parts.length).putInt(points);
      // Each part's first point index: parts of 4 and 3 points give 0 and 4.
      for (int i = 0, start = 0; i < parts.length; start += parts[i++].length / 2)
        b.putInt(start);
      for (double[] part : parts)
        for (double v : part)
          b.putDouble(v);
    }
    int size = b.position();
    b.position(0);
    // File header, big-endian: the file code, five zero words and the file length in 16-bit words;
    // then version 1000 and shape type 5 little-endian.
    b.order(ByteOrder.BIG_ENDIAN).putInt(fileCode).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(size / 2);
    b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
    // Trims the buffer to the bytes written.
    return Arrays.copyOf(b.array(), size);
  }

  @Test
  void importsTheAreasOfAShapeFile() throws Exception {
    File shp = dir.resolve("regions.shp").toFile();
    // Two records: a triangle, and a square with an inner triangle as a second part.
    Files.write(shp.toPath(), shapeFile(9994,
        new double[][] {{0, 0, 4, 0, 2, 3}},
        new double[][] {{10, 0, 14, 0, 14, 4, 10, 4}, {11, 1, 12, 1, 12, 2}}));
    choose(item("importMap"), shp);
    assertEquals("regions.shp", model().getName());
    // y flipped (north up), moved so the map starts at (1,1), then scaled by 100; a single ring is an area, two rings an item
    assertArrayEquals(new float[] {100, 500, 500, 500, 300, 200}, points((FxMapArea) model().get(0)));
    FxMapItem two = (FxMapItem) model().get(1);
    assertArrayEquals(new float[] {1100, 500, 1500, 500, 1500, 100, 1100, 100}, points((FxMapArea) two.get(0)));
    assertArrayEquals(new float[] {1200, 400, 1300, 400, 1300, 300}, points((FxMapArea) two.get(1)));

    Files.write(shp.toPath(), shapeFile(1234, new double[][] {{0, 0, 1, 0, 1, 1}}));
    choose(item("importMap"), shp);
    // A wrong file code shows its message, and the map keeps the name from before.
    assertEquals("Invalid ESRI file code 1234", message(dialog(JOptionPane.class)));
    assertEquals("regions.shp", model().getName());
  }

  @Test
  void importsTheLayersOfAShapeProject() throws Exception {
    Files.write(dir.resolve("regions.shp"), shapeFile(9994, new double[][] {{0, 0, 4, 0, 2, 3}}));
    File cshp = dir.resolve("regions.cshp").toFile();
    // no [MAP] section with a WORKDIR: the layer file is looked up beside the project
    Files.writeString(cshp.toPath(), "[LAYER1]\nFILENAME=regions.shp\n");
    choose(item("importMap"), cshp);
    assertEquals("regions.cshp", model().getName());
    // Each layer section becomes an item named after the section.
    assertEquals("LAYER1", ((FxMapItem) model().get(0)).getName());
  }

  @Test
  void importsThePathsOfAPdf() throws Exception {
    File pdf = pdf("triangle.pdf", cb -> {
      cb.moveTo(20, 20);
      cb.lineTo(120, 20);
      cb.lineTo(70, 100);
      cb.closePath();
      cb.stroke();
      cb.rectangle(150, 150, 30, 20);
      cb.stroke();
      cb.rectangle(10, 10, 5, 5);
      cb.fill(); // the last path, filled
    });
    choose(item("importMap"), pdf);
    // y turned downwards from the top of the 200 high page
    assertEquals(3, model().size());
    // y turns into 200 minus y: 20 becomes 180. The closed triangle gives three points; a
    // rectangle gives five, its first point repeated. The filled square is the third element.
    assertArrayEquals(new float[] {20, 180, 120, 180, 70, 100}, points((FxMapArea) model().get(0)));
    assertArrayEquals(new float[] {150, 50, 180, 50, 180, 30, 150, 30, 150, 50}, points((FxMapArea) model().get(1)));
  }

  @Test
  void aPdfMatrixEndsWithItsSavedState() throws Exception {
    File pdf = pdf("moved.pdf", cb -> {
      cb.saveState();
      cb.concatCTM(1, 0, 0, 1, 50, 0); // moves only the first square, up to the restore
      cb.rectangle(10, 10, 20, 20);
      cb.stroke();
      cb.restoreState();
      cb.rectangle(10, 10, 20, 20);
      cb.stroke();
    });
    choose(item("importMap"), pdf);
    assertEquals(2, model().size());
    // The first square is shifted by 50 in x, 10..30 to 60..80; y 10..30 becomes 190..170 for
    // both.
    assertArrayEquals(new float[] {60, 190, 80, 190, 80, 170, 60, 170, 60, 190}, points((FxMapArea) model().get(0)));
    assertArrayEquals(new float[] {10, 190, 30, 190, 30, 170, 10, 170, 10, 190}, points((FxMapArea) model().get(1)));
  }

  @Test
  void addsAnImageAndOutlinesItsRegions() throws Exception {
    File png = dir.resolve("regions.png").toFile();
    // A white image with a black rectangle split by a vertical line at x 25 into two regions.
    BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 60, 40);
    g.setColor(Color.black);
    g.drawRect(10, 10, 30, 20); // two regions side by side
    g.drawLine(25, 10, 25, 30);
    g.dispose();
    ImageIO.write(image, "png", png);

    choose(item("addImage"), png);
    // Waits 300 ms so a second chooser, if one opened, would be showing by the check below.
    Thread.sleep(300);
    // the chooser opens once (an action on buttons sharing one model would run once per button)
    assertFalse(onEdt(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof JDialog)
          return true;
      return false;
    }));
    click("zoomIn");
    // At 200% the press at 600,600 places the image at map point 300,300.
    press(600, 600); // at 200%
    click("zoomActualSize");
    FxMapImage pict = (FxMapImage) model().get(0);
    assertEquals(new java.awt.Rectangle(300, 300, 60, 40), pict.getBoundingBox());
    assertEquals(pict, panel.getSelectedItem());
    assertTrue(item("buildImageOutline").isEnabled());

    // cancelled: nothing is added or recorded
    JDialog scan = clickToDialog(item("buildImageOutline"), com.gp.design.mapedit.scan.image.FxImageScannerPanel.class);
    onEdt(() -> {
      find(scan, AbstractButton.class, "Cancel").doClick();
      return null;
    });
    onEdt(() -> null);
    assertEquals(1, model().size());
    // Cancel leaves the map as it was; the last undo step is still adding the image.
    assertEquals("Undo Add image", item("undo").getText());

    pressOk(clickToDialog(item("buildImageOutline"), com.gp.design.mapedit.scan.image.FxImageScannerPanel.class));
    onEdt(() -> null);
    FxMapItem outline = (FxMapItem) model().get(1);
    assertEquals("Outline", outline.getName());
    // the white regions inside the black lines, placed where the image is
    assertArrayEquals(new float[] {310, 310, 325, 310, 325, 330, 310, 330}, points((FxMapArea) outline.get(0)));
    assertArrayEquals(new float[] {325, 310, 340, 310, 340, 330, 325, 330}, points((FxMapArea) outline.get(1)));
    // A single undo removes the whole outline item.
    click("undo");
    assertEquals(1, model().size());
  }
}
