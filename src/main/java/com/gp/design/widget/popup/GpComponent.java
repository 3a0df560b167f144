/*
 * A right-button press on this JPanel moves focus to it and opens its attached GpPopupWindow at
 * the cursor. The popup closes on any key event, when the panel is hidden, or on a permanent focus
 * loss, unless focus moves to an MxDesignTable. Components added to one Group close every popup in
 * the group before any member opens its own.
 */
package com.gp.design.widget.popup;

import com.gp.api.swing.designer.MxDesignTable;

import java.awt.AWTEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** component popup supporter
 */
public class GpComponent extends JPanel {    
    protected GpPopupWindow popup;
    private Group group;
    public GpComponent() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
    }
    /**
     * Closes any open popup before replacing it.
     */
    public void setPopup(GpPopupWindow popup) {
        hidePopup();
        this.popup = popup;        
    }
    public GpPopupWindow getPopup() {
        return popup;
    }
    public boolean isFocusable() {
        return true;
    }    
    public void showPopup(int x, int y) {
        if (popup != null) {
            // Refreshes the popup's look and feel before it is shown.
            SwingUtilities.updateComponentTreeUI(popup);
            // The group hides every member, this one included, before this popup opens.
            if (group != null) group.showPopup(this);
            popup.showPopup(this, x, y);
        }
    }
    public void hidePopup() {
        if (popup != null) {
            popup.hidePopup();
        }
    }
    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }
    
    protected void processMouseEvent(MouseEvent event) {
        dispatchMouseEvent(event);
        super.processMouseEvent(event);
    }
    protected void processMouseMotionEvent(MouseEvent event) {
        dispatchMouseEvent(event);
        super.processMouseMotionEvent(event);
    }
    /**
     * Public so that other components can forward mouse events here; focus is requested so that a
     * later focus loss closes the popup.
     */
    public void dispatchMouseEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_PRESSED
                && (event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
            requestFocus();
            showPopup(event.getX(), event.getY());
        }
    }    
    protected void processFocusEvent(FocusEvent event) {
        if (event.getID() == FocusEvent.FOCUS_LOST
                && !event.isTemporary()
                && !(event.getOppositeComponent() instanceof MxDesignTable)
                ) {            
            hidePopup();
        }        
        // Repaints on every focus change, gained or lost.
        repaint();        
        super.processFocusEvent(event);
    }    
    protected void processComponentEvent(ComponentEvent event) {
        if (event.getID() == ComponentEvent.COMPONENT_HIDDEN) {
            hidePopup();
        }
        super.processComponentEvent(event);
    }    
    /**
     * Any key event, a press or a release, closes the popup.
     */
    protected void processKeyEvent(KeyEvent event) {
        hidePopup();
        super.processKeyEvent(event);
    }
    public static class Group {
        private ArrayList popupGroup = new ArrayList();
        public void add(GpComponent comp) {
            popupGroup.add(comp);
            comp.group = this;
        }
        public void showPopup(GpComponent changed) {
            for (int i = 0; i < popupGroup.size(); i++) {
                ((GpComponent) popupGroup.get(i)).hidePopup();
            }
        }
    }
}
