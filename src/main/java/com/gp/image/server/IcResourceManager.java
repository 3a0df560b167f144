/*
 * Pools chart builders per output format, and off-screen images through IcImagePool. The
 * constructor maps format names to builder classes, with JPEG and TIFF as aliases. lockBuilder
 * pops a pooled builder of the right class or creates one by reflection, and freeBuilder pushes it
 * back onto the stack keyed by its class name. gc passes the interval to the image pool and to
 * each builder stack. Stacks are created on demand, and all stack access is synchronized on the
 * resources table.
 */
package com.gp.image.server;

import com.gp.api.jsp.MxServerProperties;
import com.gp.api.support.MxRuntimeException;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.plugins.ImEPSBuilder;
import com.gp.image.plugins.ImGIFBuilder;
import com.gp.image.plugins.ImJPGBuilder;
import com.gp.image.plugins.ImPDFBuilder;
import com.gp.image.plugins.ImPNGBuilder;
import com.gp.image.plugins.ImSVGBuilder;
import com.gp.image.plugins.ImSWFBuilder;
import com.gp.image.plugins.ImTIFBuilder;
import com.gp.image.plugins.ImWBMPBuilder;
import com.gp.image.server.util.IcStack;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

public class IcResourceManager {

//***********************************************************
//Fields
//***********************************************************    

    public final boolean isCompressed;
    public final boolean useBidi;
    /**
     * Maps upper-case format names to builder classes.
     */
    final Hashtable classes   = new Hashtable();
    /**
     * Keyed by builder class name rather than format name, so JPG and JPEG share one stack.
     */
    final Hashtable resources = new Hashtable();
    final IcImagePool images  = new IcImagePool(this);

//***********************************************************
//Constructor
//***********************************************************    

    public IcResourceManager(MxServerProperties props) {
        classes.put("PNG", ImPNGBuilder.class);
        classes.put("GIF", ImGIFBuilder.class);
        classes.put("JPG", ImJPGBuilder.class);
        classes.put("JPEG",ImJPGBuilder.class);
        classes.put("WBMP",ImWBMPBuilder.class);
        classes.put("SWF", ImSWFBuilder.class);
        classes.put("SVG", ImSVGBuilder.class);
        classes.put("PDF", ImPDFBuilder.class);
        classes.put("EPS", ImEPSBuilder.class);
        classes.put("TIF", ImTIFBuilder.class);
        classes.put("TIFF",ImTIFBuilder.class);
        isCompressed = (props.compression != MxServerProperties.Compression.UNCOMPRESSED); 
        useBidi = props.useBidi;
    }

//***********************************************************
//Garbage collection
//***********************************************************

    public void gc(long interval) {
        images.gc(interval);
        synchronized(resources) {
            Enumeration e = resources.elements();
            while (e.hasMoreElements()) {
                IcStack s = (IcStack)e.nextElement();
                s.gc(interval);
            }
        }
    }
    
//***********************************************************    
//Main operation
//***********************************************************    

    public ImChartBuilder lockBuilder(String format, int dpi) {
        ImChartBuilder builder = getResource(format);
        // The scale is set on every lock, whether the builder is new or came from the pool.
        builder.setScaleRatio(dpi);
        return builder;
    }
    
    public void freeBuilder(ImChartBuilder builder) {
        String name = builder.getClass().getName();
        synchronized(resources) {
            // Creates the stack if this builder's class has no stack yet, for example a builder
            // made directly through newBuilder.
            check(name);
            ((IcStack)resources.get(name)).push(builder);
        }
    }

//***********************************************************    
//Main method (resources)
//***********************************************************    
    
    private ImChartBuilder findBuilder(String name) {
        // Unknown format names throw before any pool access.
        Class cls = (Class)classes.get(name.toUpperCase());
        if (cls == null) {
            throw new RuntimeException("Unsupported type: "+name);
        } else {
            name = cls.getName();
        }
        ImChartBuilder builder;
        synchronized(resources) {
            check(name);
            IcStack free = (IcStack)resources.get(name);
            // An empty stack yields null, and getResource then creates a new builder outside the
            // lock.
            builder = (free.isEmpty())? null : (ImChartBuilder)free.pop();
        }
        return builder;
    }
    
    private ImChartBuilder getResource(String type) {
        // A null or empty format defaults to PNG.
        if (type == null || type.length() == 0) type = "PNG";
        ImChartBuilder builder = findBuilder(type);
        return builder != null? 
            builder : 
            newBuilder(type);
    }

//***********************************************************    
//Utilities
//***********************************************************    
    
    private void check(String key) {
        if (!resources.containsKey(key)) {
            resources.put(key, new IcStack());
        }
    }

    /**
     * The keys are builder class names for formats that have been used, not format names.
     */
    public Enumeration getResourceTypes() {
        return resources.keys();
    }
    
    public int getFreeResourceCount(String key) {
        // Unknown keys give 0, and the key must be a builder class name.
        return (resources.containsKey(key))? 
            ((IcStack)resources.get(key)).size() : 
            0;
    }

//***********************************************************
//New resources
//***********************************************************    

    public ImChartBuilder newBuilder(String name) {  
        Class cls = (Class)classes.get(name.toUpperCase());
        ImChartBuilder builder;
        if (cls == null) {
            throw new RuntimeException("Invalid chart format: '" + name + "'");
        }
        try {
            // Each builder class needs a public constructor that takes this manager. The builder's
            // own exception is unwrapped from InvocationTargetException before it is rewrapped.
            builder = (ImChartBuilder)cls.getConstructor(IcResourceManager.class).newInstance(this);
        } catch (InstantiationException e) {
            throw new MxRuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new MxRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new MxRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new MxRuntimeException(e.getTargetException());
        }
        return builder;
    }

    public Image getImage(int w, int h) {
        Image image = images.get(w,h);
        return image;
    }
    
    public void putImage(Image image) {
        images.put(image);
    }
}
