/*
 * Single-view frame whose setBounds creates one MxAxisView over the whole model, with top-series
 * styles off and checkOutliers true, and binds it right away.
 */
package com.gp.client.chart.axis;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;

public class MxNormalViewAxisFrame
extends MxSingleViewAxisFrame{
	public MxNormalViewAxisFrame(MxFrameChartStyle style,MxChartModel model){
		super(style,model);
	}
	public void setBounds(MxGraphics g,MxRectangle bounds){
		super.setBounds(g,bounds);
		view=new MxAxisView(this,xAxis,model,false,true);
		view.bind(g);
	}
}
