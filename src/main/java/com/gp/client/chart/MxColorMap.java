/*
 * Draws a treemap-style color map in which each row of the model, transposed if the style says so,
 * becomes a rectangle. The rectangle's area follows the absolute value in column 0, and its fill
 * comes from column 1 on a heatmap scale spanning that column's minimum and maximum. paintChart
 * builds the color provider and z-axis, then paints the axis, which also shrinks bounds. It then
 * sorts the nodes by descending value, lays them out with split and paints each one. Nodes read
 * the shared style and the text renderer rndr, so rndr must be set before any node paints.
 */
package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.chart.MxColorMapStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.table.MxTableImpl;
import com.gp.client.text.MxDecoratedTextRenderer;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A color map chart.
 * color maps show numeric values via colors
 */

public class MxColorMap
extends MxSimpleChart {
	//----------------------------------------------------------------
	/**
	 * the current list of visible nodes
	 */
	private final ArrayList nodes = new ArrayList();
	
	/**
	 * text painting helper
	 */
	private MxDecoratedTextRenderer rndr;

	/**
	 * the z-axis
	 */
	public MxTableImpl.HeatmapAxis zAxis;

	//----------------------------------------------------------------
	/**
	 * color map chart constructor
	 */
	
	public MxColorMap(MxLicenseKey l) {
		super(l);
		
		model = new MxSampleChartModel(7, 2);
	}

	//----------------------------------------------------------------
	/**
	 * paint the chart in the given graphics context
	 */
	
	protected void paintChart(MxGraphics g) {
		MxChartModel mdl = (MxChartModel) model;
		
		// Column 0 supplies each rectangle's size and column 1 its color, so fewer than two
		// columns leaves nothing to draw; this is checked on the model before any transposition.
		if (mdl.getColCount() < 2)
			return;

		if (mdl.getRowCount() == 0)
			return;

		// settings
		
		g.setFont(style.font);
		
		MxColorMapStyle colorMapStyle = (MxColorMapStyle) style;

		// data
		
		if (colorMapStyle.isTransposed)
			mdl = mdl.getTransposed();
		
		// Range of column 1 only, skipping NaN; these bounds scale both the color provider and the
		// z-axis.
		double maxValue = -Double.MAX_VALUE;
		double minValue = Double.MAX_VALUE;
		
		for (int r = 0; r < mdl.getRowCount(); r++) {
			double value = mdl.valueAt(r, 1);
			
			if (Double.isNaN(value))
				continue;
			
			maxValue = Math.max(maxValue, value);
			minValue = Math.min(minValue, value);
		}
		
		MxTableImpl.HeatmapColorProvider provider = 
			new MxTableImpl.HeatmapColorProvider(minValue, maxValue,
				colorMapStyle.heatmap);
		
		this.zAxis = new MxTableImpl.HeatmapAxis(provider,
			colorMapStyle.zAxis, colorMapStyle.foreground,
			colorMapStyle.zAxisStyle.placement.value(),
			colorMapStyle.zAxis.isReversed,
			colorMapStyle.dashSize,
			colorMapStyle.zAxisStyle.size,
			colorMapStyle.zAxisStyle.space);

		// Laying out the z-axis takes its space off bounds, so it must run before split places the
		// cells.
		try {
			paintZAxis(g);
		} catch (MxLayoutFailedException ex) {
			// the chart is painted without the z-axis
		}
		
		// Rebuilt on every paint from the current model.
		this.nodes.clear();
		
		for (int r = 0; r < mdl.getRowCount(); r++) {
			MxColorMapNode n = new MxColorMapNode();
			// The area weight is the magnitude, so negative values still get a positive share.
			n.value			= Math.abs(mdl.valueAt(r, 0));
			n.color			= provider.getHeatmapColor(mdl.valueAt(r, 1));
			n.label			= colorMapStyle.getDataLabel(mdl, r, 0, 
				NumberFormat.getInstance());
			n.index			= r;
			n.mdl			= mdl;
			
			int position = 0;
			
			// Insertion sort by descending value: a node goes before the first node with a smaller
			// value and after any equal ones, e.g. values 5, 3, 8 give [8, 5, 3].
			for (position = 0; position < nodes.size(); position++)
				if ( ((MxColorMapNode) nodes.get(position)).value < n.value) {
					nodes.add(position, n);
					break;
				}
			
			// Reached only when no smaller value was found, so the node goes last; after an
			// insertion, position is below the grown size.
			if (position == nodes.size())
				nodes.add(n);
		}

		// paint items
		
		split( (ArrayList) nodes.clone(), 
			bounds.x, bounds.y, bounds.width, bounds.height, true);

		// Must exist before node.paint below, which draws labels through it.
		rndr = new MxDecoratedTextRenderer(colorMapStyle.dataLabels);
		g.setFont(colorMapStyle.getDataLabelFont());
		rndr.setFontMetrics(g.getFontMetrics());

		for (int i = 0; i < nodes.size(); i++) {
			MxColorMapNode node = (MxColorMapNode) nodes.get(i);
			node.paint(g);
		}
	}

	//----------------------------------------------------------------

	private void paintZAxis(MxGraphics gr)
	throws MxLayoutFailedException {
		// The axis layout fills frameX, which is then taken off bounds so the cells stay clear of
		// the axis; frameX is cleared and reused for layoutZ.
		MxInsets frameX = new MxInsets();
		zAxis.layout(gr, bounds, frameX);
		frameX.inset(bounds);
	    frameX.clear();
	    MxInsets frameY = new MxInsets();
	    zAxis.layoutZ(gr, bounds, frameY, frameX);
		
		// move the axes to their origin
		
		switch (zAxis.getPlacement()) {
		// Placements 0 to 3 put the axis left of, above, right of and below the shrunk bounds,
		// pushed out by its extra space.
		case 0:
			zAxis.setOrigin(bounds.x - zAxis.getExtraSpace(), 
				bounds.y);
			break;
		case 1:
			zAxis.setOrigin(bounds.x, 
				bounds.y - zAxis.getExtraSpace());
			break;
		case 2:
			zAxis.setOrigin(bounds.x + bounds.width + zAxis.getExtraSpace(),
				bounds.y);
			break;
		case 3:
			zAxis.setOrigin(bounds.x,
				bounds.y + bounds.height + zAxis.getExtraSpace());
			break;
		}
	    
	    zAxis.paint(gr);		
	}

	//----------------------------------------------------------------
	/**
	 * an internal node
	 */
	
	private class MxColorMapNode {
		/**
		 * x, y, w and h are set by split; value, color, label, index and mdl are set by
		 * paintChart.
		 */
		private int x;
		private int y;
		private int w;
		private int h;
		private double value;
		private String label;
		private Color color;
		private int index;
		private MxChartModel mdl;
		
		//------------------------------------------------------------
		/**
		 * paint the node
		 */
		
		public void paint(MxGraphics g) {
			MxColorMapStyle colorMapStyle = (MxColorMapStyle) style;

			// The interactive region covers only the fill and is reset before the label draws.
			g.setInteractive(index, 0,
					colorMapStyle.getTags(mdl, index, 0, 
						NumberFormat.getInstance(), "", ""),
					colorMapStyle.getUserAction(mdl, index, 0,
						NumberFormat.getInstance()),
                    colorMapStyle.getUserTarget(mdl, index, 0));
			
			// Offsetting by one and shrinking by one leaves a one-pixel gap at the top and left of
			// each cell, separating neighbors.
			g.fillRect(x + 1, y + 1, w - 1, h - 1, color);
			g.resetInteractive();
			
			if (label != null) {
				rndr.setText(label);
				// Label width is capped 4 pixels under the cell width, and the label is then
				// centered in the cell.
				rndr.setMaximumWidth(w - 4);
				rndr.compute();
				
				rndr.draw(g, x + w / 2 - rndr.requiredWidth() / 2, 
					y + h / 2 - rndr.requiredHeight() / 2,
					colorMapStyle.getDataLabelForeground());
			}
		}
	}
	
	//----------------------------------------------------------------
	/**
	 * recursive method for space partitioning
	 * re-partition items and layout them
	 */
	
	private static void split(ArrayList nodes,
	int x, int y, int width, int height, boolean horizontal) {
		// single item?
		
		if (nodes.size() == 1) {
			// A single node takes the whole remaining rectangle; each split hands at least one
			// node to each side, so recursion ends here.
			MxColorMapNode node = (MxColorMapNode) nodes.get(0);

			node.x = x;
			node.y = y;
			node.w = width;
			node.h = height;
			
			return;
		}
		
		// divide items into two equal sized halves
		
		float sum = 0;
		
		for (int i = 0; i < nodes.size(); i++)
			sum += ((MxColorMapNode) nodes.get(i)).value;
		
		ArrayList firstPart = new ArrayList();
		float sum1 = 0;
		
		// Greedy pick from the descending list: the first node always goes to firstPart, and any
		// later node joins while the running sum stays below half the total, so smaller nodes
		// further on can still fill the gap. The size check is read after each removal, so the
		// last remaining node is never taken. Example: values 8, 5, 3 (sum 16) put only 8 in
		// firstPart.
		for (Iterator iter = nodes.iterator(); iter.hasNext(); ) {
			MxColorMapNode node = (MxColorMapNode) iter.next();
			
			if (nodes.size() > 1 && sum1 + node.value < sum / 2 ||
			firstPart.isEmpty()) {
				sum1 += node.value;
				firstPart.add(node);
				iter.remove();
			}
		}
		
		// layout individual parts
		
		int x1, y1, width1, height1, x2, y2, width2, height2;
		
		// Horizontal splits cut the width in proportion sum1/sum, and the second part takes the
		// rest, so truncation loses no pixel; e.g. 8 of 16 on width 200 gives 100 and 100. If
		// every value is 0, sum1/sum is NaN and the int cast yields 0, so the first part gets no
		// space.
		if (horizontal) {
			x1 = x;
			width1 = (int) (width * (sum1 / sum));
			x2 = x + width1;
			width2 = width - width1;
			y1 = y;
			y2 = y;
			height1 = height;
			height2 = height;
		} else {
			x1 = x;
			width1 = width;
			x2 = x;
			width2 = width;
			y1 = y;
			height1 = (int) (height * sum1 / sum);
			y2 = y + height1;
			height2 = height - height1;
		}

		// Direction alternates: in the example, the remaining 5, 3 pair is then cut vertically,
		// with 5/8 of the height going to 5.
		split(firstPart, x1, y1, width1, height1, !horizontal);
		
		split(nodes, x2, y2, width2, height2, !horizontal);
	}
}
