/*
 * Collects bytes in a growable array without synchronization, so one buffer can be refilled after
 * reset and read back through getBuffer with getPosition, toByteArray, copyTo or toString. Every
 * write first calls ensureCapacity, which swaps in a larger copy of the array when needed. The
 * append methods write each character as a single byte, keeping only its low 8 bits.
 */
package com.gp.client.graphics.general.io;

import java.io.IOException;
import java.io.OutputStream;

public class UnsyncByteArrayOutputStream extends OutputStream{
	
/**
 * Only the first count entries are valid, and growth replaces this array, so an array returned by
 * getBuffer no longer sees later writes once the buffer has grown.
 */
protected byte[] bytes;
	
	protected int count = 0;
	
	public UnsyncByteArrayOutputStream(int size){
		bytes = new byte[size];
	}
	public void write(int b) {
		ensureCapacity(count + 1);
		bytes[count++] = (byte)b;
	}
	
	public void write(byte b[]) {
		write(b, 0, b.length);
	}
	
	public void write(byte[] b,int off,int len){
		ensureCapacity(count + len);
		System.arraycopy(b, off, bytes, count, len);
		count += len;
	}
	
	
	public void reset(){
		count = 0;
	}
	
	public int getPosition(){
		return count;
	}
	
	public byte[] getBuffer(){
		return bytes;
	}
	
	public void copyTo(OutputStream out) throws IOException{
		out.write(bytes,0,count);
	}

	private void ensureCapacity(int minCapacity) {
		// Growth happens when the request reaches or passes the length: the new size is double the
		// length, or 6/5 of the request if that is larger than double; e.g. length 10 needing 11
		// gives 20, and needing 30 gives 36.
		if (bytes.length <= minCapacity) {
			byte[] b = new byte[(minCapacity > bytes.length << 1 ? minCapacity * 6 / 5 : bytes.length << 1)];
			System.arraycopy(bytes, 0, b, 0, count);
			bytes = b;
		}
	}
	
	public byte[] toByteArray() {
		byte[] b = new byte[count];
		System.arraycopy(bytes, 0, b, 0, count);
		return b;
	}
	
	public String toString(){
		// Decodes with the platform default charset.
		return new String(bytes,0,count);
	}
	
	public UnsyncByteArrayOutputStream append(char c){
		write(c);
		return this;
	}
	
	public UnsyncByteArrayOutputStream append(String zaString){
		for(int i=0;i<zaString.length();i++){
			write(zaString.charAt(i));
		}
		return this;
	}
	
	public UnsyncByteArrayOutputStream append(float f){
		return append(Float.toString(f));
	}
	
	public UnsyncByteArrayOutputStream append(int i){
		if(i < 0){
			write('-');
			i = -i;
		}
		// Single digits are written directly as their ASCII code, e.g. 7 becomes 55 ('7'); larger
		// magnitudes go through Integer.toString.
		if(i < 10){
			write(i+48);
		}else{
			write(Integer.toString(i).getBytes());
		}
		return this;
	}
}
