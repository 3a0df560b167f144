/*
 * Font table over the inherited map that takes "key=file" entries or key and file pairs and
 * returns the value stored for a key.
 */
package com.gp.image.server;

import java.util.ArrayList;

public class IcTTFTable extends IcTable {
    
//***********************************************************
//Collections
//***********************************************************    
    
    public void define(String def) {
        map.define(def);
    }
    
    public IcTTFTable() {
        // Single-value mode, so each define replaces the key's value instead of splitting it on
        // ';'.
        map.isMulti = false;
    }
    
//***********************************************************
//Access
//***********************************************************    
    
    public void define(String key, String file) {
        map.define(key, file);
    }
    
    public void      register(String key, String file) { define(key,file); }
    /**
     * The lookup ignores case and returns null for an unknown key.
     */
    public ArrayList getAliases(String key)            { return (ArrayList)map.get(key); }
    public boolean   isEmpty()                         { return map.isEmpty(); }

}
