/*
 * Leaf occupying a float rectangle that defaults to 100 by 40 at the origin. Scaling multiplies
 * both position and size, translation moves only the position, and the bounding box rounds each
 * value.
 */
package com.gp.api.model.mapmodel;

import com.gp.client.awt.MxRectangle;

import java.awt.Rectangle;

public abstract class FxMapRectLeaf extends FxMapLeaf
{
    ////////////////////////////////////////////////
    //////    DATA
    ////////////////////////////////////////////////

    public float x;
    public float y;

    public float width  = 100F;
    public float height = 40F;

    ////////////////////////////////////////////////
    //////    METHODS
    ////////////////////////////////////////////////

    public void scale(float sx, float sy)
    {
        // Scales about the origin rather than the rectangle's corner: x 10 with sx 2 becomes 20
        // and width 100 becomes 200.
        x      *= sx;
        y      *= sy;
        width  *= sx;
        height *= sy;
    }

    public void translate(float dx, float dy)
    {
        x += dx;
        y += dy;
    }

    /**
     * Inclusive on all edges, so a point exactly at x + width counts as inside.
     */
    public boolean contains(float px, float py)
    {
        return
            x <= px &&
            x + width >= px &&
            y <= py &&
            y + height >= py;
    }

    public Rectangle getBoundingBox()
    {
        return new MxRectangle(
            Math.round(x     ),
            Math.round(y     ),
            Math.round(width ),
            Math.round(height));
    }

    ////////////////////////////////////////////////
    //////    PROTECTED
    ////////////////////////////////////////////////

    protected void copyInto(FxMapElement elem)
    {
        // Shared attributes are copied first, then geometry; elem must be an FxMapRectLeaf or the
        // casts throw.
        super.copyInto(elem);

        ((FxMapRectLeaf)elem).x = x;
        ((FxMapRectLeaf)elem).y = y;

        ((FxMapRectLeaf)elem).width  = width ;
        ((FxMapRectLeaf)elem).height = height;
    }
}

// EOF //
