/*
 * Character version of the byte buffer: collects chars in a growable array without
 * synchronization, with the same reset, position, raw-buffer and copyTo access and the same growth
 * rule in ensureCapacity. flush and close do nothing, since there is no underlying sink.
 */
package com.gp.client.graphics.general.io;

import java.io.IOException;
import java.io.Writer;

public class UnsyncCharArrayWriter extends Writer{
	protected char[] chars;
	
	protected int count = 0;
	
	public UnsyncCharArrayWriter(int size){
		chars=new char[size];
	}
	public void write(char c) {
		ensureCapacity(count + 1);
		chars[count++] = c;
	}
	
	public void write(String s,int off,int len){
		ensureCapacity(count + len);
		// Copies the characters of s from off up to off+len directly into the array, after room is
		// made.
		s.getChars(off,off+len,chars,count);
		count += len;
	}
	
	public void write(char b[]) {
		write(b, 0, b.length);
	}
	
	public void write(char[] b,int off,int len){
		ensureCapacity(count + len);
		System.arraycopy(b, off, chars, count, len);
		count += len;
	}
	
	
	public void reset(){
		count = 0;
	}
	
	public int getPosition(){
		return count;
	}
	
	public char[] getBuffer(){
		return chars;
	}
	
	
	public void copyTo(Writer out) throws IOException{
		out.write(chars,0,count);
	}
	
	/**
	 * Same sizing as the byte buffer: double the length, or 6/5 of the request when that is more
	 * than double.
	 */
	private void ensureCapacity(int minCapacity) {
		if (chars.length <= minCapacity) {
			char[] b = new char[(minCapacity > chars.length << 1 ? minCapacity * 6 / 5 : chars.length << 1)];
			System.arraycopy(chars, 0, b, 0, count);
			chars = b;
		}
	}
	
	public void flush(){
		return;
	}
	
	public void close() throws IOException{
		return;
	}
	
}
