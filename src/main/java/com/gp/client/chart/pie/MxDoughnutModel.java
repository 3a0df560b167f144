package com.gp.client.chart.pie;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.chart.MxPieChartStyle;
import com.gp.client.graphics.MxGraphics;

import java.awt.FontMetrics;

public class MxDoughnutModel extends MxAbstractPieModel 
{
	/**
	 * One slice vector per data row; index 0 is the outermost ring.
	 */
	private MxSliceVector[] slices;
	public MxDoughnutModel(MxPieChartStyle style,MxChartModel model) 
	{
		super(style,model);
	}
	public void layout(MxGraphics g)
	{
	}
	public void paint(MxGraphics g) 
	{
		//there are n slice vectors
		slices = new MxSliceVector[model.getRowCount()];
		// Nothing is painted when there are no rows or the bounds are no taller than the 3D depth.
		if(model.getRowCount() == 0 || bounds.height <= style.depth.depth()) 
		{
			return;
		}
		// get the font metrics which are needed to compute the required sizes of the 
		// labels, some labels are based on the sizes of the slices.
		FontMetrics fontMetrics = g.getFontMetrics(style.getDataLabelFont());
		buildExterior(fontMetrics,bounds.x,bounds.y,bounds.width,bounds.height,0);
		//the outer oval of the whole doughnut, whatever the number of rows is.
		MxPieOval exterior = this.exterior;
		//how many rows are to be painted?
        int n = model.getRowCount();
        //each ring is scaled down from the previous one by 1 minus the reciprocal of the count of rows
        //in both directions
        double d = 1.0 - 1.0 / n;
		//building the oval for the row i, this will give us also the slice vectors.
        for(int i=0;i<n;i++)
		{
			MxPieOval interior = exterior.transformed(d,d,0,0);
			// Each ring gets its own start angle, style.angle times (i + 1), so rings are offset
			// from each other.
			slices[i] = new MxSliceVector(style,model,exterior,interior,i,style.angle * (i + 1),i > 0,bounds);
			exterior = interior;
			//raised doughnuts in 3D lift each inner ring by the pie depth
			if(style.type == MxPieChartStyle.Type.RAISEDDOUGHNUT && style.is3D)
			{
				exterior = exterior.transformed(1,1,0,-style.depth.depth());
			}
		}
		if(slices.length == 0) return;
		style.elements.applyMorphTo(g,0);
		if(style.elements.drawShadow) 
		{
			//shadows cast for positions 0 to sep-1
			for(int i=0;i<slices.length;i++) 
			{
				slices[i].drawShadow(g,0,getSeparationIndex(i));
			}
			//shadows cast for positions sep to nSlices-1
			for(int i=slices.length;--i>=0;) 
			{
				int sep = getSeparationIndex(i);
				slices[i].drawShadow(g,sep,slices[i].slices.size());
			}
		}
		//draw position 0 to sep-1
		for(int i=0;i<slices.length;i++) 
		{
			slices[i].drawSlices(g,0,getSeparationIndex(i));
		}
		//draw position sep to nslices-1
		for(int i=slices.length;--i>=0;) 
		{
			int sep = getSeparationIndex(i);
			slices[i].drawSlices(g,sep,slices[i].slices.size());
		}
		//draw labels
		slices[0].drawLabels(g,textRenderer);
	}
	private int getSeparationIndex(int n) 
	{
		MxSliceVector js = slices[n];
		for(int k=0;k<js.slices.size();k++) 
		{
			if(js.get(k).quadrant() > 1) 
			{
				return k;
			}
		}
		// Reached only when no slice in the ring is past quadrant 1.
		throw new RuntimeException(getClass().getName() + ": This cannot happen");
	}
}
