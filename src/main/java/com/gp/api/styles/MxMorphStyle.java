package com.gp.api.styles;

import com.gp.api.styles.primitives.MxConstants;

/**
 * Animation of chart elements: how each element morphs and whether elements appear all at once,
 * row by row or column by column.<br><br>
 * A null field means "not set", so a series style falls back to the chart's element style.
 */

public class MxMorphStyle 
        extends MxStructure
{
/**
 * Both fields stay null, meaning not set, so a series style falls back to the chart's element
 * style.
 */
public MxMorphStyle()
{
}

/**
 * Either argument may be null to leave that part unset.
 */
public MxMorphStyle(MorphStyle morph, MorphStage stage)
{
  this.morph = morph;
  this.stage = stage;
}


//**** Properties **********************************************************
/**
 * Morph effect
 */
public MorphStyle morph = null;

/**
 * Staging of the elements
 */
public MorphStage stage = null;


//**** External types ****************************************************
/**
 *  <b>Morph effect</b>: the value is a bit set, grow is bit 0 and blur (fade in) is bit 1.
 */
public static class MorphStyle extends MxConstants
{
    /**
     * Bit values: a value of 3 would mean both grow and blur. The constructor is private, so only
     * NONE, GROW and BLUR exist.
     */
    public final static int None = 0, Grow = 1, Blur = 2;

    private MorphStyle(int value, String name){super(value, name);}
    public static final MorphStyle NONE = new MorphStyle(None, "None");
    public static final MorphStyle GROW = new MorphStyle(Grow, "Grow");
    public static final MorphStyle BLUR = new MorphStyle(Blur, "Blur");

    public boolean isGrow()
    {
        // Bit test: BLUR (2) gives 2 & 1 = 0, so it is not grow.
        return (value & Grow) != 0;
    }

    public boolean isBlur()
    {
        return (value & Blur) != 0;
    }
}

/**
 *  <b>Staging</b>: all elements together, one row after another, or one column after another.
 */
public static class MorphStage extends MxConstants
{
    /**
     * Plain values compared whole; unlike MorphStyle there are no bit tests.
     */
    public final static int None = 0, Rows = 1, Cols = 2;

    private MorphStage(int value, String name){super(value, name);}
    public static final MorphStage NONE = new MorphStage(None, "None");
    public static final MorphStage ROWS = new MorphStage(Rows, "Rows");
    public static final MorphStage COLS = new MorphStage(Cols, "Cols");
}


//**** Overridden methods ************************************************
/** {@inheritDoc} */
public String toString()
{
  // Only the morph effect is described; the stage is left out, and an unset morph gives "".
  return (morph == null) ? "" : morph.toString();
}// toString()

/** {@inheritDoc} */
public String toLocalizedString()
{
  // Same as toString, in the user's language.
  return (morph == null) ? "" : morph.toLocalizedString();
}// toLocalizedString()

}// MxMorphStyle
