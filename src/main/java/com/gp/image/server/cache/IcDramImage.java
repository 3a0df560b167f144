/*
 * Keeps a rendered image as the byte array the builder returns. After destroy drops the array,
 * isValid is false and length is 0. getByteStream wraps the current array, so it needs a built,
 * undestroyed image.
 */
package com.gp.image.server.cache;

import com.gp.api.jsp.MxChartDescription;
import com.gp.client.MxWidget;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcImageServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An image held in memory.
 */
public class IcDramImage extends IcImage {
private byte[] bytes;
public IcDramImage(IcImageServer server,MxChartDescription description){super(server,description);}
protected void buildImage(ImChartBuilder builder,IcImageServer server,MxWidget widget){bytes=builder.getBytes(widget);}
public void destroy(){bytes=null;}
public InputStream getByteStream(){return new ByteArrayInputStream(bytes);}
public byte[] getBytes(){return bytes;}
public long length(){return bytes==null?0:bytes.length;}
public boolean isFileImage(){return false;}
public boolean isValid(){return bytes!=null;}
}
