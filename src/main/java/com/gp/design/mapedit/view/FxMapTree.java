/*
 * Draws the map model as an indented, collapsible tree of text rows and turns mouse and key input
 * into selection, expand and collapse, inline renaming and drag-and-drop moves. Expanded items are
 * kept as keys in a map, and painting, preferred sizing, hit testing and row counting all walk the
 * visible rows with the same geometry: one font line per row, 12 pixels of indent per level and a
 * 12-pixel handle before each item. A press records the hit node and whether its handle was hit.
 * Drags recompute an insertion target and index, drawn as a blue line, and the release turns them
 * into move actions run through the action manager.
 */
package com.gp.design.mapedit.view;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.design.mapedit.action.impl.FxMoveElementAction;
import com.gp.design.mapedit.view.util.FxMapBasePanel;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class FxMapTree extends FxMapBasePanel {

	/**
	 * Cursors shown while dragging, DRAG over a valid drop target and STOP elsewhere; if loading
	 * throws, the trace is printed and one or both stay null.
	 */
	private Cursor DRAG;
	private Cursor STOP;
	/**
	 * Shared placeholder value for isOpen, where only the presence of a key matters.
	 */
	private static final Object flag = new Object();
	/**
	 * Besides hit testing, nodeFinder keeps the isHandle, isTop and isBottom flags of its last
	 * hit, which the mouse handler and computeInsertion read right after calling getNodeAt.
	 */
	private final NodeFinder nodeFinder = new NodeFinder();
	/**
	 * Holds every expanded item as a key; an absent key means collapsed, and setModel clears it.
	 */
	private final HashMap isOpen = new HashMap();
	private FxMapItem renameTarget;
	/**
	 * Container that a drop would insert into, or null when there is no valid drop; set by
	 * computeInsertion and cleared on release and on Escape.
	 */
	private FxMapElement targetForInsertion;
	/**
	 * Arrow head for the insertion marker, kept at the origin and translated out and back on each
	 * paint.
	 */
	private Polygon arrow = new Polygon();
	/**
	 * Child index inside targetForInsertion at which the dragged items go.
	 */
	private int indexForInsertion;
	private JTextField renameField = new JTextField();

	public FxMapTree(FxMapPanel panel) {
		super(panel);
		try {
			DRAG = Cursor.getSystemCustomCursor("MoveDrop.32x32");
			STOP = Cursor.getSystemCustomCursor("Invalid.32x32");
		} catch (AWTException e) {
			e.printStackTrace();
		}
		// Tip at (0,0) with the base four pixels to the right, so the triangle points left toward
		// the marker line.
		arrow.addPoint(0, 0);
		arrow.addPoint(4, -4);
		arrow.addPoint(4, 4);
		// The rename field is a hidden, disabled child until a double click, and is placed by
		// setBounds rather than by a layout manager.
		add(renameField);
		renameField.setVisible(false);
		renameField.setEnabled(false);
		renameField.addKeyListener(new java.awt.event.KeyAdapter() {

			// Enter commits the typed name and Escape discards it; both hide the field.
			public void keyPressed(java.awt.event.KeyEvent ev) {
				if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
					disableRenameField(true);
				} else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
					disableRenameField(false);
				}
			}
		});
		setSelectionModel(new FxSelectionModel());
	}

	/**
	 * Keeps an open rename field over its row when a relayout, such as one after expanding or
	 * collapsing, moves the rows.
	 */
	public void doLayout() {
		super.doLayout();
		if (renameField.isVisible()) {
			updateRenameFieldLocation();
		}
	}

	protected void processMouseEvent(MouseEvent ev) {

		// When superProcessMouseEvent returns true, all tree handling below and
		// super.processMouseEvent are skipped.
		if (superProcessMouseEvent(ev)) return;
		if (ev.getID() == MouseEvent.MOUSE_PRESSED) {
			// A press first commits any open rename, then arms the drag trigger so that later drag
			// events compute drop targets.
			disableRenameField(true);
			panel.getView().setItemController();
			autoscroller.setDragTrigger(true);
			FxMapElement retval = getNodeAt(ev.getX(), ev.getY());
			// getNodeAt resets and sets nodeFinder.isHandle, so a press on an item's handle only
			// toggles its expansion and leaves the selection unchanged.
			if (retval != null && nodeFinder.isHandle) {
				setOpen((FxMapItem) retval, !isOpen(retval));
				repaint();
			} else if (ev.isControlDown()) {
				selectionModel.toggleItemSelection(retval);
			} else if (ev.isShiftDown() && shiftSelect(retval)) {
				;
			} else {
				selectionModel.selectItem(retval);
			}
		}
		// A double click on a selected element whose isNode is true opens the rename field over
		// its row; other elements switch the view to the leaf controller.
		if (ev.getID() == MouseEvent.MOUSE_CLICKED && ev.getClickCount() > 1) {
			FxMapElement selectedNode = getSelectedItem();
			if (selectedNode != null) {
				if (selectedNode.isNode()) {
					renameField.setText(selectedNode.toString());
					updateRenameFieldLocation();
					renameTarget = (FxMapItem) selectedNode;
					renameField.setEnabled(true);
					renameField.setVisible(true);
					renameField.requestFocus();
					// Returning here keeps this click from reaching super.processMouseEvent.
					return;
				}
				panel.getView().setLeafController();
			}
		}

		if (ev.getID() == MouseEvent.MOUSE_RELEASED) {
			setCursor(Cursor.getDefaultCursor());
			FxMapElement[] items = selectionModel.getSelectedItems();
			// A drop needs the armed trigger, a target from the last drag event and a non-empty
			// selection; the target is then recomputed at the release point.
			if (autoscroller.isDragTrigger() && targetForInsertion != null && items.length > 0) {
				computeInsertion(ev.getX(), ev.getY());
				if (targetForInsertion != null) {
					for (int i = 0; i < items.length; i++) {
						FxMapElement node = items[i];
						// Each selected item already in the target before the index lowers it by
						// one, and the increment below places every later item after the previous
						// one. Example: moving child 1 within the same parent at index 4 passes 3;
						// two items from another parent at index 2 are passed 2, then 3.
						if (node.getParent() == targetForInsertion && ((FxMapItem) targetForInsertion).getIndex(node) < indexForInsertion) indexForInsertion--;
						FxMoveElementAction moveNodeAction = new FxMoveElementAction((FxMapItem) targetForInsertion, node, indexForInsertion);
						actionManager.perform(moveNodeAction);
						indexForInsertion++;
					}
				}
			}
			// Drag state is reset on every release, whether or not anything moved.
			autoscroller.setDragTrigger(false);
			targetForInsertion = null;
			repaint();
		}
		super.processMouseEvent(ev);
	}

	private boolean shiftSelect(FxMapElement node) {
		// shift-click on empty space falls back to a plain selection
		if (node == null) return false;
		// A range is built only among siblings; any selected item with another parent, or an empty
		// selection, returns false.
		FxMapItem parent = node.getParent();
		// Sentinels so the first index replaces both bounds.
		int selectedRow1 = Integer.MAX_VALUE;
		int selectedRow2 = Integer.MIN_VALUE;
		FxMapElement[] selectedItems = selectionModel.getSelectedItems();
		if (selectedItems.length == 0) return false;
		for (int i = 0; i < selectedItems.length; i++) {
			if (selectedItems[i].getParent() != parent) {
				return false;
			} else {
				int index = parent.getIndex(selectedItems[i]);
				selectedRow1 = Math.min(selectedRow1, index);
				selectedRow2 = Math.max(selectedRow2, index);
			}
		}
		int otherIndex = parent.getIndex(node);
		selectedRow1 = Math.min(selectedRow1, otherIndex);
		selectedRow2 = Math.max(selectedRow2, otherIndex);
		// Covers every sibling from the lowest to the highest index. Example: siblings 2 and 5
		// selected and a shift-click on 0 select indices 0 through 5, six items.
		FxMapElement[] nodes = new FxMapElement[selectedRow2 - selectedRow1 + 1];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = parent.get(selectedRow1 + i);
		}
		selectionModel.selectItems(nodes);
		return true;
	}

	protected void processMouseMotionEvent(MouseEvent ev) {
		// Drags count only after a press armed the trigger and while something is selected.
		if (ev.getID() == MouseEvent.MOUSE_DRAGGED && selectionModel.getSelectedCount() > 0 && autoscroller.isDragTrigger()) {
			computeInsertion(ev.getX(), ev.getY());
			if (targetForInsertion == null)
				setCursor(STOP);
			else
				setCursor(DRAG);
			// The autoscroller also gets the drag so the viewport can scroll while dragging.
			autoscroller.mouseDragged(ev);
			repaint();
		}
		super.processMouseMotionEvent(ev);
	}

	private void computeInsertion(int x, int y) {
		targetForInsertion = getNodeAt(x, y);
		if (targetForInsertion == null) return;
		FxMapElement node = targetForInsertion;
		// Climbs from the hit node to the top; if it or any ancestor is selected, no target is
		// set, which rejects a drop onto a selected item or into its subtree.
		while (targetForInsertion != null && node != null) {
			if (selectionModel.isItemSelected(node)) {
				targetForInsertion = null;
				return;
			}
			node = node.getParent();
		}

		if (targetForInsertion != null) {
			// A leaf hit inserts after the leaf in its parent. On an item row, the top two pixels
			// insert before it, the bottom two after it, and anything between makes it the target
			// at index 0. Example: a 16-pixel row starting at y 40 counts as top for y up to 42
			// and as bottom from 54.
			if (targetForInsertion.isLeaf()) {
				indexForInsertion = targetForInsertion.getParent().getIndex(targetForInsertion) + 1;
				targetForInsertion = targetForInsertion.getParent();
			}else if(nodeFinder.isTop){
				indexForInsertion = targetForInsertion.getParent().getIndex(targetForInsertion);
				targetForInsertion = targetForInsertion.getParent();
			}else if(nodeFinder.isBottom){
				indexForInsertion = targetForInsertion.getParent().getIndex(targetForInsertion) + 1;
				targetForInsertion = targetForInsertion.getParent();
			} else {
				indexForInsertion = 0;
			}
		}
	}

	/**
	 * Handled keys return without calling super.processKeyEvent; other keys and events pass
	 * through.
	 */
	protected void processKeyEvent(KeyEvent ev) {
		if (ev.getID() == KeyEvent.KEY_PRESSED) {
			switch (ev.getKeyCode()) {
			case KeyEvent.VK_ENTER: {
				FxMapElement selected = getSelectedItem();
				if (selected != null && !selected.isLeaf()) {
					setOpen((FxMapItem) selected, !isOpen(selected));
					repaint();
				}
				return;
			}
			// Escape first cancels an active drag without moving anything, and clears the
			// selection only when no drag is active.
			case KeyEvent.VK_ESCAPE: {
				if ((autoscroller.isDragTrigger())) {
					autoscroller.setDragTrigger(false);
					targetForInsertion = null;
					setCursor(Cursor.getDefaultCursor());
					repaint();
				} else {
					selectionModel.clearSelection();
				}
				return;
			}
			// Up selects the previous visible row: the deepest last open descendant of the
			// previous sibling, or the parent when the current element is the first child.
			case KeyEvent.VK_UP: {
				FxMapElement current = getSelectedItem();
				FxMapElement next = current;
				if (current != null) {
					FxMapItem parent = current.getParent();
					if (parent != null) {
						int index = parent.getIndex(current);
						if (index > 0) {
							next = parent.get(index - 1);
							while (isOpen(next) && ((FxMapItem) next).size() > 0) {
								next = ((FxMapItem) next).get(((FxMapItem) next).size() - 1);
							}
						} else {
							next = parent;
						}
					}
					// The root is never selected, so Up on the first top-level row keeps the
					// selection.
					if (next != null && !(next instanceof FxMapRoot)) selectionModel.selectItem(next);
				}
				return;
			}
			// Down selects the first child of an open, non-empty element, otherwise the next
			// sibling of the nearest ancestor that has one; on the last visible row, next stays
			// the current element.
			case KeyEvent.VK_DOWN: {
				FxMapElement current = getSelectedItem();
				FxMapElement next = current;
				if (current != null) {
					if (isOpen(current) && ((FxMapItem) current).size() > 0) {
						next = ((FxMapItem) current).get(0);
					} else {
						FxMapElement child = current;
						FxMapItem parent = current.getParent();
						while (parent != null) {
							int index = parent.getIndex(child);
							if (index < parent.size() - 1) {
								next = parent.get(index + 1);
								break;
							}
							child = parent;
							parent = parent.getParent();
						}
					}
					if (next != null) selectionModel.selectItem(next);
				}
				return;
			}
			}
		}
		super.processKeyEvent(ev);
	}

	/**
	 * Commits any open rename, expands the path to the newly selected element and scrolls its row
	 * into view.
	 */
	public void updateOnSelectionChanged() {
		disableRenameField(true);
		FxMapElement selectedItem = selectionModel.getSelectedItem();
		if (model.contains(selectedItem)) {
			openPathTo(selectedItem);
			// The row index counts visible rows above the element, so times the line height it
			// gives the row's top within the tree; the cast below needs the tree to sit directly
			// in a JViewport.
			int y = nodeFinder.getLineIndex(selectedItem);
			int height = getFontMetrics(getFont()).getHeight();
			((JViewport) getParent()).scrollRectToVisible(new Rectangle(getX() * 0, y * height + getY(), 8, height));
		}
		repaint();
	}

	/**
	 * Expands every ancestor, walking up until getParent returns null.
	 */
	private void openPathTo(FxMapElement node) {
		FxMapItem parent = node.getParent();
		while (parent != null) {
			setOpen(parent, true);
			parent = parent.getParent();
		}
	}

	/**
	 * Each top-level call returns the height of its row plus visible descendants, so y stacks the
	 * subtrees one below another.
	 */
	protected void paintComponent(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(this.getForeground());
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		for (int i = 0; i < model.size(); i++) {
			y += paintNode(g, model.get(i), x, y, lineHeight);
		}
	}

	/**
	 * Height is one line per visible row and width the widest indent plus text, plus the insets,
	 * all passed through maxParentSize.
	 */
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		Dimension retval = new Dimension();
		FontMetrics fm = getFontMetrics(getFont());
		int lineHeight = fm.getHeight();
		for (int i = 0; i < model.size(); i++) {
			compute(model.get(i), 0, retval, lineHeight, fm);
		}
		retval.width += insets.left + insets.right;
		retval.height += insets.top + insets.bottom;
		return maxParentSize(retval.width, retval.height);
	}

	/**
	 * Mirrors paintNode: items add 12 pixels for the handle, and open items' children are measured
	 * 12 pixels further in.
	 */
	private void compute(FxMapElement node, int x, Dimension retval, int lineHeight, FontMetrics fm) {
		retval.height += lineHeight;
		int x2 = fm.stringWidth(node.toString());
		if (node instanceof FxMapItem) x2 += 12;
		retval.width = Math.max(retval.width, x + x2);
		if (isOpen(node)) {
			FxMapItem itemNode = (FxMapItem) node;
			for (int i = 0; i < itemNode.size(); i++) {
				compute(itemNode.get(i), x + 12, retval, lineHeight, fm);
			}
		}
	}

	/**
	 * Returns the pixel height used by this row and all its visible descendants, which the caller
	 * adds to y.
	 */
	private int paintNode(Graphics g, FxMapElement node, int x, int y, int lineHeight) {
		int retval = lineHeight;
		FontMetrics fm = g.getFontMetrics();
		int y2 = fm.stringWidth(node.toString());
		if (node instanceof FxMapItem) {
			// Centres the 8-pixel handle box in the row; with a 16-pixel line it starts 4 pixels
			// down, showing a minus sign when open and a plus when closed.
			int left = y + (lineHeight - 8) / 2;
			g.drawRect(x, left, 8, 8);
			g.drawLine(x + 2, left + 4, x + 6, left + 4);
			if (!isOpen(node)) {
				g.drawLine(x + 4, left + 2, x + 4, left + 6);
			}
			x += 12;
		}
		if (selectionModel.isItemSelected(node)) {
			g.setColor(selectionBackground);
			// The highlight covers only the text width, y2 here.
			g.fillRect(x, y, y2, lineHeight);// fill
			g.setColor(selectionForeground);
		}
		g.drawString(node.toString(), x, y + fm.getAscent());// text
		// A drop into an item at index 0 draws the marker from the end of that item's text at
		// mid-row; otherwise it is drawn along the top of the child now at the insertion index.
		if (targetForInsertion != null) {
			if (node == targetForInsertion) {
				paintLine(g, x + y2, y + lineHeight / 2);
			} else if(targetForInsertion == node.getParent() && ((FxMapItem) targetForInsertion).getIndex(node) == indexForInsertion){
				paintLine(g, x, y + 1);
			}
		}
		g.setColor(this.getForeground());
		if (isOpen(node)) {
			FxMapItem itemnode = (FxMapItem) node;
			for (int i = 0; i < itemnode.size(); i++) {
				retval += paintNode(g, itemnode.get(i), x, y + retval, lineHeight);
			}
		}
		return retval;
	}

	/**
	 * Counts ancestors of the node. Example: if a top-level element's parent is the root and the
	 * root's parent is null, this gives 1, so the rename field starts 12 pixels in, past the
	 * handle.
	 */
	private int getXMargin(FxMapElement node) {
		int retval = -1;
		while (node != null) {
			retval++;
			node = node.getParent();
		}
		return retval;
	}

	/**
	 * Draws from x to 8 pixels before the right edge, puts the arrow tip there, then moves the
	 * arrow back to the origin for the next call.
	 */
	private void paintLine(Graphics g, int x, int y) {
		g.setColor(Color.blue);
		g.drawLine(x, y, getWidth() - 8, y);
		arrow.translate(getWidth() - 8, y);
		g.fillPolygon(arrow);
		arrow.translate(-getWidth() + 8, -y);
	}

	private boolean isOpen(FxMapElement node) {
		return isOpen.containsKey(node);
	}

	/**
	 * Revalidates because the count of visible rows, and so the preferred size, changes.
	 */
	private void setOpen(FxMapItem node, boolean trueFalse) {
		if (trueFalse)
			isOpen.put(node, flag);
		else
			isOpen.remove(node);
		revalidate();
	}

	/**
	 * A new model starts with every item collapsed.
	 */
	public void setModel(FxMapRoot newModel) {
		super.setModel(newModel);
		isOpen.clear();
		repaint();
	}

	private FxMapElement getNodeAt(int x, int y) {
		return nodeFinder.find(x, y);
	}

	/**
	 * Walks the visible rows in paint order, with y holding the top of the current row; the retval
	 * checks in the loops stop the walk after the first hit.
	 */
	private class NodeFinder {

		private int y;
		private boolean isHandle;
		private boolean isMiddle;
		private boolean isTop;
		private boolean isBottom;
		private boolean isFound;
		private FxMapElement retval;

		public FxMapElement find(int x, int y) {
			isHandle = false;
			retval = null;
			FontMetrics fm = getFontMetrics(getFont());
			int lineHeight = fm.getHeight();
			Insets insets = getInsets();
			this.y = insets.top;
			for (int i = 0; i < model.size() && retval == null; i++) {
				check(model.get(i), x, y, insets.left, lineHeight, fm);
			}
			return retval;
		}

		private void check(FxMapElement node, int x, int y, int x2, int lineHeight, FontMetrics fm) {
			int width = fm.stringWidth(node.toString());
			if (node instanceof FxMapItem) width += 12;
			// Hit box runs from the row's indent to the end of its text, plus the handle for
			// items, and from the row top to one line below; on a miss the row advances and open
			// children are checked 12 pixels further in.
			if (x < x2 || x > x2 + width || y < this.y || y > this.y + lineHeight) {
				this.y += lineHeight;
				if (isOpen(node)) {
					FxMapItem itemNode = (FxMapItem) node;
					for (int i = 0; i < itemNode.size() && retval == null; i++) {
						check(itemNode.get(i), x, y, x2 + 12, lineHeight, fm);
					}
				}
				return;
			}
			// Only the first 12 pixels of an item row count as its handle.
			isHandle = (node instanceof FxMapItem && x < x2 + 12);
			isTop = y <= (this.y + 2);
			isBottom = y >= (this.y + lineHeight - 2);
			isMiddle = !isTop && !isBottom;
			retval = node;
		}

		/**
		 * Counts visible rows before the element. Example: top-level A open with two children,
		 * then B, puts B at 3; an element not found returns the total visible row count.
		 */
		public int getLineIndex(FxMapElement selectedNode) {
			isFound = false;
			int retval = 0;
			for (int i = 0; i < model.size() && !isFound; i++) {
				retval += getLineIndex(selectedNode, model.get(i));
			}
			return retval;
		}

		private int getLineIndex(FxMapElement selectedNode, FxMapElement node) {
			if (node == selectedNode) {
				isFound = true;
				return 0;
			}
			int retval = 1;
			if (isOpen(node)) {
				FxMapItem itemNode = (FxMapItem) node;
				for (int i = 0; i < itemNode.size() && !isFound; i++) {
					retval += getLineIndex(selectedNode, itemNode.get(i));
				}
			}
			return retval;
		}
	}

	/**
	 * Expands ancestors up to but not including the model, then scrolls only when the row lies
	 * outside the rows in view.
	 */
	public void setSelectedNode(FxMapElement node) {
		selectionModel.selectItem(node);
		if (node != null) {
			FxMapItem parent = node.getParent();
			while (parent != null && parent != model) {
				setOpen(parent, true);
				parent = parent.getParent();
			}
			int lineHeight = getFontMetrics(getFont()).getHeight();
			int nodeLine = nodeFinder.getLineIndex(node);
			// First visible row, from how far the viewport has shifted the tree. Example:
			// lineHeight 16, getY -160 and a 320-pixel viewport give top 10 and num 20, so row 35
			// scrolls to the spot below row 35.
			int top = (-getY()) / lineHeight;
			int num = getParent().getHeight() / lineHeight;
			if (nodeLine < top) {
				((JViewport) getParent()).scrollRectToVisible(new Rectangle(0, getY() + nodeLine * lineHeight, 1, 1));
			} else if (nodeLine > top + num) {
				((JViewport) getParent()).scrollRectToVisible(new Rectangle(0, getY() + (nodeLine + 1) * lineHeight, 1, 1));
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * Places the field over the selected row, starting at its depth times 12 and reaching to 2
	 * pixels before the parent's right edge, less the insets.
	 */
	private void updateRenameFieldLocation() {
		FxMapElement selectedNode = getSelectedItem();
		int lineHeight = getFontMetrics(getFont()).getHeight();
		Insets insets = getInsets();
		int top = insets.top + nodeFinder.getLineIndex(selectedNode) * lineHeight;
		int left = insets.left + getXMargin(selectedNode) * 12;
		renameField.setBounds(left, top, getParent().getWidth() - left - insets.right - 2, lineHeight);
	}

	/**
	 * True commits the text to the rename target and false discards it; with the field hidden this
	 * does nothing.
	 */
	final void disableRenameField(boolean trueFalse) {
		if (renameField.isVisible()) {
			if (trueFalse && renameTarget != null) renameTarget.setName(renameField.getText());
			renameTarget = null;
			renameField.setVisible(false);
			renameField.setEnabled(false);
		}
	}

	/**
	 * Scrolls one text row vertically and 8 pixels horizontally.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ?
		getFontMetrics(getFont()).getHeight()
				: 8;
	}
}
