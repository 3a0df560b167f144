/*
 * Holds one node of a tree model as a layout node, with child and sibling links, a fixed child
 * count, and the sizes and bounds that the layout fills in.
 */
package com.gp.client.tree;

import com.gp.api.model.MxTreeModel;
import com.gp.client.awt.MxRectangle;

import java.awt.Dimension;
import java.util.ArrayList;

/**
 * Node for MxTreeLayout. 
 */ 
final class MxTreeNode {
    /**
     * son and last are the first and last child; siblings are chained through left and right.
     */
    protected final MxTreeNode son, parent, last;
    protected MxTreeNode right; 
    protected MxTreeNode left;
    protected MxTreeModel.Node node;
    protected final int childCount;
    
    protected Dimension max;
    protected Dimension dim;
    protected Dimension size;
    protected MxRectangle bounds = new MxRectangle();
    
    /**
     * Builds the entire subtree recursively, so constructing the root mirrors the whole model.
     */
    protected MxTreeNode(MxTreeModel.Node model, MxTreeNode parent) {
        this.node = model;
        this.parent = parent;
        this.childCount = model.getChildrenCount();

        if(childCount == 0) {
            last = son = null;
        } else {      
            son = new MxTreeNode(model.getChild(0), this);
            MxTreeNode x = son;
            // Each new child is linked both ways to the one before it, and x ends on the last
            // child.
            for(int i = 1;i < childCount;++i, x = x.right) {
                x.right = new MxTreeNode(model.getChild(i), this); 
                x.right.left = x;
            }
            last = x;
        }
    }

    /**
     * Adds the children in order from first to last.
     */
    public void collectChildren(ArrayList list) {
        for(MxTreeNode ptr = son; ptr != null; ptr = ptr.right) {
            list.add(ptr);
        }
    }
    public boolean isLeaf() {
        return son == null;
    }
}
