/*
 * Serves help resources straight from the shared help model in JpHelpURLFactory. The content type,
 * text/html or text/plain, is chosen once from the URL file name by JpHelpIO.isHtml.
 */
package com.gp.design.help.url;

import com.gp.design.help.build.JpHelpIO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class JpHelpURLConnection extends URLConnection{
    
    
    private final boolean isHtml;
    
    public JpHelpURLConnection( URL url ){
        super( url );
        isHtml = JpHelpIO.isHtml( url.getFile() );
    }
    
    public void connect() throws IOException{
        // no action required
    }
    
    
    public String getContentType(){
        return isHtml ? "text/html" : "text/plain";
    }
    
    public String getContentEncoding(){
        return "UTF-8";
    }
    
    public InputStream getInputStream() throws IOException{
        // Fails with an IOException rather than a NullPointerException when no help model has been
        // set.
        if( JpHelpURLFactory.model == null ) throw new IOException( "Help model is not defined" );
        return JpHelpURLFactory.model.getInputStream( url.getFile() );
    }
    
}
