/*
 * A Swing text area that adds a right-click menu, undo/redo, a dirty flag with change listeners,
 * and a text search. Every document edit goes to the undo manager, which enables or disables the
 * undo and redo actions, and also to the document listener, which sets the modified flag and
 * notifies change listeners. Calling setModified(false) clears the undo history. The search state
 * is shared by find, which asks for the text and starts at offset 0, findNext, which resumes from
 * the caret, and indexOf, which scans from that position.
 */
package com.gp.design.widget.misc;

import com.gp.design.designer.DxAction;

import java.awt.AWTEvent;
import java.awt.Event;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text area with a right click menu, undo/redo and text search.
 */
public class GpTextArea extends JTextArea implements DocumentListener {

	// list of listeners for central change of component status
	private final List changeListeners = Collections
			.synchronizedList(new ArrayList());

	protected JPopupMenu rightClickMenu = new JPopupMenu();

	protected javax.swing.undo.UndoManager undoManager = new javax.swing.undo.UndoManager();

	public DxAction pasteAction = new DxAction(this, "Paste",
			"/toolbarButtonGraphics/general/Paste16.gif", "paste", null,
			"Ctrl+V");

	public DxAction copyAction = new DxAction(this, "Copy",
			"/toolbarButtonGraphics/general/Copy16.gif", "copy", null, "Ctrl+C");

	public DxAction cutAction = new DxAction(this, "Cut",
			"/toolbarButtonGraphics/general/Cut16.gif", "cut", null, "Ctrl+X");

	public DxAction selectAllAction = new DxAction(this, "Select All", null,
			"selectAll", null, "Ctrl+A");

	public DxAction findAction = new DxAction(this, "Find",
			"/toolbarButtonGraphics/general/Find16.gif", "find", null,
			"Ctrl+F");

	public DxAction findNextAction = new DxAction(this, "Find next",
			"/toolbarButtonGraphics/general/FindAgain16.gif", "findNext", null,
			"F3");

	public DxAction replaceAction = new DxAction(this, "Replace",
			"/toolbarButtonGraphics/general/Replace16.gif", "replace", null,
			"Ctrl+R");

	public DxAction undoAction = new DxAction(this, "Undo",
			"/toolbarButtonGraphics/general/Undo16.gif", "undo", null, "Ctrl+Z");

	public DxAction redoAction = new DxAction(this, "Redo",
			"/toolbarButtonGraphics/general/Redo16.gif", "redo", null,
			"Ctrl+Shift+Z");

	public void addToMenuBar(JFrame frame) {

	}

	protected void processSaxParseException(org.xml.sax.SAXParseException e)
			throws IOException {
		int ln = e.getLineNumber() - 1;
		int i = 0;
		StringReader reader = new StringReader(getText());
		if (ln > 0) {
			int c = 0;
			boolean rt = false;
			while ((c = reader.read()) != -1) {
				i++;
				// After a CR, a following LF is read and counted here so that it does not end a
				// second line.
				if (rt) {
					if (c == '\n') {
						c = reader.read();
						i++;
					}
					rt = false;
				}
				switch (c) {
				// This case falls through into the LF case on purpose, so a lone CR also ends a
				// line.
				case 13:
					rt = true;
				case '\n':
					if (--ln <= 0) {
						c = -1;
					}
				default:
					break;
				}
				// A break inside the switch only leaves the switch; this check leaves the read
				// loop once the target line is reached.
				if (c == -1) {
					break;
				}
			}
		}
		int start = i;
		int c;
		while ((c = reader.read()) != -1) {
			if (c != '\t' && c != ' ') {
				break;
			}
			start++;
		}

		// The first non-blank character has already been read, so the end index starts one past
		// start.
		i = start + 1;
		while ((c = reader.read()) != -1) {
			if (c == '\n' || c == '\r') {
				break;
			}
			i++;
		}

		requestFocus();
		setSelectionStart(start);
		setSelectionEnd(i);
	}

	/**
	 * Default Constructor
	 */
	public GpTextArea() {
		super();
		// Without this mask, processComponentEvent would not receive the hide event that closes
		// the popup.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
		getDocument().addDocumentListener(this);

		rightClickMenu.add(undoAction);
		rightClickMenu.add(redoAction);
		rightClickMenu.addSeparator();
		rightClickMenu.add(cutAction);
		rightClickMenu.add(copyAction);
		rightClickMenu.add(pasteAction);
		rightClickMenu.addSeparator();
		rightClickMenu.add(selectAllAction);
		rightClickMenu.addSeparator();
		rightClickMenu.add(findAction);
		rightClickMenu.add(findNextAction);

		// Only find, find-next, undo and redo get key bindings here; the accelerator text of the
		// other actions is passed only to their constructors.
		getActionMap().put(findAction.getName(), findAction);
		getActionMap().put(findNextAction.getName(), findNextAction);
		getInputMap().put(findAction.getStroke(), findAction.getName());
		getInputMap().put(findNextAction.getStroke(), findNextAction.getName());

		getActionMap().put(undoAction.getName(), undoAction);
		getActionMap().put(redoAction.getName(), redoAction);
		getInputMap().put(undoAction.getStroke(), undoAction.getName());
		getInputMap().put(redoAction.getStroke(), redoAction.getName());

		// The actions start disabled, and the listener below re-enables them as edits arrive.
		resetUndoManager();
		getDocument().addUndoableEditListener(
				new javax.swing.event.UndoableEditListener() {
					public void undoableEditHappened(
							javax.swing.event.UndoableEditEvent e) {
						undoManager.addEdit(e.getEdit());
						updateUndoManager();
					}
				});
	}

	protected void updateUndoManager() {
		undoAction.setEnabled(undoManager.canUndo());
		redoAction.setEnabled(undoManager.canRedo());
	}

	protected void resetUndoManager() {
		undoManager.discardAllEdits();
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);
	}

	public void undo() {
		if (undoManager.canUndo()) {
			undoManager.undo();
		}
		updateUndoManager();
	}

	public void redo() {
		if (undoManager.canRedo()) {
			undoManager.redo();
		}
		updateUndoManager();
	}

	public void setText(String text) {
		super.setText(text);
	}

	/**
	 * Shift+Delete cuts, Shift+Insert pastes and Ctrl+Insert copies. Each returns without calling
	 * super, so the key has no further effect. Plain Delete and Insert go on to the normal
	 * handling.
	 */
	protected void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_DELETE:
				if (!e.isShiftDown() && !e.isControlDown()) {
					break;
				} else {
					cut();
				}
				return;
			case KeyEvent.VK_INSERT:

				if (e.isShiftDown()) {
					paste();
				} else if (e.isControlDown()) {
					copy();
				} else {
					break;
				}
				return;
			default:
				break;
			}
		}
		super.processKeyEvent(e);
	}

	public void processMouseEvent(MouseEvent e) {
		if (!isRightMouseEvent(e)) {
			super.processMouseEvent(e);
		} else {
			// Gives the popup the current look and feel before it is shown, because it is not part
			// of the component tree.
			SwingUtilities.updateComponentTreeUI(rightClickMenu);
			rightClickMenu.show(this, e.getX(), e.getY());
		}
	}

	private boolean isRightMouseEvent(MouseEvent e) {
		// AWT reports button 3 with META_MASK and button 2 with ALT_MASK, so both buttons open the
		// menu instead of the default mouse handling.
		return (e.getModifiers() & Event.META_MASK) != 0
				|| (e.getModifiers() & Event.ALT_MASK) != 0;
	}

	/**
	 * This is the offset where the next search starts. The value -1 marks that the last search
	 * failed, and the next findNext then starts again at 0.
	 */
	private int m_findPos;

	public void find() {
		String s = (String) JOptionPane.showInputDialog(getTopLevelAncestor(),
				com.gp.MxResourceRepository.getLocalString(
						"%FindDialog.Title", "Text to find:"),
				com.gp.MxResourceRepository.getLocalString("%FindDialog.Label",
						"Find"), JOptionPane.QUESTION_MESSAGE, null, null,
				getSelectedText());
		m_findStr = s;
		// A new search always starts at the beginning of the text.
		m_findPos = 0;
		if (s == null || s.length() == 0) {
			return;
		}
		findnext();
	}

	public void findNext() {
		// After a match, the selection leaves the caret at the end of the match, so resuming from
		// the caret skips the text just found.
		m_findPos = m_findPos == -1 ? 0 : getCaretPosition();
		findnext();
	}

	public void replace() {

	}

	private void findnext() {
		int pos = (m_findStr == null || m_findStr.length() == 0) ? -1
				: indexOf();
		if (pos == -1) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			// A failed search beeps and resets the position, so the next F3 wraps around to the
			// top.
			m_findPos = -1;
		} else {
			setCaretPosition(pos);
			setSelectionStart(pos);
			setSelectionEnd(pos + m_findStr.length());
		}
	}

	private String m_findStr = null;

	private boolean m_findCaseSensitive = false;

	private int indexOf() {
		char[] text = getText().toCharArray();
		// Without case sensitivity, the pattern is upper-cased once and each text character is
		// upper-cased as it is compared.
		char[] aGP = m_findCaseSensitive ? m_findStr.toCharArray() : m_findStr
				.toUpperCase().toCharArray();
		if (m_findPos >= text.length) {
			return aGP.length == 0 ? text.length : -1;
		}
		if (aGP.length == 0) {
			return m_findPos;
		}
		char cGP = aGP[0];
		// This is the last offset where the pattern still fits. For text "abcab" and pattern "CA"
		// it is 3, and the scan returns 2.
		int length = text.length - aGP.length;
		for (int i = m_findPos; i <= length; i++) {
			if (m_findCaseSensitive) {

				// The scan skips ahead to the next character that matches the first character of
				// the pattern, then checks the rest of the pattern.
				while (i <= length && text[i] != cGP) {
					i++;
				}
			} else {
				while (i <= length && Character.toUpperCase(text[i]) != cGP) {
					i++;
				}
			}
			int n = 1;
			if (i <= length) {
				if (m_findCaseSensitive) {
					while (n < aGP.length && text[n + i] == aGP[n]) {
						n++;
					}
				} else {
					while (n < aGP.length
							&& Character.toUpperCase(text[n + i]) == aGP[n]) {
						n++;
					}
				}
				if (n == aGP.length) {
					return i;
				}
			}
		}
		return -1;
	}

	private boolean modified = false;

	/**
	 * Every insert, removal or attribute change marks the text modified and fires a change event.
	 */
	public final void changedUpdate(DocumentEvent de) {
		setModified(true);
	}

	public final void removeUpdate(DocumentEvent de) {
		setModified(true);
	}

	public final void insertUpdate(DocumentEvent de) {
		setModified(true);
	}

	public void addChangeListener(ChangeListener listener) {
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	protected void fireChangeEvent(ChangeEvent e) {
		// Listeners are called from a copy of the list, so a listener can add or remove listeners
		// during the loop.
		ChangeListener[] listeners = (ChangeListener[]) changeListeners
				.toArray(new ChangeListener[changeListeners.size()]);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].stateChanged(e);
		}
	}

	public void setModified(boolean b) {
		modified = b;
		// Clearing the flag, for example after a save, also discards the undo history and disables
		// undo and redo.
		if (b == false) {
			resetUndoManager();
		}
		fireChangeEvent(new ChangeEvent(this));
	}

	public boolean isModified() {
		return modified;
	}

	public void setEditable(boolean flag) {
		// Field initializers run after the superclass constructor, so any call made during that
		// constructor finds the actions still null.
		if (cutAction != null) {
			cutAction.setEnabled(flag);
		}
		if (pasteAction != null) {
			pasteAction.setEnabled(flag);
		}
		super.setEditable(flag);
	}

	public void hidePopupMenu() {
		rightClickMenu.setVisible(false);
	}

	public void processComponentEvent(ComponentEvent e) {
		if (e.getID() == ComponentEvent.COMPONENT_HIDDEN) {
			hidePopupMenu();
		}
		super.processComponentEvent(e);
	}

}//*** END class GpTextArea ***
