/*
 * Abstract chart drawing surface. Subclasses supply the primitive operations (transforms, fonts,
 * styles, polygons, lines, rectangles, images, clipping), and this class builds composite drawing
 * on top of them: solid-colour wrappers, chart backgrounds with gradients and a sheared image,
 * extruded shapes, pies and ovals through a pie renderer, and rounded rectangles through a curve
 * renderer. Interaction metadata (annotation, user action and target, row and column) and morph
 * settings are stored for subclasses to read while they draw. The solid fill, the solid line and
 * the coordinate arrays are single shared objects that are overwritten by many calls, so a style
 * or array handed out must be used before the next drawing call. The renderers are created lazily
 * by the subclass build methods on first use.
 */
package com.gp.client.graphics;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxGradientFillShadowStyle;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxMovieStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxLine;
import com.gp.client.awt.MxPolygon;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.general.images.MxImageHeap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.text.NumberFormat;

public abstract class MxGraphics {

  /**
   * Scratch coordinate buffers shared by paintBackground, drawTriangle, setBounded, setParalel,
   * drawPolygon(Polygon,int,int) and the offset drawLine; their contents are valid only until the
   * next such call. Calls that pass closed=true store the given points first, followed by a second
   * set of as many offset points in the slots after length; eight slots fit two four-point shapes.
   */
  private int[] xpoints = new int[8]; //only temp var
  private int[] ypoints = new int[8]; //only temp var

  protected String annotation;
  protected String useraction;
  protected String usertarget;
  /**
   * Defaults are NONE and both setters reject null, so these two getters never return null.
   */
  protected MxMorphStyle.MorphStyle morphStyle = MxMorphStyle.MorphStyle.NONE;
  protected MxMorphStyle.MorphStage morphStage = MxMorphStyle.MorphStage.NONE;
  protected MxMovieStyle morphMovie = new MxMovieStyle();
  protected int tipStyle;
  protected int rowIndex;
  protected int colIndex;
  public int rowCount;
  public int colCount;

  /**
   * Stays null until createPopup is first called.
   */
  protected MxPopup popup;
  /**
   * Filled lazily by the matching getter, which calls the abstract build method; if a subclass
   * build method does not assign the field, the getter returns null.
   */
  protected MxPolygonRenderer polygonRenderer;
  protected MxPieRenderer pieRenderer;

  protected MxCurveRenderer curveRenderer;

  public abstract void translate(double x, double y);
  public abstract void rotate(double angle);
  public abstract void shear(double x, double y);
  public abstract void scale(double x, double y);
  public abstract AffineTransform getTransform();
  public abstract void setTransform(AffineTransform transform);

  public abstract FontMetrics getFontMetrics(Font font);
  public FontMetrics getFontMetrics() {
    // Measures with whatever font is currently set.
    return getFontMetrics(getFont());
  }
  public abstract Font getFont();
  public abstract void setFont(Font font);
  public abstract void setLineStyle(MxLineStyle style);
  public abstract void setFillStyle(MxFillStyle style);

  public void setAnnotation(String annotation) {

    this.annotation = annotation;
  }

  public String getAnnotation() {

    return annotation;
  }

  public void setUserAction(String useraction, String usertarget) {

    this.useraction = useraction;
    this.usertarget = usertarget;
  }

  public String getUserAction() {

    return useraction;
  }

  public String getUserTarget() {

    return usertarget;
  }

  public void setMorphStyle(MxMorphStyle.MorphStyle morphStyle) {

    // Rejecting null keeps the NONE default contract: readers of morphStyle never need a null
    // check.
    if (morphStyle == null) {
      throw new NullPointerException();
    }
    this.morphStyle = morphStyle;
  }

  public void setMorphStage(MxMorphStyle.MorphStage morphStage) {

    if (morphStage == null) {
      throw new NullPointerException();
    }
    this.morphStage = morphStage;
  }

  public void setMovieStyle(MxMovieStyle style) {

    morphMovie = style;
  }

  public MxMorphStyle.MorphStyle getMorphStyle() {

    return morphStyle;
  }

  public MxMorphStyle.MorphStage getMorphStage() {

    return morphStage;
  }

  /**
   * Derives the user action and target for one chart cell from the widget style; nf is passed
   * through for formatting the action. Delegates to the overload below, which stores the same
   * annotation and indices.
   */
  public final void setInteractive(MxWidgetStyle widgetStyle, MxChartModel model, int row, int col, NumberFormat nf, String annotation) {

    setAnnotation(annotation);
    setInteractive(row, col, annotation, widgetStyle.getUserAction(model, row, col, nf), widgetStyle.getUserTarget(model, row, col));
    rowIndex = row;
    colIndex = col;
  }

  public final void setInteractive(int row, int col, String annotation, String useraction, String usertarget) {

    setAnnotation(annotation);
    setUserAction(useraction, usertarget);
    rowIndex = row;
    colIndex = col;
  }

  public final void resetInteractive() {

    setAnnotation(null);
    setUserAction(null, null);
    // -1 in both indices marks that no chart cell is current.
    rowIndex = colIndex = -1;
  }

  public void setTipStyle(int tipStyle) {

    this.tipStyle = tipStyle;
  }

  public void setRowIndex(int index) {

    rowIndex = index;
  }

  public int getColIndex() {

    return colIndex;
  }

  public int getRowIndex() {

    return rowIndex;
  }

  public void setColIndex(int index) {

    colIndex = index;
  }

  /**
   * Single shared solid fill; setSolidFill, getSolidFill$, fillRect, drawRect and the solid
   * background case all overwrite its colour.
   */
  private MxFillStyleSolid solidFill = new MxFillStyleSolid();

  public MxFillStyleSolid getSolidFill() {

    return solidFill;
  }

  /**
   * Recolours the shared fill and returns it without installing it, so a later call that recolours
   * solidFill also changes the style the caller is holding.
   */
  public final MxFillStyleSolid getSolidFill$(Color color) {

    solidFill.color = color;
    return solidFill;
  }

  private MxLineStyle solidLine = new MxLineStyle();

  public MxLineStyle getSolidLine() {

    return solidLine;
  }

  /**
   * Same sharing as getSolidFill$, applied to the shared solid line.
   */
  public final MxLineStyle getSolidLine$(Color color) {

    solidLine.color = color;
    return solidLine;
  }

  private MxFillStyleGradient3 gradientFill = new MxFillStyleGradient3();

  public MxFillStyleGradient3 getGradientFill() {

    return gradientFill;
  }

  /**
   * No-op by default; subclasses may override to release or flush their output.
   */
  public void dispose() {

  }

  public void commit() {
  }

  /**
   * The default surface reports no antialiasing and ignores the setter, but drawBackground still
   * saves and restores this value so that overriding subclasses keep their setting.
   */
  public boolean isAntialiasing() {

    return false;
  }

  public void setAntialiasing(boolean value) {
  }

// Images   ===================================================================
  public abstract void drawImage(MxImageHeap.ImageEntry image, int x, int y, int width, int height);
// Background  ==================================================================
  public final void drawBackground(int x0, int y0, int x1, int y1, int width, int height, MxBackgroundStyle bgStyle, MxStandardConstants.Decoration frame, MxInsets insets) {

    // Cases 3 and 4 clear this flag and then fall through into cases 2 and 5, so each pair shares
    // one body and differs only in orientation.
    boolean vertical = true;
    boolean antialiasing = isAntialiasing();
    // The background is filled with antialiasing off; the saved value is restored on both exits
    // below, including the failed image lookup.
    setAntialiasing(false);
    // Type 0 fills with minColor, types 2 and 3 use a two-colour gradient (vertical and
    // horizontal), and types 4 and 5 use a two-colour gradient whose transform is built from the
    // lines below; any other type paints no fill, but an image is still drawn.
    switch (bgStyle.type.value()) {
      default:
        break;
      case 0:
        solidFill.color = bgStyle.minColor;
        paintBackground(x0, y0, x1, y1, width, height, solidFill, frame, insets);
        break;
      case 3:
        vertical = false;
      case 2:
        paintGradientBackground(new MxFillStyleGradient2(bgStyle.minColor, bgStyle.maxColor)
          , vertical, x0, y0, x1, y1, width, height, frame, insets);
        break;

      case 4:
        vertical = false;
      case 5:
        MxFillStyleGradient fill = new MxFillStyleGradient2(bgStyle.minColor, bgStyle.maxColor);

        // Both lines start as the diagonal from (x0,y0) to the opposite corner (x1+width,
        // y1+height); passThrough is then applied with the other two corners, (x1,y1) and
        // (x0+width, y0+height).
        MxLine center = new MxLine(x0, y0, x1 + width, y1 + height);
        MxLine side = new MxLine(x0, y0, x1 + width, y1 + height);
        center.passThrough(x1, y1);
        side.passThrough(x0 + width, y0 + height);
        // The gradient centre is the mean of center's start point and side's end point, read after
        // passThrough has adjusted them.
        float scaleX = (center.x0 + side.x1) / 2f;
        float scaleY = (center.y0 + side.y1) / 2f;
        // The orientation only swaps which of the second and third point pairs is passed to
        // setTransform.
        if (vertical) {
          fill.setTransform(center.x0, center.y0, center.x1, center.y1, side.x0, side.y0, scaleX, scaleY);
        } else {
          fill.setTransform(center.x0, center.y0, side.x0, side.y0, center.x1, center.y1, scaleX, scaleY);
        }
        paintBackground(x0, y0, x1, y1, width, height, fill, frame, insets);
        break;
    }
    if (bgStyle.imageLocation.isDefined()) {
      MxImageHeap.ImageEntry imageEntry;
      try {

        // If the image cannot be found, the already painted fill stays, antialiasing is restored
        // and nothing else is drawn.
        imageEntry = MxImageHeap.getImageEntry(bgStyle.imageLocation.toString());
      } catch (FileNotFoundException e) {

        setAntialiasing(antialiasing);
        return;
      }
      // shear the image along the slope of the background
      float tan = (float) height / (float) width;
      translate(x0, y0);

      shear(0, tan);

      // Centring offsets, using width and y1-y0 as the box; for example width 200 and image width
      // 50 give pointx 75, and integer division drops odd halves.
      int pointx = (width - imageEntry.getWidth()) / 2;
      int pointy = (y1 - y0 - imageEntry.getHeight()) / 2;

      // Placement 0 centres the image, 1 stretches it to width by y1-y0, and 2 to 5 place it at
      // native size in the top-left, top-right, bottom-left and bottom-right corners of the
      // sheared box; any other value draws nothing.
      switch (bgStyle.imagePlacement.value()) {
        case 0:
          drawImage(imageEntry, pointx, pointy, imageEntry.getWidth(), imageEntry.getHeight());
          break;
        case 1:
          drawImage(imageEntry, 0, 0, width, y1 - y0);
          break;
        case 2:
          drawImage(imageEntry, 0, 0, imageEntry.getWidth(), imageEntry.getHeight());
          break;
        case 3:
          drawImage(imageEntry, width - imageEntry.getWidth(), 0, imageEntry.getWidth(), imageEntry.getHeight());
          break;
        case 4:
          drawImage(imageEntry, 0, y1 - y0 - imageEntry.getHeight(), imageEntry.getWidth(), imageEntry.getHeight());
          break;
        case 5:
          drawImage(imageEntry, width - imageEntry.getWidth(), y1 - y0 - imageEntry.getHeight(), imageEntry.getWidth(), imageEntry.getHeight());
          break;
      }
      shear(0, -tan);
      translate(-x0, -y0);
    }
    setAntialiasing(antialiasing);
  }

  /**
   * The gradient is mapped through three corners plus the centre; the centre is the midpoint of
   * (x0,y0) and (x1+width, y1+height), so x0=0, x1=10, width=100 give a centre x of 55.
   */
  private void paintGradientBackground(MxFillStyleGradient2 fill, boolean vertical, int x0, int y0, int x1, int y1, int width, int height, MxStandardConstants.Decoration frame, MxInsets insets) {

    fill.isVertical(vertical);
    if (vertical) {
      fill.setTransform(x0, y0, x1, y1, x0 + width, y0 + height, (x0 + x1 + width) / 2f, (y0 + y1 + height) / 2f);
    } else {
      fill.setTransform(x0, y0, x0 + width, y0 + height, x1, y1, (x0 + x1 + width) / 2f, (y0 + y1 + height) / 2f);
    }
    paintBackground(x0, y0, x1, y1, width, height, fill, frame, insets);
  }

  /**
   * Same mapping as the two-colour overload, but the three-colour gradient's range is first set to
   * 0..0.5.
   */
  private void paintGradientBackground(MxFillStyleGradient3 fill, boolean vertical, int x0, int y0, int x1, int y1, int width, int height, MxStandardConstants.Decoration frame, MxInsets insets) {

    fill.isVertical(vertical);
    fill.setRange(0, .5f);
    if (vertical) {
      fill.setTransform(x0, y0, x1, y1, x0 + width, y0 + height, (x0 + x1 + width) / 2f, (y0 + y1 + height) / 2f);
    } else {
      fill.setTransform(x0, y0, x0 + width, y0 + height, x1, y1, (x0 + x1 + width) / 2f, (y0 + y1 + height) / 2f);
    }
    paintBackground(x0, y0, x1, y1, width, height, fill, frame, insets);
  }

  private void paintBackground(int x0, int y0, int x1, int y1, int width, int height, MxFillStyle fill, MxStandardConstants.Decoration frame, Insets insets) {

    // A null line style makes the background fill-only.
    setLineStyle(null);
    setFillStyle(fill);
    // With no frame or a zero radius, the fill is the parallelogram (x0,y0), (x1,y1), (x1+width,
    // y1+height), (x0+width, y0+height) drawn from the scratch arrays. Otherwise insets must be
    // non-null, because they grow the box outward.
    if (frame == null || frame.radius() == 0) {
      xpoints[0] = x0;
      xpoints[1] = x1;
      xpoints[2] = x1 + width;
      xpoints[3] = x0 + width;
      ypoints[0] = y0;
      ypoints[1] = y1;
      ypoints[2] = y1 + height;
      ypoints[3] = y0 + height;
      drawPolygon(xpoints, ypoints, 4, false);
    } else if (frame == MxStandardConstants.Decoration.ROUND) {
      // The rounded cases use y1-y0, not height, as the vertical extent and shrink the inset box
      // by a per-decoration constant; for ROUND with x0=10 and insets.left=5 the box starts at x
      // 6.
      fillRoundRect(x0 - insets.left + 1, y0 - insets.top + 1,
        width + insets.left + insets.right - 3, y1 - y0 + insets.top + insets.bottom - 3,
        null, fill, frame.radius(), 1);
    } else if (frame == MxStandardConstants.Decoration.THINROUND) {
      fillRoundRect(x0 - insets.left, y0 - insets.top,
        width + insets.left + insets.right - 2, y1 - y0 + insets.top + insets.bottom - 1,
        null, fill, frame.radius(), 1);
    } else if (frame == MxStandardConstants.Decoration.ROUNDSHADOW) {
      fillRoundRect(x0 - insets.left, y0 - insets.top,
        width + insets.left, y1 - y0 + insets.top,
        null, fill, frame.radius(), 1);
    } else {
      fillRoundRect(x0 - insets.left, y0 - insets.top,
        width + insets.left + insets.right - 7, y1 - y0 + insets.top + insets.bottom - 6,
        null, fill, frame.radius(), 1);
    }
  }

  ///////////// DRAW FUNCTIONS //////////////////
  public abstract void drawLine(int x0, int y0, int x1, int y1);
  public abstract void drawLine(float x0, float y0, float x1, float y1);
  public abstract void drawRect(int x, int y, int width, int height);
  public abstract void drawOval(int x, int y, int width, int height, int start, int end);
  public abstract void drawPolygon(int[] xpoints, int[] ypoints, int length, boolean closed);
  public abstract void drawPolyline(int[] xpoints, int[] ypoints, int length);

  ///////////// CLIP FUNCTIONS //////////////////
  public abstract void setClipRect(MxRectangle clip);
  public abstract void setClipPolygon(Polygon clip);
  public abstract void drawLine(float x0, float y0, float x1, float y1, float width);
  public abstract void drawThickLine(int[] xpoints, int[] ypoints, int length, int width, int strokePattern, int startX, int startY, int endX, int endY);
  public void drawThickLineCenter(int[] xpoints, int[] ypoints, int length, int width, int centerX, int centerY) {
    // Stroke pattern 0, with the centre passed as both the start and the end point.
    drawThickLine(xpoints, ypoints, length, width, 0, centerX, centerY, centerX, centerY);
  }
  public abstract void drawStrokedGridLine(int[] xpoints, int[] ypoints, int length, int strokePattern);

  public final void drawTriangle(int x3, int y3, int x1, int y1, int x2, int y2, int size, int border) {

    this.xpoints[0] = x3;
    this.xpoints[1] = x1;
    this.xpoints[2] = x2;
    this.ypoints[0] = y3;
    this.ypoints[1] = y1;
    this.ypoints[2] = y2;
    // vx and vy shift a copy of the triangle so that its first vertex lands at (size, border); for
    // example x3=40 and size=10 give vx=30, so xpoints[3]=10 and xpoints[4]=x1-30.
    int vx = x3 - size;
    int vy = y3 - border;
    this.xpoints[3] = x3 - vx;
    this.xpoints[4] = x1 - vx;
    this.xpoints[5] = x2 - vx;
    this.ypoints[3] = y3 - vy;
    this.ypoints[4] = y1 - vy;
    this.ypoints[5] = y2 - vy;

    // Only three points are counted; the shifted copy travels in slots 3 to 5 of the same array.
    drawPolygon(this.xpoints, this.ypoints, 3, true);
  }

  public void drawBounded(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int dx0, int dy0, int dx1, int dy1, int dx2, int dy2, int dx3, int dy3, MxFillStyle fill, boolean dep) {

    // With dep false nothing is drawn; the shape uses whatever line and fill styles are currently
    // installed.
    if (!dep) {
      return;
    }
    // setBounded takes all x values first and then all y values, unlike the interleaved order of
    // drawBounded's parameters.
    setBounded(x0, x1, x2, x3, y0, y1, y2, y3, dx0, dx1, dx2, dx3, dy0, dy1, dy2, dy3);
    drawPolygon(xpoints, ypoints, 4, true);
  }

  /**
   * Slots 0 to 3 hold the first quadrilateral and slots 4 to 7 the second, in the same corner
   * order.
   */
  protected void setBounded(int x0, int x1, int x2, int x3, int y0, int y1, int y2, int y3, int dx0, int dx1, int dx2, int dx3, int dy0, int dy1, int dy2, int dy3) {

    xpoints[0] = x0;
    xpoints[1] = x1;
    xpoints[2] = x2;
    xpoints[3] = x3;
    ypoints[0] = y0;
    ypoints[1] = y1;
    ypoints[2] = y2;
    ypoints[3] = y3;

    xpoints[4] = dx0;
    xpoints[5] = dx1;
    xpoints[6] = dx2;
    xpoints[7] = dx3;
    ypoints[4] = dy0;
    ypoints[5] = dy1;
    ypoints[6] = dy2;
    ypoints[7] = dy3;
  }

  public void drawParalel(int x0, int y0, int x1, int y1, int dw, int dh, int dx0, int dy0, int dx1, int dy1, int wd, int hd, MxFillStyle fill, boolean dep) {

    if (!dep) {
      return;
    }
    setParalel(x0, x1, dw, y0, y1, dh, dx0, dx1, wd, dy0, dy1, hd);
    drawPolygon(xpoints, ypoints, 4, true);
  }

  /**
   * Each face is the parallelogram built from an edge and a shift: with x0=0, x1=10 and dw=0 the
   * first face's x values are 0, 10, 10, 0, and y values are y0, y1, y1+dh, y0+dh.
   */
  protected void setParalel(int x0, int x1, int dw, int y0, int y1, int dh, int dx0, int dx1, int wd, int dy0, int dy1, int hd) {

    xpoints[0] = x0;
    xpoints[1] = x1;
    xpoints[2] = x1 + dw;
    xpoints[3] = x0 + dw;
    ypoints[0] = y0;
    ypoints[1] = y1;
    ypoints[2] = y1 + dh;
    ypoints[3] = y0 + dh;

    xpoints[4] = dx0;
    xpoints[5] = dx1;
    xpoints[6] = dx1 + wd;
    xpoints[7] = dx0 + wd;
    ypoints[4] = dy0;
    ypoints[5] = dy1;
    ypoints[6] = dy1 + hd;
    ypoints[7] = dy0 + hd;
  }

  public final void drawPolygon(Polygon polygon, int width, int height) {

    // The buffers grow to hold the polygon plus its shifted copy; replacing them makes any array
    // obtained earlier through xpoints() or ypoints() stale.
    if (xpoints.length < polygon.npoints * 2) {
      xpoints = new int[polygon.npoints * 2];
    }
    if (ypoints.length < polygon.npoints * 2) {
      ypoints = new int[polygon.npoints * 2];
    }

    // The copy is shifted so that its first point lands at (width, height): a first point (3,4)
    // with width 10 and height 20 gives an offset of (7,16).
    int px = width - polygon.xpoints[0];
    int py = height - polygon.ypoints[0];

    for (int i = 0; i < polygon.npoints; i++) {
      xpoints[i] = polygon.xpoints[i];
      ypoints[i] = polygon.ypoints[i];
      xpoints[i + polygon.npoints] = xpoints[i] + px;
      ypoints[i + polygon.npoints] = ypoints[i] + py;
    }
    drawPolygon(xpoints, ypoints, polygon.npoints, true);
  }

  public final void drawLine(int x0, int y0, int x1, int y1, MxLineStyle line, int dx0, int dy0, int dx1, int dy1) {

    // Outline only: the fill style is cleared before the line style is installed.
    setFillStyle(null);
    setLineStyle(line);

    xpoints[0] = x0;
    xpoints[1] = x1;
    xpoints[2] = dx0;
    xpoints[3] = dx1;
    ypoints[0] = y0;
    ypoints[1] = y1;
    ypoints[2] = dy0;
    ypoints[3] = dy1;

    // Two points are counted, and the offset pair follows in slots 2 and 3.
    drawPolygon(xpoints, ypoints, 2, true);
  }

  /**
   * The default ignores width and height and draws the plain polygon; subclasses may override to
   * animate.
   */
  public void drawAnimatedPolygon(Polygon polygon, int width, int height) {

    drawPolygon(polygon);
  }

  public void drawAnimatedPolyline(Polygon polyline, int width, int height) {

    drawPolyline(polyline.xpoints, polyline.ypoints, polyline.npoints);
  }

  public abstract void drawChars(char[] data, int offset, int length, int x, int y, Color foreground);
  public abstract void drawString(String string, int x, int y, Color foreground);

  protected abstract void buildPolygonRenderer();
  protected abstract void buildPieRenderer();
  protected abstract void buildCurveRenderer();

  public final MxPieRenderer getPieRenderer() {

    if (pieRenderer == null) {
      buildPieRenderer();
    }
    return pieRenderer;
  }

  public final MxPolygonRenderer getPolygonRenderer() {

    if (polygonRenderer == null) {
      buildPolygonRenderer();
    }
    return polygonRenderer;
  }

  public final MxCurveRenderer getCurveRenderer() {

    if (curveRenderer == null) {
      buildCurveRenderer();
    }
    return curveRenderer;
  }

  public abstract void fillPolygon(FxFloatPolygon polygon);

  public final void drawPolygon(Polygon polygon) {

    drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, false);
  }

  public final void drawLine(int x0, int y0, int x1, int y1, Color color) {

    // These colour wrappers install the shared solid style and clear the other one, so fillPolygon
    // paints without an outline and drawPolygon paints without a fill.
    setSolidLine(color);
    drawLine(x0, y0, x1, y1);
  }

  public final void fillPolygon(int[] xpoints, int[] ypoints, int npoints, Color color) {

    setSolidFill(color);
    drawPolygon(xpoints, ypoints, npoints, false);
  }

  public final void fillPolygon(Polygon polygon, Color color) {

    fillPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, color);
  }

  public final void fillRect(int x, int y, int width, int height, Color color) {

    setSolidFill(color);
    // A negative width is normalised to a positive one (x=50, width=-20 becomes x=30, width=20);
    // height is passed through unchanged.
    if (width < 0) {
      x = x + width;
      width = -width;
    }
    drawRect(x, y, width, height);
  }

  public final void drawRect(int x, int y, int width, int height, Color color) {

    setSolidLine(color);
    drawRect(x, y, width, height);
  }

  public final void drawRect(int x, int y, int width, int height, Color line, Color fill) {

    // A null fill falls back to an outline only; otherwise both shared styles are installed,
    // giving a filled and outlined rectangle.
    if (fill == null) {
      drawRect(x, y, width, height, line);
    } else {
      solidLine.color = line;
      setLineStyle(solidLine);
      solidFill.color = fill;
      setFillStyle(solidFill);
      drawRect(x, y, width, height);
    }
  }

  public final void drawPolygon(int[] xpoints, int[] ypoints, int npoints, Color color) {

    setSolidLine(color);
    drawPolygon(xpoints, ypoints, npoints, false);
  }

  public final void drawPolygon(Polygon polygon, Color color) {

    drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, color);
  }

  public final void drawPolyline(int[] xpoints, int[] ypoints, int npoints, Color color) {

    setSolidLine(color);
    drawPolyline(xpoints, ypoints, npoints);
  }

  public final void drawVertex(int x0, int y0, int x1, int y1, int x2, int y2, Color color) {

    // Draws the three edges of the triangle formed by the three points, all in one colour.
    drawLine(x0, y0, x1, y1, color);
    drawLine(x0, y0, x2, y2, color);
    drawLine(x2, y2, x1, y1, color);
  }

  public void setSolidFill(Color color) {

    solidFill.color = color;
    setFillStyle(solidFill);
    setLineStyle(null);
  }

  public void setSolidLine(Color color) {

    solidLine.color = color;
    setFillStyle(null);
    setLineStyle(solidLine);
  }

///////////// DRAW FUNCTIONS //////////////////
  public void drawRectangle(int x, int y, int width, int height, MxLineStyle line, MxFillStyle fill) {

    getPolygonRenderer().drawRectangle(x, y, width, height, line, fill);
  }

  /**
   * Draws an extruded rectangle: the top edge (x,y)-(x+width,y) is extended down by height, the
   * back face is the same edge shifted to (dx,dy), and fill is used for both faces with dep set to
   * true.
   */
  public void drawRectangle(int x, int y, int width, int height, MxLineStyle line, MxFillStyle fill, int dx, int dy) {

    drawParalel (x, y, x + width, y, 0, height, line, fill, 
                    dx, dy, dx + width, dy, 0, height, fill, true);
  }

  public void drawParalel(int x0, int y0, int x1, int y1, int width, int height, MxLineStyle line, MxFillStyle fill, int dx0, int dy0, int dx1, int dy1, int dwidth, int dheight, MxFillStyle fill2, boolean dep) {

    getPolygonRenderer().drawParalel(x0, y0, x1, y1, width, height, line, fill, dx0, dy0, dx1, dy1, dwidth, dheight, fill2, dep);
  }

  public void drawBounded(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, MxLineStyle line, MxFillStyle fill, int dx0, int dy0, int dx1, int dy1, int dx2, int dy2, int dx3, int dy3, MxFillStyle fill2, boolean dep) {

    getPolygonRenderer().drawBounded(x0, y0, x1, y1, x2, y2, x3, y3, line, fill, dx0, dy0, dx1, dy1, dx2, dy2, dx3, dy3, fill2, dep);
  }

  public void drawPathVertex(int align, int pencil, Polygon basic, MxLineStyle line, MxFillStyle fill) {

    getPolygonRenderer().drawPathVertex(align, pencil, basic, line, fill);
  }

  public void drawPathParalel(Polygon basic, int dx, int dy, MxLineStyle line, MxFillStyle fill) {

    getPolygonRenderer().drawPathParalel(basic, dx, dy, line, fill);
  }

  public void drawPathBounded(Polygon basic0, Polygon basic1, MxLineStyle line, MxFillStyle fill) {

    getPolygonRenderer().drawPathBounded(basic0, basic1, line, fill);
  }

  public void drawPolygon(MxPolygon flatPolygon, MxLineStyle line, MxFillStyle fill, int dx, int dy) {

    getPolygonRenderer().drawPolygon(flatPolygon, line, fill, dx, dy);
  }

  public void drawPolygon(MxPolygon polygon, MxLineStyle line, MxFillStyle fill) {

    getPolygonRenderer().drawPolygon(polygon, line, fill);
  }

  public abstract void drawPathBounded(Polygon basic0, Polygon basic1);
  public abstract void drawPathVertex(int align, int pencil, Polygon basic);
  public abstract void drawPathParalel(Polygon basic, int dx, int dy);

  public MxPopup getPopup() {

    return popup;
  }

  /**
   * An existing popup is restyled rather than replaced, so callers holding the old reference keep
   * a valid object.
   */
  public void createPopup(MxWidgetStyle popupStyle) {

    if (popup == null) {
      popup = new MxPopup(popupStyle);
    } else {
      popup.setStyle(popupStyle);
    }
  }

  public void drawArc(MxPieOval oval, int start, int end, Color foreground) {

    MxPieRenderer renderer = getPieRenderer();
    // The oval is used at zero offset, and the null second colour leaves the arc as an outline
    // only.
    renderer.setBounds(oval, 0, 0);
    renderer.init(foreground, (Color) null);
    renderer.arc(start, end);
    renderer.draw();
  }

  public void fillPieNew(MxPieOval oval, MxPieOval inner, int start, int end, MxGradientFillShadowStyle gradient, Color foreground) {

    // Without a gradient fill style, a new solid fill in the foreground colour is used; it is a
    // fresh object, so the shared solid fill is not disturbed.
    MxFillStyle fillStyle = gradient.getFillStyle();
    if (fillStyle == null) {
      MxFillStyleSolid pieFill = new MxFillStyleSolid();
      pieFill.color = foreground;
      fillStyle = pieFill;
    }
    fillPieNew(oval, inner, start, end,
      getSolidLine$(gradient.outlineColor), fillStyle, gradient.shadowOffsetX, gradient.shadowOffsetY, gradient.shadowColor);
  }

  public void fillPieNew(MxPieOval oval, MxPieOval inner, int start, int end, MxLineStyle line, MxFillStyle fill, int dx, int dy, Color shadowColor) {

    // A zero sweep draws nothing, not even a shadow.
    if (end == 0) {
      return;
    }
    MxPieRenderer renderer;
    // The shadow is drawn only when dx is non-zero and a colour is set, so a vertical-only offset
    // draws none; the ovals are moved in place and moved back afterwards, so they must not be
    // shared with concurrent drawing.
    if (dx != 0 && shadowColor != null) {
      oval.translate(dx, dy);
      if (inner != null) {
        inner.translate(dx, dy);
      }
      fillPie(oval, inner, start, end, null, getSolidFill$(shadowColor));
      if (inner != null) {
        inner.translate(-dx, -dy);
      }
      oval.translate(-dx, -dy);
    }
    if (line == null && fill == null) {
      return;
    }
    // Linear gradients are fitted to the oval's bounding box, while radial ones keep their own
    // geometry.
    if (fill != null
      && fill.isGradient() && !fill.isRadial()) {
      ((MxFillStyleGradient) fill).setTransform(oval.x(), oval.y(), oval.width(), oval.height());
    }
    renderer = getPieRenderer();
    if (fill != null
      && fill.isGradient() && fill.isRadial()) {
      // A radial gradient is painted by the renderer itself, so the plain pie that follows draws
      // only the outline, with a null fill.
      renderer.gradientH(oval, inner, start, end, 0, (MxFillStyleGradient) fill, 0, 0, 0, true);
      if (line != null) {
        _fillPlainPie(renderer, line, null, inner, oval, start, end);
      }
    } else {
      _fillPlainPie(renderer, line, fill, inner, oval, start, end);
    }
  }

  public void fillPie(MxPieOval oval, MxPieOval inner, int start, int end, MxLineStyle line, MxFillStyle fill) {

    if (end == 0) {
      return;
    }
    // Any gradient is painted first by gradientH; clearing fill afterwards makes the plain pie add
    // only the outline.
    MxPieRenderer renderer = getPieRenderer();
    if (fill != null && fill.isGradient()) {
      if (fill.isVertical()) {
      }
      renderer.gradientH(oval, inner, start, end, 0, (MxFillStyleGradient) fill, 0, 0, 0, true);
      fill = null;
    }
    _fillPlainPie(renderer, line, fill, inner, oval, start, end);
  }

  private void _fillPlainPie(MxPieRenderer renderer, MxLineStyle line, MxFillStyle fill, MxPieOval inner, MxPieOval oval, int start, int end) {

    // end is the sweep: with start 30 and end 90 the outer arc runs from 30 through 90 degrees,
    // and the inner arc starts at 120 with sweep -90 back to 30, so the two arcs form one closed
    // ring. Without an inner oval the path runs through the centre, giving a wedge.
    renderer.init(line == null ? null : line.color, fill);
    if (inner == null) {
      renderer.center(oval, 0, 0);
    } else {
      renderer.arc(inner, 0, 0, start + end, -end);
    }
    renderer.arc(oval, 0, 0, start, end);
    renderer.close();
    renderer.draw();
  }

  public void fillSegment(MxPieOval oval, int start, int end, MxGradientFillShadowStyle gradient) {

    MxFillStyle fillStyle = gradient.getFillStyle();
    // getSolidLine$ recolours the shared solid line before the zero-sweep check.
    MxLineStyle lineStyle = getSolidLine$(gradient.outlineColor);
    if (end == 0) {
      return;
    }
    // The shadow is painted first, with the oval shifted in place and restored, so the segment
    // itself is drawn over it.
    if (gradient.hasShadow()) {
      oval.translate(gradient.shadowOffsetX, gradient.shadowOffsetY);
      fillSegment(oval, null, getSolidFill$(gradient.shadowColor), start, end);
      oval.translate(-gradient.shadowOffsetX, -gradient.shadowOffsetY);
    }
    if (lineStyle == null && fillStyle == null) {
      return;
    }
    if (fillStyle != null
      && fillStyle.isGradient() && !fillStyle.isRadial()) {
      ((MxFillStyleGradient) fillStyle).setTransform(oval.x(), oval.y(), oval.width(), oval.height());
    }
    fillSegment(oval, lineStyle, fillStyle, start, end);
  }

  public void fillSegment(MxPieOval oval, MxLineStyle line, MxFillStyle fill, int start, int end) {

    // The arc is finished with join rather than close, so this path differs from the pie paths,
    // which close through a centre or an inner arc.
    MxPieRenderer renderer = getPieRenderer();
    renderer.init(line == null ? null : line.color, fill);
    renderer.arc(oval, 0, 0, start, end);
    renderer.join();
    renderer.draw();
  }

  public void fillOval(MxPieOval oval, MxLineStyle line, MxFillStyle fill) {

    MxPieRenderer renderer = getPieRenderer();
    // A gradient is painted by gradientH over the full 360 degrees; fill is then cleared, so the
    // outline pass gets a null fill colour.
    if (fill != null && fill.isGradient()) {
      if (fill.isVertical()) {
      }
      renderer.gradientH(oval, null, 0, 360, 0, (MxFillStyleGradient) fill, 0, 0, 0, false);
      fill = null;
    }
    renderer.init(line == null ? null : line.color, fill == null ? null : fill.getFillColor());
    renderer.arc(oval, 0, 0, 0, 360);
    renderer.close();
    renderer.draw();
  }

  public void fillOval(MxPieOval oval, Color color, Color anchor) {

    MxPieRenderer renderer = getPieRenderer();
    // Both colours go straight to the renderer, drawing a full 360-degree oval.
    renderer.init(color, anchor);
    renderer.arc(oval, 0, 0, 0, 360);
    renderer.close();
    renderer.draw();
  }

  public void drawThickCurve(int[] xpoints, int[] ypoints, int length, int style, int cap, int x, int y) {

    // The curve uses the shared solid line's current colour, not whatever line style was last
    // installed; calling getCurveRenderer first makes sure the field read directly on the next
    // line exists.
    getCurveRenderer().init(solidLine.color, cap, style);
    curveRenderer.setMorhpPoint(x, y);
    curveRenderer.drawCurve(xpoints, ypoints, length);
  }

  public void setOutlineText(boolean b) {
  }

  protected int[] xpoints() {

    return xpoints;
  }

  protected int[] ypoints() {

    return ypoints;
  }

  public void fillRoundRect(int x0, int y0, int width, int height, Color outline, Color fill, int radius, int frame) {

    MxCurveRenderer curve = getCurveRenderer();
    // A fully transparent fill colour is treated as no fill.
    curve.init(outline, fill != null && fill.getAlpha() == 0 ? null : fill, frame);
    // The path starts on the left edge, radius below the top, and draws each corner as a curve
    // with the corner point as control point and straight edges between them; x0=0, width=100 and
    // radius 10 give a top edge from (10,0) to (90,0).
    curve.moveTo(x0, y0 + radius);
    curve.curve(x0, y0, x0 + radius, y0);
    curve.line(x0 + width - radius, y0);
    curve.curve(x0 + width, y0, x0 + width, y0 + radius);
    curve.line(x0 + width, y0 + height - radius);
    curve.curve(x0 + width, y0 + height, x0 + width - radius, y0 + height);
    curve.line(x0 + radius, y0 + height);
    curve.curve(x0, y0 + height, x0, y0 + height - radius);
    curve.line(x0, y0 + radius);
    curve.close();
    curve.draw();
  }

  public void fillRoundRect(int x0, int y0, int width, int height, Color outline, MxFillStyle fill, int radius, int frame) {

    MxCurveRenderer curve = getCurveRenderer();
    // Same rounded path as the colour overload, but the fill style is passed on unchanged, with no
    // transparency check.
    curve.init(outline, fill, frame);
    curve.moveTo(x0, y0 + radius);
    curve.curve(x0, y0, x0 + radius, y0);
    curve.line(x0 + width - radius, y0);
    curve.curve(x0 + width, y0, x0 + width, y0 + radius);
    curve.line(x0 + width, y0 + height - radius);
    curve.curve(x0 + width, y0 + height, x0 + width - radius, y0 + height);
    curve.line(x0 + radius, y0 + height);
    curve.curve(x0, y0 + height, x0, y0 + height - radius);
    curve.line(x0, y0 + radius);
    curve.close();
    curve.draw();
  }

  public boolean setTextAntialiasing(boolean antiAliasing) {

    // The default surface does not support text antialiasing and reports false.
    return false;
  }

  public void drawPolygonCenter(int[] xpoints, int[] ypoints, int npoints, int centerX, int centerY) {

    // The default ignores the centre and draws the open polygon; subclasses may override.
    drawPolygon(xpoints, ypoints, npoints, false);
  }
}
