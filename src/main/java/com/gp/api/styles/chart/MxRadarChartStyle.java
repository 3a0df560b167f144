/*
 * Holds the settings of a radar chart. These cover fill or outline style, radial label placement,
 * axis, grid colour, dash size and visibility, star shape, drop shadow, and frame shape and
 * background. getImplClass returns MxRadarChart for every model. The constructor gives every field
 * a default, including the line width of the inherited elements.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.chart.chart2d.radar.MxRadarChart;

import java.awt.Color;

/**
 * Radar chart
 */
public class MxRadarChartStyle extends MxChartStyle {
    
    public String getRootTag() { return "radarChart"; }
    
    /**
     * The model is ignored; every radar chart uses the same class.
     */
    public Class getImplClass(MxChartModel model) {
        
        return MxRadarChart.class;
        
    }
    
    /* Radar attributes */
    
    public RadarChartStyle style;
    
    /**
     * Defaults to HORIZONTAL in the constructor.
     */
    public MxStandardConstants.RadialLabelPlacement labelPlacement; 
    
    public MxAxisStyle axis;
    
    public Color gridColor;
    
    public int dashSize;
    
    public boolean isGridVisible;
    
    public boolean isStarChart;
    
    public boolean dropShadow;
    
    public boolean isRadialGridVisible;
    
    public boolean isFrameCircle;
    
    public MxBackgroundStyle frameBackground;
    
    /* Aliases for particular style combination */
    
    private void setFill(boolean isFill) {
        
        style = (isFill) ? RadarChartStyle.FILLAREA : RadarChartStyle.DRAWAREA;
        
    }
    
    /* Constructor */
    
    public MxRadarChartStyle() {
        
        // elements is inherited from MxChartStyle. Its line width is set to 1 before the
        // radar-specific defaults are filled in.
        this.elements.lineWidth = 1;
        
        this.axis = new MxAxisStyle();
        
        this.labelPlacement = MxStandardConstants.RadialLabelPlacement.HORIZONTAL;
        
        this.dashSize = 3;
        
        this.gridColor = Color.lightGray;
        
        this.isGridVisible = true;
        
        this.isStarChart = false;
        
        // FILLAREA is the default. DRAWAREA and POLYLINE are the other two choices in
        // RadarChartStyle.
        this.style = RadarChartStyle.FILLAREA;
        
        this.dropShadow = false;
        
        this.isRadialGridVisible = true;
        
        this.isFrameCircle = false;
        
        // The frame background is created first and then its type is switched to TRANSPARENT, so a
        // default frame paints as transparent until that type is changed.
        this.frameBackground = new MxBackgroundStyle();
        this.frameBackground.type = MxBackgroundStyle.BackgroundPaint.TRANSPARENT;
        
    }
    
    /* Radar chart styles */

    public static class RadarChartStyle extends MxConstants {
        
        /**
         * Each int code matches the value of one named instance below. The private constructor
         * means only code in MxRadarChartStyle can add instances.
         */
        public final static int FillArea = 0;
        
        public final static int DrawArea = 1;
        
        public final static int Polyline = 2;
        
        public final static RadarChartStyle FILLAREA = new RadarChartStyle(FillArea, "FillArea");
        
        public final static RadarChartStyle DRAWAREA = new RadarChartStyle(DrawArea, "DrawArea");
        
        public final static RadarChartStyle POLYLINE = new RadarChartStyle(Polyline, "Polyline");

        private RadarChartStyle(int value, String s) { super(value, s); } 
        
    }
    
    /* Class Properties */
    
    /* private methods */
    
}
