/*
 * Expands display patterns for one data cell. The public expand stores the model, the cell's row
 * and column, a default format and titles in fields, then scans the string. The scan turns \t and
 * \n escapes into tab and newline and replaces $(name) or ${name;format} tags with values read
 * from a chart or Gantt model. Tag handlers read those fields, so each expansion uses the state
 * left by the latest public expand call, and the shared buffer is cleared at the start of each
 * scan. toNewFormat separately rewrites bare $name forms into the $(name) syntax.
 */
package com.gp.api.styles.support;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxGanttModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Expands pattern strings containing <CODE>$(...)</CODE> or <CODE>${...}</CODE>
 * tags against a widget model, attempting to be reasonably permissive...in
 * particular, unrecognized syntax is always left equivalent to its literal value.
 *
 */
public class MxPatternFormatter extends MxAbstractPatternFormatter
{

  /**
   * Per-call state written by the public expand and read by the tag handlers; a rowIndex or
   * colIndex of -1 means no cell is selected.
   */
  private MxWidgetModel model;
  private int rowIndex, colIndex;
  private Format valueFormat;
  private String valueTitle="";
  private String rowTitle="";
  private String colTitle="";

  public MxPatternFormatter(MxWidgetStyle style)
  {
    super(style);
  }


  /**
   * Every argument goes into a field before scanning because the tag handlers read it there;
   * rowTitle comes from the style's seriesTitle when the style is a chart style, and is empty
   * otherwise.
   */
  public String expand(String str, MxWidgetModel model, int rowIndex, int colIndex,
                       Format valueFormat, String valueTitle, String colTitle)
  {
    this.model = model;
    this.colIndex = colIndex;
    this.rowIndex = rowIndex;
    this.valueFormat = valueFormat;
    this.valueTitle = valueTitle;
    this.colTitle = colTitle;
    this.rowTitle = (style != null && style instanceof MxChartStyle) ? ((MxChartStyle)style).seriesTitle : "";
    return expand(str);
  }

  private String expand(String str)
  {
   // Clearing the inherited buffer first lets one formatter be reused; the returned string is
   // built fresh from the buffer, so later calls don't change it.
   sb.setLength(0);
   char next;
   for (int i=0;i<str.length(); i++)
   {
    switch (str.charAt(i))
    {
      // Before t or n the backslash and letter become a tab or newline; before any other
      // character, or at the very end, only the backslash is copied and the next character is
      // handled on the following pass.
      case '\\':
      if (i < str.length()-1)
      {
        switch (str.charAt(i+1))
        {
          case 't':
          sb.append('\t');
          i++;
          break;
          case 'n':
          sb.append('\n');
          i++;
          break;
          default:
          sb.append(str.charAt(i));
        }
      }
      else
      {
       sb.append(str.charAt(i));
      }
      break;
      case '$':
      // A $ only starts a tag when it is followed by ( or {; the tag ends at the first matching
      // closer, with no nesting, and an optional format runs from the first semicolon inside it up
      // to the closer, so "$(value;0.00)" gives the name "value" and the format "0.00".
      if ( i < str.length()-1 && (next = getClosingChar(str.charAt(i+1))) != 0)
      {
        int end = str.indexOf(next, i+2);
        if (end != -1)
        {
          int sc = str.indexOf(';', i+2);
          if (sc == -1 || sc > end)
          {
            sc = end;
          }
          expandtag(str, i+2, sc-i-2, (sc == end) ? null : str.substring(sc+1, end));
          // Setting i to the closer skips the tag's text, and the loop increment then moves past
          // the closer.
          i= end;
          break;
        }
      }
      // A $ with no opening bracket or no closer falls through from the case above and is copied
      // as is.
      default:
      sb.append(str.charAt(i));
    }
   }
   return sb.toString();
  }



  /**
   * Names of the tags this formatter expands.
   */
  public static final String[] keywords = 
    {"colIndex","rowIndex","colLabel","rowLabel","value",
     "desc", "colTotal","rowTotal", "colPercent", "rowPercent",
      "colTitle", "rowTitle", "valueTitle","nextValue", "prevValue"
    };

  /**
   * Matches the name at str[i, i+len) ignoring case and appends its value. A trailing [...] is
   * split off as an offset: for "value[-1]", offsetStart points after '[', offsetEnd at ']', and
   * len shrinks to 5 so only "value" is compared.
   */
  private void expandtag(String str, int i, int len, String format)
  {
    if (len == 0)
    {
      // An empty tag, whether $() or ${}, is written back as $().
      sb.append("$()");
      return;
    }
    int offsetStart = -1;
    int offsetEnd =0;
    if (str.charAt(i + len-1) == ']')
    {
      offsetStart = str.indexOf('[',i);
      if (offsetStart >= 0)
      {
        // A '[' found past the end of the tag belongs to later text, so the tag has no offset.
        if (offsetStart >= i+len)
        {
          offsetStart = -1;
        }
        else
        {
          offsetEnd = i + len -1;
          len = offsetStart -i;
          offsetStart++;
        }
      }
    }

    if      (compare("colIndex",str, i,len))
    {
      sb.append(colIndex);
    }
    else if (compare("rowIndex",str,i,len))
    {
      sb.append(rowIndex);
    }
    else if (compare("colLabel",str,i,len))
    {
      // An index of -1 means no row or column is selected, so labels and all cell-based values
      // print as empty.
      sb.append(((colIndex == -1) ? "" : getColLabel()));
    }
    else if (compare("rowLabel",str, i,len))
    {
      sb.append(((rowIndex == -1) ? "" : getRowLabel()));
    }
    else if (compare("value",str, i,len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
          ? getValue(str, offsetStart, offsetEnd, format)
          : "");
    }
    else if (compare("desc", str, i,len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
         ? descAtIndex(str, offsetStart, offsetEnd)
         : "");
    }
    else if (compare("nextvalue", str, i,len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
         ? getNextValue(format)
         : "");
    }
    else if (compare("prevvalue", str, i,len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
         ? getPrevValue(format)
         : "");
    }
    else if (compare("rowTotal",str, i, len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
          ? format(rowTotal(), format)
          : "");
    }
    else if (compare("colTotal",str ,i, len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
          ? format(colTotal(), format)
          : "");
    }
    else if (compare("rowPercent",str,i, len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
          ? rowPercent(format)
          : "");
    }
    else if (compare("colPercent",str,i, len))
    {
      sb.append((rowIndex != -1) && (colIndex != -1)
          ? colPercent(format)
          : "");
    }
    else if (compare("colTitle", str, i,len))
    {
      sb.append(colTitle);
    }
    else if (compare("rowTitle",str,i,len))
    {
      sb.append(rowTitle);
    }
    else if (compare("valueTitle",str,i,len))
    {
      sb.append(valueTitle);
    }
    else
    {
      // dont recognize language element, just leave it alone
      sb.append("${");
      for (int in=0; in<len; in++)
      {
        sb.append(str.charAt(i+in));
      }
      sb.append('}');
    }
  }


  /**
   * For chart models this reads the value one row down in the same column; for Gantt models it
   * formats the current element's to-date instead.
   */
  private String getNextValue(String format)
  {
    if (model instanceof MxChartModel)
    {
      int next = rowIndex + 1;
      MxChartModel model = (MxChartModel)this.model;
      // With 5 rows and rowIndex 4, next is 5 and is clamped to 4, so the last row repeats its own
      // value.
      return format(model.valueAt(Math.min(next, model.getRowCount()-1), colIndex), format);
    }
    else if (model instanceof MxGanttModel)
    {
      return formatGantt((MxGanttModel)model, getDateFormat(format), rowIndex, colIndex, true);
    }
    else
    {
      return "";
    }
  }


  private String getPrevValue(String format)
  {
    if (model instanceof MxChartModel)
    {
      int next = rowIndex - 1;
      // At rowIndex 0 the previous row is -1 and is clamped to 0, so the first row repeats its own
      // value.
      return format(((MxChartModel)model).valueAt(Math.max(next, 0), colIndex), format);
    }
    else if (model instanceof MxGanttModel)
    {
      return formatGantt((MxGanttModel)model, getDateFormat(format), rowIndex, colIndex, false);
    }
    else
    {
      return "";
    }
  }


  /**
   * Looks up the element by the row's name and the column's type, where out-of-range indices have
   * already become empty strings through getAt; a null format or a missing element gives "". When
   * start is true the to-date is printed, and otherwise the from-date.
   */
  private static String formatGantt(MxGanttModel ganttModel, DateFormat format,
                                    int row, int col, boolean start)
  {
    if (format == null)
    {
      return "";
    }
    MxGanttModel.GanttElement ge = ganttModel.getElement(getAt(ganttModel.getNames(), row),
                                                         getAt(ganttModel.getTypes(), col));
    if (ge == null)
    {
      return "";
    }
    else
    {
      return format.format(new Date(start ? ge.getToDate() : ge.getFromDate()));
    }
  }


  /**
   * A format given in the tag is parsed as a SimpleDateFormat; otherwise the default valueFormat
   * is cast, so for Gantt models it must be a DateFormat or the cast throws ClassCastException.
   */
  private DateFormat getDateFormat(String format)
  {
    if (format == null || format.length() == 0)
    {
      if (valueFormat == null)
      {
        return null;
      }
      else
      {
        return (DateFormat)valueFormat;
      }
    }
    else
    {
      return new SimpleDateFormat(format);
    }
  }



  private static String getAt(List names, int row)
  {
    // Any row outside the list, including -1, yields an empty string rather than an exception.
    return row >= 0 && row < names.size() ? names.get(row).toString() : "";
  }


  private String getRowLabel()
  {
    if (model instanceof MxChartModel)
    {
      return ((MxChartModel)model).getRowLabelAt(rowIndex);
    }
    else if (model instanceof MxGanttModel)
    {
      return getAt(((MxGanttModel)model).getNames(), rowIndex);
    }
    else
    {
      return "";
    }
  }




  private String getColLabel()
  {
    if (model instanceof MxChartModel)
    {
      return ((MxChartModel)model).getColLabelAt(colIndex);
    }
    else if (model instanceof MxGanttModel)
    {
      return getAt(((MxGanttModel)model).getTypes(), colIndex);
    }
    else
    {
      return "";
    }
  }


  /**
   * One number in the brackets shifts the row; "a,b" shifts the row by a and the column by b. For
   * $(value[-1,2]) at row 3, column 0, it reads row 2, column 2.
   */
  private String getValue(String str, int offsetStart, int offsetEnd, String format)
  {
    int row = rowIndex;
    int col = colIndex;
    int xoff = 0;
    int yoff = 0;
    if (offsetStart != -1)
    {
      // The comma search starts at the offset, and a comma beyond offsetEnd belongs to later text,
      // so it is ignored.
      int comma = str.indexOf(',', offsetStart);
      if (comma > offsetEnd || comma == -1)
      {
        // single offset applies to the row
        xoff = readint(str, offsetStart, offsetEnd);
      }
      else
      {
        xoff = readint(str, offsetStart, comma-1);
        yoff = readint(str,comma+1,offsetEnd);
      }
    }
    row += xoff;
    col += yoff;
    if (model instanceof MxChartModel)
    {
      try
      {
        return format(((MxChartModel)model).valueAt(row, col), format);
      }
      catch (ArrayIndexOutOfBoundsException ee)
      {
        // If valueAt throws ArrayIndexOutOfBoundsException for an offset past the table, the cell
        // is treated as NaN, which format prints as empty.
        return format(Double.NaN, format);
      }
    }
    else if (model instanceof MxGanttModel)
    {
      DateFormat df = getDateFormat(format);
      if (df == null)
      {
        return "";
      }
      // A Gantt cell prints as its from-date, a dash, then its to-date.
      return new StringBuffer().append(formatGantt((MxGanttModel)model, df, row, col, false)).
          append("-").append(formatGantt((MxGanttModel)model, df, row, col, true)).toString();
    }
    else
    {
      return "";
    }
  }


  /**
   * Uses the same [row] or [row,col] offset rules as getValue and returns the chart model's
   * description; it gives "" for other models or when the offset cell throws
   * ArrayIndexOutOfBoundsException.
   */
  private String descAtIndex(String str, int offstart, int offend)
  {
    int row = rowIndex;
    int col = colIndex;
    int xoff = 0;
    int yoff = 0;
    if (offstart != -1)
    {
      int comma = str.indexOf(',', offstart);
      if (comma > offend || comma == -1)
      {
        // single offset applies to the row
        xoff = readint(str, offstart, offend);
      }
      else
      {
        xoff = readint(str, offstart, comma-1);
        yoff = readint(str,comma+1, offend);
      }
    }
    row += xoff;
    col += yoff;
    if (model instanceof MxChartModel)
    {
      try
      {
        return ((MxChartModel)model).getDescription(row,col);
      }
      catch (ArrayIndexOutOfBoundsException ee)
      {
        return "";
      }
    }
    else
    {
      return "";
    }
  }


  /**
   * Gantt models and NaN give "". Without a tag format, a NumberFormat default formats the number,
   * and any other default is cast to SimpleDateFormat and given the value rounded to milliseconds.
   * A tag format is a DecimalFormat pattern, so "0.0" turns 2.36 into "2.4".
   */
  private String format(double value, String format)
  {
    if (model instanceof MxGanttModel)
    {
      return "";
    }
    else
    {
      return Double.isNaN(value) ? "" :
        ((format == null || format.length() == 0)
          ? (valueFormat instanceof NumberFormat)
            ? ((NumberFormat)valueFormat).format(value)
            : ((SimpleDateFormat)valueFormat).format(new Date(Math.round(value)))
          : new DecimalFormat(format).format(value));
    }
  }


  // this is O(n) so if this becomes a perf problem, caching
  // would be fairly straightforward.
  private double rowTotal()
  {
    // Sums the absolute values of every row in the current column, skipping NaN, so 3, -2 and NaN
    // total 5; colTotal does the same across every column of the current row.
    double ret = 0;
    if (model instanceof MxChartModel)
    {
      MxChartModel model = (MxChartModel)this.model;
      for (int row=0; row < model.getRowCount(); row++)
      {
        double d = model.valueAt(row, colIndex);
        if (!Double.isNaN(d))
        {
          ret += Math.abs(d);
        }
      }
    }
    return ret;
  }



  private double colTotal()
  {
    double ret = 0;
    if (model instanceof MxChartModel)
    {
      MxChartModel model = (MxChartModel)this.model;
      for (int col=0; col < model.getColCount(); col++)
      {
        double d = model.valueAt(rowIndex, col);
        if (!Double.isNaN(d))
        {
          ret += Math.abs(d);
        }
      }
    }
    return ret;
  }


  private String rowPercent(String format)
  {
    if (model instanceof MxChartModel)
    {
      MxChartModel model = (MxChartModel)this.model;
      // Divides the signed cell by the absolute-value total, so a negative cell gives a negative
      // share; a zero cell over a zero total gives NaN. For example, 3 over 12 is 0.25, which the
      // default percent format shows as 25%.
      double value = model.valueAt(rowIndex, colIndex)/rowTotal();
      return formatPercent(format, value);
    }
    return "";
  }



  private String colPercent(String format)
  {
    if (model instanceof MxChartModel)
    {
      MxChartModel model = (MxChartModel)this.model;
      double value = model.valueAt(rowIndex, colIndex)/colTotal();
      return formatPercent(format, value);
    }
    return "";
  }



  private String formatPercent(String format, double value)
  {
    // NaN is spelled out here, unlike format, which prints it as empty.
    if (Double.isNaN(value))
    {
      return "NaN";
    }
    NumberFormat df;
    // A tag format is a DecimalFormat pattern and must contain % itself for the value to be scaled
    // by 100.
    if (format == null || format.length() == 0)
    {
      df = NumberFormat.getPercentInstance();
    }
    else
    {
      df = new DecimalFormat(format);
    }
    return df.format(value);
  }


  private boolean compare(String key, String str, int offset,int length)
  {
    // Lengths must match exactly, so "val" never matches "value"; the characters are then compared
    // ignoring case.
    if (length != key.length())
    {
      // fails
      return false;
    }
    for (int i=0; i<length; i++)
    {
      if (Character.toLowerCase(str.charAt(offset+i)) !=
          Character.toLowerCase(key.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }



  /**
   * Converts a legacy non-function=like language to function-like language
   */
  public static String toNewFormat(String str)
  {
    // Rewrites bare $name into $(name), matching names ignoring case and mapping valTitle to
    // valueTitle. The first listed name that prefixes the text wins and any trailing characters
    // stay literal, so "$VALUEx for $rowLabel" becomes "$(value)x for $(rowLabel)".
    StringBuffer stb = new StringBuffer();
    char[] d = str.toCharArray();
    for (int i=0; i<d.length; i++)
    {
      int matched = -1;
      if (d[i] != '$')
      {
        stb.append(d[i]);
      }
      else if ((i==d.length-1) || (d[i+1] == '('))
      {
        // A trailing $ or one already followed by ( is copied, and the ( is copied on the next
        // pass.
        stb.append('$');
      }
      else
      {
        if ((matched = equals(d,i+1,"colIndex")) != -1)
        {
          stb.append("$(colIndex)");
        }
        else if ((matched = equals(d,i+1,"rowIndex")) != -1)
        {
          stb.append("$(rowIndex)");
        }
        else if ((matched = equals(d,i+1,"colLabel")) != -1)
        {
          stb.append("$(colLabel)");
        }
        else if ((matched = equals(d,i+1, "rowLabel")) != -1)
        {
          stb.append("$(rowLabel)");
        }
        else if ((matched = equals(d,i+1,"colTitle")) != -1)
        {
          stb.append("$(colTitle)");
        }
        else if ((matched = equals(d,i+1,"rowTitle")) != -1)
        {
          stb.append("$(rowTitle)");
        }
        else if ((matched = equals(d,i+1,"value")) != -1)
        {
          stb.append("$(value)");
        }
        else if ((matched = equals(d,i+1, "valTitle")) != -1)
        {
          stb.append("$(valueTitle)");
        }
        if (matched == -1)
        {
          // An unmatched $ is kept as is, and the text after it is copied normally.
          stb.append('$');
        }
        else
        {
          // accomodate incrementing loop var
          i += matched;
        }
      }
    }
    return stb.toString();
  }


  /**
   * Returns the length of s when it matches c at offset ignoring case, or -1 when it doesn't or
   * when too few characters remain.
   */
  private static int equals(char[] c, int offset, String s)
  {
    if (c.length - offset < s.length())
    {
      return -1;
    }
    for (int i = 0; i<s.length(); i++)
    {
      if (Character.toUpperCase(c[offset+i]) != Character.toUpperCase(s.charAt(i)))
      {
        return -1;
      }
    }
    return s.length();
  }
}
