package com.gp.client.graphics;

import java.awt.Color;

/**
 * Fill with one colour.
 */
public class MxFillStyleSolid extends MxFillStyle {

    /**
     * Fully transparent fill, for invisible areas that only carry an annotation or user action.
     */
    public static final MxFillStyleSolid NONE = new MxFillStyleSolid(TransparentColor);

    public MxFillStyleSolid() {
    }

    public MxFillStyleSolid(Color color) {
        setFillColor(color);
    }

    /**
     * Final, so every solid fill, subclasses included, reports itself solid.
     */
    public final boolean isSolid() {
        return true;
    }
}
