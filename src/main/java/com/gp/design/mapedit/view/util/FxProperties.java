/*
 * Loads a key-to-string map from a classpath resource and reads its entries as strings or colors.
 * A missing resource makes the constructor throw a RuntimeException.
 */
package com.gp.design.mapedit.view.util;

import com.gp.xml.util.DocumentWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FxProperties {
    private final HashMap map;
    
    public static final String BACKGROUND = "background";
    public static final String FOREGROUND = "foreground";

    public static final String SELECTION_BACKGROUND = "selectionBackground";
    public static final String SELECTION_FOREGROUND = "selectionForeground";
    
    public FxProperties(String resource) {
        InputStream in = FxProperties.class.
                         getResourceAsStream(resource);
        
        HashMap m = null;
        if(in != null) {
            try { m = DocumentWriter.load(in); } catch(IOException ex) {}
            this.map = m;
        } else {
            throw new RuntimeException("Missing resource " + resource);
        }
    }
    
    public String getString(String key) {
        return (String)map.get(key);
    }
    
    /**
     * A missing or empty value gives black. A value starting with '#' is hex: eight digits are
     * alpha then RGB, so #80FF0000 is red at alpha 128, and other lengths read the first six
     * digits as RGB. Any other value is looked up as a public static field of Color, such as red,
     * and a failed lookup is rethrown as a RuntimeException.
     */
    public Color getColor(String key) {
        String str = getString(key);
        if(str == null || str.length() == 0) return Color.black;
        if(str.charAt(0) == '#') {
            str = str.substring(1);
            // eight digits carry the alpha component first
            if(str.length() == 8) {
                return new Color(rgb(str, 2),  rgb(str, 4),  rgb(str, 6), rgb(str, 0));
            } else {
                return new Color(rgb(str, 0),  rgb(str, 2),  rgb(str, 4));
            }
        } else {
            try {            
                return (Color)Color.class.getField(str).get(Color.class);
            } catch(Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    
 

    /**
     * Reads the two hex digits at offset as one byte, for example "1A" gives 1<<4 | 10 = 26.
     */
    private static int rgb(String str, int offset) {
        return (hex(str.charAt(offset))<<4) | hex(str.charAt(offset+1));  
    }
    
    private static int hex(char ch) {
        return (ch >= '0' && ch <= '9') ? ch-'0' : Character.toUpperCase(ch)-'A'+10;
    }
    
}
