package com.gp.image.server.util;

import java.util.Vector;

/**
 * A stack of free resources that remembers when each was pushed, so that resources left unused
 * for a while can be dropped.
 */
public class IcStack {

    private final Vector items = new Vector();
    /**
     * Parallel to items: holds the push time of the item at the same index.
     */
    private final Vector stamps = new Vector();

    public synchronized void push(Object item) {
        items.addElement(item);
        stamps.addElement(Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the most recently pushed item, so the oldest ones stay at the bottom and are the
     * first to expire.
     */
    public synchronized Object pop() {
        // Callers must check isEmpty first, because an empty stack throws here.
        int last = items.size() - 1;
        Object item = items.elementAt(last);
        items.removeElementAt(last);
        stamps.removeElementAt(last);
        return item;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Drops the items that have been on the stack for longer than interval milliseconds.
     */
    public synchronized void gc(long interval) {
        // With an interval of 60000, items pushed more than a minute ago are dropped.
        long limit = System.currentTimeMillis() - interval;
        // Walks downward, so removals do not shift the indexes still to visit.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((Long)stamps.elementAt(i)).longValue() < limit) {
                items.removeElementAt(i);
                stamps.removeElementAt(i);
            }
        }
    }
}
