/*
 * Describes one chart axis: its scale type, label and parse formats, visibility flags, scale
 * bounds kept as strings, date-time and logarithmic sub-settings, label, title and group styles,
 * and indexed limit entries. newXAxis and newYAxis build preset instances, and
 * getConvertedLabelCount remaps labelCount.
 */
package com.gp.api.styles.axis;

import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;

import java.awt.Color;

public class MxAxisStyle extends MxStructure {

    /**
     * Typed constants pairing the int codes 0 to 3 with display names; the private constructor
     * limits creation to this class.
     */
    public static class ScaleType extends MxConstants {

        private ScaleType(final int value, final String name) {
            super(value, name);
        }

        public final static int Category = 0, Scale = 1, Logarithmic = 2, DateTime = 3;

        public final static ScaleType CATEGORY = new ScaleType(Category, "Category");
        public final static ScaleType SCALE = new ScaleType(Scale, "Scale");
        public final static ScaleType LOGARITHMIC = new ScaleType(Logarithmic, "Logarithmic");
        public final static ScaleType DATETIME = new ScaleType(DateTime, "DateTime");
    }

    /**
     * One limit entry: a float range from min to max, both zero by default, with an optional
     * color.
     */
    public static final class Limit extends MxStructure {

        public float min = 0, max = 0;
        public Color color = null;
    }
    public ScaleType type = ScaleType.SCALE;

    public MxFormatStyle labelFormat = new MxFormatStyle();
    public MxFormatStyle parseFormat = new MxFormatStyle(MxFormatStyle.Style.NONE);
    public boolean isVisible = true, drawLine = true, isAbsolute = true;
    public String scaleMin = "";
    public String scaleMax = "";
    public int labelCount = 0;
    public MxDateTimeScaleStyle dateTimeStyle = new MxDateTimeScaleStyle();
    public MxLogScaleStyle logStyle = new MxLogScaleStyle();

    public MxAxisLabelStyle labelStyle = new MxAxisLabelStyle();
    public MxAxisTitleStyle titleStyle = new MxAxisTitleStyle();
    public MxAxisGroupStyle groupStyle = new MxAxisGroupStyle();

    public boolean isReversed = false, isBucketed = true, isAntialiased = false;

    public MxIndexedMap limits = new MxIndexedMap(Limit.class);
    
     /**
      * An X axis starts as a category axis with labels parallel to it; every other field keeps its
      * default.
      */
     public static MxAxisStyle newXAxis() {
        MxAxisStyle xAxis = new MxAxisStyle();
        xAxis.type = ScaleType.CATEGORY;
        xAxis.labelStyle.orientation = MxStandardConstants.TextOrientation.PARALLEL;
        return xAxis;
    }

    /**
     * A Y axis is the plain default: a SCALE axis with horizontal labels.
     */
    public static MxAxisStyle newYAxis() {
        MxAxisStyle yAxis = new MxAxisStyle();
        return yAxis;
    }

    /**
     * Values 0 to 2 pass through unchanged; values above 2 become 2 minus the count, so 5 gives
     * -3; negative values flip sign, so -4 gives 4.
     */
    public int getConvertedLabelCount() {
        return labelCount >= 0 && labelCount <= 2 ? labelCount
                : labelCount > 0 ? 2 - labelCount : -labelCount;
    }

    public String toString() {
        return type.toString();
    }

    /**
     * Return the localized scale type name
     */
    public String toLocalizedString() {
        return type.toLocalizedString();
    }
}
