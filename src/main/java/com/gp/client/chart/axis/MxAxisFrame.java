/*
 * Computes the geometry of an axis-framed chart with optional 3D depth and x-axis tilt. setBounds
 * stores the bounds one pixel smaller and turns the frame-style percentages into pixel depth, tilt
 * and shadow offsets. It also picks a frame decoration by frame type and builds the x axis from
 * the column labels. layout must follow; it retries, shrinking the tilt and then the depth by a
 * tenth each time, until the axis and plot area are big enough. assign and mouseDragged change
 * depth and tilt interactively and write them to the style only when a relayout with the
 * remembered graphics succeeds. paintLimits draws limit strips and alternating group backgrounds
 * through the decoration.
 */
package com.gp.client.chart.axis;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxChartImplementorInterface;
import com.gp.client.chart.MxLegendElementProducer;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.chart.axis.frame.MxEmptyFrameDecoration;
import com.gp.client.chart.axis.frame.MxFrameDecoration;
import com.gp.client.chart.axis.frame.MxPlainFrameDecoration;
import com.gp.client.chart.axis.frame.MxThickFrameDecoration;
import com.gp.client.chart.axis.frame.MxTrayFrameDecoration;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Point;

public abstract class MxAxisFrame implements MxChartImplementorInterface {
  //--------------------------------------------------------------------

  protected MxFrameDecoration frameDecoration;

  public MxFrameChartStyle style;
  protected MxChartModel model;

  /**
   * Holds width and height one less than the rectangle passed to setBounds; getBounds hands out a
   * copy.
   */
  private final MxRectangle bounds = new MxRectangle();

  /**
   * Filled by layoutChart to reserve room for depth and tilt; getWidth and getHeight subtract it
   * from the bounds.
   */
  final MxInsets insets = new MxInsets();

  /**
   * Depth offsets in pixels; dx may be negative, because assign allows x depth down to -100
   * percent.
   */
  protected int dx, dy;
  protected int xAxisTilt = 0;
  protected MxChartAxis xAxis, xAxis2;
  /**
   * Shadow offsets derived in setup.
   */
  protected int shadeX, shadeY;

  /**
   * Graphics remembered by _layout so that assign can relayout later; while it is null, assign
   * only updates the fields.
   */
  private MxGraphics mxg;

  //--------------------------------------------------------------------

  protected boolean frameOnly;

  //--------------------------------------------------------------------------

  public MxAxisFrame(MxFrameChartStyle style, MxChartModel model)
  {
    this.style = style;
    this.model = model;
  }

  //--------------------------------------------------------------------------

  public void setBounds(MxGraphics g, MxRectangle r)
  {
    bounds.x = r.x;
    bounds.y = r.y;
    bounds.width = r.width - 1;
    bounds.height = r.height - 1;

    // setup needs the bounds assigned first, because its percentages are applied to them.
    setup(style.frame.xDepth, style.frame.yDepth, style.frame.xTilt);

    // frame type: 0 = none, 1 = plain, 2 = tray, 3 = thick
    switch (style.frame.type.value())
    {
      case 0:
        frameDecoration = new MxEmptyFrameDecoration(this);
        break;

      case 1:
        frameDecoration = new MxPlainFrameDecoration(this);
        break;

      case 2:
        frameDecoration = new MxTrayFrameDecoration(this);
        break;

      case 3:
        frameDecoration = new MxThickFrameDecoration(this);
        break;

      default:
        frameDecoration = new MxPlainFrameDecoration(this);
        break;
    }

    xAxis = new MxChartAxis(style.xAxis, style.frame.outline, 3, style.xAxis.isReversed, frameDecoration.getDashSize(3));

    xAxis.initialize(model.getColLabels());
  } //setBounds

  //-------------------------------------------------------------------

  private void setup(int newX, int newY, int newXTilt)
  {
    // Example with is3D: xDepth 10 on width 400 gives dx 40, and yDepth 20 on height 300 gives dy
    // 60; each is then capped at the bounds. A flat chart gets 0.
    dx =         style.is3D ? Math.round(newX * bounds.width / 100f) : 0;
    dy =         style.is3D ? Math.round(Math.max(0f, newY * bounds.height / 100f)) : 0;

    dx = Math.min(dx, bounds.width);

    dy = Math.min(dy, bounds.height);

    // Tilt is a percentage of the height left after depth: 10 percent of (300-60) gives 24, and it
    // is never negative.
    xAxisTilt = style.is3D ? Math.max(0, Math.round(newXTilt * (bounds.height - dy) / 100f)) : 0;

    // In 3D the shadow follows the depth; flat charts offset it by the line width to the right and
    // upward.
    shadeX =      style.elements.drawShadow ? (style.is3D ? dx : style.elements.lineWidth) : 0;
    shadeY =      style.elements.drawShadow ? (style.is3D ? dy : -style.elements.lineWidth) : 0;
  }

  //-------------------------------------------------------------------

  public int dx()
  {
    return dx;
  }

  public int dy()
  {
    return dy;
  }

  public void layoutChart(MxGraphics g) throws MxLayoutFailedException {

    insets.top    = dy;
    // Positive depth reserves room on the right and negative depth on the left.
    insets.right  = (dx >= 0) ? dx : 0;
    insets.left   = (dx <= 0) ? -dx : 0;
    insets.bottom = 0;

    // Tilt space goes at the bottom when depth points right and at the top otherwise.
    if (dx >= 0)
      insets.bottom = xAxisTilt;
    else
      insets.top += xAxisTilt;

    g.setFont(style.font);
  }

  //-------------------------------------------------------------------

  public final void _layout(MxGraphics g) throws MxLayoutFailedException
  {
    mxg = g;

    layoutChart(g);

    // Layout fails when the x axis is shorter than 4 pixels or the plot area is under 8x8; layout
    // catches this and shrinks.
    if (xAxis.getExtentX() < 4)
      throw new MxLayoutFailedException();

    if (getWidth() < 8 || getHeight() < 8)
      throw new MxLayoutFailedException();
  }
  //-------------------------------------------------------------------

  public final void layout(MxGraphics g) throws MxLayoutFailedException
  {
    // shrink the tilt first, then the depth, until the layout fits
    while (true) {

      try {
        _layout(g);
        break;
      }
      catch(MxLayoutFailedException e) {

        if (xAxisTilt == 0 && dx == 0 && dy == 0)
          throw new MxLayoutFailedException();

        if (xAxisTilt != 0)
          xAxisTilt = xAxisTilt*9/10;
        else {
          dx = dx*9/10;
          dy = dy*9/10;
        }
      }
    }
  }

  //-------------------------------------------------------------------

  public abstract void paint(MxGraphics g);

  //-----------------------------------------------------------------------------

  public MxLegendElement[] getLegendElements()
  {
    // No rows means no legend; a single row with the column legend enabled lists columns; anything
    // else lists rows.
    if (model.getRowCount() == 0)
      return null;
    else if (model.getRowCount() <= 1 && style.legend.showColumnLegend)
      return MxLegendElementProducer.getColLegendElementsFrame(style, model);
    else // rowCount > 1 || !showColumnLegend
      return MxLegendElementProducer.getRowLegendElementsFrame(style, model);
  }

  //--------------------------------------------------------------------

  public final int getHeight() { return Math.max(bounds.height - insets.top - insets.bottom,0); }
  public final int getWidth()  { return bounds.width - insets.left - insets.right;  }
  public final int getOriginX()       { return xAxis.getOriginX(); }
  public int getOriginY() { return xAxis.getOriginY(); }

  //--------------------------------------------------------------------

  public final int getExtentX() { return xAxis.getExtentX(); }
  public final int getExtentY()  { return xAxis.getExtentY(); }

  //--------------------------------------------------------------------

  public final int getCornerX() { return getOriginX() + xAxis.getExtentX(); }
  public final int getCornerY() { return getOriginY() + xAxis.getExtentY(); }

  //--------------------------------------------------------------------

  public final int getXAxisTilt() { return xAxisTilt; }

  //--------------------------------------------------------------------

  public MxRectangle getBounds()  { return new MxRectangle(bounds); }

  //--------------------------------------------------------------------

  public abstract boolean isLeftAxisVisible();
  public abstract boolean isRightAxisVisible();
  public abstract boolean isXAtBottom();
  public final boolean isTopAxisVisible()
  {
    return xAxis2 != null && xAxis2.getStyle().isVisible;
  }
  public final boolean isBottomAxisVisible()
  {
    return xAxis != null && xAxis.getStyle().isVisible;
  }

  //--------------------------------------------------------------------

  public MxChartModel getTableModel() { return model; }

  //--------------------------------------------------------------------

  public abstract MxAxisView getView(int axis);

  public MxChartAxis getXAxis(int level)
  {
    // Any level other than 0 returns xAxis2, which this class never assigns, so it can be null.
    return level == 0 ? xAxis : xAxis2;
  }

  public abstract MxChartAxis getYAxis(int level);

  //------------------------------------------------------------------------------------------------------------------

  public void paintLimits(MxGraphics g, MxChartAxis vAxis, MxChartAxis hAxis, int hEmlargeMin)
  {
    MxAxisStyle as;

    if (hAxis != null) {

      as = hAxis.getStyle();

      // Limits with no colour or a fully transparent colour are skipped.
      for (int i = 0; i < as.limits.size(); i++) {

        MxAxisStyle.Limit limit = (MxAxisStyle.Limit)as.limits.getAtPosition(i);

        if (limit.color != null && limit.color.getAlpha() > 0)
          frameDecoration.drawLimitStripH(g, hAxis, limit.min, limit.max, limit.color);
      }

      if (hAxis.getStyle().groupStyle.evenBackground != null && hAxis.getGroupArray() != null) {

      	// Walks the groups in runs of getGroupSize and paints every second run, starting with the
      	// second. Example: with sizes 2, 3 and 2, groups 0-1 are skipped, 2-4 are drawn and 5-6
      	// are skipped. This runs only when there is more than one group and the first size is not
      	// -1.
      	int left  = 0;
        int right = hAxis.getGroupSize(left);
        int gCount = hAxis.getGroupArray().length;
        boolean lastStripDrawn = false;

        if (gCount > 1 && right != -1) {

          while (left < gCount) {

            if (lastStripDrawn)
              frameDecoration.drawGroupStripH(g, hAxis, left, left+right-1, hAxis.getStyle().groupStyle.evenBackground);

            left += right;
            right = hAxis.getGroupSize(left);

            lastStripDrawn = !lastStripDrawn;
          }
        }
      }
    }

    if (vAxis != null) {

      as = vAxis.getStyle();

      for (int i = 0; i < as.limits.size(); i++) {

        MxAxisStyle.Limit limit = (MxAxisStyle.Limit)as.limits.getAtPosition(i);

        if (limit.color != null && limit.color.getAlpha() > 0)
          frameDecoration.drawLimitStripV(g, vAxis, limit.min, limit.max, hEmlargeMin, limit.color);
      }

      // Same alternating strips for the vertical axis; the horizontal axis is passed in to span
      // the strip.
      if (vAxis.getStyle().groupStyle.evenBackground != null && vAxis.getGroupArray() != null) {

      	int left  = 0;
        int right = vAxis.getGroupSize(left);
        int gCount = vAxis.getGroupArray().length;
        boolean lastStripDrawn = false;

        if (gCount > 1 && right != -1) {

          while (left < gCount) {

            if (lastStripDrawn)
              frameDecoration.drawGroupStripV(g, vAxis, hAxis, left, left+right-1, vAxis.getStyle().groupStyle.evenBackground);

            left += right;
            right = vAxis.getGroupSize(left);

            lastStripDrawn = !lastStripDrawn;
          }
        }
      }
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  public void assign(int dx, int dy, int dxTilt)
  {
    // Clamps x depth to -100..100, y depth to 0..100 and tilt to 0 or more, all in percent.
    int _dxTilt = Math.max(0, dxTilt);
    int _dx = Math.max(-100, Math.min(100, dx));
    int _dy = Math.max(0, Math.min(100, dy));
    setup(_dx, _dy, _dxTilt);

    // On success the new percentages are stored in the style; on failure the fields are recomputed
    // from the stored style values.
    if (mxg != null)
      try {
        _layout(mxg);

        style.frame.xDepth = _dx;
        style.frame.yDepth = _dy;
        style.frame.xTilt  = _dxTilt;
      }
      catch(MxLayoutFailedException lfe) { // revert to the stored frame settings
        setup(style.frame.xDepth, style.frame.yDepth, style.frame.xTilt);
      }
  }

  //------------------------------------------------------------------------------------------------------------------

  public synchronized void mouseDragged(Point start, Point end, boolean tiltButtonDown)
  {
    // A drag is turned into percent of the bounds: 40 pixels right on a width of 400 adds 10 to
    // xDepth.
    int xDepth = style.frame.xDepth;
    int yDepth = style.frame.yDepth;
    int xTilt = style.frame.xTilt;

    if (tiltButtonDown)
      xTilt += bounds.height > dy ? Math.round((end.y-start.y) * 100f / (bounds.height - dy)) : 0;
    else {
      xDepth +=        Math.round((end.x-start.x) * 100f / bounds.width);
      yDepth +=        Math.round((end.y-start.y) * 100f / bounds.height);
    }

    assign(xDepth, yDepth, xTilt);
  }

  //------------------------------------------------------------------------------------------------------------------

  public void setFrameOnly(boolean frameOnly)
  {
    this.frameOnly = frameOnly;
  }

  //------------------------------------------------------------------------------------------------------------------

  public boolean isRotated() { return false; }

  //------------------------------------------------------------------------------------------------------------------
}
