package com.gp.api.support;

import java.lang.reflect.InvocationTargetException;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Unchecked wrapper for the checked exceptions (I/O, XML parsing, reflection) met by the
 * toolkit, so that the public API stays free of checked exceptions. The wrapped exception
 * is the cause.
 */
public class MxRuntimeException extends RuntimeException {

  public MxRuntimeException(String message) {
    super(message);
  }

  public MxRuntimeException(Throwable cause) {
    // The message is the cause's toString, or null when there is no cause.
    super(cause == null ? null : cause.toString(), cause);
  }

  public MxRuntimeException(String message, Exception cause) {
    super(message, cause);
  }

  /**
   * Returns the throwable wrapped by the specified one, or null if there is none. Knows the
   * wrappers that keep their cause outside Throwable.getCause (SAX, reflection).
   */
  public static Throwable getCause(Throwable e) {
    if (e == null)
      return null;
    Throwable cause = null;
    // These wrappers keep the wrapped exception in their own field, which getCause may not return.
    if (e instanceof SAXException)
      cause = ((SAXException) e).getException();
    else if (e instanceof InvocationTargetException)
      cause = ((InvocationTargetException) e).getTargetException();
    // Falls back to the standard cause when the wrapper holds none.
    if (cause == null)
      cause = e.getCause();
    // A throwable given as its own cause counts as none, so a walk down the chain stops there.
    return cause == e ? null : cause;
  }

  /**
   * Returns the message of the parse error found in the cause chain of the specified
   * throwable, with its position, or null if the chain holds no parse error.
   */
  public static String getParseExceptionMessage(Throwable e) {
    for (Throwable t = e; t != null; t = getCause(t)) {
      if (t instanceof SAXParseException) {
        SAXParseException spe = (SAXParseException) t;
        // E.g. "[12, 5]: message": line, then column.
        return "[" + spe.getLineNumber() + ", " + spe.getColumnNumber() + "]: "
            + spe.getLocalizedMessage();
      }
      if (t instanceof java.text.ParseException) {
        java.text.ParseException pe = (java.text.ParseException) t;
        // Only an offset is known: "[7]: message".
        return "[" + pe.getErrorOffset() + "]: " + pe.getLocalizedMessage();
      }
    }
    return null;
  }

  /**
   * Throws a SAXParseException at the position of the locator that carries the message of
   * the specified throwable and wraps it.
   */
  public static void throwSAXException(Throwable t, Locator locator) throws SAXParseException {
    // Already a parse error: rethrown unchanged, keeping its own position.
    if (t instanceof SAXParseException)
      throw (SAXParseException) t;
    // SAXParseException only wraps an Exception, so an Error or other Throwable is wrapped first.
    Exception e = (t instanceof Exception) ? (Exception) t : new MxRuntimeException(t);
    String message = t.getLocalizedMessage();
    // Falls back to the class name form when there is no message.
    if (message == null)
      message = t.toString();
    throw new SAXParseException(message, locator, e);
  }
}
