package com.gp.api.styles.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.chart.axis.MxDoubleViewAxisFrame;
import com.gp.client.chart.axis.MxNormalViewAxisFrame;
import com.gp.client.chart.axis.MxRotatedViewAxisFrame;

/**
* MxFrameChartStyle is the base class for Frame based chart style classes.
* It provides a facility for customizing various aspects of 2D frame charts.
* Style fields involving Colors can be specified individually or can be left undefined
* while associating them with <code>MxPaint</code> styles.</p>
* Styles help in modifying the visual attributes of a chart on the fly.</p>
* For more information on styles, check any of the derived style classes.
* @see MxChartStyle
*/
public class MxFrameChartStyle extends MxChartStyle {
	
	   public String getRootTag () {
	        return "frameChart";
	    }


   /**
    * Column shapes always use the rotated frame. Otherwise topSeries above 0 picks the double view
    * and zero or less the normal view.
    */
   public Class getImplClass(MxChartModel model) {
       if (elements.shape.isColumn()) 
	        return MxRotatedViewAxisFrame.class;       
       else if (frame.topSeries<=0)
	        return MxNormalViewAxisFrame.class;
       else 
	       return MxDoubleViewAxisFrame.class;
  }
    
	public MxFrameStyle frame = new MxFrameStyle ();
	/**
	 * Indicates whether or not to automatically adjust the chart margins according to the text of labels and title.
	 */
	public boolean autoAdjust = true;
    /**
     * Only the x axis uses the x-axis factory; the four y axes start as plain axis styles.
     */
    public MxAxisStyle xAxis = MxAxisStyle.newXAxis();
    public MxAxisStyle yAxis = new MxAxisStyle();
    public MxAxisStyle yAxis2 = new MxAxisStyle();
    public MxAxisStyle topYAxis = new MxAxisStyle();
    public MxAxisStyle topYAxis2 = new MxAxisStyle();
       
	
}
