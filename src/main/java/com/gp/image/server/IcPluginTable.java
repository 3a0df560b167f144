/*
 * Holds HTML templates for plugin output formats, keyed by format name, and expands %(key)
 * placeholders in them into markup for one image. init loads a template for each format from the
 * resource repository and contracts the map into MxText values. getPluginHTML looks up a template
 * and substitutes width, height, id, source, protocol, alt text and extra attributes.
 */
package com.gp.image.server;

import com.gp.MxResourceRepository;
import com.gp.api.styles.primitives.MxText;

public class IcPluginTable extends IcTable {
    
    public void define(String def) {
        map.define(def);
    }
    
    public void define(String k, String v) {
        map.define(k,v);
    }
    
    public String getPluginHTML(String retType, int w, int h, String id, String src, String attrs, String alt, boolean isSecure) {
        // The lookup ignores case, and an unknown format returns null instead of throwing.
        String tag = (String)map.get(retType);
        return (tag == null) ? null : substitute(tag,w, h, id, src, attrs, alt, isSecure);
    }
    
    public void init() {
        define("SWF",MxResourceRepository.getResourceAsString("swf"));
        define("PDF",MxResourceRepository.getResourceAsString("pdf"));
        define("SVG",MxResourceRepository.getResourceAsString("svg"));
        define("TIF",MxResourceRepository.getResourceAsString("tif"));
        define("EPS",MxResourceRepository.getResourceAsString("eps"));
        contract();
    }
    
    public IcPluginTable() {
        map = new IcMap(MxText.class);
    }
    
    public void contract() {
        map.contractText();
    }
    
    private static String substitute(String pattern, int width, int height, String id, String src, String attrs, String alt, boolean isSecure) {
        StringBuffer out = new StringBuffer();
        int len = pattern.length();
        int i=0;
        while (i < len) {
            char ch = pattern.charAt(i);
            // A '%' that is not followed by '(', or that is the last character, is copied
            // literally.
            if (ch != '%' || i == len-1 || pattern.charAt(i+1) != '(') {
                out.append(pattern.charAt(i));
            } else { //pattern is %(
                int j=i+1;
                i++;
                while (i < len && pattern.charAt(i)!=')') i++;
                if (i==len) throw new RuntimeException("Invalid pattern");
                String key = pattern.substring(j+1, i);
                if (key.equalsIgnoreCase("width")) {
                    out.append(width);
                } else if (key.equalsIgnoreCase("height")) {
                    out.append(height);
                } else if (key.equalsIgnoreCase("id")) {
                    out.append(id);
                } else if (key.equalsIgnoreCase("name")) {
                    out.append(id);
                } else if (key.equalsIgnoreCase("src")) {
                    out.append(src);
                } else if (key.equalsIgnoreCase("http")) {
                    out.append((isSecure)?"https":"http");
                } else if (key.equalsIgnoreCase("alt")) {
                    // alt is written as a whole attribute and left out when null or empty; note
                    // that id fills both "id" and "name".
                    if (alt != null && alt.length() != 0) {
                        out.append("alt=\""+alt+"\"");
                    }
                } else if (key.equalsIgnoreCase("attrs")) {
                    if (attrs != null) {
                        out.append(attrs);
                    } 
                } else {
                    // Any other placeholder name throws, so templates may use only the keys listed
                    // above.
                    throw new RuntimeException("Invalid key: "+key);
                }
            }
            // Moves past the current character, or past the ')' that closes a placeholder.
            i++;
        }
        return out.toString();
    }
    
}
