/*
 * Case-insensitive map kept in two forms: the inherited typed map of MxString or other typed
 * values, and a lazily built HashMap of lower-cased keys. check fills the HashMap from the typed
 * entries through extract on first access. define and get then work on the HashMap, and contract
 * or contractText write it back into the typed map. In multi mode each value is a list made by
 * splitting text on ';'.
 */
package com.gp.image.server;

import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedHashMap;
import com.gp.api.styles.support.MxString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class IcMap extends MxTypedHashMap {
    
//***********************************************************
//Fields
//***********************************************************    
        
    HashMap hash = null;
    /**
     * Must be set before the first access, because extract and define read it when deciding
     * whether to build lists.
     */
    public boolean isMulti = false;
    
    public IcMap() {
        super(MxString.class);
    }

    public IcMap(Class c) {
        super(c);
    }
    
//***********************************************************
//Standard
//***********************************************************    

    public final void define(String item) {
        // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; an item with no '='
        // gets an empty value.
        int i = item.indexOf('=');
        String key = item;
        String value = "";
        if (i != -1) {
            key   = item.substring(0,i);
            value = item.substring(i+1);
        }
        define(key,value);
    }
    
    public final void define(String key, Object value) {
        check();
        // Keys are lower-cased here as well as in get and containsKey, so "Width" and "width"
        // refer to one entry.
        key = key.toLowerCase();
        if (isMulti) {
            ArrayList list;
            if (!hash.containsKey(key)) {
                list = new ArrayList();
                hash.put(key,list);
            } else {
                list = (ArrayList)hash.get(key);
            }
            // For example, "a; b;c" adds "a", "b" and "c" to the key's list, after any earlier
            // values. An empty value adds nothing, though the list still exists.
            StringTokenizer st = new StringTokenizer(value.toString(), ";");
            while (st.hasMoreElements()) {
                list.add(st.nextToken().trim());
            }
        } else {
            hash.put(key,value);
        }
    }

    public final Object get(String key) {
        check();
        key = key.toLowerCase();
        return (hash.containsKey(key))?hash.get(key):null;
    }
    
    public boolean containsKey(String key) {
        check();
        return hash.containsKey(key.toLowerCase());
    }
    
    public String toString() {
        check();
        // The typed map is rebuilt from the working copy before printing, so the output shows
        // earlier define calls, with lists joined by ';'.
        contract();
        StringBuffer buf = new StringBuffer();
        Iterator keys = keys();
        while (keys.hasNext()) {
            Object key = keys.next();
            Object o = get(key);
            buf.append('\t').append(key).append('=');
            buf.append(o);
            buf.append('\n');
        }
        return buf.toString();
    }
    
//***********************************************************
//Internal
//***********************************************************    
    
    private void check() {
        if (hash == null) extract();    
    }
    
    public void extract() {
        if (hash == null) {
            hash = new HashMap();
        } else {
            hash.clear();
        }
        Iterator iter = keys();
        while (iter.hasNext()) {
            String key   = iter.next().toString();
            String value = super.get(key).toString();
            if (isMulti) {
                // The empty list is put first so that each define call below finds the key and
                // appends one token.
                ArrayList list = new ArrayList();
                hash.put(key, list);
                StringTokenizer st = new StringTokenizer(value, ";");
                while (st.hasMoreElements()) {
                    define(key, st.nextToken().trim()); 
                }
            } else {
                define(key,value);
            }
        }
    }

    public void contract() {
        // The typed map is cleared before the null check, so contracting a map that was never
        // extracted leaves it empty.
        super.clear();
        if (hash == null) return;
        StringBuffer buf = new StringBuffer();
        Iterator keys = hash.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            Object o = hash.get(key);
            // List values are joined with ';', so ["a","b"] becomes "a;b"; any other value is
            // stored by its toString.
            if (o instanceof List) {
                //join the list items with ';'
                buf.setLength(0);
                List list = (List)o;
                for (int i=0;i<list.size();i++) {
                    if (i > 0) buf.append(';');
                    buf.append(list.get(i));
                }
                super.put(key, new MxString(buf.toString()));
            } else {
                super.put(key, new MxString(o.toString()));
            }
        }
    }
    
    /**
     * Same as contract, except that each value is wrapped in MxText instead of MxString.
     */
    public void contractText() {
        super.clear();
        if (hash == null) return;
        StringBuffer buf = new StringBuffer();
        Iterator keys = hash.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            Object o = hash.get(key);
            if (o instanceof List) {
                //join the list items with ';'
                buf.setLength(0);
                List list = (List)o;
                for (int i=0;i<list.size();i++) {
                    if (i > 0) buf.append(';');
                    buf.append(list.get(i));
                }
                super.put(key, new MxText(buf.toString()));
            } else {
                super.put(key, new MxText(o.toString()));
            }
        }
    }
    
    /**
     * Reads the typed map directly, without lower-casing the key and without consulting the
     * working copy.
     */
    public Object superget(String key) {
        return super.get(key);
    }
    
}
