package com.gp.design.widget.misc;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for an int. Its document refuses every edit whose result is not an int (an optional
 * minus sign followed by digits, within the int range), so the text is always empty, "-" or a
 * valid number; an empty text or a lone "-" reads as 0.
 */
public class GpIntegerField extends JTextField {

  public GpIntegerField() {
    this(0);
  }

  /**
   * @param columns the width of the field in columns, as for JTextField; 0 leaves it to the text
   */
  public GpIntegerField(int columns) {
    super(columns);
  }

  public int getInteger() {
    return parse(getText());
  }

  public void setInteger(int value) {
    setText(Integer.toString(value));
  }

  /**
   * Returns the int of a text the document accepts; empty and "-" give 0.
   */
  static int parse(String s) {
    if (s == null) return 0;
    s = s.trim();
    // Empty text and a lone "-" are valid field states and read as 0.
    if (s.length() == 0 || s.equals("-")) return 0;
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException ex) {
      // Any other text that is not an int also gives 0.
      return 0;
    }
  }

  /**
   * True for the texts the field may hold: empty, "-", or an int in range.
   */
  static boolean isAcceptable(String s) {
    int n = s.length();
    if (n == 0) return true;
    int i = s.charAt(0) == '-' ? 1 : 0;
    // A lone "-" is allowed so a negative number can be typed from its sign.
    if (i == n) return true;
    for (int j = i; j < n; j++)
      if (!Character.isDigit(s.charAt(j))) return false;
    try {
      // Rejects text with too many digits, for example "2147483648", which is one more than
      // Integer.MAX_VALUE.
      Integer.parseInt(s);
      return true;
    } catch (NumberFormatException ex) {
      // Too many digits for an int.
      return false;
    }
  }

  protected Document createDefaultModel() {
    return new IntegerDocument();
  }

  private void refused() {
    // Lets the look and feel signal the refused edit, usually with a beep.
    UIManager.getLookAndFeel().provideErrorFeedback(this);
  }

  /**
   * Checks the text an edit would produce before letting it through. A value set with setText is
   * trimmed first, so " 12 " is taken as "12".
   */
  private final class IntegerDocument extends PlainDocument {
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null || str.length() == 0) return;
      String current = getText(0, getLength());
      String trimmed = str.trim();
      // A whole replacement (setText) may carry blanks around the number.
      if (getLength() == 0 && isAcceptable(trimmed)) {
        super.insertString(offs, trimmed, a);
        return;
      }
      String result = current.substring(0, offs) + str + current.substring(offs);
      if (!isAcceptable(result)) {
        refused();
        return;
      }
      super.insertString(offs, str, a);
    }

    public void remove(int offs, int len) throws BadLocationException {
      String current = getText(0, getLength());
      // Deletions are checked as well, so the rule holds for every way the text can change.
      String result = current.substring(0, offs) + current.substring(offs + len);
      if (!isAcceptable(result)) {
        refused();
        return;
      }
      super.remove(offs, len);
    }

    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
      String current = getText(0, getLength());
      String insert = text == null ? "" : text;
      // setText replaces the whole text; surrounding blanks are dropped then.
      if (offset == 0 && length == current.length()) insert = insert.trim();
      String result = current.substring(0, offset) + insert + current.substring(offset + length);
      if (!isAcceptable(result)) {
        refused();
        return;
      }
      // AbstractDocument.replace calls the overridden remove and insertString, so the intermediate
      // text is checked as well.
      super.replace(offset, length, insert, attrs);
    }
  }
}
