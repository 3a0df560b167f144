/*
 * Keeps the last built Font in a field and treats the lists as a view of it: load selects the
 * entries and updates the sample, while update reads the lists and size field back into a new Font
 * and fires. A size picked in the list is copied into the size field first, because update takes
 * the size only from that field. The updating flag, saved and restored by load, stops the
 * selection events load causes from running update again.
 */
package com.gp.design.widget.misc;

import com.gp.MxResourceRepository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Font editor: family, style and size lists, a sample, and a "default" box that stands for no
 * font (null). Every change is sent to the ValueChangedListeners.
 */
public class GpFontChooserPanel extends GpPanel implements ListSelectionListener, ItemListener, ActionListener {
  /**
   * The sizes offered in the list; any other size can be typed in the field.
   */
  private static final int[] SIZES = {6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36, 48, 72};
  /**
   * Ordered like the style list's entries, so a list index maps straight to a style.
   */
  private static final int[] STYLES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};
  /**
   * Filled once by getFamilies and shared by every panel.
   */
  private static String[] families;

  private final JList family = new JList(getFamilies());
  private final JList style = new JList(new String[] {
      MxResourceRepository.getLocalString("%FontChooser.Plain", "Plain"),
      MxResourceRepository.getLocalString("%FontChooser.Bold", "Bold"),
      MxResourceRepository.getLocalString("%FontChooser.Italic", "Italic"),
      MxResourceRepository.getLocalString("%FontChooser.BoldItalic", "Bold Italic")});
  private final JList size = new JList(sizeItems());
  private final GpIntegerField sizeField = new GpIntegerField(3);
  private final JCheckBox useDefault = new JCheckBox(MxResourceRepository.getLocalString("%Object.Default", "<default>"));
  private final JLabel sample = new JLabel("AaBbYyZz 0123", JLabel.CENTER);

  /**
   * The font shown when the default box is ticked, and the start of every edit.
   */
  private Font font = new Font(getDefaultFamily(), Font.PLAIN, 12);
  private boolean updating;

  public GpFontChooserPanel() {
    setLayout(new GridBagLayout());
    family.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    style.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    size.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    style.setVisibleRowCount(STYLES.length);
    family.setVisibleRowCount(8);
    size.setVisibleRowCount(8);

    JPanel sizePanel = new JPanel(new BorderLayout(0, 2));
    sizePanel.add(sizeField, BorderLayout.NORTH);
    sizePanel.add(new JScrollPane(size), BorderLayout.CENTER);

    sample.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%FontChooser.Sample", "Sample")));
    sample.setPreferredSize(new Dimension(200, 60));

    // The default box spans all three columns; only the list row, given vertical weight, grows in
    // height.
    add(useDefault, constraints(0, 0, 3, 0));
    add(caption("%FontChooser.Family", "Family:"), constraints(0, 1, 1, 0));
    add(caption("%FontChooser.Style", "Style:"), constraints(1, 1, 1, 0));
    add(caption("%FontChooser.Size", "Size:"), constraints(2, 1, 1, 0));
    JScrollPane familyPane = new JScrollPane(family);
    familyPane.setPreferredSize(new Dimension(160, 150));
    add(familyPane, constraints(0, 2, 1, 1));
    JScrollPane stylePane = new JScrollPane(style);
    add(stylePane, constraints(1, 2, 1, 1));
    sizePanel.setPreferredSize(new Dimension(50, 150));
    add(sizePanel, constraints(2, 2, 1, 1));
    add(sample, constraints(0, 3, 3, 0));

    // Selects the starting font before the listeners are attached, so nothing fires.
    load();
    family.addListSelectionListener(this);
    style.addListSelectionListener(this);
    size.addListSelectionListener(this);
    useDefault.addItemListener(this);
    sizeField.addActionListener(this);
    sizeField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Runs on any focus loss, but sizeTyped returns when the size is unchanged.
        sizeTyped();
      }
    });
  }

  private static JLabel caption(String key, String text) {
    return new JLabel(MxResourceRepository.getLocalString(key, text));
  }

  private static GridBagConstraints constraints(int x, int y, int w, double weighty) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.fill = GridBagConstraints.BOTH;
    // Only the family column takes extra width.
    c.weightx = x == 0 ? 1 : 0;
    c.weighty = weighty;
    c.insets = new Insets(2, 2, 2, 2);
    return c;
  }

  private static synchronized String[] getFamilies() {
    if (families == null)
      families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    return families;
  }

  private static String getDefaultFamily() {
    String f = MxResourceRepository.getDefaultFontFamily();
    // Without a configured family, the logical font "Dialog" is used, which Java always provides.
    return f == null || f.length() == 0 ? "Dialog" : f;
  }

  private static Integer[] sizeItems() {
    Integer[] items = new Integer[SIZES.length];
    for (int i = 0; i < SIZES.length; i++) items[i] = new Integer(SIZES[i]);
    return items;
  }

  public Object getObject() {
    return getModelFont();
  }

  public void setObject(Object obj) {
    setModelFont((Font) obj);
  }

  /**
   * The chosen font, or null when the default box is ticked.
   */
  public Font getModelFont() {
    // The field keeps the last font while the box is ticked, so unticking it brings that font
    // back.
    return useDefault.isSelected() ? null : font;
  }

  /**
   * Shows the given font; null ticks the default box and keeps the last font in the lists.
   */
  public void setModelFont(Font f) {
    updating = true;
    try {
      useDefault.setSelected(f == null);
      if (f != null) font = f;
      load();
    } finally {
      updating = false;
    }
  }

  /**
   * Selects the list entries of the current font. A family or size that the lists lack is kept
   * in the font, and the size shows in the size field anyway.
   */
  private void load() {
    // load runs from setModelFont with the flag already up; restoring the old value instead of
    // false keeps that outer guard in place.
    boolean old = updating;
    updating = true;
    try {
      family.setSelectedValue(font.getFamily(), true);
      // Selecting a value the list lacks clears the selection, so the font's name is tried next,
      // as a logical font may be listed under it.
      if (family.getSelectedIndex() == -1) family.setSelectedValue(font.getName(), true);
      // The style is masked to its bold and italic bits. For example, BOLD | ITALIC = 3 matches
      // STYLES[3], and PLAIN, 0, matches index 0.
      int s = font.getStyle() & (Font.BOLD | Font.ITALIC);
      for (int i = 0; i < STYLES.length; i++)
        if (STYLES[i] == s) style.setSelectedIndex(i);
      size.setSelectedValue(new Integer(font.getSize()), true);
      sizeField.setInteger(font.getSize());
      // The lists stay locked while the default box is ticked or the panel is disabled.
      boolean enabled = isEnabled() && !useDefault.isSelected();
      family.setEnabled(enabled);
      style.setEnabled(enabled);
      size.setEnabled(enabled);
      sizeField.setEnabled(enabled);
      sample.setFont(font);
      sample.repaint();
    } finally {
      updating = old;
    }
  }

  /**
   * Builds the font from the list selections and the size field.
   */
  private void update() {
    // A list with no selection keeps the current font's name or style.
    String name = family.getSelectedIndex() == -1 ? font.getName() : (String) family.getSelectedValue();
    int st = style.getSelectedIndex() == -1 ? font.getStyle() : STYLES[style.getSelectedIndex()];
    int sz = sizeField.getInteger();
    // A size of zero or less from the field keeps the old size.
    if (sz <= 0) sz = font.getSize();
    font = new Font(name, st, sz);
    load();
    fireChangedEvent();
  }

  private void sizeTyped() {
    // Skipped when the size equals the font's, so Enter followed by focus loss builds and fires
    // once.
    if (updating || sizeField.getInteger() == font.getSize()) return;
    update();
  }

  public void valueChanged(ListSelectionEvent e) {
    // Selections still being dragged are skipped; only the final one counts.
    if (updating || e.getValueIsAdjusting()) return;
    if (e.getSource() == size && size.getSelectedIndex() != -1) {
      // The flag stops the field's own events from running update while it is set.
      updating = true;
      sizeField.setInteger(((Integer) size.getSelectedValue()).intValue());
      updating = false;
    }
    update();
  }

  public void itemStateChanged(ItemEvent e) {
    if (updating) return;
    // Toggling the default box only re-applies the enabled states; getModelFont then gives null or
    // the kept font.
    load();
    fireChangedEvent();
  }

  public void actionPerformed(ActionEvent e) {
    sizeTyped();
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    useDefault.setEnabled(b);
    // The lists' enabled state depends on both the panel and the default box, so load sets it
    // again.
    load();
  }
}
