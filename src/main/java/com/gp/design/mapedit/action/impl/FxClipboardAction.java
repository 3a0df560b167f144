/*
 * Undoable delete, cut and paste of map elements. Each action records the element, its parent and
 * its index. remove() detaches the elements, and insert() puts them back under those parents at
 * those indices. Delete and Cut take the current selection, and Cut also stores it on the view's
 * clipboard. Paste inserts copies of the clipboard objects under the selected item or, with
 * nothing selected, the model.
 */
package com.gp.design.mapedit.action.impl;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.mapedit.view.FxSelectionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Superclass of Cut, Paste and Delete actions.
 */
public abstract class FxClipboardAction extends FxActionImpl {
	final FxMapPanel view;
	FxMapElement[] target;
	FxMapItem[] parent;
	int[] index;

	protected FxClipboardAction(FxMapPanel view) {
		this.view = view;
	}

	/**
	 * Entries come out grouped by parent, with indices descending within each group; siblings at 5
	 * and 2 are stored as [5, 2].
	 */
	void init(FxMapElement[] elements) {
		target = new FxMapElement[elements.length];
		parent = new FxMapItem[elements.length];
		index = new int[elements.length];
		//group by parent, then order by index within each parent
		HashMap map = new HashMap();
		for (int i = 0; i < elements.length; i++) {
			FxMapItem parent = elements[i].getParent();
			ArrayList list = (ArrayList) map.get(parent);
			if (list == null) {
				map.put(parent, list = new ArrayList());
			}
			list.add(elements[i]);
		}
		int k = 0;
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			FxMapItem parent = (FxMapItem) i.next();
			ArrayList list = (ArrayList) map.get(parent);
			//simple sort, descending by index
			for (int a = 0; a < list.size(); a++) {
				for (int b = a + 1; b < list.size(); b++) {
					FxMapElement e = (FxMapElement) list.get(a);
					if (parent.getIndex(e) < parent.getIndex((FxMapElement) list.get(b))) {
						list.set(a, list.get(b));
						list.set(b, e);
					}
				}
			}
			// The index is read before anything is removed, so it is the element's original
			// position.
			for (int a = 0; a < list.size(); a++, k++) {
				FxMapElement e = (FxMapElement) list.get(a);
				FxMapItem item = e.getParent();
				target[k] = e;
				this.parent[k] = item;
				index[k] = item.getIndex(e);
			}
		}
	}

	//used by Paste action
	void init(FxMapElement[] target, FxMapItem _parent) {
		// Stores the results of copy() rather than the clipboard objects, each with index -1 under
		// the single paste parent.
		if (_parent == null) {
			throw new NullPointerException();
		}
		this.target = new FxMapElement[target.length];
		this.parent = new FxMapItem[target.length];
		this.index = new int[target.length];
		for (int i = 0; i < target.length; i++) {
			this.target[i] = target[i].copy();
			this.parent[i] = _parent;
			this.index[i] = -1;
		}
	}

	void remove() {
		for (int i = 0; i < target.length; i++) {
			FxMapElement e = target[i];
			e.removeFromParent();
		}
	}

	void insert() {
		// Runs backwards so that within each parent the lowest index is reinserted first. For the
		// stored [5, 2], the element at 2 goes back before the one at 5, and both indices stay
		// valid.
		for (int i = target.length - 1; i >= 0; i--) {
			FxMapElement e = target[i];
			parent[i].insert(index[i], e);
		}
	}

	/**
	 * Deletes selected components.
	 */
	public static class Delete extends FxClipboardAction {
		public Delete(FxMapPanel view) {
			super(view);
			FxSelectionModel sm = view.getSelectionModel();
			init(sm.getSelectedItems());
		}

		public void redo() {
			remove();
			view.getSelectionModel().clearSelection();
		}

		public void undo() {
			insert();
			view.getSelectionModel().selectItems(target);
		}
	}

	/**
	 * Cuts selected components.
	 */
	public static class Cut extends Delete {
		public Cut(FxMapPanel view) {
			super(view);
		}

		public void redo() {
			// The clipboard is set before removal, so it holds the cut elements themselves.
			view.setClipboardObjects(target);
			super.redo();
		}
	}

	/**
	 * Pastes clipboard components.
	 */
	public static class Paste extends FxClipboardAction {
		public Paste(FxMapPanel view) {
			super(view);
			// Any selected item must be an FxMapItem, otherwise the cast fails.
			init(view.getClipboardObjects(), (FxMapItem) view.getSelectedItem() == null ? view.getModel()
					: (FxMapItem) view.getSelectedItem());
		}

		public void redo() {
			insert();
			view.getSelectionModel().selectItems(target);
		}

		public void undo() {
			remove();
			// Reselects the paste parent. parent[0] requires at least one pasted element.
			view.getSelectionModel().selectItem(parent[0]);
		}
	}
}
