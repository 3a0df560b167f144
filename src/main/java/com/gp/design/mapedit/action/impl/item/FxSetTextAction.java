/*
 * Replaces the string of a map text element as an undoable action. The old string is read when the
 * action is built, and undo and redo write the old or new value, select the text, and refresh the
 * view through an item controller.
 */
package com.gp.design.mapedit.action.impl.item;

import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.view.FxMapView;
import com.gp.design.mapedit.view.controller.FxItemController;

public class FxSetTextAction extends FxActionImpl {

    /**
     * Built in the constructor and used only to refresh the view after each change. It is never
     * installed as the view's controller.
     */
    private final FxItemController itemController;
    private final FxMapView view;
    private FxMapText text;
    private final String oldValue;
    private final String newValue;

    public FxSetTextAction(final FxMapView view, final FxMapText text, final String newValue) {
        super();
        itemController = new FxItemController(view);
        this.view = view;
        this.text = text;
        this.newValue = newValue;
        // Read at construction, so the action has to be built before the text is changed. Building
        // it afterwards would make undo restore the new value.
        this.oldValue = text.getText();
    }

    public void undo() {
        text.setText(oldValue);
        // Selecting the text before the refresh lets the item controller show the element that was
        // just changed.
        view.getSelectionModel().selectItem(text);
        itemController.applyToView();
    }

    public void redo() {
        text.setText(newValue);
        view.getSelectionModel().selectItem(text);
        itemController.applyToView();
    }

    public String getName() {
        return MxStringPool.getString("maps.editor.SetText");
    }
}
