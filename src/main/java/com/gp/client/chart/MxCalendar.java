package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * A calendar chart: the months spanned by the model are drawn as month sheets, and every day that
 * has a value is filled with the series colour, stronger for larger values.
 * <p>
 * The column labels of the model are the dates, the rows are the series; each day cell is split
 * into one band per series. When no column label reads as a date, the columns are taken as the
 * consecutive days of the current month.
 */
public class MxCalendar extends MxSimpleChart
{

  /** date patterns tried, in order, on the column labels */
  private static final String[] PATTERNS = { "yyyy-MM-dd", "yyyy/MM/dd", "dd.MM.yyyy", "MM/dd/yyyy", "yyyyMMdd" };

  /** day key (year * 10000 + month * 100 + day) to column index */
  private final Hashtable days = new Hashtable();

  public MxCalendar(MxLicenseKey license)
  {
    super(license);
    // The default model has one series over 31 columns, which the date fallback shows as the days
    // of the current month.
    model = new MxSampleChartModel(1, 31);
  }

  protected void paintChart(MxGraphics g)
  {
    MxChartModel mdl = (MxChartModel)model;

    g.setFont(style.font);
    FontMetrics fm = g.getFontMetrics();

    // first and last month shown
    Calendar first = Calendar.getInstance();
    Calendar last = Calendar.getInstance();
    mapDays(mdl, first, last);

    // The count includes both end months. MONTH is zero-based, so November to February of the next
    // year gives 12 + 1 - 10 + 1 = 4.
    int months = (last.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
                 + last.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
    // at most 10 years of sheets
    months = Math.max(1, Math.min(months, 120));

    // Sheets are laid out in the grid whose cells come closest to the 7:8 shape of a month
    // sheet (7 day columns, title, weekday row and 6 week rows).
    int cols = 1;
    float bestDiff = Float.MAX_VALUE;
    for (int c = 1; c <= months; c++)
    {
      // This is a ceiling division, so the last grid row may be partly empty.
      int r = (months + c - 1) / c;
      float w = bounds.width / (float)c;
      float h = bounds.height / (float)r;
      // For 12 months in 700 x 400, 5 columns give 140 x 133 cells with ratio 1.05. That is
      // closest to 0.875, so the grid is 5 x 3.
      float diff = Math.abs(w / Math.max(1f, h) - 7f / 8f);
      // Strict less-than means ties go to the smaller column count.
      if (diff < bestDiff)
      {
        bestDiff = diff;
        cols = c;
      }
    }
    int rows = (months + cols - 1) / cols;

    int sheetW = bounds.width / cols;
    int sheetH = bounds.height / rows;

    // Every non-NaN value counts, including columns whose label maps to no day. If all values are
    // NaN, no cell is filled.
    double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
    for (int r = 0; r < mdl.getRowCount(); r++)
      for (int c = 0; c < mdl.getColCount(); c++)
      {
        double v = mdl.valueAt(r, c);
        if (Double.isNaN(v))
          continue;
        min = Math.min(min, v);
        max = Math.max(max, v);
      }

    // month starts on day 1, so adding a month never clamps to the end of a shorter month.
    Calendar month = (Calendar)first.clone();
    for (int i = 0; i < months; i++)
    {
      int x = bounds.x + (i % cols) * sheetW;
      int y = bounds.y + (i / cols) * sheetH;
      paintMonth(g, fm, mdl, month, x, y, sheetW, sheetH, min, max);
      month.add(Calendar.MONTH, 1);
    }
    g.resetInteractive();
  }

  /**
   * Fills the day table from the column labels and sets first and last to the first days of the
   * first and the last month.
   */
  private void mapDays(MxChartModel mdl, Calendar first, Calendar last)
  {
    // The table is rebuilt on every paint from the current labels.
    days.clear();
    Calendar cal = Calendar.getInstance();
    long lo = Long.MAX_VALUE, hi = Long.MIN_VALUE;

    for (int c = 0; c < mdl.getColCount(); c++)
    {
      Date d = parseDate(mdl.getColLabelAt(c));
      if (d == null)
        continue;
      cal.setTime(d);
      // When two labels read as the same day, the later column wins.
      days.put(new Integer(dayKey(cal)), new Integer(c));
      lo = Math.min(lo, d.getTime());
      hi = Math.max(hi, d.getTime());
    }

    // The fallback applies only when no label parses at all. Otherwise, unparsed columns are
    // simply not shown.
    if (days.isEmpty())
    {
      // no dates: the columns are the days of the current month, from its first day on
      cal.setTime(new Date());
      cal.set(Calendar.DAY_OF_MONTH, 1);
      lo = cal.getTime().getTime();
      for (int c = 0; c < mdl.getColCount(); c++)
      {
        days.put(new Integer(dayKey(cal)), new Integer(c));
        hi = cal.getTime().getTime();
        cal.add(Calendar.DAY_OF_MONTH, 1);
      }
      // With no columns, hi would stay Long.MIN_VALUE, so the sheet falls back to the current
      // month.
      if (mdl.getColCount() == 0)
        hi = lo;
    }

    first.setTime(new Date(lo));
    first.set(Calendar.DAY_OF_MONTH, 1);
    last.setTime(new Date(hi));
    last.set(Calendar.DAY_OF_MONTH, 1);
  }

  private static int dayKey(Calendar cal)
  {
    // MONTH is zero-based, so the 5th of March gives year * 10000 + 205.
    return cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * @return the date the whole label reads as, or null
   */
  private static Date parseDate(String label)
  {
    if (label == null)
      return null;
    label = label.trim();
    // Labels shorter than six characters are rejected without trying any pattern.
    if (label.length() < 6)
      return null;
    // The two extra passes try the locale's SHORT and then its MEDIUM date format.
    for (int i = 0; i <= PATTERNS.length + 1; i++)
    {
      DateFormat f;
      if (i < PATTERNS.length)
        f = new SimpleDateFormat(PATTERNS[i]);
      else
        f = DateFormat.getDateInstance(i == PATTERNS.length ? DateFormat.SHORT : DateFormat.MEDIUM);
      // Non-lenient parsing rejects out-of-range fields such as month 13, instead of rolling them
      // over.
      f.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date d = f.parse(label, pos);
      // The whole label must be consumed, so text after a valid date rejects it.
      if (d != null && pos.getIndex() == label.length())
        return d;
    }
    return null;
  }

  /**
   * Paints one month sheet: title line, weekday line and six week lines of seven days.
   */
  private void paintMonth(MxGraphics g, FontMetrics fm, MxChartModel mdl, Calendar month,
                          int x, int y, int w, int h, double min, double max)
  {
    // a little room between sheets
    x += 2;
    y += 2;
    w -= 4;
    h -= 4;
    // Every cell needs at least one pixel: 7 columns and 8 lines.
    if (w < 7 || h < 8)
      return;

    Color fg = style.foreground;
    int cellW = w / 7;
    int cellH = h / 8;
    // The pixels left over from the integer division are split evenly to both sides.
    int left = x + (w - cellW * 7) / 2;

    DateFormatSymbols symbols = new DateFormatSymbols();
    String title = symbols.getMonths()[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
    drawCentered(g, fm, title, left, y, cellW * 7, cellH, fg);

    // weekday names, starting with the first day of the week of the locale
    String[] weekdays = symbols.getShortWeekdays();
    int firstDay = month.getFirstDayOfWeek();
    for (int i = 0; i < 7; i++)
    {
      // Maps to Calendar's 1..7 day numbers, the indices of getShortWeekdays. With Monday (2)
      // first, i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
      int wd = (firstDay - 1 + i) % 7 + 1;
      drawCentered(g, fm, weekdays[wd], left + i * cellW, y + cellH, cellW, cellH, fg);
    }
    g.drawLine(left, y + 2 * cellH - 1, left + 7 * cellW, y + 2 * cellH - 1, fg);

    Calendar day = (Calendar)month.clone();
    int m = day.get(Calendar.MONTH);
    NumberFormat nf = NumberFormat.getInstance();
    int rowCount = Math.max(1, mdl.getRowCount());
    // The number of empty cells before day 1 in the first week line.
    int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;

    while (day.get(Calendar.MONTH) == m)
    {
      int col = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
      // weeks are counted from the sheet start, whatever the locale's minimal first week
      int week = (day.get(Calendar.DAY_OF_MONTH) - 1 + offset) / 7;

      int cx = left + col * cellW;
      int cy = y + (2 + week) * cellH;

      Integer index = (Integer)days.get(new Integer(dayKey(day)));
      if (index != null && mdl.getRowCount() > 0)
      {
        int c = index.intValue();
        // one band per series
        int bandY = cy + 1;
        for (int r = 0; r < rowCount; r++)
        {
          // The bands split cellH - 1 pixels with no gap or overlap. For 10 pixels and 3 series
          // they are 3, 3 and 4.
          int bandH = (cellH - 1) * (r + 1) / rowCount - (cellH - 1) * r / rowCount;
          double v = mdl.valueAt(r, c);
          if (!Double.isNaN(v))
          {
            // When all values are equal, every filled day gets the full series colour.
            float ratio = (max > min) ? (float)((v - min) / (max - min)) : 1f;
            g.setInteractive(style, mdl, r, c, nf, mdl.getRowLabelAt(r) + "\t" + mdl.getColLabelAt(c) + "\n\t" + nf.format(v));
            g.fillRect(cx + 1, bandY, cellW - 1, bandH, blend(style.paint.getUniqueColor(r), ratio));
            g.resetInteractive();
          }
          bandY += bandH;
        }
      }
      // The border is drawn after the bands, which start one pixel inside it.
      g.drawRect(cx, cy, cellW, cellH, fg);
      drawCentered(g, fm, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy, cellW, cellH, fg);
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
  }

  /**
   * Colour between a pale tint (ratio 0) and the full series colour (ratio 1).
   */
  private static Color blend(Color c, float ratio)
  {
    // k runs from 0.25 to 1. A red of 200 at ratio 0 gives 255 - 55 * 0.25 = 241.
    float k = 0.25f + 0.75f * Math.max(0f, Math.min(1f, ratio));
    return new Color(
      Math.round(255 - (255 - c.getRed()) * k),
      Math.round(255 - (255 - c.getGreen()) * k),
      Math.round(255 - (255 - c.getBlue()) * k),
      c.getAlpha());
  }

  private static void drawCentered(MxGraphics g, FontMetrics fm, String s, int x, int y, int w, int h, Color c)
  {
    // texts that do not fit are not drawn
    int sw = fm.stringWidth(s);
    // Text wider than the cell, or taller in ascent than the cell, is not drawn.
    if (sw > w || fm.getAscent() > h)
      return;
    // The baseline is placed so the ascent-minus-descent box sits centred vertically.
    g.drawString(s, x + (w - sw) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2, c);
  }
}
