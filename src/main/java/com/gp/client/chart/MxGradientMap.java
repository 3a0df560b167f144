/*
 * Paints a continuous color field over a grid of values, with column labels feeding the x-axis and
 * row labels the y-axis. Each sampled pixel block is colored by a heatmap provider scaled to the
 * model's overall minimum and maximum, and a z-axis shows that scale. paintChart builds the axes,
 * then constructs MxGradientImpl, which sets min, max and provider, and only then creates the
 * z-axis from that provider. It lays all three axes out, paints them and fills the plot area in
 * blocks. Values between cells are bilinearly interpolated from the four nearest cells.
 */
package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxStandardChartModel;
import com.gp.api.styles.chart.MxGradientMapStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.table.MxTableImpl;

import java.awt.Color;

/**
 * a gradient map
 */

public class MxGradientMap
extends MxSimpleChart {
	/**
	 * the x-axis
	 */
	public MxChartAxis xAxis;

	/**
	 * the y-axis
	 */
	public MxChartAxis yAxis;

	/**
	 * the z-axis
	 */
	public MxTableImpl.HeatmapAxis zAxis;

	/**
	 * the sample model
	 */

	private static final double[] sample = new double[] { 0, 1 };
	
	//----------------------------------------------------------------
	/**
	 * the minimum of the current data range
	 */
	
	private double min;
	
	/**
	 * the maximum of the current data range
	 */
	
	private double max;
	
	/**
	 * Assigned only by the MxGradientImpl constructor, so paintChart must build that wrapper
	 * before it creates the z-axis.
	 */
	private MxTableImpl.HeatmapColorProvider provider;
	
	//----------------------------------------------------------------
	/**
	 * default gradient map constructor
	 */
	
	public MxGradientMap(MxLicenseKey l) {
		super(l);

		// Default 2 by 2 model whose two rows both take their values from sample.
		MxStandardChartModel fd = new MxStandardChartModel();
		fd.insertCol("0", null, -1);
		fd.insertCol("1", null, -1);
		fd.insertRow("0", sample, -1);
		fd.insertRow("1", sample, -1);
		
		model = fd;
	}
	
	//------------------------------------------------------------
	/**
	 * paint the chart within the given graphics context
	 */
	
	protected void paintChart(MxGraphics g) {
		// no model?
		
		if (model == null)
			return;
		
		// chart model?
		
		if (((MxChartModel) model).getColLabels() == null || 
		    ((MxChartModel) model).getRowLabels() == null)
			return;

		//----------------------------------------------------------------
		// settings

		MxGradientMapStyle gradientStyle = (MxGradientMapStyle) style;
		
		MxChartModel mdl = 
			gradientStyle.isTransposed ? ((MxChartModel) model).getTransposed() :
			(MxChartModel) model;

		this.xAxis = new MxChartAxis(gradientStyle.xAxis,
				gradientStyle.foreground, 3,
				gradientStyle.xAxis.isReversed,
				gradientStyle.dashSize);

		xAxis.initialize(mdl.getColLabels());
		
		// The negated style flag is passed here; valueAt flips the vertical fraction whenever
		// yAxis.isReversed() is true.
		this.yAxis = new MxChartAxis(gradientStyle.yAxis,
				gradientStyle.foreground, 0,
				!gradientStyle.yAxis.isReversed,
				gradientStyle.dashSize);

		yAxis.initialize(mdl.getRowLabels());

		// Must come before the z-axis, because its constructor sets min, max and the provider
		// handed to the z-axis below.
		MxGradientImpl impl = new MxGradientImpl(mdl);
		
		this.zAxis = new MxTableImpl.HeatmapAxis(provider, 
				gradientStyle.zAxis,
				gradientStyle.foreground,
				gradientStyle.zAxisStyle.placement.value(), 
				gradientStyle.zAxis.isReversed, 
				gradientStyle.dashSize,
				gradientStyle.zAxisStyle.size,
				gradientStyle.zAxisStyle.space);
		
		// A failed layout leaves the chart entirely unpainted.
		try {
			layoutAxes(g);
		} catch (MxLayoutFailedException ex) {
			return;
		}
		
		zAxis.paint(g);
		xAxis.paint(g);
		yAxis.paint(g);
	    
		// paint the gradient
		
		g.drawRect(yAxis.getOriginX(), yAxis.getOriginY(), xAxis.getExtentX(),
			yAxis.getExtentY(), gradientStyle.foreground);

		// The fill starts one pixel inside the outline drawn above and stops one short of its far
		// edges.
		int originX = xAxis.getOriginX() + 1;
		int originY = yAxis.getOriginY() + 1;
		int width = xAxis.getExtentX() - 1;
		int height = yAxis.getExtentY() - 1;
		// Granularity sets the block size in pixels; values below 1 become 1.
		int increment = Math.max(1, gradientStyle.granularity);
		
		// Each strip of width increment is walked downward, merging consecutive blocks of the same
		// color into one fill, so a fill happens only when the color changes or the strip ends.
		// Each block is sampled at its center, e.g. increment 4 samples at offset 2.
		for (int i = 0; i < width; i += increment) {
			Color color = null;
			int basey = 0;
			
			for (int j = 0; j < height; j += increment) {
				int w = Math.min(increment, width - i);
				// h spans the open run from basey to the current block, which is the part to flush
				// if the color has just changed.
				int h = Math.min(j - basey, height - basey);
				Color newColor = provider.getHeatmapColor(
						impl.valueAt(i + (increment >> 1), j + (increment >> 1)));
				
				if (color == null)
					color = newColor;
				
				if (!color.equals(newColor)) {
					fill(g, i + originX, basey + originY, w, h, color);
					color = newColor;
					basey = j; 
				}

				// Last block of the strip: flush the open run down to the bottom edge.
				if (j + increment >= height)
					fill(g, i + originX, basey + originY, w, height - basey, color);
			}
		}
	}

	//----------------------------------------------------------------
	
	private void fill(MxGraphics gr, 
	int x, int y, int width, int height, Color color) {
		gr.fillRect(x, y, width, height, color);
	}
	
	//----------------------------------------------------------------
	/**
	 * compute the axes
	 */
	
	private void layoutAxes(MxGraphics gr)
	throws MxLayoutFailedException {
		gr.setFont(style.font);
		
	    MxInsets frameX = new MxInsets(0, 0, 0, 0);
	    MxInsets frameY = new MxInsets(0, 0, 0, 0);
	    
	    // The z-axis reserves its margin in frameY first, so the x- and y-axes lay out in what is
	    // left.
	    zAxis.layout(gr, bounds, frameY);

	    // Each axis's size depends on the space the other leaves, so three alternating passes let
	    // the margins settle.
	    for (int i = 0; i < 3; i++) {
		    xAxis.layoutX(gr, bounds.width - frameY.left - frameY.right, 0, frameX);
		    frameY.inject(frameX);
		    yAxis.layoutY(gr, bounds.height - frameY.top - frameY.bottom, frameX);
		    frameY.inject(frameX);
	    }
	    
	    // On the z-axis side, the margin reserved so far is dropped unless the x- or y-axis sits
	    // on that same side; for the left, top and bottom cases, the origin switch below adds that
	    // axis's renderer size.
	    if (zAxis.isVisible()) {
		    switch (zAxis.getPlacement()) {
		    case 0:
			    if (!yAxis.isVisible() || 
			        yAxis.getPlacement() != 0)
			    	frameY.left = 0;
		    	break;
		    case 1:
			    if (!xAxis.isVisible() || 
			        xAxis.getPlacement() != 1)
			    	frameY.top = 0;
		    	break;
		    case 2:
			    if (!yAxis.isVisible() || 
			        yAxis.getPlacement() != 2)
			    	frameY.right = 0;
		    	break;
		    case 3:
			    if (!xAxis.isVisible() || 
			        xAxis.getPlacement() != 3)
			    	frameY.bottom = 0;
		    	break;
		    }
	    }

	    // bounds becomes the plot area, and frameY is cleared so layoutZ can fill it afresh once
	    // the x- and y-axes are laid out on the final size.
	    frameY.inset(bounds);
	    
	    frameY.clear();

	    xAxis.layoutX(gr, bounds.width, 0, frameX);
	    yAxis.layoutY(gr, bounds.height, frameX);
	    zAxis.layoutZ(gr, bounds, frameX, frameY);
	    
		// move the axes to their origin
		
		xAxis.setOrigin(bounds.x, bounds.y + bounds.height);
		// The y-axis starts at the top-left corner, while the x-axis above sits on the bottom
		// edge.
		yAxis.setOrigin(bounds.x, bounds.y);
		
		switch (zAxis.getPlacement()) {
		// Placements 0 to 3 put the z-axis left of, above, right of and below the plot, pushed out
		// by its extra space and, on a side shared with a visible axis, past that axis's labels.
		case 0:
			zAxis.setOrigin(bounds.x - zAxis.getExtraSpace() - 
					(yAxis.isVisible() && yAxis.getPlacement() == 0 ?
						yAxis.requiredRendererWidth() :
						0), 
				bounds.y);
			break;
		case 1:
			zAxis.setOrigin(bounds.x, 
				bounds.y - zAxis.getExtraSpace() - 
				(xAxis.isVisible() && xAxis.getPlacement() == 1 ?
					xAxis.requiredRendererHeight() :
					0));
			break;
		case 2:
			zAxis.setOrigin(bounds.x + bounds.width + zAxis.getExtraSpace(),
				bounds.y);
			break;
		case 3:
			zAxis.setOrigin(bounds.x,
				bounds.y + bounds.height + zAxis.getExtraSpace() +
				(xAxis.isVisible() && xAxis.getPlacement() == 3 ?
					xAxis.requiredRendererHeight() : 
					0));
			break;
		}
	}
	
	//----------------------------------------------------------------
	/**
	 * an internal implementation for retrieving values for positions  
	 */
	
	private class MxGradientImpl {
		private final MxChartModel model;
		
		//------------------------------------------------------------
		/**
		 * constructor for an internal implementation wrapper
		 */
		
		public MxGradientImpl(MxChartModel mdl) {
			// The model is kept as given, so the transposed model chosen in paintChart is the one
			// sampled.
			this.model = mdl;
			
			// compute max/min

			min = Double.MAX_VALUE;
			max = -Double.MAX_VALUE;

			// The range covers every cell and skips NaN.
			for (int r = 0; r < mdl.getRowCount(); r++) {
				for (int c = 0; c < mdl.getColCount(); c++) {
					double value = mdl.valueAt(r, c);
				
					if (Double.isNaN(value))
						continue;
					
					max = Math.max(max, value);
					min = Math.min(min, value);
				}
			}
			
			provider = 
				new MxTableImpl.HeatmapColorProvider(min, max,
					((MxGradientMapStyle) style).heatmap);
		}
		
		//------------------------------------------------------------
		/**
		 * retrieve a certain value
		 */
		
		private double valueAt(float xOffset, float yOffset) {
			// The pixel offset becomes a fraction of the axis extent, capped at 1 and scaled to a
			// fractional column or row index; e.g. offset 50 on extent 100 with 5 columns gives
			// column 2.0.
			float xPos = xOffset / xAxis.getExtentX();
			float yPos = yOffset / yAxis.getExtentY();
			
			return getValue(Math.min(1, xAxis.isReversed() ? 1 - xPos : xPos) * (model.getColCount() - 1), 
			    Math.min(1, yAxis.isReversed() ? 1 - yPos : yPos) * (model.getRowCount() - 1));
		}
		
		//------------------------------------------------------------
		/**
		 * retrieve a interpolate value for float col, float row
		 */
		
		private double getValue(float col, float row) {
			// Bracketing cells, clamped to the grid; they coincide when the coordinate is a whole
			// number.
			int minCol = Math.max(0, (int) Math.floor(col));
			int maxCol = Math.min(model.getColCount() - 1, (int) Math.ceil(col));
			int minRow = Math.max(0, (int) Math.floor(row));
			int maxRow = Math.min(model.getRowCount() - 1, (int) Math.ceil(row));
			// xDist1 and yDist1 weight the lower and upper row, and xDist2 and yDist2 the lower
			// and upper column; each pair sums to 1 when the bracketing indices differ by one.
			// Example: col 1.25 and row 0.5 give weights 0.75 and 0.25 for columns 1 and 2, and
			// 0.5 each for rows 0 and 1.
			float xDist1 = 1 - row + minRow;
			float yDist1 = 1 + row - maxRow;
			float xDist2 = 1 - col + minCol;
			float yDist2 = 1 + col - maxCol;
			
			// Whole-number coordinates read the cell directly, skipping the zero-weight neighbor.
			if (minCol == maxCol) {
				if (minRow == maxRow)
					return model.getValueAt(minRow, minCol);
				else
					return model.getValueAt(minRow, minCol) * xDist1 + model.getValueAt(maxRow, minCol) * yDist1;
			} else {
				// With both coordinates between cells, the result blends all four corners by the
				// products of their weights; in the example, (row, column) cells (0,1) and (1,1)
				// get 0.375 each and (0,2) and (1,2) get 0.125 each.
				if (minRow == maxRow)
					return model.getValueAt(minRow, minCol) * xDist2 + model.getValueAt(minRow, maxCol) * yDist2;
				else
					return model.getValueAt(minRow, minCol) * (xDist1 * xDist2) + 
						model.getValueAt(minRow, maxCol) * (xDist1 * yDist2)+
						model.getValueAt(maxRow, minCol) * (yDist1 * xDist2) + 
						model.getValueAt(maxRow, maxCol) * (yDist1 * yDist2);
			}
		}
	}
}
