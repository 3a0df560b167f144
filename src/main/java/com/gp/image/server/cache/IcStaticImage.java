/*
 * Images whose bytes are held in memory and supplied directly instead of drawn by a chart builder.
 * The bytes come from one of three sources: a 600x440 picture of an exception's stack trace, a
 * picture of given text lines, or a string's raw bytes. Stream, length and byte access all read
 * that array, and the image always reports itself valid.
 */
package com.gp.image.server.cache;

import com.gp.client.MxWidget;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcImageServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class IcStaticImage extends IcImage {
public IcStaticImage(IcImageServer server,
					 Exception ex,
					 String type){
	super(server,type,600,440);
	StringWriter writer=new StringWriter();
	ex.printStackTrace(new PrintWriter(writer));
	Vector lines=new Vector();
	// Each stack trace line becomes one entry; empty lines are dropped by the tokenizer.
	for(StringTokenizer toks=new StringTokenizer(writer.toString(),"\n");toks.hasMoreElements();){
		lines.addElement(toks.nextElement());
		}
	String[] strs=new String[lines.size()];
	lines.copyInto(strs);
	// The server renders the lines into image bytes of the given size and type.
	bytes=server.getMessage(width,height,strs,type);
	}
public IcStaticImage(IcImageServer server,int width,int height,String[] lines,String type){
	super(server,type,width,height);
	bytes=server.getMessage(width,height,lines,type);
	}
public IcStaticImage(IcImageServer server,String type,String content){
	super(server,type,0,0);
	// The string is encoded with the platform default charset.
	bytes=content.getBytes();
	}
private byte[] bytes;
/**
 * Empty because the constructor used here never calls buildImage.
 */
protected void buildImage(ImChartBuilder plugin,IcImageServer server,MxWidget component){}
public InputStream getByteStream(){return new ByteArrayInputStream(bytes);}
public long length(){return bytes.length;}
public byte[] getBytes(){return bytes;}
public boolean isFileImage(){return false;}
public boolean isValid(){return true;}
}
