/*
 * Serves images either by resource name or by chart description. It combines a bounded IcHashtable
 * of rendered images with a static message group that supplies scripts, blank images and error
 * placeholders. For descriptions, a per-key IcImageRef in the locked table makes concurrent
 * requests for the same missing image wait for one render instead of each rendering it. destroy
 * swaps in a fresh table before tearing down the old images, so later requests fill the new table.
 */
package com.gp.image.server;

import com.gp.api.jsp.MxChartDescription;
import com.gp.image.server.cache.IcImage;
import com.gp.image.server.util.IcStaticMessageGroup;

import java.util.Enumeration;
import java.util.Hashtable;

public class IcImageCache {

//***********************************************************
//Init
//***********************************************************

    public final IcStaticMessageGroup msggroup;
    public IcImageCache(IcImageServer srv) {
        cache = new IcHashtable(srv.properties.cacheSize);
        msggroup = new IcStaticMessageGroup(srv);
    }
    
//***********************************************************
//Fields
//***********************************************************    

    private final Hashtable locked = new Hashtable();
    private IcHashtable cache;

//***********************************************************
//"Get" Operations
//***********************************************************   

    public IcImage getImage(String resource) {
        // Script resources are answered from the message group before any cache lookup, and a name
        // containing "blank." yields an empty image.
        if (IcStaticMessageGroup.getType(resource).equalsIgnoreCase("js")) {
            return msggroup.getScript(resource);
        } else {
            if (resource.indexOf("blank.") != -1) {
                return msggroup.emptyImage(resource);
            } else {
                IcImage image = cache.find(resource);
                // A missing entry gives an expired-image message, and an entry whose isValid is
                // false gives an invalid-image message.
                return (image == null)? msggroup.imageExpiredMessage(resource) : (image.isValid()? image : msggroup.imageInvalidMessage(resource));
            }
        }
    }

    public IcImage getImage(IcImageServer server, MxChartDescription descr) {
        // A cache size of zero turns caching off: each call renders directly, and nothing is
        // stored or locked.
        if (cache.MAXSIZE == 0) return server.newImage(descr);
        IcImage image = (IcImage)cache.get(descr);
        if (!isValid(image)) {
            IcImageRef ref;
            // Only the lookup-or-create of the ref runs under the shared locked monitor, so images
            // for different descriptions can render in parallel.
            synchronized(locked) {
                if ((ref = (IcImageRef)locked.get(descr)) == null) {
                    locked.put(descr, ref = new IcImageRef());
                }
            }
            // Threads asking for the same description block here. The first one renders, and the
            // rest find ref.image set and reuse it; for example, three simultaneous requests make
            // one newImage call.
            synchronized(ref) {
                // Check for new image created while waiting for monitor
                if (ref.image == null) {
                    ref.image = server.newImage(descr);
                    cache.put(descr, ref.image);
                    // The entry is removed only after the put, so later callers find the image in
                    // the cache. A thread that got this ref before the removal sees ref.image
                    // already set and skips rendering.
                    locked.remove(descr); // no more clients can now be waiting there
                }
                image = ref.image;
            }
        }
        // Every returned image is locked, whether it came from the cache or was just rendered.
        image.lock();
        return image;
    }

//***********************************************************
//Reset, GC, etc
//***********************************************************
    
    public void destroy() {
        IcHashtable old;
        // The swap is made under the old table's monitor, while destroying the old images happens
        // outside it.
        synchronized (cache) {
            old = cache;
            cache = new IcHashtable(cache.MAXSIZE);
        }
        Enumeration elem = old.elements(); //old must be thread safe
        while (elem.hasMoreElements()) {
            IcImage image = (IcImage)elem.nextElement();
            image.destroy();
        }
    }

    public void   gc()             { cache.gc();               }
    public int    getImageCount()  { return cache.size();      }
    public long   getMemorySize()  { return cache.mem();     }
    public String getHTML()        { return cache.getHTML();   }

    private boolean isValid(IcImage image) {
        return image != null && image.isValid();
    }
}
