/*
 * Holds the settings of a pie chart widget and picks the model class that draws it. getImplClass
 * reads the chart model's row and column counts together with the type field to choose a doughnut,
 * single-pie or multi-pie model. getPieDepth turns the depth constant into a number only when the
 * inherited is3D flag is set. Depth, Style, Type and Rim are fixed sets of named constants. The
 * constructor defaults to a normal-depth, default-style pie with no rim, drawn counter-clockwise
 * at an angle of -20.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.chart.pie.MxDoughnutModel;
import com.gp.client.chart.pie.MxMultiModel;
import com.gp.client.chart.pie.MxPieModel;

/**
 * <B>MxPieChartStyle</B> holds style elements of pie chart widgets.
 */

public class MxPieChartStyle extends MxChartStyle {
    
    public String getRootTag() { return "pieChart"; }
    
    /**
     * A null model, or one with no columns, yields null. The doughnut test runs before the row
     * count is checked, so a doughnut type with many rows still gets MxDoughnutModel. Otherwise
     * one row gives MxPieModel; for example, a PIE type with three rows gives MxMultiModel.
     */
    public Class getImplClass(MxChartModel model) { 
        
        if(model == null || model.getColCount() == 0)
            return null;
        
        if(type.isDoughnut())
            return MxDoughnutModel.class;
        
        if(model.getRowCount() == 1) 
            return MxPieModel.class;
        
        return MxMultiModel.class;
        
    }
    
    public MxAxisStyle axis = new MxAxisStyle();
    
    /* Pie attributes */
    
    public Depth depth;
    
    public Style style;
    
    public Type type;
    
    public boolean isLeveled; 
    
    public int angle;
    
    public boolean isClockwise;
    
    public Rim rim;
    
    /**
     * With is3D set and depth NORMAL this returns 10. With is3D clear it returns 0 whatever the
     * depth constant is, and PLAIN gives 0 either way.
     */
    public int getPieDepth() { 
        return is3D ? depth.depth() : 0;
    }
    
    /* 3D pie depth constants */
    
    public static class Depth extends MxConstants {
        
        public final static int Thick = 0;
        
        public final static int Double = 1;
        
        public final static int Normal = 2;
        
        public final static int Thin = 3;
        
        public final static int Plain = 4;
        
        /**
         * Each Depth pairs its int code and name with a depth amount, from 30 for THICK down to 0
         * for PLAIN, which getPieDepth reads through depth().
         */
        public final static Depth THICK =   new Depth(Thick,  "Thick",  30);
        
        public final static Depth DOUBLE =  new Depth(Double, "Double", 20);
        
        public final static Depth NORMAL =  new Depth(Normal, "Normal", 10);
        
        public final static Depth THIN =    new Depth(Thin, "Thin", 5);
        
        public final static Depth PLAIN =   new Depth(Plain, "Plain", 0);
        
        private final int depth;
        
        /**
         * The constructor is private, so only code inside MxPieChartStyle can create Depth
         * instances beyond the five declared here.
         */
        private Depth(int value, String name, int depth) { 
            
            super(value, name); 
            
            this.depth = depth;
            
        }
        
        public int depth() { return depth; }
        
    }
    
    /* style constants */
    
    public static class Style extends MxConstants {
        
        public final static int Default = 0;
        
        public final static int Solid = 1;
        
        public final static int Sliced = 2;
        
        public final static Style DEFAULT =        new Style(Default, "Default");
        
        public final static Style SOLID =          new Style(Solid,   "Solid");
        
        public final static Style SLICED =         new Style(Sliced,  "Sliced");
        
        private Style(int value, String s) { super(value, s); }
        
    }
    
    /* type constants */ 
    
    public static class Type extends MxConstants {
        
        public final static int Pie = 0;
        
        public final static int Nut1_4 = 1;
        
        public final static int Nut1_2 = 2;
        
        public final static int Nut3_4 = 3;
        
        public final static int Doughnut = 4;
        
        public final static int RaisedDoughnut = 5;
        
        public final static Type PIE =             new Type(Pie,   "Pie");
        
        public final static Type NUT1_4 =          new Type(Nut1_4,"SmallNut");
        
        public final static Type NUT1_2 =          new Type(Nut1_2,"MediumNut");
        
        public final static Type NUT3_4 =          new Type(Nut3_4,"LargeNut");
        
        public final static Type DOUGHNUT =        new Type(Doughnut, "Doughnut");
        
        public final static Type RAISEDDOUGHNUT =  new Type(RaisedDoughnut, "RaisedDoughnut");
        
        private Type(int value, String s) {super(value, s); } 
        
        /**
         * Only Doughnut and RaisedDoughnut count as doughnuts. The three Nut types return false,
         * so getImplClass picks their model by row count like a plain pie.
         */
        public boolean isDoughnut() { 
            
            return (value == Doughnut || value == RaisedDoughnut);
            
        }
        
    }
    
    /**
     * Unlike the other constant classes, Rim declares no named int codes; each instance's value is
     * the number passed straight to the constructor.
     */
    public static class Rim extends MxConstants {
        
        public static final Rim NONE =    new Rim(0,  "None");
        
        public static final Rim THIN =    new Rim(95, "Thin");
        
        public static final Rim NORMAL =  new Rim(90, "Normal");
        
        public static final Rim DOUBLE =  new Rim(85, "Double");
            
        public static final Rim THICK =   new Rim(80, "Thick");
         
        private Rim(int value, String s) { super(value, s); } 
        
    }
    
    /* Static data */
    
    /* Constructor */
    
    public MxPieChartStyle() {
        
        angle = -20;
        
        // depth defaults to NORMAL but only affects getPieDepth once the inherited is3D flag is
        // set.
        depth = Depth.NORMAL;
        
        style = Style.DEFAULT;
        
        type = Type.PIE;
        
        rim = Rim.NONE;
        
        isLeveled = false;
        
        isClockwise = false;
        
    }
    
}
