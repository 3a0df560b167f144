/*
 * Adds one point to the end of the area's polygon on redo and takes the last point off again on
 * undo, keeping the selection on the final point.
 */
package com.gp.design.mapedit.action.impl.area;

import com.gp.MxStringPool;
import com.gp.design.mapedit.view.controller.FxAreaController;

public class FxPolygonAppendAction extends FxPolygonAction {

    private float x;
    private float y;

    public FxPolygonAppendAction(final FxAreaController areaController, final float x, final float y) {
        super(areaController);
        this.x = x;
        this.y = y;
    }

    @Override
    public String getName() {
        return MxStringPool.getString("maps.editor.mode.append");
    }

    @Override
    public void undo() {
        // Assumes the appended point is still last. After removal the selection moves to the new
        // last point, or to -1 when no points remain.
        model.remPoint();
        areaController.setSelected(model.getPointCount() - 1);
        areaController.applyToView();
    }

    @Override
    public void redo() {
        model.addPoint(x, y);
        areaController.setSelected(model.getPointCount() - 1);
        areaController.applyToView();
    }
}
