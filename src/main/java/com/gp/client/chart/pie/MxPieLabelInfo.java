/*
 * Holds a pie label's rectangle together with the points (x0, y0) and (cx, cy); drawLine paints
 * from (x0, y0) to (x1, y1) only while the drawLine flag is set.
 */
package com.gp.client.chart.pie;

import com.gp.client.awt.MxRectangle;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

public class MxPieLabelInfo extends MxRectangle 
{
	public final int cx,cy,x0,y0;
	public int x1,y1;
	public boolean drawLine = false;
	public MxPieLabelInfo(int x,int y,int width,int height,int x0,int y0,int cx,int cy) 
	{
		super(x,y,width,height);
		this.x0 = x0;
		this.y0 = y0;
		this.cx = cx;
		this.cy = cy;
	}
	public void drawLine(MxGraphics g,Color color) 
	{
		if(drawLine) g.drawLine(x0,y0,x1,y1,color);
	}
}
