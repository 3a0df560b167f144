/*
 * Keeps one Calendar as the edited value and rebuilds every widget from it in refresh. The arrow
 * buttons, month combo and year field go through moveTo, day buttons set the day directly, and the
 * text goes through parseText; each of these ends in changed, which refreshes and then fires. The
 * updating flag is raised while refresh writes the widgets, so the action events those writes
 * cause are dropped in actionPerformed instead of looping back into the calendar.
 */
package com.gp.design.widget.misc;

import com.gp.MxResourceRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Date editor: a month calendar to pick the day, and a text field that shows the date in the
 * given format and takes a typed one (Enter or leaving the field). The time of day of the date is
 * kept when another day is picked. Every change is sent to the ValueChangedListeners.
 */
public class GpDateChooserPanel extends GpPanel implements ActionListener {
  private final DateFormat format;
  private final Calendar calendar;
  private final JButton previous = new JButton("<");
  private final JButton next = new JButton(">");
  private final JComboBox month;
  private final GpIntegerField year = new GpIntegerField(4);
  /**
   * Six weeks of seven cells is enough for any month: at most 6 leading blanks plus 31 days is 37
   * cells.
   */
  private final JToggleButton[] days = new JToggleButton[42];
  private final ButtonGroup dayGroup = new ButtonGroup();
  /**
   * Selected when no day of the shown month is the chosen one.
   */
  private final JToggleButton none = new JToggleButton();
  private final JTextField text = new JTextField(16);
  /**
   * Raised by refresh so that the action events from its own writes to the combo, year field and
   * day buttons are ignored.
   */
  private boolean updating;

  public GpDateChooserPanel(DateFormat format) {
    this.format = format == null ? DateFormat.getDateTimeInstance() : format;
    // Cloned so that setting fields here leaves the formatter's own calendar alone, while the time
    // zone and first day of the week still match the format.
    this.calendar = this.format.getCalendar() == null ? Calendar.getInstance() : (Calendar) this.format.getCalendar().clone();
    calendar.setLenient(true);
    setLayout(new BorderLayout(2, 2));

    DateFormatSymbols symbols = new DateFormatSymbols();
    String[] months = new String[12];
    // getMonths holds a thirteenth entry for lunar calendars; only the first twelve are kept, so a
    // combo index equals Calendar.MONTH, 0 to 11.
    System.arraycopy(symbols.getMonths(), 0, months, 0, 12);
    month = new JComboBox(months);

    Insets margin = new Insets(0, 2, 0, 2);
    previous.setMargin(margin);
    next.setMargin(margin);
    previous.setToolTipText(MxResourceRepository.getLocalString("%DateChooser.Previous", "Previous month"));
    next.setToolTipText(MxResourceRepository.getLocalString("%DateChooser.Next", "Next month"));
    year.setHorizontalAlignment(JTextField.RIGHT);

    JPanel header = new JPanel(new BorderLayout(2, 0));
    JPanel monthYear = new JPanel(new BorderLayout(2, 0));
    monthYear.add(month, BorderLayout.CENTER);
    monthYear.add(year, BorderLayout.EAST);
    header.add(previous, BorderLayout.WEST);
    header.add(monthYear, BorderLayout.CENTER);
    header.add(next, BorderLayout.EAST);

    JPanel grid = new JPanel(new GridLayout(7, 7, 1, 1));
    String[] weekDays = symbols.getShortWeekdays();
    int first = calendar.getFirstDayOfWeek();
    for (int i = 0; i < 7; i++) {
      // Short weekday names are indexed from Calendar.SUNDAY = 1. For example, with Monday (2)
      // first, i = 0 gives (1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives 1, Sunday.
      JLabel l = new JLabel(weekDays[(first - 1 + i) % 7 + 1], JLabel.CENTER);
      grid.add(l);
    }
    for (int i = 0; i < days.length; i++) {
      days[i] = new JToggleButton();
      days[i].setMargin(new Insets(0, 0, 0, 0));
      days[i].addActionListener(this);
      dayGroup.add(days[i]);
      grid.add(days[i]);
    }
    // It is in the group but not in the grid, so selecting it clears the shown selection.
    dayGroup.add(none);

    add(header, BorderLayout.NORTH);
    add(grid, BorderLayout.CENTER);
    add(text, BorderLayout.SOUTH);

    previous.addActionListener(this);
    next.addActionListener(this);
    month.addActionListener(this);
    year.addActionListener(this);
    text.addActionListener(this);
    text.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) parseText();
      }
    });
    // Runs after the listeners are attached, but refresh's updating flag keeps this first fill
    // from firing.
    setDate(new Date());
  }

  public Object getObject() {
    return getDate();
  }

  public void setObject(Object obj) {
    // A non-Date object fails the cast; null shows the current time.
    setDate((Date) obj);
  }

  public Date getDate() {
    return calendar.getTime();
  }

  /**
   * Shows the given date; null shows the current time.
   */
  public void setDate(Date date) {
    calendar.setTime(date == null ? new Date() : date);
    refresh();
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    return new Dimension(Math.max(d.width, 220), Math.max(d.height, 200));
  }

  /**
   * Fills the month grid around the current date and selects its day.
   */
  private void refresh() {
    updating = true;
    try {
      month.setSelectedIndex(calendar.get(Calendar.MONTH));
      year.setInteger(calendar.get(Calendar.YEAR));
      Calendar c = (Calendar) calendar.clone();
      c.set(Calendar.DAY_OF_MONTH, 1);
      // Finds the grid column of the 1st. For example, if the 1st is a Wednesday (4) and weeks
      // start on Sunday (1), (4 - 1 + 7) % 7 = 3, so day 1 lands in the fourth cell.
      int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
      int length = c.getActualMaximum(Calendar.DAY_OF_MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      // Clears the old selection before the current day's button is picked out below.
      none.setSelected(true);
      for (int i = 0; i < days.length; i++) {
        int d = i - offset + 1;
        boolean inMonth = d >= 1 && d <= length;
        days[i].setText(inMonth ? Integer.toString(d) : "");
        // Cells outside the month are blank, hidden and disabled, and they follow the panel's
        // enabled state.
        days[i].setEnabled(inMonth && isEnabled());
        days[i].setVisible(inMonth);
        if (inMonth && d == day) days[i].setSelected(true);
      }
      text.setText(format.format(calendar.getTime()));
      // Undoes the red that parseText sets for unreadable text.
      text.setForeground(UIManager.getColor("TextField.foreground"));
    } finally {
      updating = false;
    }
  }

  private void changed() {
    refresh();
    fireChangedEvent();
  }

  /**
   * Takes a typed date; a text the format cannot read is shown in red and not taken.
   */
  private void parseText() {
    if (updating) return;
    String s = text.getText().trim();
    // Text equal to the shown date is not reparsed, so leaving the field unedited fires nothing.
    if (s.equals(format.format(calendar.getTime()))) return;
    try {
      Date d = format.parse(s);
      calendar.setTime(d);
      changed();
    } catch (ParseException ex) {
      // The calendar is left unchanged; the red stays until the next refresh.
      text.setForeground(Color.red);
      UIManager.getLookAndFeel().provideErrorFeedback(text);
    }
  }

  /**
   * Moves to the given month and year, keeping the day where the new month has it, otherwise
   * taking its last day.
   */
  private void moveTo(int y, int m) {
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    // The day is dropped to 1 before the year and month change, so lenient rolling cannot push the
    // date into the following month. For example, 31 January moved to February 2023 becomes day
    // min(31, 28) = 28.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.YEAR, y);
    calendar.set(Calendar.MONTH, m);
    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    changed();
  }

  public void actionPerformed(ActionEvent e) {
    if (updating) return;
    Object src = e.getSource();
    int y = calendar.get(Calendar.YEAR), m = calendar.get(Calendar.MONTH);
    if (src == previous) {
      // January moving back becomes December of the year before; next wraps December to January
      // the same way.
      if (--m < 0) { m = 11; y--; }
      moveTo(y, m);
    } else if (src == next) {
      if (++m > 11) { m = 0; y++; }
      moveTo(y, m);
    } else if (src == month) {
      if (month.getSelectedIndex() != -1) moveTo(y, month.getSelectedIndex());
    } else if (src == year) {
      // A year of zero or less from getInteger is not taken; refresh puts the shown year back in
      // the field.
      if (year.getInteger() > 0) moveTo(year.getInteger(), m);
      else refresh();
    } else if (src == text) {
      parseText();
    } else {
      for (int i = 0; i < days.length; i++)
        if (src == days[i] && days[i].getText().length() > 0) {
          // Only the day changes; the month, year and time of day are kept.
          calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days[i].getText()));
          changed();
          return;
        }
    }
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    previous.setEnabled(b);
    next.setEnabled(b);
    month.setEnabled(b);
    year.setEnabled(b);
    text.setEnabled(b);
    // Refreshing re-applies the day buttons' enabled state, which depends on isEnabled.
    refresh();
  }
}
