/*
 * Lays out the tree recursively so that each parent is centred over the extent of its own subtree.
 * A bottom-up pass (computeLayerW or computeLayerH) visits children before their parent, storing
 * each node's own box in dim and its subtree extent in size. A top-down pass then assigns bounds
 * from the root, giving each child a slot and offsets for neighbouring leaves. Everything runs
 * first with limit Integer.MAX_VALUE and again with limit 0 if the final node ends outside bounds.
 */
package com.gp.client.tree;

import com.gp.api.model.MxTreeModel;
import com.gp.api.styles.chart.MxTreeStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Dimension;

public class MxGreedyTreeLayout extends MxTreeLayout {
    
    public MxGreedyTreeLayout(MxTreeModel model, MxTreeStyle style, MxTextRenderer rndr, MxDecorationRenderer decRndr) {
		super(model, style, rndr, decRndr);
    }

    
    public void layout(MxRectangle bounds) {
    	
   	if (style.isVertical) {
    		
    		layoutW(bounds);
    	}
    	else {
    		
    		layoutH(bounds);
    	}
    }
    
    
     private void layoutW(MxRectangle bounds) {
        
    	// Need to compute preferred layout; if its' too wide, then
    	// we relayout everything horizontally to prevent overflow.
    	layoutW(bounds, Integer.MAX_VALUE);
    	
    	MxTreeNode lastNode = getFinalNode();
    		
    	// Only the end of the final node is tested; another node running past bounds does not
    	// trigger the second pass.
    	if (lastNode.bounds.x + lastNode.bounds.width > bounds.x + bounds.width)
    		layoutW(bounds, 0);
    		
    	// Now layout root node
    	layoutRootW(bounds);
	}
    
    
    private void layoutRootW(MxRectangle bounds) {
    	
    	// Root text may use up to three quarters of the width, e.g. 300 of 400; if it still
    	// renders wider, it is measured again with limit 0.
    	int space = bounds.width*3/4;
    		
    	rndr.computeW(treeRoot, space);
    		
    	// Layout root node with infinite width
    	if (rndr.nodeWidth > space)
    		rndr.computeW(treeRoot, 0);
    		
    	treeRoot.bounds.width = rndr.nodeWidth;
    	// Centres the root horizontally; root.bounds.y keeps the value from the recursive pass,
    	// and the children are then shifted to sit vspace below the root.
    	treeRoot.bounds.x = bounds.x + ((bounds.width - rndr.nodeWidth) >> 1);
			treeRoot.bounds.height = rndr.nodeHeight;
			
    	// Shift everything down
    	if (treeRoot.son != null)
    		adjust(treeRoot, 0,
    			treeRoot.bounds.y + treeRoot.bounds.height + style.vspace - treeRoot.son.bounds.y);
    }
    
    
    private void layoutW(MxRectangle bounds, int limit) {
    	
    	// Compute size of each node
	    computeLayerW(treeRoot, limit);
	    // The root gets the full bounds width as both its own and its subtree width, so its
	    // children are centred across the whole area; max now refers to the same Dimension as dim.
	    treeRoot.dim.width = treeRoot.size.width = bounds.width;
	    treeRoot.max = treeRoot.dim;
	    layoutW(treeRoot, bounds.x, bounds.y, bounds.width, 0, 0);
    }
    
    
    private void layoutH(MxRectangle bounds) {
        
	    layoutH(bounds, Integer.MAX_VALUE);
	    
	   	MxTreeNode lastNode = getFinalNode();
	    		
	   	// Same single-node overflow test as the vertical style; afterwards the root is measured at
	   	// full height and centred vertically, with no descendant shift.
	   	if (lastNode.bounds.y + lastNode.bounds.height > bounds.y + bounds.height)
	   		layoutH(bounds, 0);
	    		 	    	
	   	rndr.computeH(treeRoot, bounds.height);
		treeRoot.bounds.height = rndr.nodeHeight;
		treeRoot.bounds.y = bounds.y + ((bounds.height - rndr.nodeHeight) >> 1);
    }
    
    
    private void layoutH(MxRectangle bounds, int limit) {
    	
    	computeLayerH(treeRoot, limit);
    	
    	treeRoot.dim.height = treeRoot.size.height = bounds.height;
    	treeRoot.max = treeRoot.dim;
    	
    	layoutH(treeRoot, bounds.x, bounds.y, bounds.height, 0, 0);
    }
	
	
    /**
     * Post-order measurement: children come first because a non-leaf child contributes its subtree
     * size, which must already be known.
     */
    private void computeLayerW(MxTreeNode node, int w) {
    	
    	// First layout children
    	for (MxTreeNode child=node.son; child!=null; child=child.right)
    		computeLayerW(child, w);
    	
    	setMaxSize(node);
    	
    	// Equal width/height
    	if (style.equalWidth)
    		equalWidth(node);
    	
    	if (style.equalHeight)
    		equalHeight(node);
    	
    	rndr.computeW(node, w);
    	setDimFromRenderer(node);
	
    	// Take children width into account
    	int sz=0;
		// A leaf child adds its own width. A non-leaf child adds its subtree width minus half of
		// each adjacent leaf sibling, which may sit under its overhang, but never less than its
		// own width. E.g. a 200-wide subtree with a 40-wide leaf on its left contributes 180.
		for (MxTreeNode child = node.son; child != null; child = child.right) {
        	
        	if (child.son == null) {
        		
        		sz += child.dim.width;
        	} else {
        		
        		int szChild = 0;
        		
        		if (child.son != null) {
        			
        			szChild = child.size.width;
        			
        			// Take into acount background leaf width
        			if (child.left != null && child.left.isLeaf())
	    				szChild -= child.left.dim.width >> 1;
	    			
	    		if (child.right != null && child.right.isLeaf())
	    				szChild -= child.right.dim.width >> 1;
        		}
        		
        		sz += Math.max(child.dim.width, szChild);
        	}
        }
        
        // Compute size
        node.size = new Dimension();
        // Children plus gaps, or the node's own width if larger; e.g. leaves of 50, 60 and 70 with
        // hspace 10 give 200. Height is only the first child's max height.
        node.size.width = Math.max(node.dim.width, sz + (node.childCount - 1) * style.hspace);
        	
        if (node.son != null)
        		node.size.height += node.son.max.height;
        	
        rndr.computeW(node, node.size.width);
        setDimFromRenderer(node);
    }
    
    
    /**
     * Horizontal counterpart measuring heights; here the node is rendered before setMaxSize, the
     * reverse of the vertical pass.
     */
    private void computeLayerH( MxTreeNode node, int h ) {
    	
    	// First layout children
    	for (MxTreeNode child=node.son; child!=null; child=child.right)
    		computeLayerH(child, h);

    	rndr.computeH(node, h);
    	setDimFromRenderer(node);
    	setMaxSize(node);
    	
    	// Equal width/height
    	if (style.equalWidth)
    		equalWidth(node);
    	
    	if (style.equalHeight)
    		equalHeight(node);
        	
    	// Take children
    	int sz=0;
		for (MxTreeNode child = node.son; child != null; child = child.right) {
        	
        	if (child.son == null) {
        		
        		sz += child.dim.height;
        	} else {
        		
        		int szChild = 0;
        		
        		if (child.son != null) {
        			
        			szChild = child.size.height;
        			
        			// Take into acount background leaf height
        			if (child.left != null && child.left.isLeaf())
    					szChild -= child.left.dim.height >> 1;
	    			
	    		if (child.right != null && child.right.isLeaf())
	    				szChild -= child.right.dim.height >> 1;
        		}
        		
        		sz += Math.max(child.dim.height, szChild);
        	}
        }
        
        
        // Compute size
        node.size = new Dimension();
        node.size.height = Math.max(node.dim.height, sz + (node.childCount - 1) * style.vspace);
        if (node.son != null)
        		node.size.width += node.son.max.width;
        	
        rndr.computeH(node, node.size.height);
        setDimFromRenderer(node);
    }
    
    
    /**
     * Top-down placement: x and w give the slot, floating is half the width of a leaf sibling on
     * the left, and halfWidth is half of one on the right; the subtree may run under both.
     */
    private void layoutW(MxTreeNode node, int x, int y, int w, int floating, int halfWidth) {
    	
    	// Parent node
    	node.bounds.x = x;
    	node.bounds.y = y;
    	node.bounds.width = Math.max(node.dim.width, node.size.width - floating - halfWidth);
    	
    	rndr.computeW(node, node.bounds.width);
    	
    	// Without equal widths the node takes its rendered width and is centred in its slot; with
    	// them it keeps dim.width and is centred within the wider computed width.
    	if (!style.equalWidth) {
    		
    		node.bounds.width = rndr.nodeWidth;
    		
    		if (node.bounds.width < w)
    			node.bounds.x += (w - node.bounds.width) >> 1;
    	} else {
    		
    		if (node.bounds.width > node.dim.width)
    			node.bounds.x += (node.bounds.width - node.dim.width) >> 1;
    		
    		node.bounds.width = node.dim.width;
    	}

    	rndr.computeW(node, node.bounds.width);
    	
    	if (!style.equalHeight)   		
    		node.bounds.height = rndr.nodeHeight;
    	else
    		 node.bounds.height = node.dim.height;

    	if (node.son == null)
    		return;
    	
    	// Children
    	y += node.max.height + style.vspace;
    	// Children start left of x by floating, and their available width grows by both leaf
    	// overlaps.
    	x -= floating;
    	
    	w += floating + halfWidth;
    	int pl=0, base=0, hspace=style.hspace;
    	
    	for (MxTreeNode child = node.son; child != null; child = child.right) {
	        			
    		// Background leaf
    		int r = child.right != null && child.right.son == null ? child.right.dim.width / 2 : 0;

    		// Children		        			
    		int dx = Math.max(child.dim.width, child.size.width - pl - r);
    			
    		// Each child's slot is its subtree width minus half of any leaf just before (pl) and
    		// after (r), but at least its own width; pl is then set from this child for the next
    		// sibling.
    		layoutW(child, x + base, y, dx, pl, r);
    			
    		base += dx + hspace;
       		pl = child.son == null ? child.dim.width / 2 : 0;
    	}
    	
    	// Adjust children spread
    	base -= hspace;
    	// Drops the trailing gap; if the children use less than w, all descendants shift right by
    	// half the remainder, e.g. w=300 and base=200 move them 50.
    	if (base < w)
    		adjust(node, (w - base) >> 1, 0);
     	}
    
    
    private void layoutH(MxTreeNode node, int x, int y, int h, int floating, int halfHeight) {
    	
    	// Parent node
    	node.bounds.x = x;
    	node.bounds.y = y;
    	
    	node.bounds.height = Math.max(node.dim.height, node.size.height - floating - halfHeight);
    	rndr.computeH(node, node.bounds.height);
    	
    	if (!style.equalWidth)   		
    		node.bounds.width = rndr.nodeWidth;
    	else
    		node.bounds.width = node.dim.width;
    	
    	if (!style.equalHeight) {
    		
    		node.bounds.height = rndr.nodeHeight;
    		
    		if (node.bounds.height < h)
    			node.bounds.y += (h - node.bounds.height) >> 1;
    	} else {
    		
    		node.bounds.height = node.dim.height;
    		
    		if (node.bounds.height > node.dim.height)
    			node.bounds.y += (node.bounds.height - node.dim.height) >> 1;
    	}
    		
    	if (node.son == null)
    		return;
    	
    	// Children
    	x += node.max.width + style.hspace;
    	y -= floating;
    	
    	h += floating + halfHeight;
    	int pl=0, base=0, vspace=style.vspace;
    	
    	for (MxTreeNode child = node.son; child != null; child = child.right) {
	        			
    		// Background leaf
    		int r = child.right != null && child.right.son == null ? child.right.dim.height / 2 : 0;

    		// Children
			int dy = Math.max(child.dim.height, child.size.height - pl - r);
    			
    		layoutH(child, x, y+base, dy, pl, r);
    			
    		base += dy + vspace;
       		pl = child.son == null ? child.dim.height / 2 : 0;
    	}
    	
    	base -= vspace;
    	
    	if (base < h)
    		adjust(node, 0, (h-base) >> 1);
    }
    
     /**
      * Moves every descendant of node by dx and dy recursively; node itself stays put.
      */
     private void adjust(MxTreeNode node, int dx, int dy) {
     	
     	for (MxTreeNode son = node.son; son != null; son=son.right) {
    		
    		son.bounds.x += dx;
    		son.bounds.y += dy;
    		
    		adjust(son, dx, dy);
    	}
    }
    
    
    /**
     * Follows last links from the root down to the end of the chain of last children.
     */
    private MxTreeNode getFinalNode() {
		
		MxTreeNode lastNode = treeRoot;
	    	
	    while (lastNode.last != null)
	    		lastNode = lastNode.last;
	    		
	    return lastNode;
	}
}
