/*
 * Drives the designer's Swing window from end to end. start() builds the frame and its action menu
 * on the event thread, and the tests then run in @Order sequence, each using the chart, model,
 * project and options that earlier tests left behind. Menu actions are started through later(),
 * which queues the click on the event thread and returns a future at once, because a modal dialog
 * opened by the action blocks that thread. The test thread then polls with awaitDialog(), presses
 * buttons or approves file choosers through onEdt, and waits on the future. Components are found
 * by a depth-first search of the container tree by type and predicate, and design.xml is saved
 * before the tests and put back after them.
 */
package com.gp.design.designer;

import static com.gp.TestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.design.designer.dialogs.DxAboutDialog;
import com.gp.design.designer.options.DxDatabaseOption;
import com.gp.design.designer.options.DxDatabaseOptionPanel;
import com.gp.design.designer.options.DxImportOptionPanel;
import com.gp.design.designer.options.DxOptions;
import com.gp.design.designer.options.server.DxServerDeploymentOptions;
import com.gp.design.designer.options.server.DxServerDeploymentPanel;
import com.gp.design.designer.pane.DxTableModelView;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpErrorPopupLabel;
import com.gp.design.widget.misc.GpTextArea;
import com.gp.gallery.qx.QxChartGalleryPanel;
import com.gp.wcis3D.ExImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The designer window driven through its own menu actions and panes, as launch() builds it but
 * without the splash, the start-up licence message and the exit listener.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DesignerTest {
  /**
   * The localised OK text that designer dialogs put on their buttons.
   */
  private static final String OK = MxResourceRepository.getLocalString("Ok");
  /** design.xml is read and written in the working directory; it is put back afterwards */
  private static final File designXml = new File("design.xml");
  /**
   * Stays null when no design.xml existed, and in that case stop() deletes the file the tests
   * created.
   */
  private static byte[] savedDesignXml;

  /**
   * A static directory shared by all tests, holding the CSV file, the projects, the PNG and the
   * lib folder.
   */
  @TempDir
  static File dir;

  @BeforeAll
  static void start() throws Exception {
    // Read before any test can write the file.
    savedDesignXml = designXml.exists() ? Files.readAllBytes(designXml.toPath()) : null;
    // onEdt runs a callable on the event thread and returns its result, which is why the setup
    // ends with return null.
    onEdt(() -> {
      QxChartGalleryPanel.init();
      DxMainFrame.updateLookAndFeel();
      DxMainFrame.actions = new DxActionSource(new DxMainFrame(), "ActionMap");
      DxMainFrame.frame.setJMenuBar(DxMainFrame.actions.getMenuBar());
      DxMainFrame.frame.setBounds(0, 0, 1100, 800);
      DxMainFrame.frame.setVisible(true);
      return null;
    });
  }

  @AfterAll
  static void stop() throws Exception {
    onEdt(() -> {
      // Stops the embedded server in case a test left it running.
      if (ExImageServer.isRunning()) ExImageServer.stopServer();
      if (DxMainFrame.anInst != null) DxMainFrame.anInst.stop();
      // Disposes every window, including dialogs that a failed test left open.
      for (Window w : Window.getWindows()) w.dispose();
      return null;
    });
    if (savedDesignXml != null) Files.write(designXml.toPath(), savedDesignXml);
    else designXml.delete();
  }

  @Test
  @Order(1)
  void newShowsTheGalleryAndOpensTheChosenChart() throws Exception {
    // The future completes only when the menu action returns, which happens after the gallery
    // dialog closes.
    CompletableFuture<Void> done = menu("new");
    Window gallery = awaitDialog();
    assertNotNull(find(gallery, QxChartGalleryPanel.class, p -> true));
    // the chart a press on the second picture selects
    Component charts = find(gallery, Component.class, v -> v.getClass().getSimpleName().equals("QxGalleryView"));
    java.lang.reflect.Method select = charts.getClass().getMethod("setSelectedIndex", int.class);
    java.lang.reflect.Method selected = charts.getClass().getMethod("getSelectedItem");
    select.setAccessible(true);
    selected.setAccessible(true);
    // Selects the second picture and records its widget's style XML, which the frame's style must
    // equal after OK.
    String chosen = onEdt(() -> {
      select.invoke(charts, 1);
      return ((com.gp.design.designer.chartpanel.DxScannedChart)selected.invoke(charts)).getWidget().style.toXML();
    });
    click(gallery, OK);
    done.get(10, TimeUnit.SECONDS);
    assertEquals(chosen, onEdt(() -> DxMainFrame.anInst.getStyle().toXML()));
    // Once a chart is open, the viewStyle action becomes enabled.
    assertTrue(onEdt(() -> DxMainFrame.actions.getAction("viewStyle").isEnabled()));
  }

  @Test
  @Order(2)
  void menuItemsCallTheFrameMethodsByName() throws Exception {
    // Each action is found by its menu item's action command, and expert mode changes the shared
    // options flag both ways.
    menu("expertModeOn").get(5, TimeUnit.SECONDS);
    assertTrue(DxMainFrame.options.expertMode);
    menu("expertModeOff").get(5, TimeUnit.SECONDS);
    assertFalse(DxMainFrame.options.expertMode);
  }

  @Test
  @Order(4)
  void styleTabAppliesXmlAndShowsTheDescriptions() throws Exception {
    menu("viewStyle").get(5, TimeUnit.SECONDS);
    // The left side of the style panel holds the XML text area and its Apply button.
    Container left = onEdt(() -> (Container)DxMainFrame.anInst.xmlStylePanel.getLeftComponent());
    GpTextArea text = find(left, GpTextArea.class, t -> true);
    // The new XML sets the title Hello and turns 3D off; after Apply, the frame's style must show
    // both.
    onEdt(() -> { text.setText("<frameChart is3D=\"false\"><title>Hello</title></frameChart>"); return null; });
    click(left, MxResourceRepository.getLocalString("Apply"));
    assertTrue(onEdt(() -> DxMainFrame.anInst.getStyle().toXML()).contains("Hello"));
    assertFalse(onEdt(() -> ((MxFrameChartStyle)DxMainFrame.anInst.getStyle()).is3D));

    // Each view replaces the text area's text, which is returned and checked for a DTD, an XSD and
    // Java code.
    assertTrue(view(text, "DTD").contains("<!ELEMENT frameChart"));
    assertTrue(view(text, "XSD").contains("xsd:schema"));
    assertTrue(view(text, "Java").contains("new MxFrameChartStyle()"));
  }

  @Test
  @Order(5)
  void styleXmlThatDoesNotParseShowsWhereAndWhy() throws Exception {
    // Uses the style tab that the test ordered before this one has already opened.
    Container left = onEdt(() -> (Container)DxMainFrame.anInst.xmlStylePanel.getLeftComponent());
    GpTextArea text = find(left, GpTextArea.class, t -> true);
    String style = onEdt(() -> DxMainFrame.anInst.getStyle().toXML());
    // An unclosed title element cannot be parsed; the error label must give a position and the
    // parser's message, and the style must stay as it was.
    onEdt(() -> { text.setText("<frameChart><title>"); return null; });
    click(left, MxResourceRepository.getLocalString("Apply"));
    String error = onEdt(() -> find(left, GpErrorPopupLabel.class, l -> true).getText());
    assertTrue(error.startsWith("[1, "), error);
    assertTrue(error.contains("Expected '</title>' instead of 'end of file'"), error);
    assertEquals(style, onEdt(() -> DxMainFrame.anInst.getStyle().toXML()));
    click(left, MxResourceRepository.getLocalString("Reset"));
  }

  @Test
  @Order(6)
  void modelTabTableEditChangesTheChartModel() throws Exception {
    menu("viewModel").get(5, TimeUnit.SECONDS);
    // As the assertion shows, table cell (1, 1) holds model value (0, 0).
    JTable table = find(find(DxMainFrame.anInst.xmlModelPanel, DxTableModelView.class, v -> true), JTable.class, t -> true);
    onEdt(() -> { table.setValueAt("12.5", 1, 1); return null; });
    assertEquals(12.5, onEdt(() -> ((MxChartModel)DxMainFrame.anInst.getWidgetModel()).valueAt(0, 0)));
  }

  @Test
  @Order(7)
  void modelTabImportsACsvFile() throws Exception {
    File csv = new File(dir, "data.csv");
    Files.write(csv.toPath(), "Name,A,B\nx,1,2\ny,3,4\n".getBytes("UTF-8"));
    // The file name is set in the import options directly, so the dialog that Import opens only
    // needs OK.
    DxImportOptionPanel.getDefaultInstance(DxMainFrame.anInst).getOptions().filename = csv.getPath();
    // later is used because the import dialog is modal and would block the event thread until
    // closed.
    CompletableFuture<Void> done = later(() -> click(DxMainFrame.anInst.xmlModelPanel, "Import from file"));
    click(awaitDialog(), OK);
    done.get(10, TimeUnit.SECONDS);
    MxChartModel model = (MxChartModel)onEdt(() -> DxMainFrame.anInst.getWidgetModel());
    // The header gives columns A and B and the lines give rows x and y, so value (1, 1) is 4.
    assertEquals("y", model.getRowLabelAt(1));
    assertEquals("B", model.getColLabelAt(1));
    assertEquals(4.0, model.valueAt(1, 1));
  }

  @Test
  @Order(8)
  void anEmptyCsvPathShowsTheFileError() throws Exception {
    Object model = onEdt(() -> DxMainFrame.anInst.getWidgetModel());
    // An empty path must show an error dialog whose title is the exception's simple class name.
    DxImportOptionPanel.getDefaultInstance(DxMainFrame.anInst).getOptions().filename = "";
    CompletableFuture<Void> done = later(() -> click(DxMainFrame.anInst.xmlModelPanel, "Import from file"));
    click(awaitDialog(), OK);
    Window error = awaitDialog();
    JOptionPane pane = find(error, JOptionPane.class, p -> true);
    assertEquals("FileNotFoundException", ((Dialog)error).getTitle());
    assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
    // The JOptionPane's button is labelled "OK" rather than with the localised OK text.
    click(error, "OK");
    done.get(10, TimeUnit.SECONDS);
    // Compared by identity: a failed import must not replace the model object.
    assertTrue(model == onEdt(() -> DxMainFrame.anInst.getWidgetModel()));
  }

  @Test
  @Order(9)
  void modelTabLoadsFromAJdbcQuery() throws Exception {
    // Connects to a named H2 in-memory database; the query returns rows north and south with
    // columns Q1 and Q2, so value (1, 1) is 3.
    DxDatabaseOption db = DxDatabaseOptionPanel.getDefaultInstance(DxMainFrame.anInst).getOptions();
    db.driver = "org.h2.Driver";
    db.connection = "jdbc:h2:mem:designer";
    db.username = "sa";
    db.sql.value = "SELECT 'north' AS REGION, 5 AS Q1, 7 AS Q2 UNION ALL SELECT 'south', 2, 3";
    CompletableFuture<Void> done = later(() -> click(DxMainFrame.anInst.xmlModelPanel, "Load from database"));
    click(awaitDialog(), OK);
    done.get(10, TimeUnit.SECONDS);
    MxChartModel model = (MxChartModel)onEdt(() -> DxMainFrame.anInst.getWidgetModel());
    assertEquals("south", model.getRowLabelAt(1));
    assertEquals("Q2", model.getColLabelAt(1));
    assertEquals(3.0, model.valueAt(1, 1));
  }

  @Test
  @Order(10)
  void codeTabShowsASnippetForEachPlatform() throws Exception {
    menu("viewCode").get(5, TimeUnit.SECONDS);
    JComboBox platforms = find(DxMainFrame.anInst.codePanel, JComboBox.class, c -> true);
    JTextArea area = find(DxMainFrame.anInst.codePanel, JTextArea.class, a -> true);
    // Seven platforms are listed; the snippet at index 4 uses an applet tag, index 5 Swing and
    // index 6 SWT.
    int count = onEdt(() -> platforms.getItemCount());
    assertEquals(7, count);
    String[] code = new String[count];
    for (int i = 0; i < count; i++) {
      // A copy of i that the lambda can capture.
      int index = i;
      code[i] = onEdt(() -> { platforms.setSelectedIndex(index); return area.getText(); });
      // every snippet carries the chart's size
      assertTrue(code[i].contains("400"), platforms.getItemAt(i) + ":\n" + code[i]);
    }
    assertTrue(code[4].contains("<applet"));
    assertTrue(code[5].contains("com.gp.api.swing.MxComponent"));
    assertTrue(code[5].contains("new MxStandardChartModel();\n"));
    assertTrue(code[6].contains("com.gp.api.swt.MxComponent"));
  }

  @Test
  @Order(11)
  void consoleStartsAndStopsTheEmbeddedServer() throws Exception {
    // Binding port 0 finds a free port; the socket is closed again before the embedded server
    // takes the port.
    try (ServerSocket free = new ServerSocket(0)) {
      DxMainFrame.options.embeddedServerPort = free.getLocalPort();
    }
    menu("viewConsole").get(5, TimeUnit.SECONDS);
    String start = MxResourceRepository.getLocalString("%Server.Start", "Start server");
    click(DxMainFrame.anInst.console, start);
    // One 10-second deadline covers both waits: for the server to run and for the Stop button to
    // appear.
    long until = System.currentTimeMillis() + 10000;
    while (!ExImageServer.isRunning() && System.currentTimeMillis() < until) Thread.sleep(50);
    assertTrue(ExImageServer.isRunning());
    // the button turns into Stop once the server reports it is up
    String stop = MxResourceRepository.getLocalString("%Server.Stop", "Stop server");
    while (find(DxMainFrame.anInst.console, AbstractButton.class, b -> stop.equals(b.getText())) == null
           && System.currentTimeMillis() < until) Thread.sleep(50);
    // The server must answer its root URL with 200 while it runs.
    HttpURLConnection c = (HttpURLConnection)new URL("http://localhost:" + DxMainFrame.options.embeddedServerPort + "/").openConnection();
    assertEquals(200, c.getResponseCode());
    c.disconnect();
    click(DxMainFrame.anInst.console, stop);
    // Asserted right after the click, so Stop must end the server before the click returns.
    assertFalse(ExImageServer.isRunning());
    assertTrue(onEdt(() -> DxMainFrame.anInst.getConsole().out != null));
  }

  @Test
  @Order(12)
  void saveAsThenSaveThenReopen() throws Exception {
    File wcp = new File(dir, "chart.wcp");
    // saveAs opens a chooser; approving chart.wcp writes the file and makes its absolute path the
    // project's file name.
    CompletableFuture<Void> done = menu("saveAs");
    choose(awaitDialog(), wcp);
    done.get(10, TimeUnit.SECONDS);
    assertTrue(wcp.isFile());
    assertEquals(wcp.getAbsolutePath(), onEdt(() -> DxMainFrame.anInst.project.fileName));

    // a title edit goes to the same file by Save
    onEdt(() -> { DxMainFrame.anInst.setStyle(MxWidgetStyle.read("<frameChart><title>Saved</title></frameChart>", null)); return null; });
    // Save must write the edited title to the same file without asking for a name.
    menu("save").get(10, TimeUnit.SECONDS);
    assertTrue(new String(Files.readAllBytes(wcp.toPath()), "UTF-8").contains("Saved"));
    // The model XML is recorded so it can be compared after reopening.
    String model = onEdt(() -> DxMainFrame.anInst.getWidgetModel().toXML());

    // the saved project is unchanged, so Open asks nothing before the chooser
    done = menu("load");
    choose(awaitDialog(), wcp);
    done.get(10, TimeUnit.SECONDS);
    assertTrue(onEdt(() -> DxMainFrame.anInst.getStyle().toXML()).contains("Saved"));
    assertEquals(model, onEdt(() -> DxMainFrame.anInst.getWidgetModel().toXML()));
  }

  @Test
  @Order(13)
  void anUnreadableProjectIsReportedAndTheOpenOneStays() throws Exception {
    String open = onEdt(() -> DxMainFrame.anInst.project.fileName);
    File broken = new File(dir, "broken.wcp");
    // A truncated project file that cannot be read.
    Files.write(broken.toPath(), "<project><style>".getBytes("UTF-8"));
    CompletableFuture<Void> done = menu("load");
    choose(awaitDialog(), broken);
    Window error = awaitDialog();
    assertNotNull(find(error, JOptionPane.class, p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE));
    // The error dialog is disposed directly, so the load action can return.
    onEdt(() -> { error.dispose(); return null; });
    done.get(10, TimeUnit.SECONDS);
    // The project that was open before must still be open.
    assertEquals(open, onEdt(() -> DxMainFrame.anInst.project.fileName));
  }

  @Test
  @Order(13)
  void exportWritesAnImage() throws Exception {
    File png = new File(dir, "chart.png");
    CompletableFuture<Void> done = menu("export");
    choose(awaitDialog(), png);
    done.get(10, TimeUnit.SECONDS);
    byte[] bytes = Files.readAllBytes(png.toPath());
    // A PNG file starts with the byte 0x89 followed by the letters PNG.
    assertEquals((byte)0x89, bytes[0]);
    assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
  }

  @Test
  @Order(14)
  void aboutShowsTheLicenceStatus() throws Exception {
    CompletableFuture<Void> done = menu("about");
    Window about = awaitDialog();
    assertNotNull(find(about, DxAboutDialog.class, a -> true));
    // The caption is built with the same format and the licence key's remaining days, so the label
    // must match it exactly.
    String caption = MxResourceRepository.formatLocalString("%About.EvaluationLicense", "License (% days left):",
      Integer.toString(DxMainFrame.options.licenseKey.getDaysLeft()));
    assertNotNull(find(about, javax.swing.JLabel.class, l -> caption.equals(l.getText())));
    onEdt(() -> { about.dispose(); return null; });
    done.get(10, TimeUnit.SECONDS);
  }

  @Test
  @Order(15)
  void optionsDialogChangesAreWrittenToDesignXml() throws Exception {
    // The current autosave flag is kept so the test can check that the checkbox flipped it.
    boolean autoSave = DxMainFrame.options.autoSave;
    CompletableFuture<Void> done = menu("options");
    Window dialog = awaitDialog();
    String label = MxResourceRepository.getLocalString("%Setup.AutosaveProjects", "Autosave projects");
    JCheckBox box = find(dialog, JCheckBox.class, b -> label.equals(b.getText()));
    onEdt(() -> { box.doClick(); return null; });
    click(dialog, OK);
    done.get(10, TimeUnit.SECONDS);
    assertEquals(!autoSave, DxMainFrame.options.autoSave);

    // exitApplication disposes the frame and writes the options to design.xml, which
    // DxOptions.read() reads back; after it no later test can use the frame.
    onEdt(() -> { DxMainFrame.exitApplication(); return null; });
    assertFalse(DxMainFrame.frame.isDisplayable());
    assertEquals(!autoSave, DxOptions.read().autoSave);
    // lastProject must be set, since the project saved by an earlier test is still open.
    assertNotEquals(null, DxOptions.read().lastProject);
  }

  @Test
  @Order(16)
  void jarLocationButtonFillsItsOwnField() throws Exception {
    DxServerDeploymentOptions model = new DxServerDeploymentOptions();
    model.webServerRoot = dir.getPath();
    // A standalone deployment panel; it does not need the main frame, which is already disposed by
    // now.
    DxServerDeploymentPanel panel = onEdt(() -> { DxServerDeploymentPanel p = new DxServerDeploymentPanel(); p.setModel(model); return p; });
    // The field showing WEB-INF/lib is the jar location field, and its button opens a modal
    // chooser.
    GpButtonField jar = find(panel, GpButtonField.class, f -> "WEB-INF/lib".equals(f.getText()));
    CompletableFuture<Void> done = later(() -> find(jar, AbstractButton.class, b -> true).doClick(0));
    choose(awaitDialog(), new File(dir, "lib"));
    done.get(10, TimeUnit.SECONDS);
    // Choosing a folder must set only the jar location and leave the web server root as it was.
    assertEquals(dir.getPath(), onEdt(() -> panel.getModel().webServerRoot));
    assertEquals(new File(dir, "lib").getPath(), onEdt(() -> panel.getModel().jarLocation));
  }

  // ---------------------------------------------------------------------------------------------

  /** Clicks the menu item of an action on the event thread; done when its method returns */
  private static CompletableFuture<Void> menu(String action) {
    // Searches only the direct items of each top-level menu, matching them by action command.
    return later(() -> {
      JMenuBar bar = DxMainFrame.frame.getJMenuBar();
      for (int i = 0; i < bar.getMenuCount(); i++) {
        JMenuItem item = findItem(bar.getMenu(i), action);
        if (item != null) { item.doClick(0); return; }
      }
      // Thrown inside later(), so it ends up in the future and the test fails at get().
      throw new AssertionError("no menu item " + action);
    });
  }

  private static JMenuItem findItem(JMenu menu, String action) {
    for (Component c : menu.getMenuComponents())
      if (c instanceof JMenuItem && action.equals(((JMenuItem)c).getActionCommand())) return (JMenuItem)c;
    return null;
  }

  /** Picks a view from the text area's right-click View menu and returns the text shown */
  private static String view(GpTextArea text, String name) throws Exception {
    // The popup menu is a private field of GpTextArea, read by reflection.
    Field f = GpTextArea.class.getDeclaredField("rightClickMenu");
    f.setAccessible(true);
    JPopupMenu popup = (JPopupMenu)f.get(text);
    // Clicks every item named name inside any submenu of the popup, then returns the text the view
    // has put in the area.
    return onEdt(() -> {
      for (Component c : popup.getComponents())
        if (c instanceof JMenu)
          for (Component i : ((JMenu)c).getMenuComponents())
            if (i instanceof JMenuItem && name.equals(((JMenuItem)i).getText())) ((JMenuItem)i).doClick(0);
      return text.getText();
    });
  }

  private static void choose(Window dialog, File file) throws Exception {
    JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
    // approveSelection accepts the chosen file as if the user had pressed the approve button.
    onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
  }

  /** Waits for a showing dialog and returns it */
  private static Window awaitDialog() throws Exception {
    // Polls every 50 ms for up to 10 seconds and returns the first showing Dialog in
    // Window.getWindows() order, so only one dialog should be showing at a time.
    long until = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < until) {
      Window found = onEdt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof Dialog && w.isShowing()) return w;
        return null;
      });
      if (found != null) {
        Thread.sleep(200);
        return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  private static void click(Container root, String text) throws Exception {
    // Only showing buttons match, so a hidden button with the same text elsewhere in the tree is
    // skipped.
    AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
    assertNotNull(button, "no button " + text);
    onEdt(() -> { button.doClick(0); return null; });
  }

  private static <T> T find(Container root, Class<T> type, Predicate<T> test) throws Exception {
    // The component tree is read on the event thread.
    return onEdt(() -> search(root, type, test));
  }

  private static <T> T search(Container root, Class<T> type, Predicate<T> test) {
    // Checks the root first, then searches its children depth-first and returns the first match,
    // or null when nothing matches.
    if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
    for (Component c : root.getComponents())
      if (c instanceof Container) {
        T found = search((Container)c, type, test);
        if (found != null) return found;
      }
    return null;
  }

  /** Runs on the event thread without waiting; a modal dialog keeps it from completing */
  private static CompletableFuture<Void> later(ThrowingRunnable r) {
    CompletableFuture<Void> done = new CompletableFuture<>();
    SwingUtilities.invokeLater(() -> {
      // Any failure goes into the future instead of the event thread's exception handler.
      try { r.run(); done.complete(null); }
      catch (Throwable t) { done.completeExceptionally(t); }
    });
    return done;
  }

  /**
   * Lets the code given to later() throw checked exceptions.
   */
  private interface ThrowingRunnable { void run() throws Exception; }
}
