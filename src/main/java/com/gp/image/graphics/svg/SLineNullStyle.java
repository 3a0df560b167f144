package com.gp.image.graphics.svg;

import java.io.IOException;

/**
 * The absent stroke: whatever its color, width and dash settings, it writes stroke="none".
 */
public class SLineNullStyle extends SLineStyle {
	
	/**
	 * All three overloads ignore their extra argument and write the same attribute.
	 */
	public void writeTo(SVGOutputStream os) throws IOException {
		os.write("stroke","none");
	}
	
	public void writeTo(SVGOutputStream os, int by) throws IOException {
		os.write("stroke","none");
	}
	
	public void writeTo(SVGOutputStream os, float scale) throws IOException {
		os.write("stroke","none");
	}
}
