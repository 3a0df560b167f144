package com.gp.image.graphics.flash.api;

/**
 * A rectangle in twips (20 per pixel), as written by FOutputStream.writeRect.
 */
public class FRectangle {

	public int minX, minY, maxX, maxY;

	public FRectangle() {
	}

	/**
	 * Takes the position and size in pixels.
	 */
	public FRectangle(int x, int y, int width, int height) {
		// Twenty twips make a pixel, so (1, 2, 3, 4) gives 20, 40, 80 and 120.
		minX = x * 20;
		minY = y * 20;
		maxX = (x + width) * 20;
		maxY = (y + height) * 20;
	}
}
