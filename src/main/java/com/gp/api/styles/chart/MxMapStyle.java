/*
 * Describes a map widget. createInstance builds an MxMap bound to the given license key. The
 * public fields hold the map's resource reference, a text pattern, a click action and target, and
 * an aspect-ratio flag. getMapRoot loads the map model from the resource id kept in source.
 */
package com.gp.api.styles.chart;

import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.api.styles.primitives.MxText;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxMap;
import com.gp.client.license.MxLicenseKey;

import java.io.FileNotFoundException;

public class MxMapStyle extends MxWidgetStyle {
    
    public String getRootTag() { return "map"; }
    
    public MxWidget createInstance(MxLicenseKey key) 
    throws IllegalAccessException, InstantiationException { 
        return new MxMap(key); 
    }
    
    /* Map attributes */
    
    public MxMapRef source;
    
    public MxText.CData pattern;
    
    public String action;
    
    public String target;
    
    public boolean keepAspectRatio;
    
    /* Constructor */
    
    public MxMapStyle() {
        
        keepAspectRatio = false;
        
        source = new MxMapRef();
        // The default pattern is the literal "$(name)" placeholder, kept as CData, and source
        // starts as an empty MxMapRef.
        pattern = new MxText.CData("$(name)");
        
    }
    
    public void setUserAction(String s) {}
    
    public void setUserTarget(String n) {}

    /**
     * If FxMapRoot.load throws FileNotFoundException, this returns null, so callers must treat a
     * missing map as null rather than as an exception; no other exception type is caught here.
     */
    public FxMapRoot getMapRoot() {
        try {
            return FxMapRoot.load(source.value, null);
        } catch(FileNotFoundException fnfe) {
            return null;
        }
    }
    
    /* Resource reference */
    
    public static class MxMapRef extends MxResourceRef { 
        
        public MxMapRef() {}
        
        public MxMapRef(String id) { super(id); } 
        
    };
    
}
