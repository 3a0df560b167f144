package com.gp.client.chart.pie;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxLegendElementProducer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.FontMetrics;
import java.awt.Point;
import java.text.NumberFormat;

/**
 * Shared base for pie models: keeps the style, data and bounds, and builds the exterior and
 * optional interior ovals that slices are drawn from.
 */
public abstract class MxAbstractPieModel implements MxPieModelInterface 
{
	protected MxTextRenderer textRenderer;
	protected MxPieChartStyle style;
	protected MxChartModel model;
	protected MxRectangle bounds;
	protected MxPieOval exterior,interior;
	public MxAbstractPieModel
	(
		MxPieChartStyle style,
		MxChartModel model
	)
	{
		this.style = style;
		this.model = model;
		//create text renderer if labels need to be drawn
		if(style.dataLabels.style != MxDataLabelStyle.DataLabels.NONE)
		{
			// textRenderer stays null when data labels are off; buildExterior only uses it when
			// labels are on.
			textRenderer = style.dataLabels.newTextRenderer();
		}
	}
	public void setBounds(MxGraphics g,MxRectangle bounds) 
	{
		this.bounds = bounds;
	}
	public int angleTo(int x,int y)
	{
		// Requires buildExterior to have run first; before that exterior is null.
		return exterior.angleTo(x,y);
	}
	public final MxLegendElement[] getLegendElements() 
	{
        return MxLegendElementProducer.getLegendElementsPie(style,model);
    }
	public abstract void paint(MxGraphics g);
	/*
	 * This method constructs the exterior oval based on the size and other characteristics of the entity.
	 * Since this oval depends on the labels that are to be drawn, the style information and the data, 
	 * the font must be installed previously on the graphics handle.
	 * @param fontMetrics the font metrics.
	 * @param x0 the starting x coordinate of the rectangle that contains the oval.
	 * @param y0 the starting y coordinate of the rectangle that contains the oval.
	 * @param width0 the width of the rectangle that contains the oval.
	 * @param height0 the height of the rectangle that contains the oval.
	 * @param index the index of the row is creating the oval, 0-based.
	 */
	protected void buildExterior
	(
		FontMetrics fontMetrics,
		int x0,
		int y0,
		int width0,
		int height0,
		int index
	)
	{
		//the actual dimensions of the oval
		int x = x0;
		int y = y0;
		int width = width0;
		int height = height0;
		//possibly the labels will be placed around the pie and not inside the entity.
		//we need to make room for the labels
		if(style.dataLabels.style != MxDataLabelStyle.DataLabels.NONE && style.dataLabels.placement != MxDataLabelStyle.Placement.INSIDE)
		{
			//remember that we need to have the font metric set previously for the proper
			//computation of width and height.
			textRenderer.setFontMetrics(fontMetrics);
			//find the maximum dimensions of the labels 
			int mw = 0;
			int mh = 0;
			//build a number format.
			NumberFormat numberFormat = style.axis.labelFormat.getNumberFormat();
			//iterate over the columns of the data
			for(int i=0;i<model.getColCount();i++)
			{
				String text = style.getDataLabel(model,index,i,numberFormat);
				//set the labels to the text element
				textRenderer.setText(text);
				//compute relative positioning
				textRenderer.compute();
				//keep the largest label dimensions
				mw = Math.max(mw,textRenderer.requiredWidth());
				mh = Math.max(mh,textRenderer.requiredHeight());
			}
			//some portions of the labels will be hidden when they overlap the pie.
			int xw = mw + textRenderer.getLineHeight() / 2;
			int yh = mh + textRenderer.getLineHeight() / 2;
			//compute the new dimensions of the oval taking into account the future labels
			x += xw;
			// The margin is taken off both sides, so wide labels can make width or height
			// negative.
			width -= 2 * xw;
			y += yh;
			height -= 2 * yh;
		}
		//2D pies are drawn as circles, centered in a square area.
		if(!style.is3D)
		{
			int side = Math.min(width,height);
			// The circle is centered in the leftover space, for example 200x100 gives side 100
			// with x moved by 50.
			x += (width - side) >> 1;
			y += (height - side) >> 1;
			width = height = side;
		}
		//adjust the height for the 3D pies
		int ph = height - style.getPieDepth();
		//establish the margins for the pie inside the rectangle
		//we reserve one eighth of the size on each side
		int ox = (width  >> 3) + 1;
		int oy = (ph     >> 3) + 1;
		//PENDING: is this accurate for 2D pies ?
		if(style.style == MxPieChartStyle.Style.SOLID)
		{
			//solid pies get only half of these margins.
			ox >>= 1;
			oy >>= 1;
		}
		int _x = x + ox;
		int _y = y + oy;
		int _w = width - (2 * ox);
		int _h = ph - (2 * oy);
		//the shadow needs space to be drawn.
		if(style.elements.drawShadow)
		{
			// Takes off one twentieth of the height and width, shifting right, so the shadow fits
			// below and left. For example a 200 width gives x+10 and width 190.
			_h = _h * 19 / 20;
			_x += _w / 20;
			_w -= _w / 20;
		}
		exterior = new MxPieOval();
	    exterior.setBounds(_x,_y,_w,_h);
	}
	/**
	 * This method constructs the interior oval based on the information of the style
	 * and the exterior oval.
	 */
	protected void buildInterior()
	{
		// Type values 1 to 3 set the hole size as a fraction of the exterior; other values give a
		// plain pie with no interior.
		switch(style.type.value())
		{
			case 1:
			{
				interior = exterior.transformed(0.25,0.25,0,0);
			}break;
			case 2:
			{
				interior = exterior.transformed(0.5,0.25,0,0);
			}break;
			case 3:
			{
				interior = exterior.transformed(0.75,0.75,0,0);
			}break;
			default:
			{
				interior = null;
			}
		}
	}
	public void mouseDragged(Point start,Point end,boolean button1) 
    {
		int da1 = angleTo(start.x,start.y);
		int da2 = angleTo(end.x,end.y);
		// The rotation is the difference between the angles of the end and start points,
		// normalized by MxPieOval.norm.
		style.angle = MxPieOval.norm(style.angle + da2 - da1);
    }
    public MxChartModel getTableModel() 
	{
		return model;
	}
}
