/*
 * Undoable move or resize of the selected item through its controller, keeping the bounds to swap
 * in.
 */
package com.gp.design.mapedit.action.impl;

import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.view.FxMapView;
import com.gp.design.mapedit.view.controller.FxItemController;

import java.awt.Rectangle;

/**
 * Moves / resizes item.
 */
public class FxMoveSizeAction extends FxActionImpl {
	private Rectangle bounds;
	private FxMapView view;
	private FxItemController itemController;
	private FxMapElement selectedItem;

	public FxMoveSizeAction(FxMapView view, FxItemController itemController, Rectangle bounds) {
		this.view = view;
		this.itemController = itemController;
		// Copied so that later changes to the caller's rectangle leave the stored bounds
		// unchanged.
		this.bounds = new Rectangle(bounds);
		this.selectedItem = view.getSelectionModel().getSelectedItem();
	}

	public String getName() {
		Rectangle nb = itemController.getBounds();
		// If the width and height match the controller's current bounds, only the position changed
		// and the name is "move"; otherwise it is "resize".
		return MxStringPool.getString("maps.editor."
			+ ((nb.width == this.bounds.width && nb.height == this.bounds.height) ? "move" : "resize"));
	}

	public void redo() {
		// undo swaps the stored and current bounds, so the same swap serves both directions.
		undo();
	}

	public void undo() {
		Rectangle b = this.itemController.getBounds();
		this.itemController.setBounds(bounds);
		this.bounds = b;
		view.getSelectionModel().selectItem(selectedItem);
		itemController.applyToView();
	}
}
