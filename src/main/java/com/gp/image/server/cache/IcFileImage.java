/*
 * Holds a chart image as a file on disk, named by its guid through the server's folder table. The
 * builder writes the file during construction, and the stream and byte reads then go back to that
 * file. getGUID keeps drawing ids until the path is free, and destroy deletes the file, after
 * which isValid reports false.
 */
package com.gp.image.server.cache;

import com.gp.api.jsp.MxChartDescription;
import com.gp.client.MxWidget;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcImageServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class IcFileImage extends IcImage {
private File imageFile;
public IcFileImage(IcImageServer server,MxChartDescription description){super(server,description);}
protected void buildImage(ImChartBuilder builder,IcImageServer server,MxWidget widget){
	imageFile=server.properties.folders.getPath(guid);
	// Runs from the superclass constructor, so imageFile must stay without an initializer or it
	// would be reset after the build.
	builder.saveAs(widget,imageFile.getAbsolutePath());
	}
public void destroy(){imageFile.delete();}
/**
 * Returns null if the file is gone, for example after destroy.
 */
public InputStream getByteStream(){try{return new FileInputStream(imageFile);}catch(FileNotFoundException ex){return null;}}
public byte[] getBytes() throws IOException{
	InputStream stream=new FileInputStream(imageFile);
  	// The buffer is sized from the file length at call time.
  	int bytesinfile=(int)length();
  	byte[] bytes=new byte[bytesinfile];
  	stream.read(bytes);
  	stream.close();
  	return bytes;
	}
public long length(){return imageFile.length();}
public boolean isFileImage(){return true;}
public boolean isValid(){return imageFile.exists();}
protected String getGUID(IcImageServer server,String type){
	String ret=null;
	// Regenerates the id while a file already exists at its path, so a new image never writes over
	// one already on disk.
	do{ret=super.getGUID(server,type);}while(server.properties.folders.getPath(ret).exists());
	return ret;
	}
}
