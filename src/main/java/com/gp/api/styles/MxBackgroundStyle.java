/*
 * Holds the settings for painting a chart area background: a paint kind from BackgroundPaint, two
 * colors, and an image reference with a placement from BackgroundImage. Callers read and write the
 * public fields directly. The constructor fills every field, so none of them starts null. toString
 * and toLocalizedString both report only the paint kind, so two styles that differ only in colors
 * or image print the same text.
 */
package com.gp.api.styles;

import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxResourceRef;

import java.awt.Color;

public class MxBackgroundStyle extends MxStructure {
	
    /**
     * Paint kind; it is the only field that feeds this style's text forms.
     */
    public BackgroundPaint type;
    public Color minColor;
    public Color maxColor;	
    public BackgroundImage imagePlacement;
	public MxResourceRef imageLocation;


    /**
     * Defaults give plain paint with white and blue already set, so a later switch of type to a
     * gradient kind finds both colors filled in. imageLocation starts as an empty reference rather
     * than null.
     */
    public MxBackgroundStyle() {
    	type = BackgroundPaint.PLAINCOLOR;
    	minColor = Color.white;
    	maxColor = Color.blue;
    	imagePlacement = BackgroundImage.CENTERED;
    	imageLocation = new MxResourceRef();
    }
    
    public String toString() {
    	return type.toString(); 
    }
    
    public String toLocalizedString() {
    	return type.toLocalizedString();
    }

    /**
     * Paint kinds as int codes 0 to 5, each paired with a shared instance that carries the same
     * code and a name. Because the constructor is private, these six instances are the only ones
     * that exist.
     */
    public static class BackgroundPaint extends MxConstants {    
        public static final int PlainColor = 0;
        public static final int Transparent = 1;
        public static final int VerticalGradient = 2;
        public static final int HorizontalGradient = 3;
        public static final int DiagonalLtRbGradient = 4;
        public static final int DiagonalRtLbGradient = 5;
    	
        public static final BackgroundPaint PLAINCOLOR = new BackgroundPaint(PlainColor, "PlainColor");
        public static final BackgroundPaint TRANSPARENT = new BackgroundPaint(Transparent, "Transparent");
        public static final BackgroundPaint VERTICALGRADIENT = new BackgroundPaint(VerticalGradient, "VerticalGradient");
        public static final BackgroundPaint HORIZONTALGRADIENT = new BackgroundPaint(HorizontalGradient, "HorizontalGradient");
        public static final BackgroundPaint DIAGONALLTRBGRADIENT = new BackgroundPaint(DiagonalLtRbGradient, "DiagonalLtRbGradient");
        public static final BackgroundPaint DIAGONALRTLBGRADIENT = new BackgroundPaint(DiagonalRtLbGradient, "DiagonalRtLbGradient");
    		
        private BackgroundPaint(int value, String name) {
            super(value, name);
        }
    }

    
    /**
     * Image placements with codes 0 to 5; as with BackgroundPaint, only these six instances exist.
     * The instances are declared in a different order from the codes, but each is built from its
     * matching code.
     */
    public static class BackgroundImage extends MxConstants {    
        public static final int Centered = 0;
        public static final int Scaled = 1;
        public static final int LeftTop = 2;
        public static final int RightTop = 3;
        public static final int LeftBottom = 4;
        public static final int RightBottom = 5;
        


        public static final BackgroundImage CENTERED = new BackgroundImage(Centered, "Centered");
        public static final BackgroundImage SCALED = new BackgroundImage(Scaled, "Scaled");
        public static final BackgroundImage LEFTTOP = new BackgroundImage(LeftTop, "LeftTop");
        public static final BackgroundImage LEFTBOTTOM = new BackgroundImage(LeftBottom, "LeftBottom");
        public static final BackgroundImage RIGHTTOP = new BackgroundImage(RightTop, "RightTop");
        public static final BackgroundImage RIGHTBOTTOM = new BackgroundImage(RightBottom, "RightBottom");

    		
        private BackgroundImage(int value, String name) {
            super(value, name);
        }
    }

}
