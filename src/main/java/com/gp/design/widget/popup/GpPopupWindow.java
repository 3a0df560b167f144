/*
 * A lightweight single-cell container that appears through a Swing Popup at a point relative to an
 * invoker component. While open, it watches every mouse press in the application and closes on a
 * press outside itself within the same top-level window, or when the invoker is removed from its
 * hierarchy. Change listeners are told of each show and hide. Moving or resizing an open popup
 * hides it and builds it again at the stored point.
 */
package com.gp.design.widget.popup;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**This class allow to display any component inside it.
 *
 */
public class GpPopupWindow extends JComponent {
    /**
     * x and y hold the last requested point relative to the invoker, which setSize reuses when it
     * rebuilds the popup.
     */
    private int x, y;
    private Popup popup;
    private Component parent;
    
    /**
     * Registration lists are synchronized so that listeners can be added or removed from other
     * threads.
     */
    private List actionListeners = Collections.synchronizedList(new ArrayList());
    private List changeListeners = Collections.synchronizedList(new ArrayList());
    private final ChangeEvent changeEvent = new ChangeEvent(this);
    /**
     * Walks up the parent chain from the pressed component and ignores presses inside the popup.
     * It also ignores a JComponent source under another top-level window. Any other press closes
     * the popup.
     */
    private AWTEventListener awtEventListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
            if (event.getID() != MouseEvent.MOUSE_PRESSED) return;            
            if (event.getSource() instanceof Component) {
                Component comp = (Component) event.getSource();
                while (comp != null) {
                    if (comp == GpPopupWindow.this) {
                        return;
                    }   
                    comp = comp.getParent();
                }
            }
            if (event.getSource() instanceof JComponent) {
                if ( ((JComponent)event.getSource()).getTopLevelAncestor() != GpPopupWindow.this.getTopLevelAncestor()) return;
            }            
            hidePopup();
        }
    };
    private AncestorListener ancestorListener = new AncestorListener() {
        public void ancestorAdded(AncestorEvent event) {
        }
        public void ancestorRemoved(AncestorEvent event) {
            hidePopup();
        }
        public void ancestorMoved(AncestorEvent event) {
            if (event.getSource() != GpPopupWindow.this)
                ;
        }
    };
    public GpPopupWindow() {
        setLayout(new GridLayout(1, 1));
        enableEvents(AWTEvent.FOCUS_EVENT_MASK |
                AWTEvent.KEY_EVENT_MASK |
                AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
    /**
     * Hiding first releases any earlier popup and its listeners, so the AWT listener is never
     * registered twice. The invoker must be showing, or getLocationOnScreen throws
     * IllegalComponentStateException.
     */
    public void showPopup(Component invoker, int x, int y) {
        hidePopup();
        this.x = x;
        this.y = y;
        parent = invoker;
        if (invoker instanceof JComponent)
        ((JComponent) invoker).addAncestorListener(ancestorListener);

        
        // Converts to screen coordinates: an invoker at screen point (200,100) with x=5 and y=10
        // puts the popup at (205,110).
        x = x + invoker.getLocationOnScreen().x;
        y = y + invoker.getLocationOnScreen().y;

        popup = PopupFactory.getSharedInstance().getPopup(
                invoker,
                this,
                x,
                y         
        );        
        Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener, AWTEvent.MOUSE_EVENT_MASK);
        // Fired after popup is set, so listeners see isVisible return true.
        fireChangeEvent(changeEvent);
        popup.show();
    }    
    
    public void hidePopup() {
        // Removal runs even when nothing is shown.
        Toolkit.getDefaultToolkit().removeAWTEventListener(awtEventListener);
        if (popup != null) {
            if (parent instanceof JComponent)
            ((JComponent) parent).removeAncestorListener(ancestorListener);
            popup.hide();
            popup = null;
            // Fired after popup is cleared, so listeners see isVisible return false.
            fireChangeEvent(changeEvent);
        }
    }
    /**
     * Overrides the component meaning: true only while a Popup is open.
     */
    public boolean isVisible() {
        return popup != null;
    }
    
    /**
     * Reopens at the new point relative to the invoker; parent must have been set by an earlier
     * showPopup.
     */
    public void setLocation(int x, int y) {
        showPopup(parent, x, y);
    }
    public void setSize(int width, int height) {
        if (popup != null) {
            // The popup is hidden and rebuilt around the new size at the stored point.
            hidePopup();
            super.setSize(width, height);
            showPopup(parent, x, y);
        } else {
            super.setSize(width, height);
        }
    }
    
    public void addActionListener(ActionListener actionListener) {
        actionListeners.add(actionListener);
    }
    public void removeActionListener(ActionListener actionListener) {
        actionListeners.remove(actionListener);
    }
    protected void fireActionEvent(ActionEvent actionEvent) {
        Iterator it = actionListeners.iterator();
        while (it.hasNext()) {
            ((ActionListener) it.next()).actionPerformed(actionEvent);
        }
    }
    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }
    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }
    protected void fireChangeEvent(ChangeEvent changeEvent) {
        // Iterates a snapshot so that a listener can remove itself during dispatch without a
        // ConcurrentModificationException.
        Iterator it = new ArrayList(changeListeners).iterator();
        while (it.hasNext()) {
            ((ChangeListener) it.next()).stateChanged(changeEvent);
        }
    }
}
