/*
 * Base for pattern formatters, holding the style and a reusable output buffer that subclasses
 * fill, plus static helpers that pair an opening bracket with its closer and read a signed integer
 * from part of a string.
 */
package com.gp.api.styles.support;

import com.gp.api.styles.MxWidgetStyle;

/**
 * Base class for pattern formatters, holding the output buffer, the style
 * and shared parsing helpers.
 *
 */
public class MxAbstractPatternFormatter
{
  public MxAbstractPatternFormatter(MxWidgetStyle style)
  {
    this.style = style;
  }
   
  public static char getClosingChar(char toMatch)
  {
    switch (toMatch)
    {
      case '{':return '}';
      case '(':return ')';
    }
    // Any other character gives 0, which callers treat as no tag.
    return 0;
  }
  
  /**
   * Reads an optional sign and then digits from first through last, stopping at the first
   * non-digit; for "-12]" over 0..2 it returns -12, and no digits gives 0.
   */
  protected static int readint(String s, int first, int last)
  {
    int soFar = 0;
    boolean ret = true;
    char c = s.charAt(first);
    if (c == '-')
    {
      ret = false;
      first++;
    }
    else if (c == '+')
    {
      first++;
    }
    for (int i=first; i<=last; i++)
    {
      c = s.charAt(i);
      if (Character.isDigit(c))
      {
        soFar = soFar*10 + (c-'0');
      }
      else
      {
        break;
      }
    }
    return ret ? soFar : -soFar;
  }
  
  protected final StringBuffer sb = new StringBuffer();
  protected MxWidgetStyle style;

}
