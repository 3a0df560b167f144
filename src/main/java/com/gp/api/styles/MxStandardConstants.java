/*
 * Groups the typed constants that styles use for decoration, text alignment, placement and
 * orientation. Each nested class extends MxConstants and pairs public int ids with named instances
 * built through a private constructor, so the listed instances are the only ones, and style fields
 * hold those instances. Decoration also carries a corner radius per instance, the alignment
 * classes can test for opposite sides, and Placement derives its orientation from one bit of the
 * id.
 */
package com.gp.api.styles;

import com.gp.api.styles.primitives.MxConstants;

import java.awt.Color;

/**
 * @exclude
 */

public final class MxStandardConstants
{

public static class Decoration extends MxConstants
{
    public final static int None = 0, Simple = 1, 
                            Bevel = 2, Shadow = 3, Double = 4, Round = 5, RoundShadow = 6,
                            FrameOpened = 7, FrameClosed = 8, FrameTopBottom = 9, ThinRound = 10,
                            FrameRound = 11, FrameClock = 12, Emboss = 13;


  /** Shadow color */
  public final static Color shadowColor = new Color(192, 192, 192, 128);

    
  /**
   * Radius of corners
   */         
   public int radius = 0;

    
  /**
   * Decorations built without a radius get 0, as NONE, BORDER, DOUBLE, BEVEL, EMBOSS and SHADOW
   * do.
   */
  private Decoration(int value, String name)
  {
    this(value, name, 0);
  }

  private Decoration(int value, String name, int radius)
  {
    super(value, name);
    this.radius = radius;
  }

  /**
   * Returns the radius given at construction, for example 8 for ROUND and 40 for FRAMECLOCK.
   */
  public int radius()
  {
    return radius;
  }

  public static final Decoration NONE = new Decoration(None, "None");
  /**
   * BORDER uses the Simple id 1; the constant name and the id name differ.
   */
  public static final Decoration BORDER = new Decoration(Simple, "Simple");
  public static final Decoration DOUBLE = new Decoration(Double, "Double");
  public static final Decoration BEVEL = new Decoration(Bevel, "Bevel");
  public static final Decoration EMBOSS = new Decoration(Emboss, "Emboss");

  /**
   * Rounded and framed decorations pass their own radius; ROUNDSHADOW uses 12, FRAMETOPBOTTOM 10
   * and FRAMEROUND 20.
   */
  public static final Decoration THINROUND = new Decoration(ThinRound, "ThinRound", 8);
  public static final Decoration ROUND = new Decoration(Round, "Round", 8);
  public static final Decoration SHADOW = new Decoration(Shadow, "Shadow");
  public static final Decoration ROUNDSHADOW = new Decoration(RoundShadow, "RoundShadow", 12);

  public static final Decoration FRAMEOPENED = new Decoration(FrameOpened, "FrameOpened", 8);
  public static final Decoration FRAMECLOSED = new Decoration(FrameClosed, "FrameClosed", 8);
  public static final Decoration FRAMETOPBOTTOM = new Decoration(FrameTopBottom, "FrameTopBottom", 10);
  public static final Decoration FRAMEROUND = new Decoration(FrameRound, "FrameRound", 20);
  public static final Decoration FRAMECLOCK = new Decoration(FrameClock, "FrameClock", 40);
}// Decoration


//**** Local types ************************************************************
/**
 * horizontal alignment. Used for text rendering.
 */
public static class HAlignment extends MxConstants
{
    public final static int Left = 0, Right = 1, Center = 2;

    private HAlignment(int value, String name){super(value, name);}

    /**
     *  Returns <code>true</code> if this alignment is opposite to input parameter.
     *  Input alignment can be <b>Left</b> or <b>Right</b>, otherwise return <code>false</code>.
     *
     * @param alignment Input value this alignment is compared with.
     */
    public boolean isOppositeTo(HAlignment alignment)
    {
        // Only a Left and Right pair matches, in either order: LEFT against RIGHT gives true,
        // while LEFT against LEFT or anything against CENTER gives false.
        return (value == Left && alignment.value == Right)
                || (value == Right && alignment.value == Left);
    }

    public static final HAlignment LEFT = new HAlignment(Left, "Left");
    public static final HAlignment RIGHT = new HAlignment(Right, "Right");
    public static final HAlignment CENTER = new HAlignment(Center, "Center");
}

/**
 * vertical alignment. Used for text rendering.
 */
public static class VAlignment extends MxConstants
{
    public final static int Top = 0, Middle = 1, Bottom = 2;

    private VAlignment(int value, String name)
    {
        super(value, name);
    }

    /**
     *  Returns <code>true</code> if this alignment is opposite to input parameter.
     *  Input alignment can be <b>Top</b> or <b>Bottom</b>, otherwise return <code>false</code>.
     *
     * @param alignment Input value this alignment is compared with.
     */
    public boolean isOppositeTo(VAlignment alignment)
    {
        // Same rule for Top and Bottom: MIDDLE is never opposite to anything, and equal values are
        // not opposite.
        return (value == Top && alignment.value == Bottom)
                || (value == Bottom && alignment.value == Top);
    }

    public static final VAlignment TOP = new VAlignment(Top, "Top");
    public static final VAlignment MIDDLE = new VAlignment(Middle, "Middle");
    public static final VAlignment BOTTOM = new VAlignment(Bottom, "Bottom");
}


/**
 * this class specifies the text according to framing element.
 */
public static class Placement extends MxConstants
{
    /**
     * The ids are laid out so the 2 bit marks the side: 0 and 1 are top and bottom, 2 and 3 are
     * left and right.
     */
    public final static int
            Top = 0,
            Bottom = 1,
            Left = 2,
            Right = 3;

    /**
     * Is text horizontal?
     */
    public boolean isHorizontal()
    {
        // Top 0 and Bottom 1 have the 2 bit clear, so they are horizontal; a new id such as 4
        // would also test horizontal, because 4 & 2 is 0.
        return (value & 2) == 0;
    }

    /**
     * Is text vertical?
     */
    public boolean isVertical()
    {
        // Exact complement of isHorizontal: Left 2 and Right 3 have the 2 bit set.
        return (value & 2) != 0;
    }

    private Placement(int value, String name)
    {
        super(value, name);
    }


    public static final Placement TOP = new Placement(Top, "Top");
    public static final Placement BOTTOM = new Placement(Bottom, "Bottom");
    public static final Placement LEFT = new Placement(Left, "Left");
    public static final Placement RIGHT = new Placement(Right, "Right");
}

/**
 * this class specifies the rotation of text .
 */
public static class TextOrientation extends MxConstants
{
    /**
     * Ids for how text is rotated; unlike Placement, no method derives anything from them.
     */
    public final static int
            Horizontal = 0,
            Vertical = 1,
            Slanted = 2,
            Parallel = 3;

    private TextOrientation(int value, String name)
    {
        super(value, name);
    }


    public static final TextOrientation HORIZONTAL = new TextOrientation(Horizontal, "Horizontal");
    public static final TextOrientation VERTICAL = new TextOrientation(Vertical, "Vertical");
    public static final TextOrientation SLANTED = new TextOrientation(Slanted, "Slanted");
    public static final TextOrientation PARALLEL = new TextOrientation(Parallel, "Parallel");
}

/**
 * this class specifies the rotation of text for graphs.
 */
public static final class RadialLabelPlacement extends MxConstants
{
    /**
     * A separate set of ids for labels in graphs, numbered independently of TextOrientation, so
     * Slanted is 1 here but 2 there.
     */
    public final static int
            Horizontal = 0,
            Slanted = 1,
            Radial = 2;

    private RadialLabelPlacement(int value, String name)
    {
        super(value, name);
    }

    public static final RadialLabelPlacement HORIZONTAL = new RadialLabelPlacement(Horizontal, "Horizontal");
    public static final RadialLabelPlacement SLANTED = new RadialLabelPlacement(Slanted, "Slanted");
    public static final RadialLabelPlacement RADIAL = new RadialLabelPlacement(Radial, "Radial");
}

}// MxStandardConstants
