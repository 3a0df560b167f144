/*
 * Undoable move of one element to a new parent and index, remembering its original parent and
 * index for undo.
 */
package com.gp.design.mapedit.action.impl;

import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.design.mapedit.action.FxActionImpl;

/**
 * Moves selected elements.
 */
public class FxMoveElementAction extends FxActionImpl {
	private final FxMapItem newParent;
	private final FxMapItem oldParent;
	private final int newIndex;
	private final int oldIndex;
	private final FxMapElement target;

	public FxMoveElementAction(FxMapItem newParent, FxMapElement target, int newIndex) {
		this.oldParent = target.getParent();
		// The original position is captured at construction, so the action must be built before
		// the element moves.
		this.oldIndex = target.getParent().getIndex(target);
		this.newParent = newParent;
		this.newIndex = newIndex;
		this.target = target;
	}

	public String getName() {
		return MxStringPool.getString("maps.editor.movenode");
	}

	public void redo() {
		target.removeFromParent();
		// newIndex is applied after removal, so within the same parent it counts positions without
		// the moved element.
		newParent.insert(newIndex, target);
	}

	public void undo() {
		target.removeFromParent();
		oldParent.insert(oldIndex, target);
	}
}
