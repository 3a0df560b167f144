package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxDecorationStyle;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxInsetStyle;
import com.gp.api.styles.MxLegendStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxText;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxChart;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxLineStyle;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.text.NumberFormat;

/**
* MxChartStyle is the base class for all the Extreme Chart style classes.
* It provides a facility for customizing various aspects of charts.
* Style fields involving Colors can be specified individually or can be left undefined
* while associating them with <code>MxPaint</code> styles.</p>
* Styles help in modifying the visual attributes of a chart on the fly.</p>
* For more information on styles, check any of the derived style classes.
* @see MxFrameChartStyle 
*/
public abstract class MxChartStyle extends MxWidgetStyle {
    /**
     * Returns a new MxChart for the given license key.
     * @param key the license key
     */
    public MxWidget createInstance(MxLicenseKey key) throws IllegalAccessException, InstantiationException {
	// Each call builds a new MxChart bound to the given key; nothing is cached or shared between
	// calls.
	return new MxChart(key);
    }

    /**
     * Subclasses pick the rendering class from the style and the model, so the result can change
     * as style fields change.
     */
    public abstract Class getImplClass(MxChartModel model);
    
    
	/**
	 * Specifies whether to draw Chart with 3D or flat view. Default implementation sets the flag to true.
	 */
	public boolean is3D = true;
	/**
	 * Specifies whether to interchange axis e.g. Rows&harr;Columns or the X & Y axis is swapped.
	 */
	public boolean isTransposed = false;
	/**
	 * Flags interpolation for the chart; false by default.
	 */
	public boolean isInterpolated = false;
	
	public String seriesTitle = "";
	/**
	 * Indicates the style of the Data Labels.
	 * A data label style stands for the message to be displayed beside each corresponding chart element (data point).
	 */  
	public MxDataLabelStyle	dataLabels = new MxDataLabelStyle();
	
	/**
	 * Returns null when outlines are off, so callers must handle a null line style; with no
	 * outline color it falls back to the widget foreground.
	 */
	public final MxLineStyle getLineStyle()  {
		return elements.drawOutline? new MxLineStyle (elements.outline ==null?foreground:elements.outline): null;
	}
	
	/**
	 * Controls the styling of a Chart Legend.
	 *@see MxLegendStyle
	 */
	public MxLegendStyle legend = new MxLegendStyle();	
	
	public Font	getLabelFont ()			{ return font;	}
	public Color getLabelForeground ()	{ return foreground; }
	/**
	 * A data label with no font of its own takes the label font, which is the widget font.
	 */
	public Font	getDataLabelFont ()		{ return dataLabels.font == null ? getLabelFont ()	 :dataLabels.font; }
	/**
	 * A data label with no color of its own takes the label foreground, which is the widget
	 * foreground.
	 */
	public Color getDataLabelForeground ()	{ return dataLabels.foreground == null ? getLabelForeground (): dataLabels.foreground;	}

	/**
	 * Holds style values for a few elements of the main Chart. 
	 */
	public MxElementStyle elements = new MxElementStyle ();

	
	/**
	 * The model must be an MxChartModel, or the cast throws ClassCastException; prefix and suffix
	 * are passed as empty strings.
	 */
	public String expand (String txt, MxWidgetModel model, int row, int col, Format fmt) {
		return pf.expand (txt, (MxChartModel)model, row, col, fmt, "", "");
	}
	
	/**
	 * Returns null when no action is set for the cell; otherwise the action text is expanded
	 * against the cell like any pattern.
	 */
	public String getUserAction (MxWidgetModel model, int row, int col, Format fmt) {
		String action = elements.getUserAction((MxChartModel)model, row, col);
		if (action ==null) return null;
		return pf.expand (action, (MxChartModel)model, row, col, fmt, "", "");
	}
	
	public String getUserTarget (MxWidgetModel model, int row, int col) {
		return elements.getUserTarget((MxChartModel)model, row, col);
	}
	
	/**
	 * Sets one action for the element style as a whole, not for a single cell.
	 */
	public void setUserAction (String action) {
		elements.action = action;
	}
	
	public void setUserTarget (String target) {
		elements.target = target;
	}
	
	/**
	 * An annotation defined for the cell wins; otherwise the default tooltip depends on the row
	 * count, and a single-row model leaves out the row title and label.
	 */
	public String getTags (MxWidgetModel model, int row, int col, Format fmt, String prefix, String suffix) {
		MxText.CData anno = elements.getAnnotation(row, col);
		String tmp = anno == null || !anno.isDefined() ? null: anno.toString();
		if (tmp ==null) {
			// With zero rows the template is empty, so only what expand adds, such as the prefix
			// and suffix, can appear.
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
	    * The per-cell data label style overrides the default in dataLabels.style, and the per-cell
	    * pattern overrides dataLabels.pattern.
	    */
	   public  String getDataLabel (MxChartModel model, int row, int col, NumberFormat nf) {
	        // 0: none, 1: value, 2: row label, 3: column label, otherwise a pattern
	        switch (elements.getDataLabelStyle(row, col, dataLabels.style).value()) {
	        case 0 : return null;
	        // A NaN value gives an empty label rather than the formatter's NaN text.
	        case 1 : return Double.isNaN(model.valueAt (row, col)) ? "" : nf.format(model.valueAt(row, col));           
	        case 2 : return model.getRowLabelAt(row);           
	        case 3 : return model.getColLabelAt(col);           
	        // Any style code other than 0 to 3 is treated as a pattern and expanded against the
	        // cell.
	        default :  return pf.expand(elements.getDataLabelPattern(row, col, dataLabels.pattern).toString(), model, row, col, nf, "", "");       
	        }             
	            
	    }
	
	public final MxFillStyle getFillStyle (int row, int col) {
		return elements.getFillStyle (paint, row, col);
	}
	
	/**
	 * The index is resolved through the shared paint; how an index past the palette is handled
	 * rests with elements.
	 */
	public final Color getColorAt(int index) {
		return elements.getColorAt(paint, index);
	}
	
	public int getFrameRate() {
		return elements.movie.framesPerSecond;
	}
	
	public int getFrameCount() {
		return elements.movie.frameCount;
	}
	
	/**
	 * Controls the styling of a Table superimposing a chart.
	 *@see MxTableStyle
	 */
	public TableStyle table = new TableStyle ();
	
	/**
	 * These defaults replace the base table style: a hidden table placed below the chart, a
	 * rounded shadow decoration, cells aligned right and an outer border only.
	 */
	public static class TableStyle extends MxTableStyle {
		/**
		 * Controls the visibility of table
		 */
		public boolean isVisible = false;
		/**
		 * Specifies style of background decoration for table.
		 */
		public MxDecorationStyle decoration = new MxDecorationStyle ();
		/**
		 * Specifies position of table with respect to chart body.
		 */
		public MxStandardConstants.Placement placement = MxStandardConstants.Placement.BOTTOM;
		/**
		 * Specifies margins of table from chart body.
		 */
		public MxInsetStyle insets = new MxInsetStyle ();
		
		public TableStyle() {
			this.decoration.style = MxStandardConstants.Decoration.ROUNDSHADOW;
			this.cells.hAlign = MxStandardConstants.HAlignment.RIGHT;
			this.border =  MxTableStyle.TableBorder.OUTER;
		}
				
	}	
	
}
