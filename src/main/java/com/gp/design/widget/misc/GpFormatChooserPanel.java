/*
 * Builds a grid of labelled rows for editing an MxFormatStyle and keeps a private copy of the
 * style in model. load pushes model into the widgets while the updating flag is set, and hookup
 * attaches the listeners only after the first load. Each user edit, whether an action, a
 * selection, a lost focus or a locale dialog, ends in edited(). edited copies the widgets into
 * model through accept, refreshes the row states and the sample, and then notifies the listeners.
 * The locale row edits model's locale object in place, because accept never touches model.locale.
 */
package com.gp.design.widget.misc;

import com.gp.MxResourceRepository;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.format.MxLocaleStyle;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.dialog.GpDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Format;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Editor of an MxFormatStyle: the format style, its pattern, locale and time zone, leniency, the
 * digit settings of number formats, and a sample formatted with the edited style. The rows that
 * do not apply to the chosen style are disabled. Every change is sent to the
 * ValueChangedListeners; getObject returns a new style each time.
 */
public class GpFormatChooserPanel extends GpPanel implements ActionListener, ItemListener, FocusListener {
  /**
   * Number and date shown by the sample.
   */
  private static final double SAMPLE_NUMBER = 1234567.891;

  private final JComboBox style = new MxLocalizedConstantComboBox(MxFormatStyle.Style.class);
  private final JTextField pattern = new JTextField(12);
  private final LocaleField locale = new LocaleField(this);
  /**
   * The leading "" item stands for no time zone; the combo is editable, so a typed ID is also
   * accepted and accept trims it.
   */
  private final JComboBox timezone = new JComboBox(timeZones());
  /**
   * The null entry means the format's own default, which the renderer shows as the default text
   * instead of true or false.
   */
  private final JComboBox lenient = new JComboBox(new Object[] {null, Boolean.TRUE, Boolean.FALSE});
  private final JTextField currency = new JTextField(4);
  private final GpIntegerField groupingSize = new GpIntegerField(3);
  private final GpIntegerField minIntegerDigits = new GpIntegerField(3);
  private final GpIntegerField maxIntegerDigits = new GpIntegerField(3);
  private final GpIntegerField minFractionDigits = new GpIntegerField(3);
  private final GpIntegerField maxFractionDigits = new GpIntegerField(3);
  private final GpIntegerField multiplier = new GpIntegerField(3);
  private final JLabel sample = new JLabel(" ");

  /**
   * These groups are enabled and disabled together by updateWidgets, according to whether the
   * style is a number format.
   */
  private final JComponent[] numberWidgets = {currency, groupingSize, minIntegerDigits, maxIntegerDigits,
      minFractionDigits, maxFractionDigits, multiplier};
  private final JComponent[] dateWidgets = {timezone, lenient};
  /**
   * Maps each widget to its label, so that enable greys out the label along with its widget.
   */
  private final java.util.HashMap labels = new java.util.HashMap();

  private MxFormatStyle model = new MxFormatStyle();
  /**
   * True while the code itself sets widget values, so that edited() ignores the events those sets
   * fire.
   */
  private boolean updating;

  public GpFormatChooserPanel() {
    setLayout(new GridBagLayout());
    timezone.setEditable(true);
    lenient.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        String s = value == null ? MxLocalizedConstantComboBox.ObjectDefault
            : ((Boolean) value).booleanValue() ? MxResourceRepository.getLocalString("%Boolean.True", "true")
            : MxResourceRepository.getLocalString("%Boolean.False", "false");
        return super.getListCellRendererComponent(list, s, index, isSelected, hasFocus);
      }
    });
    sample.setBorder(new EtchedBorder());

    int row = 0;
    // Rows appear in call order; each addRow returns the next free row index. The sample row
    // passes a null property, so it gets no tooltip.
    row = addRow(row, "%FormatChooser.Style", "Style:", style, "style");
    row = addRow(row, "%FormatChooser.Pattern", "Pattern:", pattern, "pattern");
    row = addRow(row, "%FormatChooser.Locale", "Locale:", locale, "locale");
    row = addRow(row, "%FormatChooser.TimeZone", "Time zone:", timezone, "timezone");
    row = addRow(row, "%FormatChooser.Lenient", "Lenient:", lenient, "lenient");
    row = addRow(row, "%FormatChooser.Currency", "Currency:", currency, "currency");
    row = addRow(row, "%FormatChooser.GroupingSize", "Grouping size:", groupingSize, "groupingSize");
    row = addRow(row, "%FormatChooser.MinIntegerDigits", "Min integer digits:", minIntegerDigits, "minIntegerDigits");
    row = addRow(row, "%FormatChooser.MaxIntegerDigits", "Max integer digits:", maxIntegerDigits, "maxIntegerDigits");
    row = addRow(row, "%FormatChooser.MinFractionDigits", "Min fraction digits:", minFractionDigits, "minFractionDigits");
    row = addRow(row, "%FormatChooser.MaxFractionDigits", "Max fraction digits:", maxFractionDigits, "maxFractionDigits");
    row = addRow(row, "%FormatChooser.Multiplier", "Multiplier:", multiplier, "multiplier");
    row = addRow(row, "%FormatChooser.Sample", "Sample:", sample, null);

    // load runs before hookup, so filling the widgets the first time reaches no listener.
    load();
    hookup();
  }

  private int addRow(int row, String key, String text, JComponent widget, String property) {
    JLabel label = new JLabel(MxResourceRepository.getLocalString(key, text));
    labels.put(widget, label);
    if (property != null) {
      String tip = MxResourceRepository.getToolTip(MxFormatStyle.class, property);
      widget.setToolTipText(tip);
      label.setToolTipText(tip);
    }
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(1, 2, 1, 2);
    c.anchor = GridBagConstraints.WEST;
    add(label, c);
    // The label stays at its natural width on the left, while the widget in column 1 takes all the
    // extra width.
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(widget, c);
    return row + 1;
  }

  private static Object[] timeZones() {
    String[] ids = TimeZone.getAvailableIDs();
    Arrays.sort(ids);
    // One extra slot for the blank entry: with 600 available IDs the combo lists 601 items, ""
    // first and then the sorted IDs.
    Object[] items = new Object[ids.length + 1];
    items[0] = "";
    System.arraycopy(ids, 0, items, 1, ids.length);
    return items;
  }

  private void hookup() {
    style.addItemListener(this);
    lenient.addItemListener(this);
    timezone.addActionListener(this);
    JTextField[] texts = {pattern, currency, groupingSize, minIntegerDigits, maxIntegerDigits,
        minFractionDigits, maxFractionDigits, multiplier};
    for (int i = 0; i < texts.length; i++) {
      texts[i].addActionListener(this);
      texts[i].addFocusListener(this);
    }
  }

  public Object getObject() {
    // Each call returns a fresh copy, so changing a returned style never reaches the panel's
    // model.
    return (MxFormatStyle) model.copy();
  }

  /**
   * Loads a copy of the given style; null loads a default style.
   */
  public void setObject(Object obj) {
    // The copy keeps the caller's object untouched until the caller takes a new style back through
    // getObject.
    model = obj == null ? new MxFormatStyle() : (MxFormatStyle) ((MxFormatStyle) obj).copy();
    load();
  }

  /**
   * Shows the model in the widgets, without events.
   */
  private void load() {
    updating = true;
    try {
      style.setSelectedItem(model.style);
      pattern.setText(model.pattern == null ? "" : model.pattern);
      // The field keeps a reference to model.locale itself, not a copy, so its dialog edits the
      // model directly.
      locale.setLocaleStyle(model.locale);
      timezone.setSelectedItem(model.timezone == null ? "" : model.timezone);
      lenient.setSelectedItem(model.lenient);
      currency.setText(model.currency == null ? "" : model.currency);
      setInteger(groupingSize, model.groupingSize);
      setInteger(minIntegerDigits, model.minIntegerDigits);
      setInteger(maxIntegerDigits, model.maxIntegerDigits);
      setInteger(minFractionDigits, model.minFractionDigits);
      setInteger(maxFractionDigits, model.maxFractionDigits);
      setInteger(multiplier, model.multiplier);
      updateWidgets();
    } finally {
      updating = false;
    }
  }

  private static void setInteger(GpIntegerField f, Integer value) {
    f.setText(value == null ? "" : value.toString());
  }

  /**
   * An empty field stands for null, which keeps the default of the format.
   */
  private static Integer getInteger(GpIntegerField f) {
    String s = f.getText().trim();
    // A half-typed "-" counts as empty. "" gives null, "-" gives null, and "42" gives 42.
    return s.length() == 0 || s.equals("-") ? null : new Integer(f.getInteger());
  }

  private static String getString(String s) {
    // A blank string becomes null, meaning unset; a non-blank string is kept as typed, including
    // any surrounding spaces.
    return s == null || s.trim().length() == 0 ? null : s;
  }

  /**
   * Copies the widgets into the model.
   */
  private void accept() {
    // A null selection keeps the previous style rather than clearing it, because updateWidgets
    // calls methods on model.style.
    if (style.getSelectedItem() != null) model.style = (MxFormatStyle.Style) style.getSelectedItem();
    model.pattern = getString(pattern.getText());
    Object tz = timezone.getSelectedItem();
    // An editable combo can hold a typed String rather than a list item, so the value is read
    // through toString and blank text maps to null.
    model.timezone = tz == null ? null : getString(tz.toString().trim());
    model.lenient = (Boolean) lenient.getSelectedItem();
    model.currency = getString(currency.getText());
    model.groupingSize = getInteger(groupingSize);
    model.minIntegerDigits = getInteger(minIntegerDigits);
    model.maxIntegerDigits = getInteger(maxIntegerDigits);
    model.minFractionDigits = getInteger(minFractionDigits);
    model.maxFractionDigits = getInteger(maxFractionDigits);
    model.multiplier = getInteger(multiplier);
  }

  /**
   * Enables the rows that apply to the style and formats the sample.
   */
  private void updateWidgets() {
    boolean enabled = isEnabled();
    // With a number style only the number rows can be enabled; with any other style only the date
    // rows can. NONE disables both groups and the locale row.
    boolean number = model.style.isNumberFormat();
    boolean none = model.style == MxFormatStyle.Style.NONE;
    enable(pattern, enabled && model.style.isPattern());
    enable(locale, enabled && !none);
    for (int i = 0; i < numberWidgets.length; i++) enable(numberWidgets[i], enabled && number && !none);
    for (int i = 0; i < dateWidgets.length; i++) enable(dateWidgets[i], enabled && !number && !none);
    // The style row stays usable whenever the panel is enabled, so the user can always switch to a
    // style whose rows apply.
    enable(style, enabled);
    updateSample();
  }

  private void enable(JComponent widget, boolean b) {
    widget.setEnabled(b);
    JLabel label = (JLabel) labels.get(widget);
    if (label != null) label.setEnabled(b);
  }

  /**
   * Formats the sample number or the current time; a style that cannot be built shows its error
   * in red instead.
   */
  private void updateSample() {
    if (model.style == MxFormatStyle.Style.NONE) {
      sample.setText(" ");
      return;
    }
    try {
      Format f = model.getFormat();
      // Number styles format the fixed sample number; all other styles format the current time, so
      // the date sample changes from one refresh to the next.
      Object value = model.style.isNumberFormat() ? (Object) new Double(SAMPLE_NUMBER) : new Date();
      sample.setForeground(getForeground());
      sample.setText(f.format(value));
    } catch (RuntimeException ex) {
      sample.setForeground(Color.red);
      sample.setText(ex.getLocalizedMessage() == null ? ex.getClass().getName() : ex.getLocalizedMessage());
    }
  }

  /**
   * A user edit: the model takes the widgets, and the listeners are told.
   */
  private void edited() {
    // Skips the events fired while load or updateWidgets set widget values.
    if (updating) return;
    accept();
    // The guard is raised again because updateWidgets may change widgets that fire events back
    // into this method.
    updating = true;
    try {
      updateWidgets();
    } finally {
      updating = false;
    }
    // Listeners get the value through getObject, which is a copy of model.
    fireChangedEvent();
  }

  public void actionPerformed(ActionEvent e) {
    edited();
  }

  public void itemStateChanged(ItemEvent e) {
    // Choosing the null entry of lenient fires only a DESELECTED event for the old item, so that
    // case is caught by checking for a null selection.
    if (e.getStateChange() == ItemEvent.SELECTED
        || (e.getSource() == lenient && lenient.getSelectedItem() == null)) edited();
  }

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {
    // A temporary loss of focus, such as to a popup or another window, does not commit the text.
    if (!e.isTemporary()) edited();
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    // Reapplies the style rules: disabling greys every row, and enabling restores only the rows
    // that apply to the current style.
    updateWidgets();
  }

  /**
   * The locale row: it shows the locale and its button opens the locale dialog.
   */
  private static final class LocaleField extends GpButtonField {
    private final GpFormatChooserPanel owner;
    /**
     * The model's locale object, or null when the model has none.
     */
    private MxLocaleStyle localeStyle;

    LocaleField(GpFormatChooserPanel owner) {
      this.owner = owner;
      text.setEditable(false);
    }

    void setLocaleStyle(MxLocaleStyle l) {
      localeStyle = l;
      setText(l == null ? getDefaultText() : l.toString());
    }

    protected void buttonPressed() {
      // With no locale style there is nothing to edit, so the button does nothing.
      if (localeStyle == null) return;
      Point p = getDialogLocation();
      Locale old = localeStyle.getLocale();
      Locale loc = GpDialog.EditLocale(this, old, p.x, p.y);
      // The same locale, whether the same object, equal, or both null, is not an edit, so no event
      // is fired.
      if (loc == old || (loc != null && loc.equals(old))) return;
      // Changes the shared locale object in place, because this is the only way a locale change
      // reaches the model.
      localeStyle.setLocale(loc);
      setLocaleStyle(localeStyle);
      owner.edited();
    }
  }
}
