/*
 * Inner node of the map tree holding an ordered list of children. Drawing pushes this item's
 * attributes onto the context so children inherit them, then sets the graphics user action, target
 * and popup from the expanded values. It draws the children in list order and afterwards restores
 * both the context and the graphics settings. Hit testing with find runs from last child to first,
 * so a child drawn later is found first, and geometry changes are forwarded to every child.
 */
package com.gp.api.model.mapmodel;

import com.gp.client.graphics.MxGraphics;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

public class FxMapItem extends
    FxMapNode

{
    // Data

    private final ArrayList children;

    // Methods

    public FxMapItem()
    {
        this.children = new ArrayList();
    }

    /**
     * Deep copy: attributes first, then each child copied.
     */
    protected FxMapItem(FxMapItem
        item)
    {
        item.copyInto(this);

        this.children = new ArrayList();

        for (Iterator i=item.children.iterator(); i.hasNext(); )
        {
            // Each child's copy goes through add, so the copy's parent is this new item.
            add(((FxMapElement)i.next()).copy());
        }
    }

    public void add(FxMapElement elem)
    {
        this.children.add(elem);

        elem.setParent(this);
    }

    public void insert(int i, FxMapElement elem)
    {
        // An index of -1 appends at the end.
        if (i == -1)
        {
            children.add(elem);
        }
        else
        {
            children.add(i, elem);
        }

        elem.setParent(this);
    }

    public void remove(FxMapElement elem)
    {
        // Only the list entry is removed; the element's parent link is left as it was.
        children.remove(elem);
    }

    public FxMapElement get(int i)
    {
        return (FxMapElement)children.get(i);
    }

    public int getIndex(FxMapElement elem)
    {
        return children.indexOf(elem);
    }

    public int size()
    {
        return children.size();
    }

    public boolean contains(float x, float y)
    {
        for (int i=0; i < children.size(); ++i)
        {
            FxMapElement elem = get(i);

            if (elem.contains(x,y))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True for this item itself or for any element found anywhere beneath it.
     */
    public boolean contains(FxMapElement elem)
    {
        if (elem == this)
        {
            return true;
        }
        else
        {
            for (int i=0; i < children.size(); ++i)
            {
                FxMapElement e = get(i);

                if (e.contains(elem))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public FxMapElement find(int x, int y)
    {
        // Scans from the last child, the one drawn on top, and returns the first hit.
        for (int i=children.size() - 1; i >= 0; --i)
        {
            FxMapElement elem;

            if ((elem = get(i).find(x, y)) != null)
            {
                return elem;
            }
        }

        return null;
    }

    public Rectangle getBoundingBox()
    {
        Rectangle box = null;

        int i=0;

        // Skips leading children with no box until one gives a starting rectangle; with no
        // children, or no boxes at all, the result is null.
        while (i < children.size() && box == null)
        {
            box = get(i++).getBoundingBox();
        }

        // Grows the starting box to cover each later non-null box.
        while (i < children.size())
        {
            Rectangle r = get(i++).getBoundingBox();

            if (r != null)
            {
                box.add(r);
            }
        }

        return box;
    }

    public void draw(
        MxGraphics g,
        FxMapElementContext.Context ctx,
        boolean selflo)
    {
        // Saved so that drawing a nested item cannot leave its settings active for the siblings
        // that follow.
        String oldpopup  = g.getAnnotation ();
        String oldaction = g.getUserAction ();
        String oldtarget = g.getUserTarget ();

        // With selflo set no level is pushed, so children draw with whatever the current top level
        // holds.
        if (selflo == false)
        {
            ctx.push(this);
        }

        // Applied before the children are drawn, so their output carries this item's resolved
        // action, target and popup.
        g.setUserAction(ctx.getAction(), ctx.getTarget());
        g.setAnnotation(ctx.getPopup()                 );

        for (int i=0; i < children.size(); ++i)
        {
            FxMapElement elem = get(i);

            elem.draw(g, ctx, selflo);
        }

        if (selflo == false)
        {
            // Pops only when the matching push above happened, keeping the stack balanced.
            ctx.pop();
        }

        g.setUserAction(oldaction, oldtarget);
        g.setAnnotation(oldpopup         );
    }

    public final boolean isLeaf()
    {
        return false;
    }

    public void scale(float sx, float sy)
    {
        for (int i=0; i < children.size(); ++i)
        {
            get(i).scale(sx, sy);
        }
    }

    public void translate(float dx, float dy)
    {
        for (int i=0; i < children.size(); ++i)
        {
            get(i).translate(dx, dy);
        }
    }

    public String toString()
    {
        return name == null ? "" : name;
    }

    public FxMapElement copy()
    {
        return new FxMapItem(this);
    }

    /**
     * Collects leaves depth-first, in child order.
     */
    public void injectLeaves(ArrayList list)
    {
        for (int i=0; i < children.size(); ++i)
        {
            get(i).injectLeaves(list);
        }
    }
}

// EOF //
