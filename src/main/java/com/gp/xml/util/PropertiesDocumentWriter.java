/*
 * Generates a properties file that lists structure fields and the values of typed constants,
 * reached by walking from the widget styles and a fixed set of option classes. The constructor
 * seeds the targets queue, which is drained through iterate and write; the existing file is then
 * merged in and rewritten. Constant classes found as field types are also queued. Each of their
 * self-typed public static final fields becomes an entry whose value is the constant's text.
 */
package com.gp.xml.util;

import com.gp.api.jsp.MxServerProperties;
import com.gp.api.styles.MxColumnStyle;
import com.gp.api.styles.MxSeriesStyle;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.design.designer.DxProject;
import com.gp.design.designer.options.DxOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

public class PropertiesDocumentWriter extends DocumentWriter {

    private PropertiesDocumentWriter() {

       for(Iterator i = MxWidgetStyle.getAvailableStyles().iterator(); i.hasNext(); )
          targets.add(i.next().getClass());
       
       targets.add(MxColumnStyle.class);
       targets.add(MxSeriesStyle.class);
       targets.add(DxProject.DataSource.class);
       targets.add(DxOptions.XmlDocumentBase.class);
       targets.add(MxServerProperties.Cache.class);
       targets.add(DxOptions.GuiOptions.Theme.class);

    }
    
    /**
     * Runs the traversal on its own and prints the reflected entries to standard output without
     * reading or writing any file.
     */
    private void trace() throws IOException {
        iterate();        
        map.write(new PrintWriter(System.out));
        System.out.println("\n");
    }
    
    /**
     * Reflects first, then merges the existing file over the defaults, and only then truncates the
     * file to write the preserved '%' lines, a separator and the sorted map.
     */
    void update(File file, boolean includeEntries) throws IOException {
        iterate();        
        populate(file, includeEntries);
        
        Writer writer = XmlInputStream.getWriter(new FileOutputStream(file), "UTF-16LE");
        try {

           for(int i = 0; i < preserve.size(); i++) {
              writer.write(preserve.get(i).toString());
              writer.write('\n');
           }
            
           writer.write("\n; ----------------------------------------------------------------------------------- \n\n");
           map.write(writer);
        }
        catch(IOException io) {
            io.printStackTrace();
        }
        
        writer.close();
    }
    
    public void write(Class parent) throws IllegalAccessException {    

       if(MxConstants.class.isAssignableFrom(parent)) {
          writeConstant(parent);
       }
       else if(MxStructure.class.isAssignableFrom(parent)) {
          writeStructure(parent);
       }
       else {
          // Every queued class must be a constant or a structure class; anything else, such as a
          // collection element type of another kind, stops the run here.
          throw new RuntimeException("Internal Error: "+ parent.getName() + " is not a constant or structure class");
       }
       
       processed.add(parent);
    }

    private void writeStructure(Class parent) {

        if(parent.getSuperclass() != MxStructure.class)
           targets.add(parent.getSuperclass());
       
        Field[] fields = parent.getFields();
        
        for(int i = 0; i < fields.length; i++) {
            int mod = fields[i].getModifiers();
            if(Modifier.isFinal(mod) || Modifier.isStatic(mod))
                continue;
            
            if(!Modifier.isPublic(mod))
                continue;
     
            if(Modifier.isTransient(mod))
                continue;
            
            if(fields[i].getDeclaringClass() != parent)
                continue;
            
            map.put(parent, getKey(fields[i]), fields[i].getName());            
            
            if(MxTypedCollection.class.isAssignableFrom(fields[i].getType())) {
               targets.add(getCollectionElementType(fields[i]));
            }
            if(MxStructure.class.isAssignableFrom(fields[i].getType())) {
                targets.add(fields[i].getType());           
            }
            // Constant-typed fields queue their class so that write sends it to writeConstant.
            if(MxConstants.class.isAssignableFrom(fields[i].getType())) {
                targets.add(fields[i].getType());           
            }
        }      
    }
    
    private void writeConstant(Class cls) throws IllegalAccessException {

        Field[] fields = cls.getFields();
        for(int i = 0; i < fields.length; i++) {
            int mod = fields[i].getModifiers();
            if(!Modifier.isFinal(mod) || !Modifier.isStatic(mod))
                continue;         
            if(!Modifier.isPublic(mod))
                continue;
            if(Modifier.isTransient(mod))
                continue;
            // Only fields typed as the class itself count: for a class Align with public static
            // final Align LEFT, the entry is key pkg.Align.LEFT with value LEFT.toString().
            if(fields[i].getType() != cls)
                continue;

            // For a static field, the argument passed to get is ignored.
            map.put(cls, getKey(fields[i]), fields[i].get(cls).toString());
        }
    }
    
}
