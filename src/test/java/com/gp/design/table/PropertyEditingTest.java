/*
 * Tests that a chart's style can be edited through the design table of a design panel, and that
 * the chart repaints after each edit. Most tests open a real frame and drive it with a
 * java.awt.Robot. After each click or keystroke, idle lets the event queue drain before the test
 * reads the style fields back. The row helper locates a property in the table model by depth, find
 * and buttons search showing windows for the popups and dialogs an editor opens, and snapshot with
 * same compare the chart's painting before and after an edit. The other tests build a single
 * widget off screen and feed it events or values directly, and close disposes every window after
 * each test.
 */
package com.gp.design.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.swing.MxComponent;
import com.gp.api.swing.designer.MxDesignPanel;
import com.gp.api.swing.designer.MxDesignTable;
import com.gp.design.table.model.MxDesignTableModel;
import com.gp.design.widget.color.GpColorChooser;
import com.gp.design.widget.color.GpColorChooserPanel;
import com.gp.design.widget.color.GpColorSpacePanel;
import com.gp.design.widget.misc.GpFontChooserPanel;
import com.gp.design.widget.misc.GpFormatChooserPanel;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Editing a chart's style through the property table, driven with the mouse and keyboard. */
class PropertyEditingTest {
  /**
   * Resolved through the resource repository, so that pressInDialog matches the button text in the
   * current locale.
   */
  private static final String OK = com.gp.MxResourceRepository.getLocalString("Ok");
  private JFrame frame;
  /**
   * Created by openDesignPanel or by the runtime designer test; click, type and idle all use it,
   * so they may only be called after one of those has run.
   */
  private Robot robot;

  /**
   * Runs on the event thread and disposes every window, including popups and dialogs an editor
   * left open, so that find in the next test cannot return a stale component.
   */
  @AfterEach
  void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  /**
   * The panel is built on the event thread, and the one-element array carries it out of the
   * lambda. The chart is sized and given a sample model, round-tripped through XML, before the
   * frame is shown, so it has something to draw.
   */
  private MxDesignPanel openDesignPanel(String styleXml) throws Exception {
    robot = new Robot();
    robot.setAutoDelay(20);
    MxDesignPanel[] panel = new MxDesignPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      panel[0] = new MxDesignPanel();
      MxComponent chart = panel[0].getTarget();
      chart.setSize(500, 400);
      chart.setStyle(MxWidgetStyle.read(styleXml, null));
      chart.setModel(MxChartModel.fromXML(new MxSampleChartModel(3, 5).toXML("UTF-8"), null));
      frame = new JFrame("properties");
      frame.getContentPane().add(panel[0]);
      frame.setBounds(0, 0, 1000, 850);
      frame.setVisible(true);
      panel[0].setDividerLocation(560);
    });
    idle();
    return panel[0];
  }

  /**
   * The sleep covers work that is posted later, such as popups and timers, and the second wait
   * drains whatever that work produced.
   */
  private void idle() throws Exception {
    robot.waitForIdle();
    Thread.sleep(150);
    robot.waitForIdle();
  }

  /** The row of a property, found by the names of the path to it */
  private static int row(MxDesignTable table, String... path) {
    MxDesignTableModel model = (MxDesignTableModel) table.getModel();
    int depth = 1;
    for (int row = 1; row < model.getRowCount(); row++) {
      if (model.getAt(row).getDepth() == depth && model.getAt(row).getName().equalsIgnoreCase(path[depth - 1])) {
        if (depth == path.length) return row;
        depth++;
      }
    }
    throw new AssertionError("no row " + Arrays.toString(path));
  }

  /**
   * The coordinates are relative to the component and are turned into screen coordinates, so the
   * component must be showing.
   */
  private void click(Component c, int x, int y) throws Exception {
    Point p = c.getLocationOnScreen();
    robot.mouseMove(p.x + x, p.y + y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    idle();
  }

  /**
   * The cell rectangle is in table coordinates, which do not change when the table scrolls, so it
   * stays valid after the scroll, and click converts it to screen coordinates.
   */
  private void clickCell(MxDesignTable table, int row, int column) throws Exception {
    Rectangle r = table.getCellRect(row, column, true);
    SwingUtilities.invokeAndWait(() -> table.scrollRectToVisible(r));
    idle();
    click(table, r.x + r.width / 2, r.y + r.height / 2);
  }

  /**
   * A newline becomes Enter, which commits a cell editor. No modifier key is pressed, so only
   * characters produced by a single plain key come out as given.
   */
  private void type(String keys) throws Exception {
    for (char ch : keys.toCharArray()) {
      int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
      robot.keyPress(code);
      robot.keyRelease(code);
    }
    idle();
  }

  /** The first component of a type in a showing window */
  private static <T> T find(Class<T> type) {
    for (Window w : Window.getWindows())
      if (w.isShowing()) {
        T found = find(w, type);
        if (found != null) return found;
      }
    return null;
  }

  /**
   * The component itself is tested before its children, so the outermost match on the first branch
   * wins.
   */
  private static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    return null;
  }

  /** Presses a button of the dialog holding the given panel, from outside the modal loop */
  private void pressInDialog(Component panel, String label) throws Exception {
    Window dialog = SwingUtilities.getWindowAncestor(panel);
    for (AbstractButton b : buttons(dialog))
      if (label.equals(b.getText())) {
        click(b, b.getWidth() / 2, b.getHeight() / 2);
        return;
      }
    throw new AssertionError("no button " + label);
  }

  /**
   * A button is itself a Container, so its children are searched as well.
   */
  private static List<AbstractButton> buttons(Container c) {
    List<AbstractButton> list = new java.util.ArrayList<>();
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton) list.add((AbstractButton) child);
      if (child instanceof Container) list.addAll(buttons((Container) child));
    }
    return list;
  }

  /**
   * Painting happens on the event thread into an off-screen RGB image the size of the chart. The
   * chart therefore needs a non-zero size, because BufferedImage rejects a zero width or height.
   */
  private static BufferedImage snapshot(MxComponent chart) throws Exception {
    BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> chart.paint(image.getGraphics()));
    return image;
  }

  /**
   * Expects b to be at least as large as a, and stops at the first pixel that differs.
   */
  private static boolean same(BufferedImage a, BufferedImage b) {
    for (int y = 0; y < a.getHeight(); y++)
      for (int x = 0; x < a.getWidth(); x++)
        if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
    return true;
  }

  /**
   * Each step edits one kind of property, asserts the style field, and compares a snapshot with
   * the previous one, so each edit must visibly change the drawing.
   */
  @Test
  void editorsOfTheTableChangeTheStyleAndTheDrawnChart() throws Exception {
    MxDesignPanel panel = openDesignPanel("<frameChart is3D=\"false\"/>");
    MxDesignTable table = panel.getDesignTable();
    MxComponent chart = panel.getTarget();
    MxFrameChartStyle style = (MxFrameChartStyle) chart.getStyle();
    BufferedImage before = snapshot(chart);

    // a colour: the value cell opens the colour space; the first swatch is picked
    clickCell(table, row(table, "foreground"), 1);
    GpColorSpacePanel colours = find(GpColorSpacePanel.class);
    assertNotNull(colours, "no colour popup");
    // The click point works out to x = 2 + 16 * 2 + 8 = 42 and y = 2 + 8 = 10. With 16-pixel cells
    // after a 2-pixel margin, that point lies inside the cell of model index 2 in the first row.
    Color swatch = colours.getModel().get(2);
    click(colours, 2 + 16 * 2 + 8, 2 + 8);
    Thread.sleep(300); // the double-click filter holds single clicks
    idle();
    assertEquals(swatch, style.foreground);
    BufferedImage coloured = snapshot(chart);
    assertFalse(same(before, coloured), "the chart was not redrawn in the new colour");

    // a font: the cell opens the font chooser in a dialog
    clickCell(table, row(table, "font"), 1);
    GpFontChooserPanel fonts = find(GpFontChooserPanel.class);
    assertNotNull(fonts, "no font dialog");
    // The font is set on the chooser's model rather than through its lists, and only Ok commits it
    // to the style.
    SwingUtilities.invokeAndWait(() -> fonts.setModelFont(new Font("Dialog", Font.BOLD, 20)));
    pressInDialog(fonts, OK);
    assertEquals(new Font("Dialog", Font.BOLD, 20), style.font);
    BufferedImage bigger = snapshot(chart);
    assertFalse(same(coloured, bigger), "the chart was not redrawn in the new font");

    // an integer, typed into its field
    clickCell(table, row(table, "elements"), 0);
    int shapeSize = row(table, "elements", "shapeSize");
    clickCell(table, shapeSize, 1);
    assertTrue(table.getEditorComponent() instanceof GpIntegerField, "no integer field");
    GpIntegerField field = (GpIntegerField) table.getEditorComponent();
    // Selecting all lets the typed digits replace the old value instead of being added to it.
    SwingUtilities.invokeAndWait(() -> field.selectAll());
    // With the x dropped, the field holds "30", and Enter commits it.
    type("3x0\n"); // the letter is refused as it is typed
    assertEquals(30, style.elements.shapeSize);
    BufferedImage thinner = snapshot(chart);
    assertFalse(same(bigger, thinner), "the bars were not redrawn thinner");

    // a constant, chosen from the combo box of its type
    clickCell(table, row(table, "elements", "place"), 1);
    assertTrue(table.getEditorComponent() instanceof JComboBox, "no constant combo box");
    JComboBox combo = (JComboBox) table.getEditorComponent();
    // The index comes from MxConstants.getChoices, so the test relies on the combo box listing the
    // constants in that same order.
    int stacked = Arrays.asList(MxConstants.getChoices(MxElementStyle.Place.class)).indexOf(MxElementStyle.Place.STACKED);
    // The selection alone, with no Enter, is expected to write the constant into the style.
    SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(stacked));
    idle();
    assertEquals(MxElementStyle.Place.STACKED, style.elements.place);
    assertFalse(same(thinner, snapshot(chart)), "the bars were not redrawn stacked");

    // a format: the cell opens the format chooser; a percent format is chosen
    clickCell(table, row(table, "table"), 0);
    clickCell(table, row(table, "table", "format"), 1);
    GpFormatChooserPanel formats = find(GpFormatChooserPanel.class);
    assertNotNull(formats, "no format dialog");
    // The first combo box found inside the format chooser is taken as the one that selects the
    // format style.
    JComboBox formatStyle = find(formats, JComboBox.class);
    SwingUtilities.invokeAndWait(() -> formatStyle.setSelectedItem(MxFormatStyle.Style.PERCENT));
    pressInDialog(formats, OK);
    assertEquals(MxFormatStyle.Style.PERCENT, style.table.format.style);
  }

  /**
   * Runs without a window, checking only the field's filtering. The letter and the eleven-digit
   * value are both refused, and the text stays "12". A lone minus sign is accepted and reads as 0.
   * Inserting 7 after the minus, at caret position 1, yields -7.
   */
  @Test
  void integerFieldRefusesWhatIsNotAnInt() {
    GpIntegerField field = new GpIntegerField();
    field.setText("12");
    field.replaceSelection("a");
    assertEquals("12", field.getText());
    field.setText("99999999999"); // past the int range
    assertEquals("12", field.getText());
    field.setText("-");
    assertEquals(0, field.getInteger());
    field.setCaretPosition(1);
    field.replaceSelection("7");
    assertEquals(-7, field.getInteger());
  }

  @Test
  void colourSquareFollowsTheDragAndClampsAtItsEdge() {
    GpColorChooser chooser = new GpColorChooser();
    // The chooser is laid out at its preferred size, so the event coordinates land on its parts
    // without a window.
    chooser.setSize(chooser.getPreferredSize());
    chooser.doLayout();
    chooser.setAspect(GpColorChooserPanel.Red); // the square edits green across and blue down
    chooser.processMouseEvent(new MouseEvent(chooser, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 30, 30, 1, false));
    Color pressed = chooser.getColor();
    chooser.processMouseMotionEvent(new MouseEvent(chooser, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 80, 80, 1, false));
    assertNotEquals(pressed, chooser.getColor(), "the drag did not change the colour");
    // A drag far past the square is expected to clamp to the square's edge, which the test expects
    // to give white.
    chooser.processMouseMotionEvent(new MouseEvent(chooser, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 500, 500, 1, false));
    assertEquals(Color.white, chooser.getColor());
  }

  @Test
  void constantComboOfARowListsExactlyTheConstantsOfItsType() {
    // The table is built off screen for a fresh style. The editor component is requested for row
    // 1, column 1 with a null value, for each constant type.
    MxDesignTable table = new MxDesignTable(new MxFrameChartStyle());
    for (Class<?> type : new Class<?>[] {MxElementStyle.Place.class, MxElementStyle.Shape.class}) {
      JComboBox combo = (JComboBox) table.getDefaultEditor(type).getTableCellEditorComponent(table, null, false, 1, 1);
      List<Object> items = new java.util.ArrayList<>();
      for (int i = 0; i < combo.getItemCount(); i++) items.add(combo.getItemAt(i));
      List<Object> constants = new java.util.ArrayList<>();
      // The constants are the public fields whose declared type is the class itself. Equal counts
      // plus containment mean the combo box lists those constants and nothing else.
      for (java.lang.reflect.Field f : type.getFields())
        if (f.getType() == type) constants.add(get(f));
      assertEquals(constants.size(), items.size(), type.getSimpleName());
      assertTrue(items.containsAll(constants), type.getSimpleName() + " lists " + items);
    }
  }

  private static Object get(java.lang.reflect.Field f) {
    try {
      // A null target reads a static field.
      return f.get(null);
    } catch (IllegalAccessException ex) {
      throw new AssertionError(ex);
    }
  }

  @Test
  void typeRowListsTheChartKindsAndMorphsTheChart() throws Exception {
    MxDesignPanel panel = openDesignPanel("<frameChart foreground=\"#FF0000\"/>");
    MxDesignTable table = panel.getDesignTable();
    // Row 0 is the style type row.
    clickCell(table, 0, 1);
    assertTrue(table.getEditorComponent() instanceof JComboBox, "no style type combo");
    JComboBox combo = (JComboBox) table.getEditorComponent();
    List<String> kinds = new java.util.ArrayList<>();
    // Splitting on whitespace yields an empty first token when the resource starts with
    // whitespace, so empty tokens are dropped.
    for (String line : com.gp.MxResourceRepository.getResourceAsString("chartStyles").split("\\s+"))
      if (line.length() > 0) kinds.add(line);
    assertEquals(kinds.size(), combo.getItemCount());
    int pie = -1;
    for (int i = 0; i < combo.getItemCount(); i++) {
      Class<?> kind = combo.getItemAt(i).getClass();
      // An entry containing a dot is compared with the item's full class name, and any other entry
      // with its simple name. The item at each index must match the entry at the same index, so
      // the combo box keeps the resource's order.
      assertEquals(kinds.get(i), kinds.get(i).indexOf('.') == -1 ? kind.getSimpleName() : kind.getName());
      if (combo.getItemAt(i) instanceof MxPieChartStyle) pie = i;
    }
    // The lambda needs an effectively final copy of the index.
    int choice = pie;
    SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(choice));
    idle();
    MxWidgetStyle style = panel.getTarget().getStyle();
    assertTrue(style instanceof MxPieChartStyle, "the chart is a " + style.getClass().getSimpleName());
    // The style was read with foreground #FF0000, which equals Color.red, so the field must
    // survive the change of chart kind.
    assertEquals(Color.red, style.foreground, "the common fields are carried over");
  }

  @Test
  void runtimeDesignerEditsAComponentAndAppliesOnOk() throws Exception {
    robot = new Robot();
    robot.setAutoDelay(20);
    MxComponent[] chart = new MxComponent[1];
    SwingUtilities.invokeAndWait(() -> {
      chart[0] = new MxComponent();
      chart[0].setStyle(MxWidgetStyle.read("<frameChart is3D=\"false\"/>", null));
      chart[0].setModel(MxChartModel.fromXML(new MxSampleChartModel(3, 5).toXML("UTF-8"), null));
      // With the designer dialog enabled, the component's right-click popup is expected to offer
      // an Edit item.
      chart[0].setUseDesignerDialog(true);
      frame = new JFrame("application");
      frame.getContentPane().add(chart[0]);
      frame.setBounds(0, 0, 500, 400);
      frame.setVisible(true);
    });
    idle();
    MxWidgetStyle before = chart[0].getStyle();
    Point p = chart[0].getLocationOnScreen();
    robot.mouseMove(p.x + 200, p.y + 150);
    robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
    idle();
    javax.swing.JMenuItem edit = null;
    for (javax.swing.JMenuItem item : menuItems())
      if (item.getText().startsWith(com.gp.MxResourceRepository.getLocalString("%RuntimeMenu.Edit", "Edit ..."))) edit = item;
    assertNotNull(edit, "no Edit item in the popup");
    click(edit, 10, edit.getHeight() / 2);
    MxDesignPanel designer = find(MxDesignPanel.class);
    assertNotNull(designer, "no designer dialog");
    MxDesignTable table = designer.getDesignTable();
    // A single click on the is3D value cell is expected to toggle it, with nothing typed.
    clickCell(table, row(table, "is3D"), 1);
    assertFalse(((MxFrameChartStyle) before).is3D, "the component changed before Ok");
    pressInDialog(designer, OK);
    assertTrue(((MxFrameChartStyle) chart[0].getStyle()).is3D, "Ok did not apply the edit");
  }

  /**
   * Popup items may sit in their own window or inside a showing window, and the selected menu path
   * covers open menus. The same item can be collected more than once, which does not affect the
   * caller.
   */
  private static List<javax.swing.JMenuItem> menuItems() {
    List<javax.swing.JMenuItem> items = new java.util.ArrayList<>();
    for (Window w : Window.getWindows())
      if (w.isShowing()) collect(w, items);
    javax.swing.MenuElement[] path = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
    for (javax.swing.MenuElement e : path)
      collect(e.getComponent(), items);
    return items;
  }

  private static void collect(Component c, List<javax.swing.JMenuItem> items) {
    if (c instanceof javax.swing.JMenuItem) items.add((javax.swing.JMenuItem) c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) collect(child, items);
  }
}
