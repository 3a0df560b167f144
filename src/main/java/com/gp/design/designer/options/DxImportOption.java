package com.gp.design.designer.options;

import com.gp.api.styles.MxStructure;

/**
 * How a project imports its data from a delimited text file. Stored in the project file.
 */
public class DxImportOption extends MxStructure
{
  public String filename = "";
  /** Column separator; "\t" stands for a tab */
  public String sep = ",";
  /** Quote character; empty for none */
  public String quote = "";
  /** Charset name, or null for the platform default */
  public String encoding = null;
  public boolean isCrosstab = false;
  public boolean hasColLabels = true;
  public boolean hasRowLabels = true;

  /**
   * The separator as one character: the first one typed, "\t" for a tab, ',' when empty.
   */
  public char getSeparator()
  {
    if(sep == null || sep.length() == 0)
      return ',';
    // Matches the two characters backslash and t as typed; any other text uses only its first
    // character, e.g. ";;" gives ';'.
    if(sep.equals("\\t"))
      return '\t';
    return sep.charAt(0);
  }

  /**
   * The quote as one character, or '\0' for none.
   */
  public char getQuote()
  {
    return quote == null || quote.length() == 0 ? '\0' : quote.charAt(0);
  }

  public boolean equalsTo(DxImportOption that)
  {
    if(that == null)
      return false;
    // Separator and quote compare as characters, so an empty separator equals ",".
    return same(filename, that.filename) && getSeparator() == that.getSeparator()
      && getQuote() == that.getQuote() && same(encoding, that.encoding)
      && isCrosstab == that.isCrosstab && hasColLabels == that.hasColLabels
      && hasRowLabels == that.hasRowLabels;
  }

  /** Null and empty strings are the same */
  static boolean same(String a, String b)
  {
    // Example: same(null, "") is true, same("a", null) is false.
    if(a == null || a.length() == 0)
      return b == null || b.length() == 0;
    return a.equals(b);
  }
}
