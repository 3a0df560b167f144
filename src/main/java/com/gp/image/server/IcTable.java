package com.gp.image.server;

import com.gp.api.styles.MxStructure;

/**
 * Base of the server configuration tables (folders, mime types, fonts, plugins): a
 * case-insensitive IcMap that is written to and read from the configuration XML.
 * Changes made through define are kept in the map's working copy until contract
 * writes them back into the entries that are saved.
 */
public abstract class IcTable extends MxStructure {
    
    public IcMap map;
    
    protected IcTable() {
        // Each table owns a fresh map. Subclass constructors set isMulti after this runs.
        map = new IcMap();
    }
    
    /**
     * Writes the working copy of the map back into its saved entries.
     */
    public void contract() {
        map.contract();
    }
    
}
