/*
 * Abstract tree element with indexed children, read by position, searched with getIndex and
 * counted by size; FxMapItem implements these over a list.
 */
package com.gp.api.model.mapmodel;

public abstract class FxMapNode extends FxMapElement
{
    ////////////////////////////////////////////////
    //////    METHODS
    ////////////////////////////////////////////////

    public abstract FxMapElement    get     (int i            );
    public abstract int             getIndex(FxMapElement elem);
    public abstract int             size    (                 );
}

// EOF //
