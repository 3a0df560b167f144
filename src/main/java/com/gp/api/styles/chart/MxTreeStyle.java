/*
 * Holds the settings for a tree widget: node placement method, node appearance, spacing,
 * equal-size options, orientation, and connector line style and colour. createInstance builds an
 * MxTree for the given license key. The constructor gives every field a default, including the
 * inherited foreground colour.
 */
package com.gp.api.styles.chart;

import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.MxWidget;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.tree.MxTree;

import java.awt.Color;

/**
 * <B>MxTreeStyle</B> sets the style of the tree layout algorithm.
 */
public class MxTreeStyle extends MxWidgetStyle {
    
    /**
     * There are two placements, TREE with value 0 and FLOW with value 1. The private constructor
     * means only code in MxTreeStyle can create more.
     */
    public static class Placement extends MxConstants {

	    /**
	    * Node placement methods.
	    */
	    public static final Placement TREE =  new Placement(0, "Tree");

	    public static final Placement FLOW =  new Placement(1, "Flow");

	    private Placement(int i, String s) { super(i, s); }

	}
    
    public static class NodeStyle extends MxStructure {
        
        public MxBackgroundStyle background;
        
        public MxStandardConstants.Decoration decoration;
        
        public MxStandardConstants.HAlignment halign;
        
        public MxStandardConstants.VAlignment valign;
        
        public int vmargin;
        
        public int hmargin;
        
        /**
         * Each new node style gets its own MxBackgroundStyle, a BORDER decoration, center and
         * middle alignment, and margins of 8 vertically and 16 horizontally.
         */
        public NodeStyle() {
            this.background = new MxBackgroundStyle();
            this.decoration = MxStandardConstants.Decoration.BORDER;
            this.halign = MxStandardConstants.HAlignment.CENTER;
            this.valign = MxStandardConstants.VAlignment.MIDDLE;
            this.vmargin = 8;
            this.hmargin = 16;
        }
        
    }
    
    /**
     * RAY and BUS are the two connector styles. The int codes 0 and 1 match their values.
     */
    public static class LineStyle extends MxConstants {
        
        public static final int Ray =  0;
        
        public static final int Bus =  1;
        
        public static final LineStyle RAY = new LineStyle(Ray, "Ray");
        
        public static final LineStyle BUS = new LineStyle(Bus, "Bus"); 
        
        private LineStyle(int value, String str) { super(value, str); }
        
    }
    
    public String getRootTag() { return "tree"; }
    
    public MxWidget createInstance(MxLicenseKey key) 
    throws IllegalAccessException, InstantiationException { 
        return new MxTree(key); 
    }
    
    public NodeStyle nodeStyle;
    
    public int hspace;
    
    public int vspace;
    
    public boolean equalWidth;
    
    public boolean equalHeight;
    
    public boolean isVertical;
    
    public LineStyle lineStyle;
    
    public Color lineColor;
    
    public Placement method;
    
    /**
     * Defaults to a vertical layout with TREE placement and BUS lines, 0 horizontal and 8 vertical
     * spacing, no equal sizing, and a null lineColor.
     */
    public MxTreeStyle() {
        this.nodeStyle = new NodeStyle();
        this.hspace = 0;
        this.vspace = 8;
        this.lineStyle = LineStyle.BUS;
        this.lineColor = null;
        this.equalWidth = false;
        this.equalHeight = false;
        this.isVertical = true;
        this.method = Placement.TREE;
        // foreground is inherited from MxWidgetStyle and is set to blue for trees.
        this.foreground = Color.blue;
    }
    
    public void setUserAction(String s) {}
    
    public void setUserTarget(String s) {}
}
