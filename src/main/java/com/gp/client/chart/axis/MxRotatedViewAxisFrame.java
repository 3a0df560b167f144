/*
 * Single-view frame that builds its one enumeration directly instead of calling bind. It then
 * swaps the view's axes so that the value axis becomes the frame's x axis. Painting sets rotation
 * flags on the axes and swaps the frame's depth offsets around the view's paint.
 */
package com.gp.client.chart.axis;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.buildenum.MxClusteredEnumeration;
import com.gp.client.chart.axis.buildenum.MxColumnEnumeration;
import com.gp.client.chart.axis.buildenum.MxEnumInterface;
import com.gp.client.chart.axis.buildenum.MxPercentEnumeration;
import com.gp.client.chart.axis.buildenum.MxStackedEnumeration;
import com.gp.client.chart.shape.MxColumn3D;
import com.gp.client.graphics.MxGraphics;

public class MxRotatedViewAxisFrame
extends MxSingleViewAxisFrame{
	public MxRotatedViewAxisFrame(MxFrameChartStyle style,MxChartModel model){
		super(style,model);
	}
	public void setBounds(MxGraphics g,MxRectangle bounds){
		super.setBounds(g,bounds);
		view=new MxAxisView(this,xAxis,model,false,false);
		// Column shapes pick the enumeration by place value: 0 or 3 clustered, 1 stacked, 2
		// percent. Every other shape uses MxColumnEnumeration.
		view.enums=new MxEnumInterface[1];
		if(style.elements.shape==MxElementStyle.Shape.COLUMN){
			switch(style.elements.place.value()){
				case 0:
				case 3:
					view.enums[0]=new MxClusteredEnumeration(
						view.getStyle(),view.getModel()
							,0,view.getModel().getRowCount()
								,xAxis,view.yAxis,bounds.height,g,true
					);
					break;
				case 1:
					view.enums[0]=new MxStackedEnumeration(
						view.getStyle(),view.getModel()
							,0,view.getModel().getRowCount()
								,xAxis,view.yAxis,bounds.height,g,true
					);
					break;
				case 2:
					view.enums[0]=new MxPercentEnumeration(
						view.getStyle(),view.getModel()
							,0,view.getModel().getRowCount()
								,xAxis,view.yAxis,bounds.height,g,true
					);
					break;
				default:
					break;
			}
		}
		else{
			view.enums[0]=new MxColumnEnumeration(
				view.getStyle(),view.getModel()
					,0,view.getModel().getRowCount()
						,xAxis,view.yAxis,bounds.height,g,
						style.elements.shape.getRequiredRows()
			);
		}
		// The range comes straight from the enumeration, without the label padding that bind would
		// add.
		view.yAxis.initialize(
			view.enums[0].getMinY(),
			view.enums[0].getMaxY(),null
		);
		// swap the axes: the frame's x axis becomes the view's value axis
		xAxis=view.yAxis;
		view.yAxis=view.xAxis;
		view.xAxis=xAxis;
		view.xAxis.setPlacement(3);
		view.yAxis.setPlacement(0);
		view.yAxis2=null;
		// The renderer's column shape is built on the new value axis.
		view.renderer.setColumn(new MxColumn3D(xAxis));
	}
	protected void paintView(MxGraphics g){
		xAxis.setRotated(true);
		view.yAxis.setRotated(true);
		if(view.yAxis2!=null)view.yAxis2.setRotated(true);

		int tmp=dx;
		// Swaps and negates the offsets, and the same swap afterwards restores them. Example: dx
		// 10, dy -4 become 4, -10, then return to 10, -4.
		dx=-dy;
		dy=-tmp;
		view.paint(g);
		tmp=dx;
		dx=-dy;
		dy=-tmp;

		xAxis.setRotated(false);
		view.yAxis.setRotated(false);
		if(view.yAxis2!=null)view.yAxis2.setRotated(false);
	}
	public boolean isRotated(){return true;}
}
