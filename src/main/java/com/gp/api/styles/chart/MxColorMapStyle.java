/*
 * Holds the display settings of a color map widget and answers the per-cell text queries a
 * renderer makes: data labels, tooltip tags, and the user action and target. createInstance builds
 * the MxColorMap widget from a license key. Cell text comes from templates that the inherited pf
 * helper expands against the chart model, with the cell's row and column filling the placeholders.
 * Unlike MxChartStyle, the annotation, action and target are held once in elements and apply to
 * every cell.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxText;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxColorMap;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.text.NumberFormat;

/**
* MxColorMapStyle is the style of a color map.
* A colorMap can also be taken as a simple table with heat sensitive color coded cells.
*/
public class MxColorMapStyle extends MxWidgetStyle {
	 public String getRootTag () {
         return "colormap";
     }
      
    public MxWidget createInstance(MxLicenseKey key) throws IllegalAccessException, InstantiationException {
    	   return new MxColorMap (key);
	    }
	    
	
	   /**
	    * Specifies whether to interchange axis e.g. Rows&harr;Columns or the X & Y axis is swapped.
	    */
		public boolean isTransposed = false;
	    public MxDataLabelStyle dataLabels = new MxDataLabelStyle();
		public MxTableStyle.Heatmap heatmap = new MxTableStyle.Heatmap();
		public int dashSize = 4;
		public MxAxisStyle zAxis = new MxAxisStyle();
		public MxGradientMapStyle.GradientAxisStyle zAxisStyle = new MxGradientMapStyle.GradientAxisStyle();
		
		/**
		 * The z axis starts hidden, so callers must set zAxis.isVisible to show it.
		 */
		public MxColorMapStyle() {
			zAxis.isVisible=false;
		}
		
		/**
		 * When the data label style leaves the font or foreground null, these fall back to the
		 * widget's own font and foreground.
		 */
		public Font	getDataLabelFont ()	{ return dataLabels.font == null ? font : dataLabels.font; }
	    public Color getDataLabelForeground ()	{ return dataLabels.foreground == null ? foreground :dataLabels.foreground; }
	    
	    /**
	     * Style code 1 formats the cell value and returns an empty string for NaN. Codes 2 and 3
	     * return the row or column label. Any other code expands dataLabels.pattern for the cell.
	     */
	    public String getDataLabel (MxChartModel model, int row, int col, NumberFormat nf) {
	        // 0: none, 1: value, 2: row label, 3: column label, otherwise a pattern
	        switch (dataLabels.style.value()) {
	        case 0    : return null;
	        case 1 : return Double.isNaN(model.valueAt (row, col)) ? "" : nf.format(model.valueAt (row, col));           
	        case 2 : return model.getRowLabelAt(row);           
	        case 3 : return model.getColLabelAt(col);           
	        default :  return pf.expand(dataLabels.pattern.toString(), model, row, col, nf, "", "");       
	        }
	                
	    }
	    
	    public MxColorMapUI elements = new MxColorMapUI ();
	    
	    /**
	     * Annotation, action and target for the whole widget; action and target stay null until
	     * they are set.
	     */
	    public static class MxColorMapUI extends MxStructure {
	    	public MxText.CData annotation = new MxText.CData();
	    	public String action, target;
	    }
	    
	    /**
	     * An undefined annotation falls back to a template chosen by row count: empty for a model
	     * with no rows, column and value lines for one row, and row, column and value lines
	     * otherwise.
	     */
	    public String getTags (MxWidgetModel model, int row, int col, Format fmt, String prefix, String suffix) {
	        MxText.CData anno = elements.annotation;              
	        String tmp = anno == null || !anno.isDefined() ? null: anno.toString();
	        if (tmp ==null) {
	        	if (((MxChartModel)model).getRowCount ()==0)
					tmp = new  String ();
				else if (((MxChartModel)model).getRowCount ()==1)
					tmp = "$(colTitle)\t$(colLabel)\n$(valueTitle)\t$(value)";
				else
					tmp = "$(rowTitle)\t$(rowLabel)\n$(colTitle)\t$(colLabel)\n$(valueTitle)\t$(value)";
	        }			
	        return pf.expand (tmp, model, row, col, fmt, prefix, suffix);
	    }
	    
	    /**
	     * Returns null when no action is set; otherwise the one action is expanded for each cell,
	     * so its placeholders give different text per row and column.
	     */
	    public  String getUserAction (MxWidgetModel model, int row, int col, Format fmt) {
	        String action = elements.action;
	        if (action ==null) return null;
	        return pf.expand (action, (MxChartModel)model, row, col, fmt, "", "");
	    }
	    
	    public String getUserTarget (MxWidgetModel model, int row, int col) {
	        return elements.target;
	    }
	    
	    
	    public void setUserAction (String action) {
	        elements.action = action;
	    }
	    
	    public void setUserTarget (String target) {
	        elements.target = target;
	    }

	}
