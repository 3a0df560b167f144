package com.gp.api.styles.primitives;

import com.gp.api.styles.MxStructure;

/**
 * A structure holding one block of text, written as the character data of its XML element
 * (for example a resource entry or a project's model text).
 */
public class MxText extends MxStructure
{
  /**
   * Starts as an empty, undefined CData, not null; the field is public, so toString still checks
   * for null.
   */
  public CData text = new CData();

  public MxText()
  {
  }

  public MxText(String string)
  {
    // A null string gives a CData whose value is null; it then prints as "".
    text = new CData(string);
  }

  public String toString()
  {
    return (text == null) ? "" : text.toString();
  }

  /**
   * Text held as XML character data instead of an attribute. A structure's first public CData
   * field receives the text of its element.
   */
  public static class CData
  {
    /**
     * Empty by default; every method here treats a null value like "".
     */
    public String value = "";

    public CData()
    {
    }

    public CData(String string)
    {
      value = string;
    }

    /**
     * Defined means non-null and non-empty; a no-argument instance is undefined.
     */
    public boolean isDefined()
    {
      // Both null and "" are undefined.
      return (value != null) && (value.length() > 0);
    }

    /**
     * The text on one line: each line break, real or written as backslash-n, becomes a space and
     * carriage returns are dropped, so "a\r\nb" gives "a b".
     */
    public String toNoCRString()
    {
      if (value == null)
      {
        return "";
      }
      StringBuffer sb = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++)
      {
        char c = value.charAt(i);
        if (c == '\r')
        {
          continue;
        }
        if (c == '\n')
        {
          sb.append(' ');
        }
        else if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n')
        {
          // The backslash and the following n become one space: "a\\nb" gives "a b". A backslash
          // without an n is kept.
          sb.append(' ');
          // Skips the n so it is not copied as well.
          i++;
        }
        else
        {
          sb.append(c);
        }
      }
      return sb.toString();
    }

    public String toString()
    {
      return (value == null) ? "" : value;
    }

    /**
     * Compares against the other object's string form, like MxResourceRef.
     */
    public boolean equals(Object ob)
    {
      // Equal to any object with the same string form, including a String; new CData(null) equals
      // new CData(""). String.equals does not return true the other way.
      return (ob != null) && toString().equals(ob.toString());
    }

    public int hashCode()
    {
      // Hashes the string form, matching equals.
      return toString().hashCode();
    }
  }
}
