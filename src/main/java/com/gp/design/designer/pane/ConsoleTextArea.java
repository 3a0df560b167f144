/*
 * Read-only text area for DxConsole that shows the console's shared Clear/Save popup at the
 * pointer for middle- or right-button mouse events and passes all other mouse events to normal
 * Swing handling.
 */
package com.gp.design.designer.pane;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

class ConsoleTextArea extends JTextArea{

	private final DxConsole owner;

	ConsoleTextArea (DxConsole owner) { this.owner = owner; }

	public void processMouseEvent(MouseEvent e) {

		// middle or right button opens the context menu
		if((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0)
			owner.popup.show(ConsoleTextArea.this, e.getX(), e.getY());
		else super.processMouseEvent (e);

	}

}
