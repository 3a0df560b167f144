package com.gp.image.server;

import java.util.ArrayList;

/**
 * Font map of the server: each font name has a list of alias names that are tried, in
 * order, when the font itself is not available, e.g. "helvetica=Arial".
 */
public class IcFMTable extends IcTable {
    
    public IcFMTable() {
        // Multi-valued, so each define adds aliases to a font name instead of replacing the
        // earlier ones.
        map.isMulti = true;
    }
    
    /**
     * Adds the ';'-separated aliases to the ones of the font name.
     */
    public void define(String name, String aliases) {
        map.define(name, aliases);
    }
    
    /**
     * Returns the aliases of the font name (case ignored), or null when it has none.
     */
    public ArrayList getAliases(String name) {
        return (ArrayList)map.get(name);
    }
    
}
