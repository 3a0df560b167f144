/*
 * Accumulates HTML for generated help pages and turns it into a UTF-8 input stream. A class page's
 * constructor writes the heading, package, superclass, declaring class and description before the
 * caller appends member rows; a page for a named location starts empty. Callers append through the
 * chaining methods and the link helpers href and cref, then call getInputStream, which passes the
 * whole text and the location to JpXmlPage and returns the bytes of its text. getStyleIndex builds
 * the style list page but returns its raw text without JpXmlPage.
 */
package com.gp.design.help.url;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.support.MxRuntimeException;
import com.gp.design.help.build.xml.JpXmlPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

public class JpStringBuffer{
    
    private final StringBuffer sb;
    /**
     * The location given to JpXmlPage with the page text; for class pages it is the name from
     * JpClassDescription.
     */
    private final String location;
    
    public JpStringBuffer( Class clazz, String label ){
        sb = new StringBuffer();
        JpClassDescription cd = new JpClassDescription( clazz );
        title( cd, label );
        location = cd.name;
    }
    
    public JpStringBuffer( String location ){
        sb = new StringBuffer();
        this.location = location;
    }
    
    public void topic( String title ){
        sb.append( "<p class='TOPIC'>" ).append( title ).append( "</p>" );
    }
    
    /**
     * Lists every style from MxWidgetStyle.getAvailableStyles in a two-column table. Each name
     * goes through href, which links it only for MxConstants, MxStructure or MxText.CData types,
     * and is followed by its tool tip when one exists.
     */
    public static InputStream getStyleIndex(){
        String title = MxResourceRepository.getLocalString( "%Help.RegisteredStyles", "Chart styles" );
        JpStringBuffer b = new JpStringBuffer( "_style.html" );
        b.meta( "keywords", "Style, Styles" );
        b.meta( "description", title );
        b.meta( "pagetitle", title );
        b.topic( title );
        b.append( "<p>" ).append( MxResourceRepository.getLocalString( "%Help.CurrentlyRegisteredStyles", "The following styles are currently available:" ) ).append( "</p>\n<p><blockquote>\n" );
        
        b.append( "<table>" );
        Iterator it = MxWidgetStyle.getAvailableStyles().iterator();
        while( it.hasNext() ){
            MxWidgetStyle ep = (MxWidgetStyle)it.next();
            b.append( "<tr><td valign='top'>" );
            b.href( new JpClassDescription( ep.getClass() ) );
            b.append( "</td><td>&nbsp;" );
            String tip = MxResourceRepository.getToolTip( ep.getClass().getName() );
            if( tip != null ) b.append( "-&nbsp;" ).append( tip );
            b.append( "<br/></td></tr>" );
            b.append( '\n' );
        }
        b.append( "</table>" );
        
        
        b.append( "</blockquote></p>\n" );
        
        // Every Java platform must support UTF-8, so the default-charset fallback below is reached
        // only if that lookup fails.
        try{
            return new ByteArrayInputStream( b.sb.toString().getBytes( "UTF-8" ) );
        }catch( UnsupportedEncodingException uee ){
        }
        return new ByteArrayInputStream( b.sb.toString().getBytes() );
    }
    
    
    private void meta( String tag, String content ){
        sb.append( "<META NAME=\"" ).append( tag ).append( "\" CONTENT=\"" ).append( content ).append( "\"/>\n" );
    }
    
    /**
     * Writes the heading and a table of Package, Superclass and Declaring class rows. The
     * superclass row appears only for non-primitive classes whose superclass is a com.gp. class
     * other than Object. It gets a style: link through href when the superclass is a strict
     * subtype of MxStructure or MxConstants, and a class: link through cref otherwise.
     */
    private void title( JpClassDescription cd, String title ){
        
        topic( cd.name );
        
        sb.append( "<br/><TABLE><TR>" );
        sb.append( "<TD><b>" ).append( MxResourceRepository.getLocalString( "%Help.Package", "Package:" ) ).append( "</b></TD><TD>" );
        sb.append( cd.pack ).append( "</TD></TR>" );
        
        if( cd.clazz.isPrimitive() == false ){
            // the Object class is very cluttering
            if( cd.clazz.getSuperclass() != null && Object.class != cd.clazz.getSuperclass() ){
                // care only about applicable classes
                if( cd.clazz.getSuperclass().getName().startsWith( "com.gp." ) ){
                    sb.append( "<TR><TD><b>" ).append( MxResourceRepository.getLocalString( "%Help.Superclass", "Superclass:" ) ).append( "</b></TD><TD>" );
                    if(  (
                        MxStructure.class.isAssignableFrom(cd.clazz.getSuperclass()) &&
                        MxStructure.class != cd.clazz.getSuperclass()
                    ) || (
                        MxConstants.class.isAssignableFrom(cd.clazz.getSuperclass())  &&
                        MxConstants.class != cd.clazz.getSuperclass()
                    )
                    ){
                        href( new JpClassDescription( cd.clazz.getSuperclass() ) );
                    }else{
                        cref( new JpClassDescription( cd.clazz.getSuperclass() ) );
                    }
                    sb.append( "</TD></TR>" );
                }
            }
            
            if( cd.clazz.getDeclaringClass() != null ){
                sb.append( "<TR><TD><b>" ).append( MxResourceRepository.getLocalString( "%Help.DeclaringClass", "Declaring class:" ) ).append( "</b></TD><TD>" );
                href( new JpClassDescription( cd.clazz.getDeclaringClass() ) );
                sb.append( "</TD></TR>" );
            }
        }
        
        sb.append( "</TABLE>" );
        
        
        // The help: resource takes precedence over the tool tip; with neither, only the label row
        // is written, ending in a colon, as in Declared:.
        String description = getClassDescription( cd.clazz );
        
        if( description ==null ) description = MxResourceRepository.getToolTip( cd.clazz.getName() );
        
        sb.append( "<table><tr>" );
        
        if( description != null ) sb.append( "<td>" ).append( description ).append( "</td></tr><tr>" );
        
        sb.append( "<td><b>" ).append( title ).append( ":</b></td></tr></table>\n" );
    }
    
    /**
     * Appends the entity with its ampersand escaped, as &amp;nbsp;, not as a literal non-breaking
     * space.
     */
    public JpStringBuffer nbsp(){
        sb.append( "&amp;nbsp;" );
        return this;
    }
    
    /**
     * Links only MxConstants and MxStructure types and MxText.CData to the style: scheme; any
     * other class, or a description without a class, is written as its plain name.
     */
    public void href( JpClassDescription desc ){
        
        if( desc.clazz == null ) sb.append( desc.name );
        else if(
            MxConstants.class.isAssignableFrom(desc.clazz)  ||
            MxStructure.class.isAssignableFrom(desc.clazz) ||
            MxText.CData.class == desc.clazz
        ){
            sb.append( "<a href='style:" ).append( desc.toString() ).append( "'>" ).append( desc.name ).append( "</a>" );
        }else sb.append( desc.name );
        
    }
    
    /**
     * Unlike href, links any class that is present to the class: scheme.
     */
    public void cref( JpClassDescription desc ){
        
        if( desc.clazz == null ) sb.append( desc.name );
        else sb.append( "<a href='class:" ).append( desc.toString() ).append( "'>" ).append( desc.name ).append( "</a>" );
        
    }
    
    /**
     * Converts the whole buffer through JpXmlPage with location and encodes the result as UTF-8;
     * either failure is rethrown unchecked as MxRuntimeException.
     */
    public InputStream getInputStream(){
        
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            JpXmlPage x = new JpXmlPage( new StringReader( sb.toString() ), location );
            byte[] b = x.text.getBytes( "UTF-8" );
            baos.write( b );
            return new ByteArrayInputStream( baos.toByteArray() );
        }catch( UnsupportedEncodingException uee ){
            throw new MxRuntimeException( uee );
        }catch( IOException io ){
            throw new MxRuntimeException( io );
        }
    }
    
    public JpStringBuffer append( String s ){
        sb.append( s );
        return this;
    }
    
    public JpStringBuffer append( char c ){
        sb.append( c );
        return this;
    }
    
    public String toString(){
        return sb.toString();
    }
    
    
    public void br(){
        sb.append( "<br/>" );
    }
    
    /**
     * Drops the last character appended; on an empty buffer setLength(-1) throws
     * StringIndexOutOfBoundsException.
     */
    public void back(){
        sb.setLength( sb.length() -1 );
    }
    
    /**
     * Shows text as a labelled preformatted block. Only tab, angle brackets and newline are
     * translated: a tab becomes three escaped non-breaking spaces, angle brackets become escaped
     * entities and a newline becomes a br tag. Every other character is copied as is.
     */
    public void xml( String label, String text ){
        
        br();
        sb.append( "<table><tr><td><b>" ).append( label ).append( "</b>" );
        
        sb.append( "<pre>");
        
        for( int i=0; i<text.length(); i++ ){
            
            char c = text.charAt( i );
            switch( c ){
                case '\t':
                    nbsp(); nbsp(); nbsp(); break;
                case '<':
                    sb.append( "&amp;lt;" ); break;
                case '>':
                    sb.append( "&amp;gt;" ); break;
                case '\n':
                    br(); break;
                default:
                    sb.append( text.charAt( i ) );
            }
        }
        sb.append( "</pre>" );
        
        sb.append( "</td></tr></table>" );
        
    }
    
    /**
     * Looks up the resource help: plus everything after the last dot of the class name, so
     * com.gp.api.A$B uses help:A$B, and returns null when that lookup gives null. Each line is
     * followed by a space and each empty line becomes two br tags, so A, an empty line, then B
     * turns into A, a space, two br tags, B and a space.
     */
    public static String getClassDescription( Class clazz ){
        
        String cln = clazz.getName();
        String name = cln.substring( cln.lastIndexOf( '.' )+1 );
        String prop = MxResourceRepository.getResourceOrNil( "help:" + name );
        if( prop == null ) return prop;
        
        LineNumberReader lnr = new LineNumberReader( new StringReader( prop ) );
        StringBuffer result = new StringBuffer();
        try{
            String line;
            while( (line = lnr.readLine()) != null ){
                if( line.length() == 0 ) result.append( "<br/><br/>" );
                else result.append( line  ).append( ' ' );
            }
        }catch( java.io.IOException io ){
            throw new MxRuntimeException( io );
        }
        return result.toString();
    }
}
