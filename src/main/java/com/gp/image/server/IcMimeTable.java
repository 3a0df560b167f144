package com.gp.image.server;

import java.util.Iterator;
import java.util.List;

/**
 * Mime types of the server: each type has the list of file extensions it serves, e.g.
 * "image/jpeg=.jpg;.jpeg".
 */
public class IcMimeTable extends IcTable {
    
    public static final String DEFAULT = "application/octet-stream";
    
    public IcMimeTable() {
        // Multi-valued, so one type can serve several extensions.
        map.isMulti = true;
    }
    
    /**
     * Takes "type=.ext1;.ext2" text, split at the first '='.
     */
    public void define(String def) {
        map.define(def);
    }
    
    /**
     * Returns the mime type of the file name or path from its extension (case ignored), or
     * null when no type serves that extension.
     */
    public String getType(String name) {
        int dot = name.lastIndexOf('.');
        // A dot inside a folder name is not an extension, so "/a.b/c" gives null.
        if (dot == -1 || dot < name.lastIndexOf('/') || dot < name.lastIndexOf('\\'))
            return null;
        // The extension keeps its dot, as in ".jpg", the form the entries are stored in.
        String ext = name.substring(dot);
        // The working copy is built from the saved entries on first use.
        if (map.hash == null) map.extract();
        Iterator types = map.hash.keySet().iterator();
        while (types.hasNext()) {
            String type = types.next().toString();
            Object o = map.hash.get(type);
            // A type with one extension may hold a single value instead of a list.
            if (!(o instanceof List)) {
                if (ext.equalsIgnoreCase(String.valueOf(o))) return type;
                continue;
            }
            List exts = (List)o;
            for (int i = 0; i < exts.size(); i++) {
                if (ext.equalsIgnoreCase(exts.get(i).toString()))
                    return type;
            }
        }
        return null;
    }
    
    /**
     * Returns the mime type of an image or file type given as its extension without the dot,
     * e.g. "PNG" gives "image/png"; an unknown type gives application/octet-stream.
     */
    public String getMimeType(String type) {
        // getType expects a file name, so the dot is added: "PNG" is looked up as ".PNG". A null
        // type gives DEFAULT.
        String mime = (type == null) ? null : getType("." + type);
        return (mime == null) ? DEFAULT : mime;
    }
    
}
