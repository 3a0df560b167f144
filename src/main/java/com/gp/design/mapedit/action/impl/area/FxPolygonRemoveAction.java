/*
 * Removes one point from the area's polygon on redo, clearing the selection, and on undo puts the
 * saved point back and selects it.
 */
package com.gp.design.mapedit.action.impl.area;

import com.gp.MxStringPool;
import com.gp.design.mapedit.view.controller.FxAreaController;

public class FxPolygonRemoveAction extends FxPolygonAction {

    private float x;
    private float y;
    private int index;

    public FxPolygonRemoveAction(final FxAreaController areaController, final int index) {
        super(areaController);
        // Coordinates are read before any removal, so the action must be built while the point
        // still exists.
        x = model.getX(index);
        y = model.getY(index);
        this.index = index;
    }

    @Override
    public String getName() {
        return MxStringPool.getString("maps.editor.mode.remove");
    }

    @Override
    public void undo() {
        // Inserting after index - 1 puts the point back at index, matching how the insert action
        // places points. Example: removing point 3 and undoing inserts after 2, so the point is at
        // 3 again.
        model.insertPoint(index - 1, x, y);
        areaController.setSelected(index);
        areaController.applyToView();
    }

    @Override
    public void redo() {
        model.removePoint(index);
        areaController.setSelected(-1);
        areaController.applyToView();
    }
}
