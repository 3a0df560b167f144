/*
 * Lays out and draws a tree inside a rectangle. paint sets font metrics and alignment on one text
 * renderer and hands it to the greedy layout when placement is TREE, or to the compact layout
 * otherwise. It then walks from the root with paintV or paintH. Each node gets its box and border,
 * its text drawn inside the border insets, and connectors to its children, either a shared bus or
 * straight lines from parent to child.
 */
package com.gp.client.tree;

import com.gp.api.model.MxTreeModel;
import com.gp.api.styles.chart.MxTreeStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;

public class MxTreeImpl {
    
    private MxTreeStyle style;
    private MxTreeModel model;
    
    /**
     * The same renderer measures during layout and draws during painting, so its settings must be
     * in place before layout runs.
     */
    private MxTextRenderer rndr = new MxTextRenderer();
    private final MxDecorationRenderer nodeBorderRndr;

    public MxTreeImpl(MxTreeStyle style, MxTreeModel model) {
    	
        this.style = style;
        this.model = model;
    
        rndr.setMultiline(style.isMultiline);
        nodeBorderRndr = new MxDecorationRenderer(style.nodeStyle.decoration, null);
    }
    
    public void paint(MxGraphics g, MxRectangle bounds) {
    	
    		g.setFont(style.font);
    		rndr.setFontMetrics(g.getFontMetrics());
    		rndr.setAlignH(style.nodeStyle.halign);
    		rndr.setAlignV(style.nodeStyle.valign);
			
    		MxTreeLayout layout =
    			style.method == MxTreeStyle.Placement.TREE ?
    			new MxGreedyTreeLayout(model, style, rndr, nodeBorderRndr) :
    			new MxCompactTreeLayout(model, style, rndr, nodeBorderRndr);
    		
    		layout.layout(bounds);
    		
    		if (style.isVertical)
    			paintV(g, layout.treeRoot);
    		else
					paintH(g, layout.treeRoot);
			
			}
    
    private void paintV(MxGraphics g, MxTreeNode root) {
    	
    		// Paint node
		paintBox(g, root);
		
		// Text is measured again at this node's final width, because the renderer's last
		// measurement may have been for another node.
		rndr.setMaximumWidth(root.bounds.width);
		rndr.setText(root.node.getText());
		rndr.compute();
		
    	rndr.draw(g,
    						root.bounds.x + nodeBorderRndr.insets.left,
    						root.bounds.y + nodeBorderRndr.insets.top,
    						root.bounds.width - nodeBorderRndr.insetsWidth(),
    						root.bounds.height - nodeBorderRndr.insetsHeight(), style.foreground);
    
    		// Paint leaf
    		if (root.isLeaf())
    			return;
    		
    		// Paint line to parent
    		int x = root.bounds.x + root.bounds.width / 2;
    		// The bus runs horizontally halfway through the vertical gap above the children and is
    		// fed by a trunk from this node's bottom centre.
    		int y = root.son.bounds.y - style.vspace / 2;
    		
    		Color color = style.lineColor == null ? style.foreground : style.lineColor;
    		
    		if (style.lineStyle == MxTreeStyle.LineStyle.BUS)
    			g.drawLine(x, root.bounds.y + root.bounds.height, x, y, color);
    		
    		// and children
    		for (MxTreeNode child = root.son; child != null; child = child.right) {
	        	
	        		// With a bus, each child gets a drop from the bus to its top centre; otherwise
	        		// a straight line joins its top centre to the parent's bottom centre.
	        		int cx = child.bounds.width >> 1;
	        		
	        		if (style.lineStyle == MxTreeStyle.LineStyle.BUS) {

	        			g.drawLine(child.bounds.x + cx, y, child.bounds.x + cx, child.bounds.y, color);
	        		} else {
	        			
	        			g.drawLine(child.bounds.x + cx, child.bounds.y,
	        								x, root.bounds.y + root.bounds.height,
	        								color);
	        		}
	        
		        	paintV(g, child);
        	}
        
        
        // Paint bus
        if (style.lineStyle == MxTreeStyle.LineStyle.BUS) {

	        	// The bus spans from the first child's centre to the last child's, widened to
	        	// include the parent's centre; a zero-length bus, as with one child centred below,
	        	// is not drawn.
	        	int xs = Math.min(x, root.son.bounds.x + root.son.bounds.width / 2);
			int xe = Math.max(x, root.last.bounds.x + root.last.bounds.width / 2);

			if (xs != xe)
				g.drawLine(xs, y, xe, y, color);
        	}
    }
    
    /**
     * Horizontal mirror: the bus is vertical, halfway through the gap left of the children, and
     * connectors join the parent's right edge to each child's left edge.
     */
    private void paintH(MxGraphics g, MxTreeNode root) {
    		
    		// Paint node
		paintBox(g, root);
		
		rndr.setMaximumHeight(root.bounds.height);
		rndr.setText(root.node.getText());
		rndr.compute();
    	
    		rndr.draw(g,
    						root.bounds.x + nodeBorderRndr.insets.left,
    						root.bounds.y + nodeBorderRndr.insets.top,
    						root.bounds.width - nodeBorderRndr.insetsWidth(),
    						root.bounds.height - nodeBorderRndr.insetsHeight(), style.foreground);

        // Paint leaf
    		if (root.isLeaf())
    			return;
    		
    		// Paint line to parent
    		int y = root.bounds.y + root.bounds.height / 2;
    		int x = root.son.bounds.x - style.hspace / 2;
    		Color color = style.lineColor == null ? style.foreground : style.lineColor;
    			
    		if (style.lineStyle == MxTreeStyle.LineStyle.BUS) 
    			g.drawLine(root.bounds.x + root.bounds.width, y, x, y, color);
    			
    		for (MxTreeNode child = root.son; child != null; child = child.right) {
	        		
        			int cy = child.bounds.height >> 1;
        			
        			if (style.lineStyle == MxTreeStyle.LineStyle.BUS) {
	        			
	        			g.drawLine(x, child.bounds.y + cy, child.bounds.x, child.bounds.y + cy, color);
	        		} else {
		        		
	    	    		g.drawLine(child.bounds.x,
	    	    							child.bounds.y + cy,
	    	    							root.bounds.x + root.bounds.width, y,
	    	    							color);
	    	    		}
	        	paintH(g, child);
        	}
        	
        	// Paint bus
        	if (style.lineStyle == MxTreeStyle.LineStyle.BUS) {
        		
        		int ys = Math.min(y, root.son.bounds.y + root.son.bounds.height / 2);
        		int ye = Math.max(y, root.last.bounds.y + root.last.bounds.height / 2);

	        	x = root.son.bounds.x - style.hspace / 2;

        		if (ys != ye)
        		g.drawLine(x, ys, x, ye, color);
        	}
    
    }
 
    /**
     * The background is drawn with the border insets applied to node.bounds, and unset reverses
     * them before the border is painted, so the bounds stay as laid out for text drawing.
     */
    private void paintBox(MxGraphics g, MxTreeNode node) {
    	
    		nodeBorderRndr.insets.inset(node.bounds);
    		
    		g.drawBackground(node.bounds.x, node.bounds.y,
       			node.bounds.x, node.bounds.y + node.bounds.height,
      			node.bounds.width, 0,
       			style.nodeStyle.background, style.nodeStyle.decoration,
       			nodeBorderRndr.insets);
    	
    		
    		nodeBorderRndr.insets.unset(node.bounds);
    		
    		nodeBorderRndr.paint(g,
    												node.bounds.x, node.bounds.y,
    												node.bounds.width, node.bounds.height,
    												style.lineColor == null ? style.foreground : style.lineColor,
    												null, null);
    }
}
