/*
 * Moves one polygon point between two positions. Undo and redo run the same swap, so each call
 * toggles the point.
 */
package com.gp.design.mapedit.action.impl.area;

import com.gp.MxStringPool;
import com.gp.design.mapedit.view.controller.FxAreaController;

public class FxPolygonMoveAction extends FxPolygonAction {

    private float x;
    private float y;
    int selected;

    public FxPolygonMoveAction(final FxAreaController areaController, final float x, final float y, final int selected) {
        super(areaController);
        this.x = x;
        this.y = y;
        this.selected = selected;
    }

    public String getName() {
        return MxStringPool.getString("maps.editor.movePoint");
    }

    /**
     * Puts the point at the stored coordinates and keeps its current ones in their place. Calling
     * this twice therefore returns the point to where it started.
     */
    public void undo() {
        final float newX = model.getX(selected);
        final float newY = model.getY(selected);
        model.setPoint(selected, x, y);
        x = newX;
        y = newY;
        areaController.applyToView();
    }

    public void redo() {
        undo();
    }
}
