/*
 * Shared machinery for generating properties-style text files: a FIFO queue of classes (targets),
 * a set of classes already handled, lines to carry over verbatim, and a FieldMap that groups
 * entries by class. Subclasses seed targets and implement write, which is expected to add entries
 * to map, record the class in processed and may queue more classes. iterate calls write until the
 * queue is empty, populate merges an existing file into the same map, and FieldMap.write emits
 * everything sorted by class and then by key.
 */
package com.gp.xml.util;

import com.gp.api.styles.primitives.MxTypedCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public abstract class DocumentWriter {
    
    final ArrayList preserve = new ArrayList();
    final FieldMap map = new FieldMap();
    final Set processed = new HashSet();
    final ArrayList targets = new ArrayList();
    
    /**
     * Uses the declaring class's binary name, so field x of nested class pkg.Outer.Inner gives
     * pkg.Outer$Inner.x. populate relies on the text before the last dot being loadable with
     * Class.forName.
     */
    public static String getKey(Field field) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(field.getDeclaringClass().getName());
        buffer.append('.');
        buffer.append(field.getName());
        return buffer.toString();
    }    

    /**
     * Reads a key-value-pairs style properties file and loads it in to a HashMap.
     */    
    public static HashMap load(InputStream in) throws IOException {
        if(in == null)
            throw new FileNotFoundException("Cannot load null stream");
        HashMap props = new HashMap();
        LineNumberReader reader = new LineNumberReader(XmlInputStream.getReader(in));
        String line;      
        while((line = reader.readLine()) != null) {
            if(line.trim().length() == 0)
                continue;
            if(line.charAt(0) == ';')
                continue;

            // Only the first '=' splits the line, so a=b=c gives key a and value b=c. Neither side
            // is trimmed, and lines without '=' are ignored.
            int pos = line.indexOf('=');
            if(pos != -1) {
                String key = line.substring(0, pos);
                String value = line.substring(pos + 1, line.length());
                props.put(key, value);
            }
        }
        return props;
    }
    
    final void populate(File file, boolean includeEntries) throws IOException {
       if(!file.exists())
          return;

        Reader input = XmlInputStream.getReader(new FileInputStream(file));        
        LineNumberReader reader = new LineNumberReader(input);
        
        String line;      
        while((line = reader.readLine()) != null) {
            if(line.trim().length() == 0)
               continue;
            if(line.charAt(0) == ';')
               continue;            
            // Lines starting with '%' are kept verbatim and written back at the top of the file.
            // ';' lines are not kept, because FieldMap.write emits its own ';' class headers.
            if(line.charAt(0) == '%') {
               preserve.add(line);
               continue;
            }
            
            // When includeEntries is true, existing key-value entries are not loaded, so the
            // rewritten file carries only the reflected defaults.
            if(includeEntries)
               continue;
            
            int pos = line.indexOf('=');
            String key = line.substring(0, pos);
            String value = line.substring(pos + 1);
            
            Class c = null;
            try {
               c = Class.forName(key.substring(0, key.lastIndexOf('.')));
            }
            catch(Exception e) {
               throw new RuntimeException(e.getMessage() +" in: "+ line);
            }
            // put replaces any entry with the same key, so a value read here overrides the
            // field-name default that iterate added earlier.
            map.put(c, key, value);
        }        

        input.close();
    }
    
    final void iterate() {
        try {
        // A class may be queued many times; the processed check means it is written at most once,
        // provided write adds it to processed. An IllegalAccessException ends the whole loop and
        // leaves the remaining targets unvisited.
        while(!targets.isEmpty()) {
            Class c = (Class)targets.remove(0);
            if(processed.contains(c))
                continue;

            write(c);
            
        }
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public abstract void write(Class cls) throws IllegalAccessException;
    
    protected final Class getCollectionElementType(Field field) {
        Object instance = null;
        try {
           // Requires the declaring class to have a no-argument constructor and the field to be
           // initialised to a typed collection; the component type is read from that fresh
           // instance.
           instance = field.get(field.getDeclaringClass().newInstance());
        }
        catch(IllegalAccessException e) {
           e.printStackTrace();
        }
        catch(InstantiationException e) {
           e.printStackTrace();
        }

        return ((MxTypedCollection)instance).getComponentType();
    }
    
    protected static class FieldMap {
        
        /**
         * Classes are ordered by toString, e.g. "class com.a.B", which gives a stable output
         * order. Each inner TreeMap orders its keys naturally.
         */
        private TreeMap classMap = new TreeMap(new Comparator() {
            public int compare(Object a, Object b) {
                return a.toString().compareTo(b.toString());
            }
        });
        public void put(Class klass, Object key, Object value) {
            TreeMap map = (TreeMap)classMap.get(klass);
            if(map == null)
                classMap.put(klass, map = new TreeMap());
            
            map.put(key, value);
        }
        
        public void write(Writer writer) throws IOException {

           for(Iterator i = classMap.keySet().iterator(); i.hasNext(); ) {
               Class c = (Class)i.next();
                   writer.write("; ");
                   writer.write(c.getName().toString());
                   writer.write('\n');
               TreeMap m = (TreeMap)classMap.get(c);
               for(Iterator k = m.keySet().iterator(); k.hasNext(); ) {
                   Object key = k.next();
                   writer.write(key.toString());
                   writer.write('=');
                   writer.write(m.get(key).toString());
                   writer.write('\n');
               }
               writer.write('\n');
           }         
        }
    }
}
