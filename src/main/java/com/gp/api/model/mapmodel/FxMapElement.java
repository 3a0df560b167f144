package com.gp.api.model.mapmodel;

import com.gp.client.graphics.MxGraphics;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Base class for map model, knows parent items and remove method.
 */
public abstract class FxMapElement extends FxMapElementContext {
    protected FxMapItem parent;

    /**
     * Returns the parent item of this element 
     */
    public FxMapItem getParent() {
        return parent;
    }
    
    /**
     * Sets the specified item as the parent of this element.
     * 
     * @param parent new parent
     */
    protected void setParent(FxMapItem parent) {
        this.parent = parent;
    }
    
    /**
     * Removes this map element from the owner.
     */
    public final void removeFromParent() {
        // Throws NullPointerException if the element has no parent.
        parent.remove(this);
    }
    
    public abstract boolean isLeaf();
    
    /**
     * Returns <code>true</code> if this map element is not a leaf.
     */
    public boolean isNode() {
        return !isLeaf();
    }
    
    public abstract void draw(MxGraphics g, Context top, boolean bSelection);
    public abstract boolean contains(float x, float y);
    public abstract FxMapElement find(int x, int y);
    public abstract Rectangle getBoundingBox();
    public abstract void scale(float xs, float ys);
    public abstract void translate(float dx, float dy);
    public abstract boolean contains(FxMapElement e);
    public abstract void injectLeaves(ArrayList dest);
    public abstract FxMapElement copy();
} // FxMapElement
