/*
 * Configures an analog dial chart: the arc the dial spans, the hand, the center knob, the tick
 * marks and labels around the scale, and the inner and outer borders. getImplClass ties every
 * model to MxDialChart, and the nested constant classes give each choice an integer code and a
 * name. DialBorderStyle.getFillStyle builds border fills on demand from a color and a gradient
 * range.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.chart.chart2d.dial.MxDialChart;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient3;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

/** DialChart renders a version of an analog speed meter. */
public class MxDialChartStyle extends MxChartStyle {
	public DialType dial = DialType.DIAL180;
	public MxAxisStyle axis = new MxAxisStyle ();
	public HandStyle handStyle = new HandStyle ();
	public KnobStyle knobStyle = new KnobStyle();
	public boolean minorTicksVisible = true;
	/**
	 * Default fill inside the dial. The hand color below carries an alpha of 128, so the hand is
	 * drawn half transparent.
	 */
	public Color inside = new Color (128, 255, 128);
	public Color hand = new Color (243, 248, 246, 128);
	public DialStyle dialStyle = new DialStyle ();
	
	/**
	 * The model is ignored, and every dial chart uses the same implementation class.
	 */
	public  Class getImplClass(MxChartModel model) {
        return MxDialChart.class;
   }

	
    public String getRootTag () {
        return "dialChart";
   }
    
	
	/**
	 * The inner border gets a size of 10 but no fill color, so its getFillStyle returns null.
	 */
	public MxDialChartStyle() {
		this.dialStyle.innerBorder.size=10;
		this.dialStyle.innerBorder.fillColor = null;
	}

    
    
	/** Dial arc types, each with a start and a final angle in degrees.
	 */
	public static final class DialType  extends MxConstants {
		/**
		 * Start and final angles are in degrees, and the final angle may be negative: Dial240 runs
		 * from 240 to -60.
		 */
		public final int startAngle, finalAngle;

		/**
		 * Codes 16 to 19 set bit 0x10 for the quarter dials, bit 0x02 for the right side and bit
		 * 0x01 for the bottom; is90, is90Left and is90Top test these bits.
		 */
		public static int Dial180 = 0, Dial240 = 1, Dial90LeftTop = 16, Dial90LeftBottom = 17, Dial90RightTop = 18, Dial90RightBottom = 19,
		Full240 = 2;
		
		public static int Dial45 = 3;
		public static int Dial360 = 4;
		/**
		 * DIAL240 and FULL240 have the same angles and differ only in their code, which isFull
		 * uses to tell them apart.
		 */
		public static final DialType DIAL45= new  DialType (Dial45, "Dial45", 112, 68),
		DIAL90LeftTop = new  DialType (Dial90LeftTop, "Dial90LeftTop", 180, 90),
		DIAL90LeftBottom = new  DialType (Dial90LeftBottom, "Dial90LeftBottom", 180, 270),
		DIAL90RightTop = new  DialType (Dial90RightTop, "Dial90RightTop", 0, 90),
		DIAL90RightBottom = new  DialType (Dial90RightBottom, "Dial90RightBottom", 0, -90),
		DIAL180 = new  DialType (Dial180, "Dial180", 180, 0),
		DIAL240 = new  DialType (Dial240, "Dial240", 240, -60),
		FULL240 = new  DialType (Full240, "Full240", 240, -60),
		DIAL360 = new  DialType (Dial360, "Dial360", 270, -90);

        private DialType (int val, String str, int start, int end) {
            super (val, str);
            startAngle = start;
            finalAngle = end;
        }
        /**
         * Signed span from the start angle to the final angle: Dial180 gives 0 - 180 = -180,
         * Dial240 gives -60 - 240 = -300, and Dial360 gives -360.
         */
        public int sweep () { return finalAngle - startAngle; }
        public boolean is180() { return value == Dial180; }
        public boolean is45() { return value == Dial45; }
        public boolean is90() { return (value & 0x10) == 0x10; }
        /**
         * These bit tests also pass for codes below 16. Dial180 (0) counts as both left and top,
         * so the results mean something only when is90 holds.
         */
        public boolean is90Left() { return (value & 0x02) == 0x00; }
        public boolean is90Top() { return (value & 0x01) == 0x00; }
        /**
         * The only full dials are Full240 and Dial360.
         */
        public boolean isFull() { return value == Full240 || value == Dial360; }
    }
    
    public static class HandType extends MxConstants {
        public static final int ThinArrow = 0, ThickArrow = 1, Bar = 2, Dot = 3;
        public static final HandType THINARROW = new HandType (ThinArrow, "ThinArrow"),
                   THICKARROW = new HandType (ThickArrow, "ThickArrow"),
                   BAR = new HandType (Bar, "Bar"),
                   DOT = new HandType (Dot, "Dot");
        private HandType (int val, String str) { super (val, str); }
        /**
         * True for both arrow shapes and false for Bar and Dot.
         */
        public boolean isArrow() { return value == ThinArrow || value == ThickArrow; }
    }
    
    public static class HandStyle extends MxStructure {
        public boolean isInside  = false;
        public int size = 7;
        public HandType  type = HandType.THICKARROW;
        public int shadowOffset = 4;
    }
    
    public static class KnobType extends MxConstants {
        public static final int Plain = 0, Border = 1, Gradient = 2;
        public static final KnobType PLAIN = new KnobType (Plain, "Plain"),
        BORDER = new KnobType (Border, "Border"),
        GRADIENT = new KnobType (Gradient, "Gradient");
        private KnobType (int val, String str) { super (val, str); }
    }
    
    public static class KnobStyle extends MxStructure {
        public Color color = new Color (240, 240, 240);
        public int size = 14;
        public KnobType  type = KnobType.GRADIENT;
        public int shadowOffset = 4;
    }

    public static class DialStyle extends MxStructure {
        public DialAxisLabelStyle labelStyle = DialAxisLabelStyle.OUTSIDE;
        public DialAxisMarkerStyle majorTickStyle  = DialAxisMarkerStyle.PYRAMID;
        public int majorTickSize = 0;
        public DialAxisMarkerStyle minorTickStyle  = DialAxisMarkerStyle.RECTANGLE;
        public int minorTickSize = 0;
        public DialAxisMarkerPlacement minorTicksPlacement = DialAxisMarkerPlacement.INNER;

        public int dialSize = 22;
        public int majorTickLength = 22;
        public int minorTickLength = 10;
        public boolean showDialLabels = false;
        public boolean isAxisInside = false;
        public DialBorderStyle outerBorder = new DialBorderStyle ();
        public DialBorderStyle innerBorder = new DialBorderStyle ();
        public Color fillColor;
    }

    public static class DialAxisLabelStyle extends MxConstants {	public static final int Hidden = 0, Inside = 1, Outside = 2;
	    public static final DialAxisLabelStyle HIDDEN = new DialAxisLabelStyle (Hidden, "Hidden"),
	    INSIDE = new DialAxisLabelStyle (Inside, "Inside "),
	    OUTSIDE = new DialAxisLabelStyle (Outside, "Outside");
	  private DialAxisLabelStyle (int val, String str) { super (val, str); }
    }
    
    /**
     * The codes are not in declaration order: Pyramid is 2 and Diamond is 3.
     */
    public static class DialAxisMarkerStyle extends MxConstants {	public static final int Circle = 0, Rectangle = 1, Diamond = 3, Pyramid = 2, Block = 4;
	    public static final DialAxisMarkerStyle CIRCLE = new DialAxisMarkerStyle (Circle, "Circle"),
                BLOCK = new DialAxisMarkerStyle (Block, "Block"),
                RECTANGLE = new DialAxisMarkerStyle (Rectangle, "Rectangle"),
                DIAMOND = new DialAxisMarkerStyle (Diamond, "Diamong"),
                PYRAMID = new DialAxisMarkerStyle (Pyramid, "Pyramid");
        private DialAxisMarkerStyle (int val, String str) { super (val, str); }
    }
    
    public static class DialAxisMarkerPlacement extends MxConstants {	public static final int Inner = 0, Outer = 1, Middle = 2;
	    public static final DialAxisMarkerPlacement INNER = new DialAxisMarkerPlacement (Inner, "Inner"),
	    	OUTER = new DialAxisMarkerPlacement (Outer, "Outer"),
	               MIDDLE = new DialAxisMarkerPlacement (Middle, "Middle");
	    private DialAxisMarkerPlacement (int val, String str) { super (val, str); }
    }
	
    public static class DialBorderStyle extends MxStructure {
        public int  size = 0;
        public Color fillColor = Color.lightGray;
        public boolean isGradient = true;
        public int min = 30, max = 50;
        /**
         * Returns null when fillColor is null, so a border with no color gets no fill.
         */
        public MxFillStyle getFillStyle (MxGraphics g) {
            if (fillColor ==null) return null;
            // max and min are percentages, so the defaults 50 and 30 become 0.5 and 0.3. The range
            // is passed max first.
            if (isGradient) {
                MxFillStyleGradient3 fs = new MxFillStyleGradient3 ();
                fs.setFillColor (fillColor);
                fs.setRange ((float)max/100, (float)min/100);
                return fs;
            } else {
            	// The solid case sets the color on the graphics context's solid fill and returns
            	// that fill, so g must not be null on this path.
            	g.getSolidFill().setFillColor (fillColor);
            	return g.getSolidFill ();
            }
        }
    }
	
}
