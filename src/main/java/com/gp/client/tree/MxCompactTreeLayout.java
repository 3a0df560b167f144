/*
 * Positions tree nodes one depth level at a time, ignoring which parent each node hangs under.
 * Each level becomes a row in the vertical style or a column otherwise. Each level is measured
 * through the shared text renderer, whose nodeWidth and nodeHeight are read right after each
 * compute call, using looser limits until the level fits. Nodes are then spread evenly over the
 * available extent, and their children are gathered for the next level, so layout runs
 * breadth-first from treeRoot until a level is empty.
 */
package com.gp.client.tree;

import com.gp.api.model.MxTreeModel;
import com.gp.api.styles.chart.MxTreeStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Dimension;
import java.util.ArrayList;

public class MxCompactTreeLayout extends MxTreeLayout {
    
    public MxCompactTreeLayout(MxTreeModel model, MxTreeStyle style, MxTextRenderer rndr, MxDecorationRenderer decRndr) {
        super(model, style, rndr, decRndr);
    }

    public void layout(MxRectangle bounds) {
    	
		// Only the starting corner and the extent across the levels come from bounds; the extent
		// along the tree's depth is not limited.
		if (style.isVertical)
			computeLayerW(treeRoot, bounds.x, bounds.y, bounds.width);
		else
			computeLayerH(treeRoot, bounds.x, bounds.y, bounds.height);
    }
    
    /**
     * Breadth-first pass for the vertical style: layer holds the current row, next collects its
     * children, and the two lists swap at the end of each row.
     */
    private void computeLayerW(MxTreeNode node, int x, int y, int w) {
    	
    	ArrayList<MxTreeNode> layer = new ArrayList<MxTreeNode>();
    	ArrayList<MxTreeNode> next = new ArrayList<MxTreeNode>();
    	
    	layer.add(node);
    	
    	while (!layer.isEmpty()) {
    		
    		int sz = layer.size();
    		int maxw=0, maxh=0, ww=0;
    	
    		// Initial layout
    		for (int s=0; s<sz; s++) {
    			node = layer.get(s);
    			rndr.computeW(node, w);
	    		node.dim = new Dimension(rndr.nodeWidth, rndr.nodeHeight);
	    		maxw = Math.max(maxw, node.dim.width);
	    		ww += node.dim.width;
	    		maxh = Math.max(maxh, node.dim.height);
    		}
    		
    		// Layout with forcefully wrapped width
    		if (ww > w) {
    			maxw = maxh = ww = 0;
		    	for (int s=0; s<sz; s++) {
		    		node = layer.get(s);
		    		rndr.computeW(node, w / sz);
		    		node.dim = new Dimension(rndr.nodeWidth, rndr.nodeHeight);
		    		maxw = Math.max(maxw, node.dim.width);
		    		ww += node.dim.width;
		    		maxh = Math.max(maxh, node.dim.height);
		    	}
    		}
    	
    		// Layout with infinite width
    		if (ww > w) {
    			maxw = maxh = ww = 0;
		    	for (int s=0; s<sz; s++) {
		    		node = layer.get(s);
		    		rndr.computeW(node, 0);
		    		node.dim = new Dimension(rndr.nodeWidth, rndr.nodeHeight);
		    		maxw = Math.max(maxw, node.dim.width);
		    		ww += node.dim.width;
		    		maxh = Math.max(maxh, node.dim.height);
		    	}
    		}
    	
    		// Equal width/height settings
    		if (style.equalWidth) {
    			for (int s=0; s<sz; s++)
    		    		layer.get(s).dim.width = maxw;
    			// With equal widths the row total becomes the widest node times the node count,
    			// which feeds the spacing below.
    			ww = maxw * sz;
    		}
    		if (style.equalHeight) {
    			for (int s=0; s<sz; s++)
	    			layer.get(s).dim.height = maxh;
    		}
    	
    		// Leftover width is split evenly between nodes and clamped at 0 when the row
    		// overflows; sz is at least 1 because the loop only runs on a non-empty layer. E.g.
    		// w=300, ww=200, sz=4 gives space=25, and each node sits 12 into its slot of its width
    		// plus 25.
    		int space = Math.max(0, (w - ww) / sz);
    		ww = x;
    	
    		for (int s=0; s<sz; s++)
    		{
    			node = layer.get(s);
    		
	    		// Gathers this node's children into next, which becomes the following row.
	    		node.collectChildren(next);
    			
    			node.bounds.x = ww + (space >> 1);
				node.bounds.y = y;
				node.bounds.width = node.dim.width;
				node.bounds.height = node.dim.height;
    			
    			ww += node.dim.width + space;
    		}
    	
    		// The next row starts below the tallest node of this row plus the vertical gap.
    		y += maxh + style.vspace;
    		
    		// Clearing before the swap lets the old row's list be reused as the collector for the
    		// row after; without it stale nodes would be laid out again.
    		layer.clear();
    		ArrayList<MxTreeNode> tmp = next;
    		next = layer;
    		layer = tmp;
    	}
    }
    
    /**
     * Horizontal counterpart: each level becomes a column filled top to bottom within h, and
     * columns advance rightwards. It has no equal-share retry and goes straight from limit h to
     * limit 0.
     */
    private void computeLayerH(MxTreeNode node, int x, int y, int h) {
    	
    	ArrayList<MxTreeNode> layer = new ArrayList<MxTreeNode>();
    	ArrayList<MxTreeNode> next = new ArrayList<MxTreeNode>();
    	
    	layer.add(node);
    	
    	while (!layer.isEmpty()) {
    		
    		int sz = layer.size();
    		int maxw=0, maxh=0, hh=0;
    	
    		// Initial layout
	    	for (int s=0; s<sz; s++) {
				node = layer.get(s);
	    		rndr.computeH(node, h);
	    		node.dim = new Dimension(rndr.nodeWidth, rndr.nodeHeight);
	    		maxw = Math.max(maxw, node.dim.width);
	    		hh += node.dim.height;
	    		maxh = Math.max(maxh, node.dim.height);
	    	}
	    	
	    	// Layout with infinite width
	    	if (hh > h) {
	    		maxw = maxh = hh = 0;
	    		for (int s=0; s<sz; s++) {
					node = layer.get(s);
		    		rndr.computeH(node, 0);
		    		node.dim = new Dimension(rndr.nodeWidth, rndr.nodeHeight);
		    		maxw = Math.max(maxw, node.dim.width);
		    		hh += node.dim.height;
		    		maxh = Math.max(maxh, node.dim.height);
		    	}
	    	}
	    	
	    	// Equal width/height settings
	    	if (style.equalWidth) {
	    		for (int s=0; s<sz; s++)
	    		    layer.get(s).dim.width = maxw;
	    	}
	    	if (style.equalHeight) {
	    		for (int s=0; s<sz; s++)
	    			layer.get(s).dim.height = maxh;
	    		hh = sz * maxh;
	    	}
	    	
	    	int space = Math.max(0, (h - hh) / sz);
	    	hh = y;
	    	
	    	for (int s=0; s<sz; s++)
	    	{
	    		node = layer.get(s);
    		
		   	node.collectChildren(next);
		    			
    			node.bounds.x = x;
				node.bounds.y = hh + (space >> 1);
				node.bounds.width = node.dim.width;
				node.bounds.height = node.dim.height;
				
				hh += node.dim.height + space;
			}
	    	
    		// The next column starts right of the widest node plus the horizontal gap.
    		x += maxw + style.hspace;
    		
    		layer.clear();
    		ArrayList<MxTreeNode> tmp = next;
    		next = layer;
    		layer = tmp;
    	}
    }
}
