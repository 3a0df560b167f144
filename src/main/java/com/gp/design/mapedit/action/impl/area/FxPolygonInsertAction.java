/*
 * Inserts a point into the area's polygon on redo, selects it, and on undo removes it and restores
 * the selection that was active when the action was built.
 */
package com.gp.design.mapedit.action.impl.area;

import com.gp.MxStringPool;
import com.gp.design.mapedit.view.controller.FxAreaController;

public class FxPolygonInsertAction extends FxPolygonAction {

    private float x;
    private float y;
    private int index;
    private int selection;

    public FxPolygonInsertAction(final FxAreaController areaController, final float x, final float y, final int index) {
        super(areaController);
        this.x = x;
        this.y = y;
        this.index = index;
        // Captured here, not in redo, so that undo returns to the selection the user had before
        // the insert.
        this.selection = areaController.getSelected();
    }

    @Override
    public String getName() {
        return MxStringPool.getString("maps.editor.mode.insert");
    }

    @Override
    public void redo() {
        model.insertPoint(index, x, y);
        // The new point is treated as landing at index + 1, and undo removes it from that same
        // position.
        areaController.setSelected(index + 1);
        areaController.applyToView();
    }

    @Override
    public void undo() {
        // Example: with 5 points and index 2, the point at 3 is removed. When index + 1 is not
        // below the count, the last point is removed instead.
        if (index < model.getPointCount() - 1) {
            model.removePoint(index + 1);
        } else {
            model.remPoint();
        }
        areaController.setSelected(selection);
        areaController.applyToView();
    }
}
