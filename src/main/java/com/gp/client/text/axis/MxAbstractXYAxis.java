package com.gp.client.text.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.axis.axis.MxFormatDimension;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxAxisRenderer;

import java.awt.Color;

/**
 * A straight value axis of a chart that does not live in an axis frame (radar and the like). It
 * maps a format dimension onto a length of size pixels starting at the origin, and uses the
 * common axis renderer for its ticks, labels and title. Subclasses give the direction.
 */
public abstract class MxAbstractXYAxis implements MxAxisInterface
{
  protected final MxAxisStyle style;
  protected final MxFormatDimension dim;
  protected final MxAxisRenderer rndr = new MxAxisRenderer();
  protected final int dashSize;
  protected final int placement;

  /** logical origin of the axis line (its first end) */
  protected int originX, originY;

  /** length of the axis line in pixels */
  protected int size;

  protected MxAbstractXYAxis(MxAxisStyle style, MxFormatDimension dim, int dashSize, int placement)
  {
    this.style = style;
    this.dim = dim;
    this.dashSize = dashSize;
    this.placement = placement;
  }

  /**
   * @return number of pixels the dimension is mapped onto
   */
  protected abstract int getExtent();

  /**
   * Maps the dimension onto the new size and measures the labels. The room the labels take around
   * the axis line is returned in extent (cleared first).
   */
  public void layout(MxGraphics g, int size, MxInsets extent)
  {
    // A negative size is taken as 0.
    this.size = Math.max(0, size);
    // The dimension is mapped before the labels are asked for, so label positions and room come
    // from the new size.
    dim.map(getExtent());
    // Cleared even for a hidden axis, so a hidden axis takes no room.
    extent.clear();

    if (!style.isVisible)
      return;

    // The renderer needs the axis, dash size, font and labels before compute.
    rndr.setAxis(this);
    rndr.setDashSize(dashSize);
    rndr.setFontMetrics(g);
    rndr.setLabelArray(dim.getLabelArray(rndr));
    rndr.setGroupArray(dim.getGroupArray(rndr));
    rndr.compute();

    addLabelInsets(extent);
  }

  /**
   * Puts the room taken by the laid out labels into the insets.
   */
  protected abstract void addLabelInsets(MxInsets extent);

  /**
   * Paints labels and ticks; the axis line itself is drawn only when main is set. Labels without a
   * color of their own take the given one.
   */
  public void paint(MxGraphics g, Color color, boolean main)
  {
    if (!style.isVisible)
      return;

    // Only the main axis draws its line, so a shared line is drawn once.
    if (main && style.drawLine)
      g.drawLine(originX, originY, originX + getExtentX(), originY + getExtentY(), color);

    // A label colour in the style takes precedence over the given one.
    rndr.draw(g, style.labelStyle.color == null ? color : style.labelStyle.color, 0, 0, 0, 0);
  }

  public void setOriginX(int x)
  {
    originX = x;
  }

  public void setOriginY(int y)
  {
    originY = y;
  }

  public int getOriginX()
  {
    return originX;
  }

  public int getOriginY()
  {
    return originY;
  }

  public MxAxisStyle getStyle()
  {
    return style;
  }

  public int getPlacement()
  {
    return placement;
  }

  public float getLength()
  {
    return size;
  }

  public int sizeAt(int n)
  {
    return dim.sizeAt(n);
  }

  public boolean isBucketed()
  {
    return dim.isBucketed();
  }

  public boolean isScale()
  {
    return dim.isScaleDimension();
  }

  public boolean isLeft()
  {
    // Placement codes: 0 left, 1 top, 2 right, 3 bottom.
    return placement == 0;
  }

  public boolean isRight()
  {
    return placement == 2;
  }

  public boolean isLeftRight()
  {
    return placement == 0 || placement == 2;
  }

  /**
   * Position of a dimension offset along the axis, the reversed style flag applied.
   */
  protected final int along(int n)
  {
    // A reversed axis counts from the other end; with extent 100, offset 30 becomes 70.
    return style.isReversed ? dim.extent() - n : n;
  }

  /**
   * Axis running upward from originY + size (first label) to originY (last label), with its
   * labels on the left.
   */
  public abstract static class Vertical extends MxAbstractXYAxis
  {
    protected Vertical(MxAxisStyle style, MxFormatDimension dim, int dashSize)
    {
      // Placement 0, so the labels go to the left.
      super(style, dim, dashSize, 0);
    }

    public int getExtentX()
    {
      return 0;
    }

    public int getExtentY()
    {
      return size;
    }

    public int getLabelPositionX(int n)
    {
      return originX;
    }

    public int getLabelPositionY(int n)
    {
      // dimension offsets grow from the first label; a vertical axis grows upward on screen
      return originY + size - along(dim.getLabelPosition(n)) * size / Math.max(1, dim.extent());
    }

    protected void addLabelInsets(MxInsets extent)
    {
      extent.left = rndr.requiredWidth();
      // the first label sits at the bottom end unless the axis is reversed
      extent.bottom = style.isReversed ? rndr.requiredFinalMarginHeight() : rndr.requiredFirstMarginHeight();
      extent.top = style.isReversed ? rndr.requiredFirstMarginHeight() : rndr.requiredFinalMarginHeight();
    }
  }
}
