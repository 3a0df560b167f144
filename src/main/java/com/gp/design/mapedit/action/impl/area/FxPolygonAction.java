/*
 * Shared base for the undoable polygon edits, holding the area controller and the area it was
 * editing when the action was built.
 */
package com.gp.design.mapedit.action.impl.area;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.view.controller.FxAreaController;

public abstract class FxPolygonAction extends FxActionImpl {

    protected final FxAreaController areaController;
    protected final FxMapArea model;

    protected FxPolygonAction(final FxAreaController areaController) {
        this.areaController = areaController;
        this.model = areaController.getModel();
    }
}
