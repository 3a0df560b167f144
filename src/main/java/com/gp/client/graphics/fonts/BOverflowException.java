package com.gp.client.graphics.fonts;

/**
 * Thrown by the vectorizer when a glyph has more points or contours than it can hold; cdef is set
 * to the character once it is known.
 */
public class BOverflowException extends RuntimeException {

  public char cdef;

  public BOverflowException() {
    super("glyph too complex");
  }

  public String getMessage() {
    // A cdef of 0 means the character is not known yet, so only the base message is given.
    return cdef == 0 ? super.getMessage() : super.getMessage() + ": '" + cdef + "' (" + (int)cdef + ")";
  }
}
