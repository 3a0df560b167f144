/*
 * Mirrors a tree model into a linked node tree and gives layout subclasses shared sizing steps.
 * The constructor builds the whole node tree at once from the model root. MxNodeRenderer then
 * measures one node's text at a time and keeps the size in its own fields, which
 * setDimFromRenderer copies into that node. setMaxSize must run over a node's measured children
 * before equalWidth or equalHeight, because those read the shared maximum it stores. Subclasses
 * drive all of this from layout.
 */
package com.gp.client.tree;

import com.gp.api.model.MxTreeModel;
import com.gp.api.styles.chart.MxTreeStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Dimension;

/**
 * Superclass for tree layout algorithms.
 * Provides utility methods common for all layout algorithms.
 * 
 */   
public abstract class MxTreeLayout {
    /**
     * Renderer to draw border.
     */
    protected final MxDecorationRenderer nodeBorderRndr;
    
    /**
     * Reference to model.
     */
    protected final MxTreeModel model; 
    
    /**
     * Style of this component.
     */
    protected final MxTreeStyle style;        

    /**
     * Measures one node at a time; its nodeWidth and nodeHeight hold only the last node measured.
     */
    protected final MxNodeRenderer rndr; 
    /**
     * Root of the node tree, built once in the constructor and never replaced, so the tree's shape
     * is fixed at construction.
     */
    protected final MxTreeNode treeRoot;
            
    public MxTreeLayout(MxTreeModel model, 
                        MxTreeStyle style, 
                        MxTextRenderer renderer, 
                        MxDecorationRenderer rndr) {
        this.nodeBorderRndr = rndr;
        this.model = model;
        this.style = style;
        this.rndr = new MxNodeRenderer(renderer);
        this.treeRoot = new MxTreeNode(model.getRoot(), null);
    }
    
    /**
     * Sets the node dimension to the size last computed by the node renderer.
     */
    public void setDimFromRenderer(MxTreeNode node) {
        // Reuses the node's existing Dimension when there is one, so call this right after
        // computeW or computeH for the same node.
        if(node.dim == null) {
            node.dim = new Dimension();
        }        
        node.dim.width = rndr.nodeWidth;
        node.dim.height = rndr.nodeHeight;
    }
    
    /**
     * Computes the maximum dimension of the node's children and
     * stores it in each child.
     */
    public void setMaxSize(MxTreeNode node) {
        // Width and height maxima are taken separately, so children of 40x10 and 30x20 give 40x20.
        // Every child's dim must already be set.
        final Dimension max = new Dimension();

        for(MxTreeNode nx = node.son;nx != null;nx = nx.right) {
            max.width = Math.max(max.width, nx.dim.width);
            max.height = Math.max(max.height, nx.dim.height);
        }

        for(MxTreeNode nx = node.son;nx != null;nx = nx.right) {
            // All children share this one Dimension object. With no children, both loops do
            // nothing.
            nx.max = max;
        }
    }
    /**
     * Needs setMaxSize on this node first; otherwise max is null.
     */
    public void equalWidth(MxTreeNode node) {
        for(MxTreeNode nx = node.son;nx != null;nx = nx.right) {
            nx.dim.width = nx.max.width;
        }
    }
    public void equalHeight(MxTreeNode node) {
        for(MxTreeNode nx = node.son;nx != null;nx = nx.right) {
            nx.dim.height = nx.max.height;
        }
    }

    
    /**
     * Main layout algorithm.
     * @param window graphics rectangle
     */
    public abstract void layout(MxRectangle window);
    
    protected final class MxNodeRenderer {
        protected final MxTextRenderer rndr;
        protected int nodeWidth;
        protected int nodeHeight;

        public MxNodeRenderer(MxTextRenderer rndr) {
            this.rndr = rndr;
        }
        public void computeW(MxTreeNode node, int width) {
            rndr.setMaximumWidth(width);
            compute(node.node);
        }
        public void computeH(MxTreeNode node, int height) {
            rndr.setMaximumHeight(height);
            // A height of 0 also sets the width limit to Integer.MAX_VALUE, replacing any limit
            // left on this renderer by an earlier computeW call.
            if(height == 0) {
                rndr.setMaximumWidth(Integer.MAX_VALUE);
            }
            compute(node.node);
        }
        private void compute(MxTreeModel.Node node) {
            rndr.setText(node.getText());
            rndr.compute();
            // Each size is the text's required size plus the border insets plus the node style
            // margin on that axis.
            nodeWidth = (rndr.requiredWidth() +
                         nodeBorderRndr.insetsWidth() +
                         style.nodeStyle.hmargin);
            nodeHeight = (rndr.requiredHeight() +
                          nodeBorderRndr.insetsHeight() +
                          style.nodeStyle.vmargin);
        }       
    }
}
