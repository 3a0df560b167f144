/*
 * Writes SVG markup to a character writer, which is either a UTF-8 encoder around a byte stream or
 * an in-memory buffer read back with toCharArray. The attribute writers share one pattern: the
 * name, an equals sign, the quoted value, then a trailing space so the next attribute can follow
 * directly. Values are formatted in this class. Colours become #RRGGBB, integers up to three
 * digits take a short path, and floats lose their trailing zeros. Point lists become
 * comma-separated pairs, and arcs, wedges and ring segments become SVG path data built from
 * ellipse bounds and angles in degrees.
 */
package com.gp.image.graphics.svg;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.general.UOutputStream;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * The <code>SVGOutputStream</code> class is a stream wrapper that contains set
 * of methods specific to SVG graphic format to write values in XML reducing
 * unneeded output.
 */
public final class SVGOutputStream extends UOutputStream {

  /**
   * Destination of all output. Every method writes through it, so the order of calls is the order
   * of text in the document.
   */
  protected final Writer os;

  /**
   * Encodes characters as UTF-8 onto the given stream. toCharArray and reset must not be used
   * after this constructor, because they cast the writer to CharArrayWriter.
   */
  public SVGOutputStream(OutputStream os) {
    try {
      this.os = new OutputStreamWriter(os, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      // UTF-8 is a charset every Java platform must support, and wrapping the checked exception
      // keeps it out of the constructor signature.
      throw new MxRuntimeException(ex);
    }
  }

  /**
   * Buffers output in memory so it can be taken out with toCharArray and cleared with reset for
   * reuse.
   */
  public SVGOutputStream() {
    os = new CharArrayWriter();
  }

  /**
   * Returns a copy of everything buffered so far. It is valid only after the no-argument
   * constructor.
   */
  public char[] toCharArray() {
    return ((CharArrayWriter) os).toCharArray();
  }

  public void reset() {
    ((CharArrayWriter) os).reset();
  }

  public void write(char c) throws IOException {
    os.write(c);
  }

  public void write(char[] text) throws IOException {
    os.write(text);
  }

  public void write(String text) throws IOException {
    os.write(text);
  }

  /**
   * Writes text, or an attribute value, with the characters of XML markup (&, <, > and ") as
   * entity references.
   */
  public void writeText(String text) throws IOException {
    // The & is replaced first so that the ampersands of the entities added next are not escaped a
    // second time.
    os.write(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
  }

  public void write(Color color) throws IOException {
    // Null and black both come out as the keyword black. Any other colour is written as # plus two
    // uppercase hex digits per channel, with alpha dropped. For red 200, 200 >> 4 = 12 gives C and
    // 200 & 15 = 8 gives 8, so the channel reads C8.
    if (color == null || color.equals(Color.black)) {
      os.write("black");//NOI18N
    } else {
      os.write('#');
      int r = color.getRed();

      os.write(hex(r >> 4));
      os.write(hex(r & 15));
      r = color.getGreen();
      os.write(hex(r >> 4));
      os.write(hex(r & 15));
      r = color.getBlue();
      os.write(hex(r >> 4));
      os.write(hex(r & 15));
    }
  }

  /**
   * Writes np points starting at index from as x,y pairs joined by commas, with none after the
   * last, so (1,2),(3,4) becomes 1,2,3,4. An np of zero writes nothing.
   */
  public void write(int[] xp, int[] yp, int from, int np) throws IOException {
    final int to = from + np;

    for (int i = from; i < to; i++) {
      write(xp[i], yp[i]);
      if (i != to - 1) {
        os.write(',');
      }
    }
  }

  public void write(int[] xp, int[] yp, int np) throws IOException {
    write(xp, yp, 0, np);
  }

  public void write(String aname, int[] xp, int[] yp, int np)
    throws IOException {

    os.write(aname);
    os.write('=');
    os.write('"');
    write(xp, yp, np);
    os.write('"');
    space();
  }

  /**
   * Puts the point ox,oy ahead of the listed points inside the same quoted value.
   */
  public void write(String aname, int ox, int oy, int[] xp, int[] yp, int np)
    throws IOException {

    os.write(aname);
    os.write('=');
    os.write('"');
    write(ox, oy);
    os.write(',');
    write(xp, yp, np);
    os.write('"');
    space();
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
    os.write(cbuf, off, len);
  }

  /**
   * Writes o1 in order and then o2 backwards, each o2 point preceded by a comma. The points go
   * along one polyline and return along the other, outlining the area between them.
   */
  public void write(String aname, Polygon o1, Polygon o2) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    write(o1.xpoints, o1.ypoints, o1.npoints);
    for (int i = o2.npoints - 1; i >= 0; i--) {
      os.write(',');
      write(o2.xpoints[i], o2.ypoints[i]);
    }
    os.write('"');
    space();
  }

  /**
   * The offset copy of the points goes forward and the original points come back in reverse,
   * giving one outline for a band. With points (0,0),(10,0) and offsets 0,5 the value is
   * 0,5,10,5,10,0,0,0.
   */
  public void write(
    String aname, int[] xp, int[] yp, int np, int offx, int offy)
    throws IOException {

    os.write(aname);
    os.write('=');
    os.write('"');
    for (int i = 0; i < np; i++) {
      write(xp[i] + offx, yp[i] + offy);
      if (i != np - 1) {
        os.write(',');
      }
    }
    for (int i = np - 1; i >= 0; i--) {
      os.write(',');
      write(xp[i], yp[i]);
    }
    os.write('"');
    space();
  }

  /**
   * Writes the three points in argument order, joined by commas.
   */
  public void write(String aname, int ox, int oy, int ex, int ey, int ox2, int oy2)
    throws IOException {

    os.write(aname);
    os.write('=');
    os.write('"');
    write(ox, oy);
    os.write(',');
    write(ex, ey);
    os.write(',');
    write(ox2, oy2);
    os.write('"');
    space();
  }

  public void write(
    String aname, int ox, int oy, int ex, int ey, int ox2, int oy2, int ex2, int ey2)
    throws IOException {

    os.write(aname);
    os.write('=');
    os.write('"');
    write(ox, oy);
    os.write(',');
    write(ex, ey);
    os.write(',');
    write(ox2, oy2);
    os.write(',');
    write(ex2, ey2);
    os.write('"');
    space();
  }

  /**
   * Wraps the arc path data of the seven-argument write in a quoted attribute.
   */
  public void write(String aname, int x, int y, int cx, int cy, int sa, int ea, boolean open)
    throws IOException {

    os.write(aname);
    os.write('=');
    os.write('"');
    write(x, y, cx, cy, sa, ea, open);
    os.write('"');
    space();
  }

  /**
   * The characters go out unescaped, unlike the String overload, so they must already be valid
   * inside a quoted attribute.
   */
  public void write(String aname, char[] value) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    os.write(value);
    os.write('"');
    space();
  }

  public void write(String aname, String value) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    writeText(value);
    os.write('"');
    space();
  }

  public void write(String aname, Color color) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    write(color);
    os.write('"');
    space();
  }

  public void write(String aname, int value) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    writeInt(value);
    os.write('"');
    space();
  }

  /**
   * Appends a percent sign after the integer, so 50 is written as 50%.
   */
  public void percent(String aname, int value) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    writeInt(value);
    os.write('%');
    os.write('"');
    space();
  }

  public void write(String aname, char c) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    os.write(c);
    os.write('"');
    space();
  }

  public void write(String aname, float value) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    writeFloat(value);
    os.write('"');
    space();
  }

  /**
   * Writes the sign first and then the magnitude. Values up to 999 take the digit-by-digit path
   * here, and larger ones go to the inherited writeInt(os, v).
   */
  public void writeInt(int v) throws IOException {
    if (v < 0) {
      os.write('-');
      v = -v;
    }
    if (v <= 9) {
      writeD1(v);
    } else if (v <= 99) {
      writeD2(v);
    } else if (v <= 999) {
      writeD3(v);
    } else {
      writeInt(os, v);
    }
  }

  private void writeFloat(float v) throws IOException {
    write(v, 3);
  }

  private void writeD1(int v) throws IOException {
    os.write((char) ('0' + v));
  }

  /**
   * Always emits two digits, padding with a leading zero. writeD3 relies on this: 305 is written
   * as 3, then writeD2(5) writes 05.
   */
  private void writeD2(int v) throws IOException {
    writeD1(v / 10);
    writeD1(v % 10);
  }

  private void writeD3(int v) throws IOException {
    writeD1(v / 100);
    writeD2(v % 100);
  }

  /**
   * Separator written after each attribute by this class, so attributes can be chained without
   * extra calls.
   */
  public void space() throws IOException {
    os.write(' ');
  }

  public void close() throws IOException {
    os.close();
  }

  public void write(int x, int y) throws IOException {
    writeInt(x);
    os.write(',');
    writeInt(y);
  }

  public void write(float x, float y) throws IOException {
    writeFloat(x);
    os.write(',');
    writeFloat(y);
  }

  /**
   * Maps 0 to 15 onto the characters 0-9 and A-F, returned as an int char code for
   * Writer.write(int).
   */
  private static final int hex(int v) {
    return v < 10 ? '0' + v : 'A' + v - 10;
  }

  /**
   * Writes SVG path data for an elliptical arc inside the box at sx,sy of size cx,cy, with start
   * angle sa and extent ea in degrees. When open is true the path starts and ends at the centre,
   * drawing a pie wedge; otherwise it is the bare arc.
   */
  public void write(int sx, int sy, int cx, int cy, int sa, int ea, boolean open)
    throws IOException {

    // A negative extent is made positive by moving the start back. For example, sa 90 and ea -180
    // become sa -90 and ea 180, and normalizing then turns sa into 270.
    if (ea < 0) {
      sa += ea;
      ea = -ea;
    }

    // An extent of 360 or more is kept as a full circle, drawn below as two half arcs.
    boolean full = ea >= 360;
    sa = normalized(sa);
    ea = full ? 360 : normalized(ea);

    int x, y;

    x = sx + cx / 2;
    y = sy + cy / 2;

    double arad;
    int dy1, dx1;
    int dy2, dx2;

    // Angles are negated because the SVG y axis points down, so positive degrees turn
    // counterclockwise on screen. Each endpoint is the centre plus half the box size times cos and
    // sin, truncated to int.
    arad = -sa * Math.PI / 180.;
    dy1 = (int) (Math.sin(arad) / 2. * cy);
    dx1 = (int) (Math.cos(arad) / 2. * cx);

    arad = -(sa + ea) * Math.PI / 180.;
    dy2 = (int) (Math.sin(arad) / 2. * cy);
    dx2 = (int) (Math.cos(arad) / 2. * cx);

    if (open) {
      os.write('M');
      write(x, y);
      os.write(" L");
    } else {
      os.write('M');
    }

    write(x + dx1, y + dy1);
    os.write(" A");
    // Arc command: the radii are half the box size and the rotation is 0. Then comes the flag
    // pair, with the large-arc flag 1 when the extent passes 180 and the sweep flag 0.
    write(cx >> 1, cy >> 1);
    space();
    os.write('0');
    space();
    write(ea > 180 ? 1 : 0, 0);
    space();
    // An SVG arc whose end equals its start draws nothing, so a full circle is split at the
    // opposite point x - dx1, y - dy1 into two half arcs. The final endpoint then equals the
    // start, because sa + 360 lands on the same angle.
    if (full) {
      write(x - dx1, y - dy1);
      os.write(" A");
      write(cx >> 1, cy >> 1);
      os.write(" 0 0,0 ");
    }
    write(x + dx2, y + dy2);
    // Closes the wedge back to the centre.
    if (open) {
      os.write(" L");
      write(x, y);
    }
  }

  /**
   * Writes a quoted path attribute for a ring segment between an outer ellipse in the box
   * sx,sy,cx,cy and an inner one in isx,isy,icx,icy. It uses the same angle handling as the arc
   * writer.
   */
  public void write(
    String aname, int sx, int sy, int cx, int cy, int isx, int isy, int icx, int icy, int sa, int ea)
    throws IOException {

    int x, y, innerX, innerY;
    double arad;

    os.write(aname);
    os.write('=');
    os.write('"');

    if (ea < 0) {
      sa += ea;
      ea = -ea;
    }

    sa = normalized(sa);
    ea = normalized(ea);

    x = sx + cx / 2;
    y = sy + cy / 2;

    innerX = isx + icx / 2;
    innerY = isy + icy / 2;

    double dx1, dy1;
    double dx2, dy2;

    // Unit offsets are kept as doubles and scaled separately by the outer and inner sizes, so both
    // ellipses share the same start and end angles.
    arad = -sa * Math.PI / 180.;
    dy1 = Math.sin(arad) / 2.;
    dx1 = Math.cos(arad) / 2.;

    arad = -(sa + ea) * Math.PI / 180.;
    dy2 = Math.sin(arad) / 2.;
    dx2 = Math.cos(arad) / 2.;

    // The outer arc runs from start to end with sweep 0, and a line drops to the inner end point.
    // The inner arc runs back with sweep 1, and a final line returns to the outer start to close
    // the outline.
    os.write('M');
    write(x + (int) (dx1 * cx), y + (int) (dy1 * cy));
    space();
    os.write('A');

    write(cx >> 1, cy >> 1);
    os.write(" 0 ");
    write(ea > 180 ? 1 : 0, 0);
    space();
    write(x + (int) (dx2 * cx), y + (int) (dy2 * cy));
    space();
    os.write('L');
    write(innerX + (int) (dx2 * icx), innerY + (int) (dy2 * icy));
    space();

    os.write('A');
    write(icx >> 1, icy >> 1);
    os.write(" 0 ");
    write(ea > 180 ? 1 : 0, 1);
    space();
    write(innerX + (int) (dx1 * icx), innerY + (int) (dy1 * icy));
    space();

    os.write('L');
    write(x + (int) (dx1 * cx), y + (int) (dy1 * cy));

    os.write('"');
    space();
  }

  /**
   * Brings any angle into 0 to 359 by whole turns, so -90 becomes 270 and 720 becomes 0.
   */
  private static final int normalized(int ea) {
    while (ea < 0) {
      ea += 360;
    }

    while (ea >= 360) {
      ea -= 360;
    }

    return ea;
  }

  /**
   * Writes value rounded to prec decimals, with no trailing zeros. The value is scaled by 10^prec
   * and rounded; the integer part is ip / itens, and the remainder gets its leading zeros written
   * and its trailing zeros stripped. For 2.04 at prec 3, ip is 2040: it writes 2, then a point,
   * then a 0 since 40 < 100, and 40 trimmed to 4, giving 2.04.
   */
  public void write(float value, int prec) throws IOException {
    if (value < 0) {
      write('-');
      value = -value;
    }

    int ip, itens = 1;

    for (int i = 0; i < prec; i++) {
      itens *= 10;
    }

    ip = Math.round(value * itens);
    writeInt(ip / itens);
    ip %= itens;
    // A zero remainder writes no decimal point at all, so 0.9996 at precision 3 rounds to 1000 and
    // comes out as 1.
    if (ip == 0) {
      return;
    } else {
      write('.');
      itens /= 10;
      while (ip < itens) {
        if (itens == 0) {
          return;
        } else {
          write('0');
          itens /= 10;
        }
      }
    }

    while ((ip % 10) == 0) {
      ip /= 10;
    }

    writeInt(ip);
  }

  /**
   * Uses two decimals and adds a percent sign, so 12.5 gives 12.5%.
   */
  public void writePercent(float value) throws IOException {
    write(value, 2);
    write('%');
  }

  /**
   * Lists the six coefficients in SVG matrix(a b c d e f) order, which matches AffineTransform's
   * scaleX, shearY, shearX, scaleY, translateX and translateY. Each is written with three
   * decimals.
   */
  public void writeMatrix(AffineTransform tx)
    throws IOException {

    write("matrix(");
    write((float) tx.getScaleX(), 3);
    os.write(' ');
    write((float) tx.getShearY(), 3);
    os.write(' ');
    write((float) tx.getShearX(), 3);
    os.write(' ');
    write((float) tx.getScaleY(), 3);
    os.write(' ');
    write((float) tx.getTranslateX(), 3);
    os.write(' ');
    write((float) tx.getTranslateY(), 3);
    write(')');
  }

  /**
   * Writes nothing when SGraphics.isIdentityMatrix returns true. Otherwise it writes a transform
   * attribute with a trailing space, like the other attribute writers.
   */
  public void writeTransform(AffineTransform tx) throws IOException {
    if (!SGraphics.isIdentityMatrix(tx)) {
      os.write("transform=\"");
      writeMatrix(tx);
      os.write("\" ");
    }
  }

  /**
   * The int is widened to float and written through writePercent, so 40 gives 40%.
   */
  public void writePercent(String aname, int v) throws IOException {
    os.write(aname);
    os.write('=');
    os.write('"');
    writePercent(v);
    os.write('"');
    space();
  }

  public void flush() throws IOException {
    os.flush();
  }
}
