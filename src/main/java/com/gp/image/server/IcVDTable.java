/*
 * Maps virtual directory names to filesystem paths and turns request queries into resource
 * locators. The constructor sets four defaults: the root at the absolute current directory,
 * images, fonts and an HTML home. getResourcePath takes the first query segment as a virtual
 * directory and picks a base path from it. It then rejects queries that climb above their base and
 * joins base and query into one path. Relative configured paths are resolved against the server
 * root by getServerRootRelativePath.
 */
package com.gp.image.server;

import com.gp.api.styles.support.MxString;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class IcVDTable extends IcTable {
public static final String Images="Images";
public static final String Root="Root";
public static final String Fonts="Fonts";
public static final String Home="Home";
public IcVDTable(){
	String currentdir=".";
	// If the absolute path cannot be obtained, the root stays ".".
	try{currentdir=new File(".").getAbsolutePath();}catch(Exception ex){}
	define(Root,currentdir);
	define(Images,Images);
	define(Fonts,"fonts");
	define(Home,"/res/html");
	map.contract();// defaults kept in the saved entries, which a configuration read from XML adds to
	}
public String getServerRoot(){return map.get(Root).toString();}
public String getImagesRoot(){return getServerRootRelativePath(map.get(Images).toString());}
/**
 * Reads the lowercase key that setRelativeImagesRoot writes, bypassing the server-root resolution
 * done by getImagesRoot.
 */
public String getRelativeImagesRoot(){Object ret=map.superget(Images.toLowerCase());return ret==null?null:ret.toString();}
public void setRelativeImagesRoot(String newpath){map.hash.put(Images.toLowerCase(),newpath);map.put(Images.toLowerCase(),new MxString(newpath));}
/**
 * An undefined Fonts entry yields null instead of a resolved path.
 */
public String getFontsRoot(){Object ret=map.get(Fonts);return ret==null?null:getServerRootRelativePath(ret.toString());}
public String getHomeRoot(){return getServerRootRelativePath(map.get(Home).toString());}
public void checkImageDirectory(){mkdir(getImagesRoot());}
/**
 * Backslashes become forward slashes, so "C:\data\img" is stored as "C:/data/img" and later joins
 * and checks only deal with '/'.
 */
public void define(String name,String value){map.define(name,value.replace('\\','/'));}
public void define(String name){map.define(name);}
/**
 * Compares the query's first segment case-sensitively with "Images"; a query without any slash has
 * no segment and gives false.
 */
public boolean isImageCache(String key){String vdir=getVDir(key);return vdir==null?false:vdir.equals(Images);}
private void mkdir(String dirpath){File dir=new File(dirpath);if(!dir.exists())dir.mkdir();}
public IcResourceLocator getResourcePath(String query){
	if(query.length()==0)return null;
	if(query.charAt(0)=='/'){query=query.substring(1);}
	int slash=query.indexOf('/');
	String vdir=slash==-1?null:query.substring(0,slash);
	String rootpath=null;
	// A "wcis.res" prefix gets an empty base and keeps the segment in the query, so
	// "/wcis.res/a.js" becomes "/wcis.res/a.js".
	if(vdir!=null&&vdir.equalsIgnoreCase("wcis.res")){rootpath="";}
	else if(vdir!=null&&map.containsKey(vdir)){rootpath=getServerRootRelativePath(map.get(vdir).toString());query=query.substring(slash+1);}
	else{rootpath=getHomeRoot();}
	checkpath(query);
	StringBuffer toRet=null;
	// Joins with exactly one separator: base "/res/html/" plus "/x.html" drops the query's slash,
	// while base "/res/html" plus "x.html" inserts one, giving "/res/html/x.html" either way.
	if(rootpath.length()!=0&&(rootpath.charAt(rootpath.length()-1)=='/'||rootpath.charAt(rootpath.length()-1)=='\\')){
		if(query.length()!=0&&query.charAt(0)=='/'){
			toRet=new StringBuffer(rootpath).append(query.substring(1));
		}
		else{
			toRet=new StringBuffer(rootpath).append(query);
		}
	}
	else {
		if(query.length()!=0&&query.charAt(0)=='/')toRet=new StringBuffer(rootpath).append(query);
		else toRet=new StringBuffer(rootpath).append('/').append(query);
	}
	return IcResourceLocator.getWCResource(toRet.toString());
	}
public File getPath(String query){return getResourcePath(query).asFile();}
public String getServerRootRelativePath(String query){
	// Paths starting with a slash or backslash, or absolute for the platform, are returned
	// unchanged; others are made canonical under the server root, falling back to the absolute
	// form if canonicalization fails.
	if(query.length()>0&&(query.charAt(0)=='/'||query.charAt(0)=='\\'))return query;
	if(new File(query).isAbsolute())return query;
	try{return new File(getServerRoot(),query).getCanonicalPath();}
	catch(IOException ex){return new File(getServerRoot(),query).getAbsolutePath();}
	}
private void checkpath(String query){
	// Tracks directory depth per segment: a plain name adds one, a segment of two or more dots
	// subtracts one, and "." changes nothing. For "a/../../b" the depth goes 1, 0, -1 and the
	// check throws.
	int depth=0;
	for(StringTokenizer toks=new StringTokenizer(query,"/\\");toks.hasMoreTokens();){
	   String segment=toks.nextToken();
	   if(segment.replace('.',' ').trim().length()==0){
	      if(segment.indexOf('.')!=segment.lastIndexOf('.'))depth--;
	      }
	   else depth++;
	   if(depth<0){throw new RuntimeException("Name "+query+" refers to the non-secure location");}
	   }
	}
private String getVDir(String query){
	if(query.length()==0)return null;
	if(query.charAt(0)=='/'){query=query.substring(1);}
	int slash=query.indexOf('/');
	return slash==-1?null:query.substring(0,slash);
	}
}
