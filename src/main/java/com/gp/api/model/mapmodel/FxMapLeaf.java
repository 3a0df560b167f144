/*
 * Base for tree leaves: a leaf finds itself when it contains the point, contains only itself, and
 * adds itself to leaf lists.
 */
package com.gp.api.model.mapmodel;

import java.util.ArrayList;

public abstract class FxMapLeaf extends
    FxMapElement

{
    // Methods

    public FxMapElement find(int x, int y)
    {
        return contains(x, y) ? this : null;
    }

    public final boolean isLeaf()
    {
        return true;
    }

    public final boolean contains(FxMapElement elem)
    {
        return this == elem;
    }

    public final void injectLeaves(ArrayList list)
    {
        list.add(this);
    }
}

// EOF //
