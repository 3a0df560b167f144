package com.gp.api.styles;

/**
 * Timing of animated (morphing) charts, counted in frames.<br><br>
 */

public class MxMovieStyle 
        extends MxStructure
{
/**
 * Defaults: 25 frames at 16 fps last 25 / 16 = 1.5625 seconds, with no stage delay, played once.
 */
public MxMovieStyle()
{
}


//**** Properties **********************************************************
/**
 * Frames shown per second
 */
public int framesPerSecond = 16;

/**
 * Number of frames the animation lasts
 */
public int frameCount = 25;

/**
 * Frames waited between two stages (rows or columns) of a staged animation
 */
public int stageDelay = 0;

/**
 * Frames waited before the movie plays again; a negative value plays it once and stops on the
 * last frame.
 */
public int replayDelay = -1;


//**** Overridden methods **************************************************
/**
 * Describes the timing, e.g. "25 x 16fps".
 */
public String toString()
{
  // The stage and replay delays are not part of the description.
  return frameCount + " x " + framesPerSecond + "fps";
}// toString()

}// MxMovieStyle
