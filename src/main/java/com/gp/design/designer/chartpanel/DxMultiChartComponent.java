package com.gp.design.designer.chartpanel;

import com.gp.client.MxWidget;
import com.gp.client.graphics.swing.MxAWTGraphics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows several charts side by side in a grid, one of which the user picks with the mouse.
 */
public class DxMultiChartComponent extends JComponent {
  private static final int Gap = 4;
  private static final Color SelectedColor = new Color(0x000080);

  /**
   * Charts in grid order, row by row; their positions are the indices of the selection model.
   */
  private final ArrayList widgets = new ArrayList();
  private final ListSelectionModel selection = new DefaultListSelectionModel();

  public DxMultiChartComponent() {
    setBackground(Color.white);
    setOpaque(true);
    selection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selection.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) { repaint(); }
    });
    // Lets processMouseEvent see presses even when no mouse listener is added.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  /** Adds a chart at the end of the grid. */
  public void add(MxWidget widget) {
    widgets.add(widget);
    repaint();
  }

  /** Removes all charts and clears the selection. */
  public void reset() {
    widgets.clear();
    selection.clearSelection();
    repaint();
  }

  public ListSelectionModel getSelectionModel() {
    return selection;
  }

  /** Index of the selected chart, or -1 */
  public int getSelectedIndex() {
    int index = selection.getMinSelectionIndex();
    // -1 when nothing is selected; an index past the last chart also gives -1.
    return index < widgets.size() ? index : -1;
  }

  /** Selects a chart; an index out of range clears the selection. */
  public void setSelectedIndex(int index) {
    if (index < 0 || index >= widgets.size())
      selection.clearSelection();
    else
      selection.setSelectionInterval(index, index);
  }

  /** The selected chart, or null */
  public MxWidget getSelectedWidget() {
    int index = getSelectedIndex();
    return index == -1 ? null : (MxWidget)widgets.get(index);
  }

  public Dimension getPreferredSize() {
    return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(400, 260);
  }

  /** Columns of the grid: as many as rows, or one more */
  private int getColumns() {
    // Example: 5 charts give 3 columns and 2 rows; no charts still give 1 column, so getCell never
    // divides by zero.
    return Math.max(1, (int)Math.ceil(Math.sqrt(widgets.size())));
  }

  /** Bounds of the cell of a chart */
  private Rectangle getCell(int index) {
    Insets insets = getInsets();
    int cols = getColumns();
    int rows = Math.max(1, (widgets.size() + cols - 1) / cols);
    // Integer division can leave up to cols - 1 pixels unused at the right, and likewise at the
    // bottom.
    int w = (getWidth() - insets.left - insets.right) / cols;
    int h = (getHeight() - insets.top - insets.bottom) / rows;
    return new Rectangle(insets.left + (index % cols) * w, insets.top + (index / cols) * h, w, h);
  }

  private int indexAt(int x, int y) {
    for (int i = 0; i < widgets.size(); i++)
      if (getCell(i).contains(x, y))
        return i;
    return -1;
  }

  protected void paintComponent(Graphics g) {
    Insets insets = getInsets();
    g.setColor(getBackground());
    g.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
    int selected = getSelectedIndex();
    for (int i = 0; i < widgets.size(); i++) {
      Rectangle cell = getCell(i);
      MxWidget widget = (MxWidget)widgets.get(i);
      Graphics2D cg = (Graphics2D)g.create();
      try {
        // A Gap of 4 pixels on each side; the clip keeps a chart that draws past its bounds out of
        // its neighbours.
        cg.clipRect(cell.x + Gap, cell.y + Gap, cell.width - 2 * Gap, cell.height - 2 * Gap);
        // Bounds are set at each paint because cells follow the component's size.
        widget.setBounds(cell.x + Gap, cell.y + Gap, cell.width - 2 * Gap, cell.height - 2 * Gap);
        widget.draw(MxAWTGraphics.newGraphics(cg));
      } catch (RuntimeException e) {
        // A chart that cannot be drawn shows the error in its cell, like the chart component.
        cg.setColor(Color.black);
        cg.drawString(e.toString(), cell.x + Gap, cell.y + Gap + cg.getFontMetrics().getHeight());
      } finally {
        cg.dispose();
      }
      // Drawn on g, not the clipped copy, so the 2-pixel frame lies in the gap around the chart.
      if (i == selected) {
        g.setColor(SelectedColor);
        g.drawRect(cell.x + 1, cell.y + 1, cell.width - 3, cell.height - 3);
        g.drawRect(cell.x + 2, cell.y + 2, cell.width - 5, cell.height - 5);
      }
    }
  }

  protected void processMouseEvent(MouseEvent e) {
    // Presses on a disabled component or outside every cell leave the selection unchanged.
    if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled()) {
      int index = indexAt(e.getX(), e.getY());
      if (index != -1)
        setSelectedIndex(index);
    }
    // Mouse listeners still get every event, press included.
    super.processMouseEvent(e);
  }
}
