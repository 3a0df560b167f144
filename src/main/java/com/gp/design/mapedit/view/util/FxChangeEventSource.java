package com.gp.design.mapedit.view.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Lazy listener registry that fires one shared ChangeEvent.
 */
public class FxChangeEventSource {

    /** The source object. */
    private final Object source;

    /** The event (if any). */
    private ChangeEvent changeEvent;

    /** The listener list. */
    private EventListenerList listenerList;
    
    /**
     * Creates a new instance.
     *
     * @param source  the source object.
     */
    public FxChangeEventSource(Object source) {
        this.source = source;
    }
    
    /**
     * Creates a new instance with <code>this</code> source object.
     */
    public FxChangeEventSource() {
        this.source = this;
    }
    
    /**
     * Registers a listener.
     *
     * @param listener  the listener.
     */
    public void addChangeListener(ChangeListener listener) {
        // The listener list is created on first registration so sources without listeners allocate
        // nothing.
        if (this.listenerList == null) {
            this.listenerList = new EventListenerList();
        }
        this.listenerList.add(ChangeListener.class, listener);
    }

    /**
     * Deregisters a listener.
     *
     * @param listener  the listener.
     */
    public void removeChangeListener(ChangeListener listener) {
        if (this.listenerList != null) {
            this.listenerList.remove(ChangeListener.class, listener);
        }
    }

    /**
     * Returns the listeners.
     *
     * @return The listeners.
     */
    public ChangeListener[] getChangeListeners() {
        if (this.listenerList == null) {
            return new ChangeListener[0];  // for API, we return an empty array,
                                           // not a null reference
        }
        else {
            return (ChangeListener[]) this.listenerList.getListeners(
                ChangeListener.class
            );
        }
    }

    /**
     * Notifies all registered listeners of a state change.
     */
    public void fireStateChanged() {
        // if we have no listeners, do nothing...
        if (this.listenerList == null) {
            return;
        }

        // otherwise...
        Object[] listeners = this.listenerList.getListenerList();
        // EventListenerList stores class and listener pairs, so the loop steps by two from the
        // last pair and notifies in reverse registration order.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // lazily create the event:
                if (this.changeEvent == null) {
                    // One event object is created on first fire and reused, since its only state
                    // is the source.
                    this.changeEvent = new ChangeEvent(this.source);
                }

                ((ChangeListener) listeners[i + 1]).stateChanged(this.changeEvent);
            }
        }
    }
}
