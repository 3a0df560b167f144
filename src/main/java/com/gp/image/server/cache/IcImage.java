/*
 * Base for cached chart images: the constructor renders content once through a builder borrowed
 * from the server, and keeps the image map and optional HTML description. getImageTag then
 * produces the HTML embedding markup. Lifetime is tracked by a timestamp and a reference count.
 * lock raises the count and refreshes the stamp, and free lowers it. expired compares age against
 * MAXTIMEOUT while locked and MINTIMEOUT otherwise. Ids take the form "Images/<number>.<type>",
 * built from a static counter and a shared random generator.
 */
package com.gp.image.server.cache;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerProperties;
import com.gp.client.MxWidget;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.IcPluginTable;
import com.gp.image.server.IcVDTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

public abstract class IcImage {
/**
 * Added to a random multiple of 10^7 in getGUID and incremented on each call.
 */
private static long uniqueID=100000L;
private static Random randomID=new Random();
public final String type;
public final int width;
public final int height;
public final String altText;
public String guid;// globally unique ID
protected String imap;
public final long MAXTIMEOUT;
public final long MINTIMEOUT;
public final IcPluginTable PLUGINCODE;
private String access;
public boolean no_cache=true;
public int framesWritten;

private int refcount;

/**
 * With the second constructor's timeouts, an unlocked image expires once it is more than 0 ms old,
 * and a locked one after 5000 ms.
 */
public boolean expired(){long age=age();if(refcount()>0)return(age>MAXTIMEOUT);else return(age>MINTIMEOUT);}
public void stamp(){stamp=new Date();}
public void destroy(){}
/**
 * Refreshing the stamp restarts the age, so a locked image gets a full MAXTIMEOUT from its last
 * lock.
 */
public synchronized void lock(){refcount++;stamp();}
/**
 * The count never drops below zero, so extra free calls are harmless.
 */
public synchronized void free(){if(refcount>0)refcount--;}
public long age(){return new Date().getTime()-stamp.getTime();}
public Date when(){return stamp;}
public int refcount(){return refcount;}
private Date stamp;

public abstract byte[] getBytes() throws IOException;
public abstract InputStream getByteStream();
public abstract long length();
public abstract boolean isFileImage();
public abstract boolean isValid();
protected abstract void buildImage(ImChartBuilder plugin,IcImageServer server,MxWidget component);
/**
 * Turns "Images/42.png" into "Images_42_png", used as the HTML id, map name prefix and script
 * variable prefix.
 */
public String getID(){return guid.replace('.','_').replace('/','_');}
public final String getImageTag(String docbase,String attrs){return getImageTag(docbase,attrs,false);}
public final String getImageTag(String docbase,String attrs,boolean bitmapExport){
	// Plugin markup from the plugin table takes precedence; a null result falls back to a plain
	// IMG tag.
	String pluginTAG=PLUGINCODE.getPluginHTML(type,width,height,getID(),getImageSrc(docbase),attrs,altText,bitmapExport);
	if(pluginTAG==null)pluginTAG=buildImageTag(docbase,attrs);
	if(access!=null){
		StringBuffer buffer=new StringBuffer(pluginTAG);
		// The description is stored in a script variable "<id>_html", and a link labelled "D"
		// writes it into a new window.
		buffer.append("<script language='javascript'>\n").append(getID()).append("_html=").append("\"").append(access).append("\"\n</script>\n");		
       	buffer.append("<A href='javascript:window.open().document.write(").append(getID()).append("_html)'>D</a>\n");
       	pluginTAG=buffer.toString();
		}
	return pluginTAG;
	}
private String buildImageTag(String docbase,String attrs){
	StringBuffer tag=new StringBuffer(imap==null?1024:256);
	String objName=getID();
    tag.append("<!-- WebCharts3D ").append(MxServerProperties.VERSION).append('(').append(MxResourceRepository.getBuild()).append(") -->\n");
    tag.append("<IMG SRC=\"").append(getImageSrc(docbase)).append("\" id=\"").append(objName).append("\" name=\"").append(objName).append('"');
	if(attrs!=null&&attrs.length()>0)tag.append(' ').append(attrs);
	if(imap!=null){
		// The usemap target "#<id>_map" must match the map name in the builder's image map markup.
		tag.append(" usemap=\"#").append(objName).append("_map\" border=\"0\"");
		}
	// The alt attribute is emitted only for non-empty text, alongside an empty title.
	if(altText!=null&&altText.length()!=0){
		tag.append(" title=\"\" alt=\"").append(altText).append('"');
		}		
	tag.append("/>\n");
    if(imap!=null){
        // the image map is followed by the script that drives it
        tag.append(imap);
        tag.append("\n<script language=\"javascript\" src=\"").append(docbase).append("script.js\"></script>\n");
    	}
	return tag.toString();
	}	
public String getImageMap(){return imap;}
public String getAccessHtml(){return access;}
/**
 * For docbase "/charts/" and guid "Images/42.png" the source is "/charts/Images/42.png".
 */
public String getImageSrc(String docbase){return new StringBuffer().append(docbase).append(guid).toString();}
IcImage(IcImageServer server,MxChartDescription description){
	MAXTIMEOUT=server.properties.maxTimeout;
	MINTIMEOUT=server.properties.minTimeout;
	PLUGINCODE=server.properties.plugins;
	type=description.type;
	no_cache=description.no_cache;
	width=description.width;
	height=description.height;
	// The guid is fixed before building, so subclasses can derive their output location from it in
	// buildImage.
	guid=getGUID(server,description.type);
	MxWidget component=server.getComponent(description);
	altText=component.getStyle().altText;
	// A professional license forces the PNG builder regardless of the requested type, while the
	// type field keeps the requested value.
	ImChartBuilder pluginLock=server.rm.lockBuilder((description.properties.getLicense()!=null&&description.properties.getLicense().isProfessional())?"PNG":description.type,description.ratio);
	try{
		pluginLock.setID(getID());
		buildImage(pluginLock,server,component);
		// Frame count and image map are copied out before the finally block returns the builder to
		// the server.
		framesWritten=pluginLock.framesWritten;
		imap=pluginLock.getImageMap();
		if(description.html){
			access=component.getHtmlDescription();
			}
		}
	finally{server.rm.freeBuilder(pluginLock);}
	// Stamping after the build makes age count from completion.
	stamp();
	}
/**
 * Builds nothing, uses fixed timeouts of 0 and 5000 ms and an empty plugin table, and leaves
 * altText and the image map null.
 */
IcImage(IcImageServer server,String type,int width,int height){
	this.type=type;
	this.width=width;
	this.height=height;
	altText=null;
	MINTIMEOUT=0;
    MAXTIMEOUT=5*1000;
    this.guid=getGUID(server,type);
    imap=null;
    stamp();
    PLUGINCODE=new IcPluginTable();
	}
protected String getGUID(IcImageServer server,String type){
	// The multiplier is a long, so random 42 with counter 100000 gives 420000100000 without int
	// overflow, and the id "Images/420000100000.png".
	return new StringBuffer(32)
		.append(IcVDTable.Images)
		.append('/')
		.append(randomID.nextInt(1000000000)*10000000L+uniqueID++)
		.append('.')
		.append(type)
		.toString();
    }	
}
