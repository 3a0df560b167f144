/*
 * A borderless toggle button driven by an Action that sets its own rollover state as the mouse
 * enters and leaves it.
 */
package com.gp.design.mapedit.gui;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class FxToolbarToggle extends JToggleButton {

    public FxToolbarToggle(Action a) {
        setBorder(null);
        setAction(a);
    }

    /**
     * Sets rollover before the normal processing, so the button is highlighted whenever the
     * pointer is over it. All other mouse events pass through unchanged.
     */
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_ENTERED:
                getModel().setRollover(true);
                break;
            case MouseEvent.MOUSE_EXITED:
                getModel().setRollover(false);
                break;
        }
        super.processMouseEvent(e);
    }
}
