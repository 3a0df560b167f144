/*
 * Splits the plot into a top and a bottom MxAxisView that share one x axis. Each view sees a slice
 * of the model clipped at style.frame.topSeries. setBounds creates and binds both views.
 * layoutChart divides the height by the topRatio percentage and lays out the x and y axes
 * repeatedly until their insets agree. paint draws the frame, grids and divider, the axes behind,
 * the bottom and then the top view, and finally the axes in front.
 */
package com.gp.client.chart.axis;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxClippedChartModel;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;

public class MxDoubleViewAxisFrame extends MxAxisFrame{
	private MxAxisView topView,botView;
	public MxDoubleViewAxisFrame(MxFrameChartStyle style,MxChartModel model){
		super(style,model);
	}
	public void setBounds(MxGraphics g,MxRectangle bounds){
		super.setBounds(g,bounds);
		topView=new MxAxisView(this,xAxis,
			new MxClippedChartModel(model,0,style.frame.topSeries),
			true,true);
		botView=new MxAxisView(this,xAxis,
			new MxClippedChartModel(model,style.frame.topSeries,-1),
			false,true);
		topView.bind(g);
		botView.bind(g);
	}
	/**
	 * Does not call bind, so the given views must already have their enumerations.
	 */
	public void setBounds(
		MxGraphics g,MxRectangle bounds,
		MxAxisView topView1,MxAxisView topView2
	){
		super.setBounds(g,bounds);
		topView=topView1;
		botView=topView2;
	}
	public void layoutChart(MxGraphics g)
	throws
		MxLayoutFailedException
	{
		super.layoutChart(g);
		final MxRectangle myBounds=getBounds();
		insets.inset(myBounds);

		final MxInsets totIns=new MxInsets();
		final MxInsets yTop=new MxInsets();
		final MxInsets yBot=new MxInsets();
		final MxInsets xIns=new MxInsets();

		// The decoration's top inset goes to the top view, its bottom to the bottom view, and its
		// sides to the x axis.
		frameDecoration.layout(totIns);
		yTop.top=totIns.top;
		yBot.bottom=totIns.bottom;
		xIns.left=totIns.left;
		xIns.right=totIns.right;
		totIns.clear();
		topView.bounds=new MxRectangle(myBounds);
		// Example: height 401 and topRatio 60 give top 240 and bottom 160, with the bottom
		// starting 240 lower; integer division drops one pixel.
		topView.bounds.height=(topView.bounds.height*style.frame.topRatio)/100;
		botView.bounds=new MxRectangle(myBounds);
		botView.bounds.height=(botView.bounds.height*(100-style.frame.topRatio))/100;
		botView.bounds.y+=topView.bounds.height;

		// Three passes let the widest y-axis insets feed the next x-axis layout, and the x insets
		// feed the y layouts in turn.
		int count=3;
		do{
			xAxis.layoutX(g,myBounds.width-xIns.left-xIns.right,
				(dx>=0?xAxisTilt:-xAxisTilt),totIns);
			if(dx>=0){
				totIns.right=Math.max(0,totIns.right-dx);
			}
			else{
				totIns.left=Math.max(0,totIns.left+dx);
			}
			xIns.inject(totIns);
			// With the x axis inside, half its inset height is reserved on each view's inner edge.
			if(!isXAtBottom()){
				int y=(xIns.top+xIns.bottom)/2;
				yTop.bottom=Math.max(yTop.bottom,y);
				yBot.top=Math.max(yBot.top,y);
			}
			else{
				yBot.bottom=Math.max(yBot.bottom,xIns.bottom);
			}

			topView.layoutTopViewY(g,topView.bounds.height-yTop.top-yTop.bottom,totIns);
			xIns.left=Math.max(xIns.left,totIns.left);
			xIns.right=Math.max(xIns.right,totIns.right);
			yTop.inject(totIns);

			botView.layoutBotViewY(g,botView.bounds.height-yBot.top-yBot.bottom,totIns);
			xIns.left=Math.max(xIns.left,totIns.left);
			xIns.right=Math.max(xIns.right,totIns.right);
			yBot.inject(totIns);
		}while(--count>0);
		// Both views get the same left and right insets so their plots line up over the shared x
		// axis.
		yTop.left=yBot.left=Math.max(Math.max(yTop.left,yBot.left),xIns.left);
		yTop.right=yBot.right=Math.max(Math.max(yTop.right,yBot.right),xIns.right);
		
		yTop.inset(topView.bounds);
		yBot.inset(botView.bounds);

		// The final layout runs on the real inset bounds.
		xAxis.layoutX(g,topView.bounds.width,
			(dx>=0?xAxisTilt:-xAxisTilt),totIns);
		topView.layoutTopViewY(g,topView.bounds.height,totIns);
		botView.layoutBotViewY(g,botView.bounds.height,totIns);

		xAxis.setOrigin(botView.bounds.x,botView.bounds.y+botView.bounds.height);
		// An inside x axis is moved from the bottom view's base up to the top view's bottom edge,
		// less dy.
		if(!isXAtBottom()){
			xAxis.setScreenLocation(dx,topView.bounds.y+topView.bounds.height
				-xAxis.getOriginY()-dy);
		}
		topView.setupYAxes();
		botView.setupYAxes();
		
		if(isXAtBottom()){
			this.insets.top+=yTop.top;
			this.insets.bottom+=Math.max(xIns.bottom,yBot.bottom);
		}
		else{
			this.insets.top+=yTop.top;
			this.insets.bottom+=yBot.bottom;
		}
		frameDecoration.check();
		
		// Either view's primary axis spanning under 4 px fails the layout.
		if(topView.yAxis.getExtentY()<4)throw new MxLayoutFailedException();
		if(botView.yAxis.getExtentY()<4)throw new MxLayoutFailedException();
	}
	public boolean isXAtBottom(){
		return !style.frame.xAxisInside;
	}
	public int getOriginY(){
		return botView.bounds.y+botView.bounds.height;
	}
	public void paint(MxGraphics g){
		frameDecoration.paintFrame(g);

		paintLimits(g,topView.xAxis,topView.yAxis,getHeight());
		if(topView.yAxis2!=null)paintLimits(g,null,topView.yAxis2,getHeight());

		paintLimits(g,topView.xAxis,botView.yAxis,getHeight());
		if(botView.yAxis2!=null)paintLimits(g,null,botView.yAxis2,getHeight());

		frameDecoration.paintGrid(g,xAxis,getHeight());
		frameDecoration.paintGrid(g,topView.yAxis,getHeight());
		frameDecoration.paintGrid(g,botView.yAxis,getHeight());

		if(style.frame.type!=MxFrameStyle.FrameDecoration.NONE){
			frameDecoration.paintDiv(g,
				topView.bounds.y+topView.bounds.height,botView.bounds.y);
		}
		frameDecoration.finish(g);

		g.setFont(style.font);
		xAxis.paint(g,0,0,0,0,
			style.frame.type==MxFrameStyle.FrameDecoration.NONE);
		topView.paintYAxes(g,false);
		botView.paintYAxes(g,false);
		botView.paint(g);
		topView.paint(g);

		g.setFont(style.font);
		topView.paintYAxes(g,true);
		botView.paintYAxes(g,true);

		// Adds a zero line for the top view only when there is a vertical depth offset and
		// showZeroLevel is set.
		if(dy!=0&&style.frame.showZeroLevel){
			topView.paintLevelY(g,topView.bounds.y+topView.bounds.height);
		}
	}
	public boolean isRightAxisVisible(){
		return ((topView.yAxis2!=null)&&topView.yAxis2.isVisible())||
			((botView.yAxis2!=null)&&botView.yAxis2.isVisible());
	}
	public boolean isLeftAxisVisible(){
		return topView.yAxis.isVisible()||botView.yAxis.isVisible();
	}
	public MxAxisView getView(int i){
		// Index 0 is the bottom view; any other index gives the top view.
		return i==0?botView:topView;
	}
	public MxChartAxis getYAxis(int i){
		// 0 - bottom view y axis 1
		// 1 - bottom view y axis 2
		// 2 - top view y axis 1
		// 3 - top view y axis 2
		switch(i){
			case 0:return botView.yAxis;
			case 1:return botView.yAxis2;
			case 2:return topView.yAxis;
			// Any index other than 0 to 2, including a negative one, returns the top view's
			// secondary axis.
			default:return topView.yAxis2;
		}
	}
}
