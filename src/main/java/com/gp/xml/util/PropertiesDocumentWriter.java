package com.gp.xml.util;

import com.gp.api.styles.MxWidgetStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Same traversal as the description writer, but also records constant values and follows
 * constant-typed fields.
 */
public class PropertiesDocumentWriter extends DocumentWriter {

    static Class columnStyleClass;
    static Class seriesStyleClass;
    static Class dataSourceClass;
    static Class xmlDocumentBaseClass;
    static Class cacheClass;
    static Class themeClass;

    static Class constantsClass;
    static Class structureClass;
    static Class typedCollectionClass;
    
    /**
     * Starts from the same roots as the description writer, so both files cover the same classes.
     */
    private PropertiesDocumentWriter() {

       for(Iterator i = MxWidgetStyle.getAvailableStyles().iterator(); i.hasNext(); )
          targets.add(i.next().getClass());
       
       targets.add(columnStyleClass = columnStyleClass == null?classForName("com.gp.api.styles.MxColumnStyle"):columnStyleClass);
       targets.add(seriesStyleClass = seriesStyleClass == null?classForName("com.gp.api.styles.MxSeriesStyle"):seriesStyleClass);
       targets.add(dataSourceClass = dataSourceClass == null?classForName("com.gp.design.designer.DxProject$DataSource"):dataSourceClass);
       targets.add(xmlDocumentBaseClass = xmlDocumentBaseClass == null?classForName("com.gp.design.designer.options.DxOptions$XmlDocumentBase"):xmlDocumentBaseClass);
       targets.add(cacheClass = cacheClass == null?classForName("com.gp.api.jsp.MxServerProperties$Cache"):cacheClass);
       targets.add(themeClass = themeClass == null?classForName("com.gp.design.designer.options.DxOptions$GuiOptions$Theme"):themeClass);

    }
    
    /**
     * Prints the generated map to standard output instead of a file.
     */
    private void trace() throws IOException {
        iterate();        
        map.write(new PrintWriter(System.out));
        System.out.println("\n");
    }
    
    /**
     * Entries from the existing file replace the reflected defaults, because populate runs after
     * iterate.
     */
    void update(File file, boolean includeEntries) throws IOException {
        iterate();        
        populate(file, includeEntries);
        
        // Output uses UTF-16LE, and populate reads the file back through XmlInputStream.getReader.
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

       // Constant classes get their values written; structures get their fields; anything else
       // stops the run.
       if(constantsClass == null ? ((constantsClass = classForName("com.gp.api.styles.primitives.MxConstants"))).isAssignableFrom(parent) : constantsClass.isAssignableFrom(parent)) {
          writeConstant(parent);
       }
       else if(structureClass == null ? ((structureClass = classForName("com.gp.api.styles.MxStructure"))).isAssignableFrom(parent) : structureClass.isAssignableFrom(parent)) {
          writeStructure(parent);
       }
       else {
          throw new RuntimeException("Internal Error: "+ parent.getName() + " is not a constant or structure class");
       }
       
       processed.add(parent);
    }

    private void writeStructure(Class parent) {

        if(parent.getSuperclass() != (structureClass == null ? ((structureClass = classForName("com.gp.api.styles.MxStructure"))) : structureClass))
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
            
            // Unlike the description writer, the entry is added before the field's type is queued.
            map.put(parent, getKey(fields[i]), fields[i].getName());            
            
            if((typedCollectionClass == null ? (typedCollectionClass = classForName("com.gp.api.styles.primitives.MxTypedCollection")) : typedCollectionClass).isAssignableFrom(fields[i].getType())) {
               targets.add(getCollectionElementType(fields[i]));
            }
            if((structureClass == null ? (structureClass = classForName("com.gp.api.styles.MxStructure")) : structureClass).isAssignableFrom(fields[i].getType())) {
                targets.add(fields[i].getType());           
            }
            // Fields typed as constant classes are queued too, so their possible values are
            // listed.
            if((constantsClass == null ? (constantsClass = classForName("com.gp.api.styles.primitives.MxConstants")) : constantsClass).isAssignableFrom(fields[i].getType())) {
                targets.add(fields[i].getType());           
            }
        }      
    }
    
    /**
     * Lists public static final fields whose type is the class itself, the enumerated values of a
     * constant class.
     */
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
            if(fields[i].getType() != cls)
                continue;

            // Value is the constant's toString; get ignores the argument for static fields.
            map.put(cls, getKey(fields[i]), fields[i].get(cls).toString());
        }
    }
    
    /**
     * Same lookup helper as in the description writer; a missing class becomes
     * NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
