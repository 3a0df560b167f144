/*
 * A Swing component that shows a widget and hands state, painting, printing, export and listener
 * handling to an MxComponentSupport built from an optional license string. The support receives
 * mouse input as a listener. Shift and Control key events and focus changes go to the widget, with
 * a repaint when it reports a change. Export asks for a file with a shared chooser and adds an
 * extension from the chosen filter when the name has none. It then writes the image with a builder
 * picked by that extension.
 */
package com.gp.api.swing;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.MxWidget;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.swing.MxFileFilter;
import com.gp.image.plugins.ImChartBuilder;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class MxComponent extends JComponent {

  // Static Variables //////////////////////////////////////////////////////////

  public static String License = null;
  /**
   * Shared by all instances and built on the first export, with filters taken from that caller's
   * license.
   */
  protected static JFileChooser chooser;

  // Instance Variables ////////////////////////////////////////////////////////

  protected boolean isRightMouseButtonMenuEnabled = true;
  /**
   * Controls whether Shift and Control key events are forwarded to the widget.
   */
  protected boolean isCtrlShiftDragEnabled = true;
  protected boolean useDesignerDialog = false;
  protected MxComponentSupport support;
  protected Object designPane;

  // Constructors //////////////////////////////////////////////////////////////

  public MxComponent(String licenseString) {
    // A null license string gives a null key, which the support treats as not professional.
    support = new MxComponentSupport(this, (licenseString == null) ? null
        : MxLicenseKey.newClientLicense(licenseString));
    addMouseListener(support);
    addMouseMotionListener(support);
    // Key and focus events are enabled so that processKeyEvent and processFocusEvent receive them.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
        | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    setOpaque(false);
  }

  public MxComponent() {
    // Uses the static License value as it is at construction time.
    this(License);
  }

  // Component Methods /////////////////////////////////////////////////////////

  public MxWidget getWidget() {
    return support.widget;
  }

  public void setWidget(MxWidget widget) {
    // Sets the widget directly, with no repaint or event, unlike setStyle and setModel.
    support.widget = widget;
  }

  public MxWidgetStyle getStyle() {
    return (support.widget == null) ? null : support.widget.style;
  }

  public void setStyle(MxWidgetStyle style) {
    support.setStyle(style);
  }

  public MxWidgetModel getModel() {
    return (support.widget == null) ? null : support.widget.getModel();
  }

  public void setModel(MxWidgetModel model) {
    support.setModel(model);
  }

  public boolean isRightMouseButtonMenuEnabled() {
    return isRightMouseButtonMenuEnabled;
  }

  public void setRightMouseButtonMenuEnabled(boolean isMenuEnabled) {
    isRightMouseButtonMenuEnabled = isMenuEnabled;
  }

  public boolean isCtrlShiftDragEnabled() {
    return isCtrlShiftDragEnabled;
  }

  public void setCtrlShiftDragEnabled(boolean isCtrlShiftDragEnabled) {
    this.isCtrlShiftDragEnabled = isCtrlShiftDragEnabled;
  }

  public boolean isUseDesignerDialog() {
    return useDesignerDialog;
  }

  public void setUseDesignerDialog(boolean useDesignerDialog) {
    this.useDesignerDialog = useDesignerDialog;
  }

  public void setToolTipFollowsCursor(boolean followCursor) {
    support.setFollowCursor(followCursor);
  }

  public boolean getToolTipFollowsCursor() {
    return support.getFollowCursor();
  }

  public void print(String printerName) {
    support.print(printerName);
  }

  public void export() {
    if (chooser == null) {
      try {
        // A SecurityException means no file system access. An error dialog is shown and chooser
        // stays null, so the next call tries again.
        chooser = new JFileChooser();
      } catch (SecurityException e) {
        String msg = MxResourceRepository.getLocalString(
            "%UnableToAccessLocalFileSystem",
            "Unable to access local filesystem.");
        String tit = MxResourceRepository.getLocalString("Error");
        JOptionPane.showMessageDialog(this, msg, tit, JOptionPane.ERROR_MESSAGE);
        return;
      }
      MxFileFilter[] filters = MxFileFilter.getExportFilters(support.license);
      for (int i = 0; i < filters.length; i++)
        chooser.addChoosableFileFilter(filters[i]);
      chooser.setMultiSelectionEnabled(false);
      // filters[0] is read, so the export filter list must not be empty.
      chooser.setFileFilter(filters[0]);
    }
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    File file = chooser.getSelectedFile();
    if (file == null)
      return;
    // A name with no extension gets one from the selected filter, or png if the filter is not an
    // MxFileFilter; with a filter whose extension is jpg, report becomes report.jpg.
    if (MxFileFilter.getExtension(file) == null) {
      FileFilter filter = chooser.getFileFilter();
      String ext = "png";
      if (filter instanceof MxFileFilter)
        ext = ((MxFileFilter) filter).getExtension();
      file = new File(file.getAbsolutePath() + '.' + ext);
    }
    saveTo(file);
  }

  public void saveTo(File file) {
    // The widget size is synced first, and the finally block restores the old cursor even if the
    // builder fails on an unknown extension.
    support.updateWidgetSize();
    Cursor cursor = getCursor();
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      ImChartBuilder builder = support.getBuilder(MxFileFilter.getExtension(file));
      builder.saveAs(support.widget, file.getAbsolutePath());
    } finally {
      setCursor(cursor);
    }
  }

  public byte[] getBytes(String imageType) {
    support.updateWidgetSize();
    // An unknown imageType throws from getBuilder before any bytes are produced.
    return support.getBuilder(imageType).getBytes(support.widget);
  }

  public void addMxComponentListener(MxComponentListener l) {
    support.addMxComponentListener(l);
  }

  public void removeMxComponentListener(MxComponentListener l) {
    support.removeMxComponentListener(l);
  }

  // JComponent Methods ////////////////////////////////////////////////////////

  protected void paintComponent(Graphics g) {
    support.paint(g);
  }

  protected void processKeyEvent(KeyEvent e) {
    // Only Shift or Control press and release events reach the widget, and only when drag is
    // enabled. The first argument tells press from release, the second Control from Shift.
    if ((support.widget != null)
        && isCtrlShiftDragEnabled
        && ((e.getKeyCode() == KeyEvent.VK_SHIFT) || (e.getKeyCode() == KeyEvent.VK_CONTROL))
        && ((e.getID() == KeyEvent.KEY_PRESSED) || (e.getID() == KeyEvent.KEY_RELEASED))) {
      if (support.widget.keyPressed(e.getID() == KeyEvent.KEY_PRESSED,
          e.getKeyCode() == KeyEvent.VK_CONTROL))
        repaint();
    }
    // The event is always passed on, so normal key listeners still run.
    super.processKeyEvent(e);
  }

  protected void processFocusEvent(FocusEvent e) {
    if ((support.widget != null)
        && support.widget.focusEvent(e.getID() == FocusEvent.FOCUS_GAINED))
      repaint();
    super.processFocusEvent(e);
  }

  protected void fireMxComponentEvent(int id) {
    support.fireMxComponentEvent(id);
  }

  public Dimension getPreferredSize() {
    // Defaults to 380 by 260 while no preferred size has been set.
    return (isPreferredSizeSet() ? super.getPreferredSize()
        : new Dimension(380, 260));
  }

  public Rectangle getViewBounds(int ax) {
    return support.getViewBounds(ax);
  }

  public double getXAxisMin(int ay) {
    // Each axis getter fails with a NullPointerException if no widget is set, because the support
    // dereferences it.
    return support.getXAxisRange(ay).min();
  }

  public double getXAxisMax(int ay) {
    return support.getXAxisRange(ay).max();
  }

  public double getYAxisMin(int ax) {
    return support.getYAxisRange(ax).min();
  }

  public double getYAxisMax(int ax) {
    return support.getYAxisRange(ax).max();
  }

}
