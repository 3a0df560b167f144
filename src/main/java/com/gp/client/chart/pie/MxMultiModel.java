package com.gp.client.chart.pie;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxLegendElementProducer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.legend.MxLegendElement;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;

/**
 * This class represents a sequence of pie models which describe a group of pie charts.
 */
public class MxMultiModel implements MxPieModelInterface 
{
	private float dh,dw;
	private int _cols,_rows,x,y;
    private final MxChartModel model;
    private final MxPieChartStyle style;
    private final MxPieModel[] models;
	public MxMultiModel(MxPieChartStyle style,MxChartModel model) 
	{
		this.model = model;
		this.style = style;
		this.models = new MxPieModel[model.getRowCount()];
	}
	/**
	 * This implementation computes the layout of the major pies (the number of rows 
	 * and columns of the group).
	 * @param bounds the bounds. We only consider x,y,width and height.
	 */
	public void setBounds(MxGraphics g,final MxRectangle bounds) 
	{
		this.x = bounds.x;
		this.y = bounds.y;
		//there are no models!
		if(models.length == 0) return;
		// Picks a column count so the grid cells come out close to square; for example 6 pies in a
		// 300x200 area gives ceil(sqrt(9)) = 3 columns and 2 rows.
		_cols = (int)Math.ceil(Math.sqrt((double)models.length * bounds.width / bounds.height));
		_rows = models.length / _cols + ((models.length % _cols) == 0 ? 0 : 1);
		this.dw = ((float)bounds.width) / _cols;
		this.dh = ((float)bounds.height) / _rows;
	}
	public final MxLegendElement[] getLegendElements() 
	{
        return MxLegendElementProducer.getLegendElementsPie(style,model);
    }
    private void build(MxGraphics g)
	{
		// Each cell keeps one line height at its top for the row label, so the pie gets dh minus
		// that height.
		final FontMetrics fontMetrics = g.getFontMetrics();
		//the current position of the pie.
		float xx = x,yy = y;
        //the minor pies will stand in a major pie's rectangle 
		//respecting a vertical margin of size of the line's height.
		int index = 0;
        for(int j=0;j<_rows;j++) 
		{
			for(int i=0;i<_cols;i++) 
			{
                // The last grid row may be only partly filled.
                if(index >= models.length) return;
                models[index] = new MxPieModel(style,model);
                models[index].setBounds
				(
                    g,
                    new MxRectangle(Math.round(xx),Math.round(yy + fontMetrics.getHeight()),Math.round(dw),Math.round(dh) - fontMetrics.getHeight()),
                    index
                );
                xx += dw;
                index ++;
			}
			xx = x;
			yy += dh;
		}
	}
	public void layout(MxGraphics g)
	{
		build(g);
		// Requires setBounds to have set the grid; with zero columns build creates no pies.
		for(int i=0;i<models.length;i++)
		{
			models[i].layout(g);
		}
	}
	public void paint(MxGraphics g) 
	{
		//the selected row label has a bold typography
		final FontMetrics fontMetrics = g.getFontMetrics();
		final Font font1 = g.getFont();
		final Font font2 = new Font(font1.getFamily(),font1.getStyle() | Font.BOLD,font1.getSize());
		//one after another.
		for(int i=0;i<models.length;i++) 
		{
			g.setFont(font1);
			models[i].paint(g);
			//a corresponding row label
			final String rowLabel = model.getRowLabelAt(i);
			if(rowLabel != null && rowLabel.length() > 0)
			{
				// Clears the cell indices while drawing the row label so the label is not tied to
				// a data cell, then restores them.
				g.commit();
				final int colIndex = g.getColIndex();
				final int rowIndex = g.getRowIndex();
				g.setColIndex(Integer.MIN_VALUE);
				g.setRowIndex(Integer.MIN_VALUE);
				final int _x = x + Math.round((i % _cols) * dw);
				final int _y = y + Math.round((i / _cols) * dh);
				if(i == model.getRowSelection()) 
				{
					g.setFont(font2);
				}
				else
				{
					g.setFont(font1);
				}
				// The label is centered in its cell and placed at the top of the line reserved by
				// build.
				g.drawString(rowLabel,_x + Math.round(dw / 2.0f) - (fontMetrics.stringWidth(rowLabel) / 2),_y + fontMetrics.getAscent(),style.foreground);
				g.commit();
				g.setColIndex(colIndex);
				g.setRowIndex(rowIndex);
			}
		}
	}
	public int angleTo(int x,int y) 
	{
		// Angles are measured on the pie of the selected row only.
		return models[model.getRowSelection()].angleTo(x,y);
	}
	public void mouseDragged(Point start,Point end,boolean button1) 
    {
		int da1 = angleTo(start.x,start.y);
		int da2 = angleTo(end.x,end.y);
		style.angle = MxPieOval.norm(style.angle + da2 - da1);
	}
    public MxChartModel getTableModel() 
	{
		return model;
	}
}
