package com.gp.image.graphics.flash.io;

import java.io.File;

/**
 * Where a tag body lies in a file: the file, the offset of the body and its length.
 */
public class FFileRef
{
	public final File fname;
	/**
	 * Offset and length are ints, as FFileInputStream.read(int, int) takes.
	 */
	public final int fpos;
	public final int flen;
	
	public FFileRef(File fname, int fpos, int flen)
	{
		this.fname = fname;
		this.fpos = fpos;
		this.flen = flen;
	}
}
