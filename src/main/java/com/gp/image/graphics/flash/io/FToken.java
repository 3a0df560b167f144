package com.gp.image.graphics.flash.io;

/**
 * A tag header read from a movie file: the tag code and the length of the body that follows.
 * Tag 0 marks the end of the file, tag -1 a file that is no movie.
 */
public class FToken
{
	public final int tag;
	/**
	 * Body length in bytes; a long tag header allows up to 2^32-1.
	 */
	public final long len;
	
	public FToken(int tag, long len)
	{
		this.tag = tag;
		this.len = len;
	}
}
