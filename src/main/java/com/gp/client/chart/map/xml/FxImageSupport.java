package com.gp.client.chart.map.xml;

/**
 * Common state of the jFx image reader and writer: the image size and its pixels as
 * packed ARGB ints, row by row.
 */
public abstract class FxImageSupport
{
	protected final int width;
	protected final int height;
	protected final int[] pixels;

	protected FxImageSupport(int width, int height)
	{
		this.width = width;
		this.height = height;
		// Pixel (x, y) is at index y * width + x.
		this.pixels = new int[width * height];
	}
}
