/*
 * Serves generated HTML reference pages for classes named by a URL, and passes any other URL to
 * the help model. getInputStream loads the last path segment of the URL as a class. If that works,
 * it fills a JpStringBuffer with the class header, a table of public constructors and declared
 * methods, an optional table of methods inherited from com.gp. classes, and an optional style
 * link. appendDef writes one row per member and uses appendParams and getType to render types. The
 * page is then read back through JpStringBuffer.getInputStream.
 */
package com.gp.design.help.url;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.client.license.MxLicenseKey;
import com.gp.design.designer.DxLicenseKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;

public class JpClassURLConnection extends URLConnection{
    
    public JpClassURLConnection( URL url ){
        super( url );
    }
    
    public void connect() throws IOException{
        // no action required
    }
    
    public String getContentEncoding(){
        return "UTF-8";
    }
    
    public String getContentType(){
        return "text/html";
    }
    
    public InputStream getInputStream() throws IOException{
        
        
        // Only the last path segment is used, so a URL file of /docs/com.gp.api.Foo gives
        // com.gp.api.Foo, and Class.forName needs that fully qualified name.
        String name = new File( url.getFile() ).getName();
        
        Class cl = null;
        
        try{
            cl = Class.forName( name );
        }catch( ClassNotFoundException cnfe ){
            // not a class name, serve it from the help model
            return JpHelpURLFactory.model.getInputStream( url.getFile() );
        }
        
        // The constructor writes the title, package, superclass and description rows before any
        // member table, ending with the localized Declared label.
        JpStringBuffer sb  = new JpStringBuffer( cl, MxResourceRepository.getLocalString( "%Help.Declared", "Declared" ) );
        
        Method[] methods = cl.getMethods();
        Constructor[] constructors = cl.getConstructors();
        
        
        
        sb.append( "<blockquote>" );
        sb.append( "<TABLE>" );
        // Constructors always report cl as their declaring class; appendDef ignores the flag for
        // them because they have no method name.
        for( int i=0; i<constructors.length; i++ )
            appendDef( sb, constructors[i].getModifiers(), cl, null, constructors[i].getParameterTypes(), constructors[i].getExceptionTypes(), constructors[i].getDeclaringClass() == cl );
        
        
        boolean wasInherited = false;
        
        int i=0;
        // Stops at the first method declared by another class, leaving i at that index so the
        // inherited pass below resumes there instead of at zero.
        for( ; i<methods.length; i++ ){
            if( methods[i].getDeclaringClass() != cl ) break;
            appendDef( sb, methods[i].getModifiers(), methods[i].getReturnType(), methods[i].getName(), methods[i].getParameterTypes(), methods[i].getExceptionTypes(), methods[i].getDeclaringClass() == cl );
        }
        
        sb.append( "</TABLE>" );
        sb.append( "</blockquote>" );
        
        
        // Only decides whether an inherited section is needed; methods from classes outside
        // com.gp., such as Object, never set the flag.
        for( int j=i; j<methods.length; j++ ){
            if( methods[j].getDeclaringClass().getName().startsWith( "com.gp." ) )wasInherited = true;
        }
        
        
        if( wasInherited ){
            
            sb.append( "<p><b>&amp;nbsp;" ).append( MxResourceRepository.getLocalString( "%Help.Inherited", "Inherited:" ) ).append( "</b></p>" );
            sb.append( "<blockquote>" );
            sb.append( "<TABLE>" );
            
            // appendDef italicizes the names of the methods here that cl does not declare.
            for( ; i<methods.length; i++ ){
                if( methods[i].getDeclaringClass().getName().startsWith( "com.gp." ) )
                    appendDef( sb, methods[i].getModifiers(), methods[i].getReturnType(), methods[i].getName(), methods[i].getParameterTypes(), methods[i].getExceptionTypes(), methods[i].getDeclaringClass() == cl );
                
            }
            
            sb.append( "</TABLE>" );
            sb.append( "</blockquote>" );
        }
        
        // The style link is added only when the direct superclass is an MxConstants or MxStructure
        // subtype.
        if( cl.getSuperclass() != null && ( MxConstants.class.isAssignableFrom( cl.getSuperclass() )
                || MxStructure.class.isAssignableFrom(  cl.getSuperclass() ) )
        ){
            sb.append( "<p>Click&amp;nbsp;<a href='style:" );
            sb.append( cl.getName() );
            sb.append( "'>here</a>&amp;nbsp;to view public members and constants.</p>" );
        }
        
        
        
        return sb.getInputStream();
    }
    
    
    /**
     * Writes one table row for a public member, and nothing for non-public members or for any
     * member with an MxLicenseKey or DxLicenseKey parameter. A null methodName marks a
     * constructor: it gets no return type, and its name is the simple class name, so
     * com.gp.api.Foo becomes Foo, or the whole name when there is no dot. For a method, the return
     * type comes first and the name is italic when declared is false.
     */
    private void appendDef( JpStringBuffer sb, int modifiers, Class fieldClass, String methodName, Class[] paramTypes, Class[] execpTypes, boolean declared ){
        
        if( Modifier.isPublic( modifiers ) == false ) return;
        
        // members taking a license key are not documented
        for( int j=0; j<paramTypes.length; j++ ){
            if(
                MxLicenseKey.class.isAssignableFrom( paramTypes[j] )
                || DxLicenseKey.class.isAssignableFrom( paramTypes[j] )
            ) return;
        }
        
        
        sb.append( "<TR><TD>public" ).nbsp();
        if( Modifier.isStatic(modifiers) )  sb.append( "static" ).nbsp();
        if( Modifier.isFinal(modifiers) )   sb.append( "final" ).nbsp();
        if( Modifier.isAbstract(modifiers) )sb.append( "abstract" ).nbsp();
        
        if( methodName == null ){
            String name = fieldClass.getName();
            int idx = name.lastIndexOf( '.' );
            sb.append( "<cite class='ITEM'>" ).append( idx == -1 ? name : name.substring( idx+1 ) ).append( "</cite>" ).nbsp();
        }else{
            sb.append( getType(fieldClass) ).nbsp();
        }
        
        
        if(  methodName != null ){
            if( declared == false ) sb.append( "<i>" );
            sb.append( methodName );
            if( declared == false ) sb.append( "</i>" );
        }
        
        appendParams( paramTypes, sb );
        
        // The throws list starts on a new line, indented by three escaped non-breaking spaces,
        // with entries separated by commas.
        if( execpTypes != null && execpTypes.length > 0 ){
            sb.append( "<br/>" ).nbsp().nbsp().nbsp().append( "throws" ).nbsp();
            for( int i=0; i<execpTypes.length; i++ ){
                if( i > 0 ) sb.append( ',' ).nbsp();
                sb.append( getType(execpTypes[i]) );
            }
        }
        
        sb.append( "</TD></TR>" );
    }
    
    private void appendParams( Class[] parameterTypes, JpStringBuffer sb ){
        
        sb.append( '(' );
        for( int j=0; j<parameterTypes.length; j++ ){
            if( j > 0 ) sb.append( ',' ).nbsp();
            sb.append( getType( parameterTypes[j] )  );
        }
        sb.append( ')' );
        
        
    }
    
    
    /**
     * Arrays recurse on the component type, so an int[][] prints as int[][] rather than the name
     * getName returns. Names outside com.gp. stay fully qualified, such as java.lang.String. Names
     * under com.gp. are cut to their simple name, and those under com.gp.api. become a class: link
     * whose text is that simple name.
     */
    private String getType( Class clazz ){
        
        if( clazz.isArray() ){
            return getType( clazz.getComponentType() )+ "[]"; // recurse
        }
        
        String name = clazz.getName();
        
        if( name.startsWith( "com.gp." ) == false ) return name;
        
        int idx2 = name.lastIndexOf( '.' );
        if( idx2 != -1 ) name = name.substring( idx2+1 );
        
        if( clazz.getName().startsWith( "com.gp.api." ) ){
            name = "<a href='class:" + clazz.getName() + "'>" + name + "</a>";
        }
        return name;
    }
}
