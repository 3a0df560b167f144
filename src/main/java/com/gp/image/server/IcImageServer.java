/*
 * Front end of the image server, holding the server properties, an IcResourceManager that lends
 * out format builders, and an IcImageCache. The constructor sets a developer watermark for the
 * listed license values and initialises the font factory from either Flash or TrueType fonts.
 * Rendering by description goes through the cache to newImage, which builds a file-backed or
 * memory-backed image. Byte and file output borrow a builder from the resource manager and hand it
 * back in a finally block. gc is rate-limited by gcInterval, and when it runs it sweeps both the
 * cache and the resource manager.
 */
package com.gp.image.server;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerProperties;
import com.gp.client.MxWidget;
import com.gp.client.graphics.general.UFontManagerFactory;
import com.gp.client.graphics.general.fonts.UFlashFontRepository;
import com.gp.client.graphics.swing.MxGraphicsEnvironment;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.cache.IcDramImage;
import com.gp.image.server.cache.IcFileImage;
import com.gp.image.server.cache.IcImage;
import com.gp.image.server.cache.IcStaticImage;

import java.util.Date;
import java.util.Enumeration;

public class IcImageServer {

//***********************************************************
//Fields
//***********************************************************    

    private final Boolean gc = new Boolean(false);
    private long time = System.currentTimeMillis();
    private static final String Macromedia = "Sample Studio Developer Edition\nNot for Production Use";
    public final MxServerProperties properties;
    public final IcImageCache cache;
    public final IcResourceManager rm;
    
//***********************************************************
//Initialization
//***********************************************************    
    
    public IcImageServer(MxServerProperties props) {
        properties = props;
        
        // The license comparison ignores case, and a null license leaves the watermark unchanged.
        if (properties.license != null &&
            (properties.license.equalsIgnoreCase("<LICENSE_KEY_1>")||
             properties.license.equalsIgnoreCase("<LICENSE_KEY_2>"))
        ) {
            // developer license: watermark the output
            MxResourceRepository.Watermark = Macromedia;
        }

        // The resource manager and cache are created before font setup, and the cache constructor
        // reads this server's properties.
        rm = new IcResourceManager(properties);
        cache = new IcImageCache(this);
        
        if (properties.useFlashFonts) {
            MxGraphicsEnvironment.useFlashFontRepository = true;
        }
        // Flash fonts are used if either the property or the global flag is on, since the flag may
        // already have been set elsewhere.
        if (properties.useFlashFonts || MxGraphicsEnvironment.useFlashFontRepository) {
            //init font factory from Flash fonts
            UFontManagerFactory.init(new UFlashFontRepository(properties.folders.getFontsRoot(), properties.getFonts()), properties.fontMap);
        } else {
            //init font factory from True Type fonts
            UFontManagerFactory.init(properties.trueType, properties.fontMap);
        }
        // Resets the gc clock so that the first collection waits a full interval after
        // construction finishes.
        time = System.currentTimeMillis();
    }

//***********************************************************
//Main operations
//***********************************************************    
    
    public byte[] getImageBytes(MxWidget widget, String format, int dpi) {
        // The builder is scaled to the requested dpi and returned to its pool in finally, even if
        // encoding throws.
        ImChartBuilder builder = rm.lockBuilder(format,dpi);
        try {
            return builder.getBytes(widget);
        } finally {
            rm.freeBuilder(builder);
        }    
    }
        
    public void saveAs(MxWidget widget, String fileName, String format, int dpi) {
        ImChartBuilder builder = rm.lockBuilder(format,dpi);
        try {
            builder.saveAs(widget,fileName);
        } finally {
            rm.freeBuilder(builder);
        }
    }
    
    /**
     * Synchronized on the server, so message rendering is serialised; it always uses a scale of
     * 100.
     */
    public synchronized byte[] getMessage(int width, int height, String[] lines, String format) {
        ImChartBuilder builder = rm.lockBuilder(format, 100);
        try {
            return builder.getMessage(width, height, lines);
        } finally {
            rm.freeBuilder(builder);
        }
    }
    
//***********************************************************    
//Standard image operations
//***********************************************************    

    public IcImage getImage(String resource) {
        return cache.getImage(resource);
    }

    public IcImage getImage(MxChartDescription descr) {
        // The cache key is a copy of the description rather than the caller's object.
        return cache.getImage(this, descr.copy()); //copy is needed to create persistent key
    }

    public IcImage getImage(MxChartDescription descr, boolean unique) {
        // With unique set, descr.unique() becomes the key instead of a plain copy.
        return cache.getImage(this, (unique) ? descr.unique() : descr.copy()); //copy is needed to create persistent key
    }

    public IcImage newImage(MxChartDescription descr) {
        // A zero or negative width or height returns an invalid-argument message image without
        // rendering anything.
        if (descr.width <= 0 || descr.height <= 0) {
            return cache.msggroup.imageInvalidArgument(descr.type);
        } else if (properties.maxThreads > 0) { 
            //concurrent rendering allowed
            return _newImage(descr);
        } else {
            // When maxThreads is zero or less, rendering holds the server monitor, the same one
            // that getMessage and getHTML use.
            synchronized (this) {
                //no concurrent rendering, run thread safe
                return _newImage(descr);
            }
        }
    }
    
    private IcImage _newImage(MxChartDescription descr) {
        // In both modes a ClassNotFoundException becomes a RuntimeException. Only when
        // throwException is false are other exceptions turned into a static error image built from
        // properties.image.
        if (properties.throwException) {
            try {
                return __newImage(descr);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("ClassNotFoundException ");
            }
        } else {
            try {
                return __newImage(descr);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("ClassNotFoundException ");
            } catch (Exception e) {
                return new IcStaticImage(this, e, properties.image);
            }
        }
    }

    
    private IcImage __newImage(MxChartDescription descr) throws ClassNotFoundException {
        // The cache setting chooses where the image is stored: FILE gives a file-backed image, and
        // any other value gives a memory-backed one.
        return (properties.cache == MxServerProperties.Cache.FILE)? 
            (IcImage)(new IcFileImage(this, descr)):
            (IcImage)(new IcDramImage(this, descr));
    }

    public MxWidget getComponent(MxChartDescription descr) {
        return descr.newComponent();
    }

//***********************************************************
//Image resources and profiling
//***********************************************************    

    public int getTotalImages() { return rm.images.getTotalCount(); }
    public int getFreeImages()  { return rm.images.getFreeCount();  }

    /**
     * Times one uncached render in milliseconds and destroys the image at once, so nothing is left
     * in the cache.
     */
    public long profile(MxChartDescription descr) {
        long t = new Date().getTime();
        IcImage image = newImage(descr);
        image.destroy();
        return (new Date().getTime()-t);
    }

//***********************************************************
//Garbage Collection
//***********************************************************    
    
    /**
     * Clear resources
     */
    public void destroy() {
        cache.destroy();
    }

    /**
     * Scheduled garbage collection
     */
    public void gc() {
        // This first check is unsynchronised. It is repeated under the gc monitor so that two
        // threads passing it together cannot both run a collection.
        if (System.currentTimeMillis() - time < properties.gcInterval) {
            return;
        }
        synchronized (gc) {
            long t = System.currentTimeMillis();
            if (t - time < properties.gcInterval) {
                return;
            } else {
                time = t;
            }
        }
        // The sweeps run outside the monitor after time has been advanced, so other callers return
        // early meanwhile.
        cache.gc();
        //15 minutes
        rm.gc(900000);
    }    
    
//***********************************************************    
//State variables
//***********************************************************    

    public int  getImageCount()  { return cache.getImageCount(); }
    public long getMemorySize()  { return cache.getMemorySize(); }

    public synchronized String getHTML() {
        return cache.getHTML();
    }

//***********************************************************    
//Builder map: Resource Repository
//***********************************************************    

    public Enumeration getResourceTypes() {
        return rm.getResourceTypes();
    }

    public int getFreeResourceCount(String key) {
        return rm.getFreeResourceCount(key);
    }

    /**
     * Properties
     */
    public MxServerProperties getProperties() { return properties; }
}
