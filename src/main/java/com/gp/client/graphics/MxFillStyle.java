/*
 * Describes how a shape is filled. The style predicates all return false here, and getFillColor
 * returns the base color or a cached darker or brighter variant chosen by the last call to
 * darker(), brighter() or normal().
 */
package com.gp.client.graphics;

import java.awt.Color;
import java.awt.Paint;

public abstract class MxFillStyle {

	public boolean isGradient() {
		return false;
	}

	public boolean isSolid() {
		return false;
	}

	public boolean isTexture() {
		return false;
	}

	public boolean isVertical() {
		return false;
	}

	public boolean isRadial() {
		return false;
	}

	public Color color = new Color(255, 0, 0, 128);

	public static final Color ShadowColor = new Color(192, 192, 192, 128);

	public static final MxFillStyleSolid SHADOW = new MxFillStyleSolid(ShadowColor);

	public static final Color TransparentColor = new Color(0, 0, 0, 0);

	public static final MxFillStyleSolid TRANSPARENT = new MxFillStyleSolid(TransparentColor);

	/**
	 * Cached variants; setFillColor discards them so they are derived again from the new color.
	 */
	private Color darker, brighter;

	private int flags;

	private static final int isDarker = 1, isBrighter = 2;

	public Color getUpperColor() {
		return getFillColor();
	}

	public Color getLowerColor() {
		return getFillColor();
	}

	public Color getMiddleColor() {
		return getFillColor();
	}

	public void setRange(final float from, final float to) {
		// do nothing
	}

	public void darker() {
		flags = isDarker;
	}

	public void brighter() {
		flags = isBrighter;
	}

	public void normal() {
		flags = 0;
	}

	protected Color getBaseColor() {
		return color;
	}

	public Color getFillColor() {
		if (color == null)
			return null;
		// The mode flags are assigned rather than combined, so only one variant is active at a
		// time.
		if ((flags & isDarker) != 0) {
			if (darker == null)
				darker = new Color( color.getRed()*7/10, color.getGreen()*7/10, color.getBlue()*7/10, color.getAlpha());
			return darker;
		}
		if ((flags & isBrighter) != 0) {
			if (brighter == null) {
				int r = color.getRed(), g = color.getGreen(), b = color.getBlue();
				if (r==0 && g==0 && b==0)
					brighter = new Color(4,4,4, color.getAlpha());
				else {
					if (r > 0 && r < 4)
						r = 4;
					if (g > 0 && g < 4)
						g = 4;
					if (b > 0 && b < 4)
						b = 4;
					// The scale factor is the smaller of 1/0.7 and 255 divided by the largest
					// channel; a zero channel gives infinity, which the minimum ignores. For
					// example, (100,50,0) becomes (143,71,0).
					final float x1 = 1.0f/.7f,
						x2 = Math.min(255f/ r, 255f/ g),
						x3 = Math.min(255f/ b, x2);
					final float min = Math.min(x1,x3);
					
					brighter = new Color( Math.min(Math.round(r * min), 255), 
						Math.min(Math.round(g * min), 255), 
						Math.min(Math.round(b * min), 255),
						color.getAlpha());
				}
			}
			return  brighter;
		}
		
		return color;
	}

	

	public void setFillColor(final Color color) {
		this.color = color;
		brighter = darker = null;
	}

	
	public boolean isStraight() {
		return true;
	}

	
	public float getLBound() {
		return 0f;
	}

	
	public float getUBound() {
		return 0f;
	}

	public Paint getPaint() {
		return getFillColor();
	}

	public boolean isTransparent() {
		return color.getAlpha()<250;
	}

	public boolean isVisible() {
		return color.getAlpha()>0;
	}

	/**
	 * Copy of the current fill color at three quarters of its alpha, so 128 becomes 96.
	 */
	public Color transparent() {
		final Color c = getFillColor();
		return new Color(c.getRed(),c.getGreen(),c.getBlue(), (c.getAlpha()*3/4));
	}

}
