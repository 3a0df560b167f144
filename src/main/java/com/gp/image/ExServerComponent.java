/*
 * Builds an image server from the configuration fields inherited from IcProperties and passes
 * every image request on to it. init copies those fields into a fresh MxServerProperties and
 * creates the MxServerComponent. loadinit first loads a configuration file, turns a relative root
 * folder into an absolute one, then calls init. Every method that uses mxServer, including
 * setLicense, needs init or loadinit to have run first, since that field is null until then.
 */
package com.gp.image;

import com.gp.api.jsp.MxServerComponent;
import com.gp.api.jsp.MxServerProperties;
import com.gp.image.server.IcDescription;
import com.gp.image.server.IcProperties;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ExServerComponent extends IcProperties 
{	
	private MxServerComponent mxServer;
	
	public void init()
	{
		super.init();
		
		MxServerProperties p = MxServerProperties.newInstance();
		
		p.image = TYPE;
		// A SAVE value of 1 selects the memory cache; any other value selects the file cache.
		p.cache = SAVE == 1? MxServerProperties.Cache.MEMORY: MxServerProperties.Cache.FILE; 
		p.minTimeout = MINTIMEOUT; 
		p.maxTimeout = MAXTIMEOUT; 
		p.cacheSize = CACHESIZE; 
		p.throwException = THROWEXCEPTION; 
		p.maxThreads = MAXCHARTS; 
		p.gcInterval = REFRESH;
		p.cacheSize = CACHESIZE;
		// The server gets the virtual directory table itself, so later define calls on vdTable are
		// made on the same object.
		p.folders = vdTable;
		
		mxServer = new MxServerComponent (p);
	}
	
	public void loadinit(String path, String file) {
		File f = new File (path, file);
		try {
			load (f.getAbsolutePath());
		} catch (IOException ex) {
			// A load failure becomes an unchecked exception whose message carries the absolute
			// path that was tried.
			throw new RuntimeException("File not found:" + f.getAbsolutePath());
		}
		// A relative server root is resolved against the given directory, e.g. path "/srv/app" and
		// root "images" give "/srv/app/images"; this happens before init so the server starts with
		// the absolute root.
		if (!new File(vdTable.getServerRoot()).isAbsolute ())
			vdTable.define("Root", new File(path, vdTable.getServerRoot()).getAbsolutePath());	
		
		init();
	}
	
	public IcDescription newImageSpec()
	{
		// Each new description is seeded from the running server's properties.
		return new IcDescription (mxServer.getProperties());		
	}
	
	public String getImageTag (IcDescription icd, String url)
	{
		return mxServer.getImageTag (icd.getDescription(), url);
	}

	public String getImageTag (IcDescription icd, String url, boolean forceReload)
	{
		// Passes null and false for the two middle arguments and forwards forceReload.
		return mxServer.getImageTag (icd.getDescription(), url, null, false, forceReload);
	}
	
	public String getImageID (IcDescription icd)
	{
		return mxServer.getImageID (icd.getDescription());
	}
	
	public void gc ()
	{
		mxServer.gc();
	}
	
	public void saveBytesTo (IcDescription icd, String fileName)
	{
		mxServer.saveBytesTo (icd.getDescription(), fileName);
	}
	
	public byte[] getBytes (IcDescription icd) throws IOException 
	{
		return mxServer.getBytes (icd.getDescription());		
	}
	
	public byte[] getCachedBytes (String name) throws IOException
	{
		return mxServer.getCachedBytes (name);
	}
	
	public void writeBytesTo (IcDescription icd, HttpServletResponse response) throws IOException 
	{		
		mxServer.writeBytesTo (icd.getDescription(), response);
	}
	
	public void writeCachedBytesTo (String name, HttpServletResponse response) throws IOException 
	{
		mxServer.writeCachedBytesTo (name, response);		
	}	
	
	public ExServerComponent()
	{
	}
	
	/**
	 * Only loads the configuration and does not call init, so mxServer stays null until init or
	 * loadinit runs.
	 */
	public ExServerComponent(String configTxt) throws IOException
	{
		load (configTxt);
	}
	
	public void setLicense (String license)
	{
		mxServer.getProperties().license = license;
	}
}
