package com.gp.design.mapedit.view.util;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A support class for automatically scrolling components while dragging
 * outside of their visible area.
 */
public final class FxAutoscroller extends MouseAdapter 
                                  implements ActionListener {
    private MouseEvent srcEvent;
    private final Timer timer;
    private final ArrayList components = new ArrayList();
    private JComponent target;
    private final Runnable handler;
    private MouseEvent dstEvent;
    /**
     * <code>true</code> when component supports dragging;
     * <code>false</code> otherwise.
     */
    private boolean dragTrigger = false;
    /**
     * Constructs an autoscroller for the given component
     * and scroll handler.
     *
     * @param c  the component
     * @param r  the scroll handler; this runnable object usually scrolls
     *     the component using the event returned by <code>getEvent()</code>
     *     when it is periodically invoked
     */
    public FxAutoscroller(JComponent c, Runnable r) {
        this(r);
        addComponent(c);
    }
    
    /**
     * Constructs an autoscroller with given scroll handler,
     * leaving the component set empty.
     *
     * @param r  the scroll handler; this runnable object usually scrolls
     *     the component using the event returned by <code>getEvent()</code>
     *     when it is periodically invoked
     */    
    public FxAutoscroller(Runnable r) {
        timer = new Timer(50, this);
        this.handler = r;
    }

    public void addComponent(JComponent c) {
        components.add(c);
        c.addMouseListener(this);
    }
    
    public void removeComponent(JComponent c) {
        c.removeMouseListener(this);
        components.remove(c);
    }
    
    public void clear() {
        for(Iterator iter = components.iterator(); iter.hasNext(); ) {
            ((JComponent)iter.next()).removeMouseListener(this);            
        }
        components.clear();
    }

    /**
     * Returns the last drag event translated to the coordinates
     * of the target component.
     * @see #getTarget()
     */
    public MouseEvent getEvent() {
        return dstEvent;
    }
    
    
    public void actionPerformed(ActionEvent evt) {
        // The handler stops if the target is hidden or the drag already ended, since
        // getLocationOnScreen needs a showing component.
        if(target.isShowing() && srcEvent != null) {
            Point c = target.getLocationOnScreen();
            // srcEvent is kept in screen coordinates, so moving the component while scrolling
            // still gives the correct local position. For example, screen x 650 with the target at
            // screen x 600 gives local x 50.
            dstEvent = new MouseEvent(target, srcEvent.getID(), srcEvent.getWhen(),
                srcEvent.getModifiers(), srcEvent.getX()-c.x, srcEvent.getY()-c.y, 
                srcEvent.getClickCount(), srcEvent.isPopupTrigger());
            handler.run();
        } else {
            stop();
        }
    }

    /**
     * Returns the component most recently dragged in.
     */
    public JComponent getTarget() {
        return target;
    }
    
    /**
     * Stops any possibly scheduled autoscroll operation for
     * managed components.
     * @see #clear()
     */
    public void stop() {
        timer.stop();
        srcEvent = null;
    }
    
    /**
     * Disposes the autoscroller, removing any components registered
     * for automatic autoscrolling.
     * @see #stop()
     * @see #clear()     
     */
    public void dispose() {
        stop();
        clear();
    }

    
    public void mouseReleased(MouseEvent evt) {
        stop();
    }
    

    public void mouseMoved(MouseEvent evt) {
        
    }    
    
    public void mouseDragged(MouseEvent evt) {
        // The target follows whichever registered component last produced a drag.
        target = (JComponent)evt.getSource();
        boolean contains = target.getVisibleRect().contains(evt.getX(), evt.getY());
        // Coming back inside the visible area halts scrolling at once.
        if(contains) {
            if(timer.isRunning()) {
                stop();
            }
        } else {
            // remember the event in screen coordinates
            Point c = target.getLocationOnScreen();
            // The event is stored in screen coordinates so actionPerformed can map it back after
            // the view has scrolled.
            srcEvent = new MouseEvent(target, evt.getID(), evt.getWhen(), evt.getModifiers(),
                evt.getX()+c.x, evt.getY()+c.y, evt.getClickCount(), evt.isPopupTrigger());
            // Repeated drags outside only refresh the event; the timer is not restarted.
            if(!timer.isRunning()) {
                timer.start();
            }
        }
    }

    /**
     * Returns <code>true</code> when component supports dragging;
     * <code>false</code> otherwise.
     */
    public boolean isDragTrigger() {
        return dragTrigger;
    }

    /**
     * Defines value of the {@link #isDragTrigger()} property.
     */
    public void setDragTrigger(boolean dragTrigger) {
        this.dragTrigger = dragTrigger;
    }
}
