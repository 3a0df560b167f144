package com.gp.image.graphics.flash.io;

import java.io.BufferedInputStream;

/**
 * Buffers reads from a font file; seek the file before wrapping it.
 */
public class FBufferedInputStream extends BufferedInputStream
{
	public FBufferedInputStream(FFileInputStream in)
	{
		// Bytes that are already buffered are not affected by a later seek of the file, so seek
		// before wrapping it.
		super(in, 4096);
	}
}
