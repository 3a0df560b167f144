package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.chart.chart2d.statistic.MxStatisticalChart;

/**
 * <B>MxStatisticalChartStyle</B> holds style elements of statistical charts: histograms,
 * timelines, profiles and regressions of the model's values.
 */
public class MxStatisticalChartStyle extends MxChartStyle {

    /**
     * Tag of the root element of this style in XML.
     */
    public String getRootTag() { return "statisticalChart"; }

    /**
     * The model is ignored; every statistical chart uses the same class, which picks its
     * implementation by type.
     */
    public Class getImplClass(MxChartModel model) {

        // The same class for every model; the type field decides what is drawn.
        return MxStatisticalChart.class;

    }

    /* Statistical attributes */

    public Type type = Type.HISTOGRAM;

    /**
     * How the value range is cut into classes (histogram bars, grid of the value axis).
     */
    public GridStyle gridStyle = GridStyle.AUTO;

    /**
     * Each style gets its own axis styles, so changing one chart's axes does not change another's.
     */
    public MxAxisStyle xAxis = new MxAxisStyle();

    public MxAxisStyle yAxis = new MxAxisStyle();

    /* Chart type constants */

    public static class Type extends MxConstants {

        /**
         * Type values 0 to 3; HISTOGRAM is the field default.
         */
        public final static int Histogram = 0;

        public final static int Timeline = 1;

        public final static int Profile = 2;

        public final static int Regression = 3;

        public final static Type HISTOGRAM =  new Type(Histogram,  "Histogram");

        public final static Type TIMELINE =   new Type(Timeline,   "Timeline");

        public final static Type PROFILE =    new Type(Profile,    "Profile");

        public final static Type REGRESSION = new Type(Regression, "Regression");

        /**
         * Private, so the four constants above are the only instances.
         */
        private Type(int value, String name) { super(value, name); }

    }

    /* Grid constants */

    public static class GridStyle extends MxConstants {

        /**
         * Auto picks the number of classes from the number of values; Unit makes classes one
         * unit wide, one per integer value.
         */
        public final static int Auto = 0;

        /**
         * AUTO is the field default.
         */
        public final static int Unit = 1;

        public final static GridStyle AUTO = new GridStyle(Auto, "Auto");

        public final static GridStyle UNIT = new GridStyle(Unit, "Unit");

        /**
         * Private, so AUTO and UNIT are the only instances.
         */
        private GridStyle(int value, String name) { super(value, name); }

        /**
         * Compares the whole value, so only UNIT answers true.
         */
        public boolean isUnit() { return value == Unit; }

    }

}
