package com.gp.design.mapedit.view.util;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.design.mapedit.action.FxActionManager;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.mapedit.view.FxSelectionModel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * A class being extended by all the drawable panels.
 */
public abstract class FxMapBasePanel extends JPanel implements Scrollable {
    protected Color selectionBackground = Color.blue;
    protected Color selectionForeground = Color.white;
    protected JPopupMenu popup;

    protected FxSelectionModel selectionModel;
    protected FxActionManager actionManager;
    protected FxMapRoot model;
    private ChangeListener selectionListener = EventHandler.create(ChangeListener.class, this, "updateOnSelectionChanged");
    private ChangeListener managerListener =  EventHandler.create(ChangeListener.class, this, "updateOnUndoableActionPerformed");
    /**
     * The autoscroller is bound to this panel and calls processAutoscrollEvent by reflection
     * through EventHandler.
     */
    protected final FxAutoscroller autoscroller = new FxAutoscroller(this, EventHandler.create(Runnable.class, this, "processAutoscrollEvent"));
    protected FxMapPanel panel;
    
    protected FxMapBasePanel(FxMapPanel panel) {
        this.panel = panel;
        // These events are enabled so the processXxxEvent overrides run even without registered
        // listeners.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
    
    /**
     * Returns maximal dimension from the provided dimension and dimensions of the parent component.
     */
    protected Dimension maxParentSize(int w, int h) {
        // The parent's size is copied into a new Dimension, so changing it does not resize the
        // parent.
        Dimension size = getParent().getSize();
        size.width = Math.max(size.width, w);
        size.height = Math.max(size.height, h);
        return size;
    }
    
    /**
     * Processes mouse event for popup activation, returns
     * true for menu invokation. This method must be called
     * by the overriden processMouseEvent(...).
     */
    protected boolean superProcessMouseEvent(MouseEvent evt) {
        super.processMouseEvent(evt);
        
        if(evt.getID() == MouseEvent.MOUSE_PRESSED) {
            // Focus is taken on every press so key events reach the panel.
            requestFocus();
            if(isRightMouseEvent(evt)) {
                showPopup(evt.getX(), evt.getY());
                return true;
            }
        }
        
        return false;
    }   

    /**
     * Scrolls one unit toward the side where the drag left the viewport. The panel's location is
     * negative while scrolled, so -getX() and -getY() give the visible origin in panel
     * coordinates, and the mouse position is compared against that window.
     */
    public void processAutoscrollEvent() {
        MouseEvent evt = autoscroller.getEvent();
        int x = evt.getX(), y = evt.getY();
        JViewport viewport = (JViewport)getParent();
        Rectangle vr = viewport.getViewRect();
        int dx = -getX(), dy = -getY();
        int w = getScrollableUnitIncrement(vr, SwingConstants.HORIZONTAL, x<dx ? -1 : 1);
        int a = getParent().getWidth();
        // The scroll rectangle is relative to the viewport: -w lies one unit before the left edge,
        // w+a one unit past the right, and 0 means no horizontal move.
        if(x < dx) x=-w;
        else if(x > dx+a) x=w+a;else x=0;
        int h = getScrollableUnitIncrement(vr, SwingConstants.VERTICAL, y<dy ? -1 : 1);
        int b = getParent().getHeight();
        if(y < dy) y=-h;
        else if(y > dy+b) y=h+(b/h)*h;else y=0;
        ((JViewport)getParent()).scrollRectToVisible(new Rectangle(x,y, w,h));
    }
    
    public void updateOnSelectionChanged() {
        repaint();
    }
    
    public void updateOnUndoableActionPerformed() {
        revalidate();
        repaint();
    }    
        
   
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }
    
    public final int getScrollableBlockIncrement(Rectangle visibleRect,
                                                 int orientation, int direction) {
        int unit = getScrollableUnitIncrement(visibleRect, orientation, direction);        
        // A block is half the visible extent rounded down to whole units, but never less than one
        // unit. For example, height 300 with unit 20 gives (15/2)*20=140.
        return Math.max(
            unit, 
            (((orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width)/unit)/2 * unit);
    }
    
    /**
     * Returns the action manager handling all the activity in the panel.
     * Can be <code>null</code>.
     */
    public final FxActionManager getActionManager() {
        return actionManager;
    }
    
    /**
     * Sets the action manager handling all the activity in the panel.
     */
    public void setActionManager(FxActionManager actionManager) {
        // The listener moves from the old manager to the new one so a replaced manager no longer
        // triggers repaints here.
        if(this.actionManager != null) {
            this.actionManager.removeChangeListener(managerListener);
        }
        this.actionManager = actionManager;
        if(this.actionManager != null) {
            this.actionManager.addChangeListener(managerListener);
        }
    }

    /**
     * Returns document model this panel is displaying. Can be <code>null</code>.
     */
    public final FxMapRoot getModel() {
        return model;
    }
    
    /**
     * Sets document model this panel is displaying.
     */ 
    public void setModel(FxMapRoot model) {
        this.model = model;
    }
        
    /**
     * Returns the selection model this panel holds and uses.
     * Can be <code>null</code>.
     */
    public final FxSelectionModel getSelectionModel() {
        return selectionModel;
    }
        
    /**
     * Sets the selection model this panel uses.
     */    
    public void setSelectionModel(FxSelectionModel selectionModel) {
        if(this.selectionModel != null) {
            this.selectionModel.removeChangeListener(selectionListener);
        }
        this.selectionModel = selectionModel;
        if(this.selectionModel != null) {
            this.selectionModel.addChangeListener(selectionListener);
        }
    }

    /**
     * Returns the item selected in the selection model.
     */
    public FxMapElement getSelectedItem() {
        // This throws if no selection model has been set.
        return selectionModel.getSelectedItem();
    }
    
    /**
     * Returns background color for selected components.
     */
    public Color getSelectionBackground() {
        return selectionBackground;
    }
    
    /**
     * Defines background color for selected components.
     */
    public void setSelectionBackground(Color selectionBackground) {
        this.selectionBackground = selectionBackground;
    }

    /**
     * Returns foreground color for selected components.
     */
    public Color getSelectionForeground() {
        return selectionForeground;
    }
    
    /**
     * Defines foreground color for selected components.
     */
    public void setSelectionForeground(Color selectionForeground) {
        this.selectionForeground = selectionForeground;
    }
    
    /**
     * Returns the popup menu to be shown for right mouse clicks in this panel.
     * Can be <code>null</code>.
     */
    public final JPopupMenu getPopup() {
        return popup;
    }
    
    /**
     * Sets the popup menu to be shown for right mouse clicks in this panel.
     */    
    public final void setPopup(JPopupMenu popup) {
        this.popup = popup;
    }
    
    /**
     * Helper for subclasses, showing the popup menu
     * for specified position (in the panel's coordinates).
     */
    protected final void showPopup(int x, int y) {
        if(popup != null) {
            popup.show(this, x, y);
        }
    }

    /**
     * Helper for subclasses, hiding the popup menu.
     */    
    protected final void hidePopup() {
        if(popup != null) {
            popup.setVisible(false);
        }
    }
    
    /**
     * Checks whether specified mouse event comes from the right
     * or middle mouse button.
     */
    protected final boolean isRightMouseEvent(MouseEvent evt) {
        // The middle button also opens the popup.
        return (evt.getModifiers() & (InputEvent.BUTTON3_MASK | InputEvent.BUTTON2_MASK)) != 0;
    }
}
