/*
 * Builds a descriptors properties file by walking the structure classes reachable from the widget
 * styles and a few option classes. Each public instance field gets one entry, keyed by its
 * declaring class and field name. The constructor queues the starting classes in the inherited
 * targets list. update drains that queue through iterate, which calls write for each class not yet
 * processed, and writeStructure pushes superclasses, nested structure types and collection element
 * types back onto the queue. Values already in the file are merged over the reflected defaults
 * before the file is rewritten.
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
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

public class DescriptionDocumentWriter extends DocumentWriter {

    /**
     * Rewrites the fixed descriptors file; because includeEntries is false, its existing entry
     * values are kept.
     */
    public static void ain(String[] args) throws IOException {
       File file = new File("c:\\WebCharts3D.Java2D\\5.0\\src\\com\\gp\\descriptors.properties");
       new DescriptionDocumentWriter().update(file, false);
    }
    
    /**
     * Seeds the work queue with every available widget style plus a fixed set of nested option
     * classes.
     */
    private DescriptionDocumentWriter() {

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
     * The order matters: iterate fills map with field-name defaults, then populate puts the file's
     * values under the same keys, replacing them. Only after that is the file opened for output,
     * because FileOutputStream truncates it.
     */
    private void update(File file, boolean includeEntries) throws IOException {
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
          // constant classes have no descriptions
       }
       else if(MxStructure.class.isAssignableFrom(parent)) {
          writeStructure(parent);
       }
       else {
          throw new RuntimeException("Internal Error: "+ parent.getName() + " is not a constant or structure class");
       }
       
       processed.add(parent);
    }

    private void writeStructure(Class parent) {

        // A superclass other than MxStructure is queued so that its own declared fields are
        // described under its own name.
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
            
            // getFields also returns inherited public fields, and this check stops them from being
            // listed again under every subclass.
            if(fields[i].getDeclaringClass() != parent)
                continue;
            
            if(MxTypedCollection.class.isAssignableFrom(fields[i].getType())) {
               targets.add(getCollectionElementType(fields[i]));
            }
            if(MxStructure.class.isAssignableFrom(fields[i].getType())) {
                targets.add(fields[i].getType());           
            }
            // The value starts as just the field name, e.g. key com.a.Foo.width gets width, until
            // a value read by populate replaces it.
            map.put(parent, getKey(fields[i]), fields[i].getName());            

        }      
    }
    
}
