package com.gp.image.server;

import com.gp.image.server.util.IcStack;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pools the offscreen images the raster builders draw on, by size. An image is taken with get and
 * given back with put; free images left unused are dropped by gc.
 */
public class IcImagePool {

    final IcResourceManager rm;

    // free images by size ("width x height")
    private final Hashtable free = new Hashtable();
    /**
     * Counts images created and not yet dropped by gc, including those handed out.
     */
    private int total = 0;

    public IcImagePool(IcResourceManager rm) {
        this.rm = rm;
    }

    /**
     * Returns an opaque image of exactly the given size, cleared to white.
     */
    public Image get(int width, int height) {
        Image image = null;
        synchronized (free) {
            // The key clamps sizes to at least 1, so a 0x0 request shares the stack of 1x1 images.
            IcStack stack = (IcStack)free.get(key(width, height));
            if (stack != null && !stack.isEmpty()) {
                image = (Image)stack.pop();
            }
            if (image == null) {
                // Counted under the lock, but the image is created outside it to keep the lock
                // short.
                total++;
            }
        }
        if (image == null) {
            // BufferedImage rejects sizes below 1. The key uses the same clamp, so put files this
            // image under the size it was asked for.
            image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        }
        // A pooled image still holds its last drawing, so every image is cleared before it is
        // handed out.
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    public void put(Image image) {
        synchronized (free) {
            // Filed by the image's own size. The image need not be cleared here, because get
            // clears it.
            String key = key(image.getWidth(null), image.getHeight(null));
            IcStack stack = (IcStack)free.get(key);
            if (stack == null) {
                free.put(key, stack = new IcStack());
            }
            stack.push(image);
        }
    }

    /**
     * Drops the free images unused for longer than interval milliseconds.
     */
    public void gc(long interval) {
        synchronized (free) {
            Vector empty = new Vector();
            Enumeration keys = free.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                IcStack stack = (IcStack)free.get(key);
                int before = stack.size();
                stack.gc(interval);
                // total drops by exactly the number of images this stack let go.
                total -= before - stack.size();
                // Empty stacks are collected and removed after the loop rather than while the keys
                // are enumerated.
                if (stack.isEmpty()) {
                    empty.addElement(key);
                }
            }
            for (int i = 0; i < empty.size(); i++) {
                free.remove(empty.elementAt(i));
            }
        }
    }

    /**
     * The number of images made and not yet dropped, whether free or in use.
     */
    public int getTotalCount() {
        return total;
    }

    /**
     * Sums the free images of all sizes.
     */
    public int getFreeCount() {
        int count = 0;
        synchronized (free) {
            Enumeration e = free.elements();
            while (e.hasMoreElements()) {
                count += ((IcStack)e.nextElement()).size();
            }
        }
        return count;
    }

    private static String key(int width, int height) {
        return Math.max(1, width) + "x" + Math.max(1, height);
    }
}
