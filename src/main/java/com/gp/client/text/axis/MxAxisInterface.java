package com.gp.client.text.axis;

import com.gp.api.styles.axis.MxAxisStyle;

/**
 * What an axis offers to the axis renderer that lays out and draws its labels. Positions are
 * screen coordinates relative to the parent frame; placement codes are 0 left, 1 top, 2 right
 * and 3 bottom.
 */
public interface MxAxisInterface
{
  /** @return the style of the axis labels, title and groups */
  public MxAxisStyle getStyle();

  /** @return the placement code: 0 left, 1 top, 2 right, 3 bottom */
  public int getPlacement();

  /**
   * The first end of the axis line, relative to the parent frame.
   */
  public int getOriginX();

  public int getOriginY();

  /** @return horizontal length of the axis in pixels (0 for a vertical axis) */
  public int getExtentX();

  /** @return vertical length of the axis in pixels (0 for a horizontal axis) */
  public int getExtentY();

  /** @return the length of the axis line, along a slant if both extents are set */
  public float getLength();

  /** @return screen x of the label with the given index */
  public int getLabelPositionX(int n);

  /** @return screen y of the label with the given index */
  public int getLabelPositionY(int n);

  /** @return the room, in pixels, that the label with the given index may take along the axis */
  public int sizeAt(int n);

  /** @return true when the labels sit in the middle of buckets instead of on ticks */
  public boolean isBucketed();

  /** @return true when the axis shows a numeric scale */
  public boolean isScale();

  /**
   * Placement code 0.
   */
  public boolean isLeft();

  /**
   * Placement code 2.
   */
  public boolean isRight();

  /** @return true when the axis sits at the left or right (a vertical axis) */
  public boolean isLeftRight();
}
