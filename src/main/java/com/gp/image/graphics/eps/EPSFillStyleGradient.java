/*
 * Writes PostScript shading dictionaries in DeviceRGB: type 2 (axial) for linear gradients and
 * type 3 (radial) for radial ones. A FunctionType 2 function with N 1 blends the lower colour into
 * the upper colour over the domain 0 to 1. Both ends of the shading are extended. The public
 * linear method takes its points from an MxFillStyleGradient and flips them vertically; the radial
 * method writes its coordinates exactly as passed.
 */
package com.gp.image.graphics.eps;

import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.general.UOutputStream;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

public class EPSFillStyleGradient {
	/**
	 * Extend [true true] carries the end colours on beyond the start and end of the gradient.
	 */
	private static final byte HEAD_LINEAR[] = "<<\n  /ShadingType 2\n  /ColorSpace /DeviceRGB\n  /Extend [true true]\n".getBytes();
	private static final byte HEAD_RADIAL[] = "<<\n  /ShadingType 3\n  /ColorSpace /DeviceRGB\n  /Extend [true true]\n".getBytes();
	private static final byte COORDS[] = "  /Coords [ ".getBytes();
	private static final byte TAIL[] = ">>\n".getBytes();
	private static final byte CLOSE[] = " ] ".getBytes();
	private static final byte FUNCTION[] = "  /Function << /FunctionType 2 /Domain [ 0 1 ] /N 1 ".getBytes();
	private static final byte C0[] = "/C0 [ ".getBytes();
	private static final byte C1[] = "/C1 [ ".getBytes();
	
	public static void setLinearShading (OutputStream os, MxFillStyleGradient fillStyle, int h) 
		throws IOException 
	{
		// PostScript's y axis points up, so each y becomes h - y, e.g. h=100 and y0=20 give 80.
		setLinearShading (os,
			fillStyle.getLowerColor(),
			fillStyle.getUpperColor(),
			fillStyle.getX0(),
			h-fillStyle.getY0(),
			fillStyle.getX1(),
			h-fillStyle.getY1());			
	}

	private static void setLinearShading(OutputStream os,
		Color lowerColor, Color upperColor, 
		float x0, float y0, float x1, float y1) throws IOException 
	{
		os.write(HEAD_LINEAR);
		os.write(COORDS);
		UOutputStream.writeFloat (os, x0, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, y0, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, x1, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, y1, 2);
		os.write(' ');
		// CLOSE ends the Coords array with " ] "; the same bytes close the C0 and C1 colour
		// arrays.
		os.write (CLOSE);
		os.write ('\n');
		
		os.write(FUNCTION);
		os.write(C0);
		EPSOutputStream.writeColorTo (os, lowerColor);		
		os.write(CLOSE);
		os.write(C1);
		EPSOutputStream.writeColorTo (os, upperColor);
		os.write(CLOSE);
		// The first TAIL closes the Function dictionary and the second closes the shading
		// dictionary.
		os.write(TAIL);
		
		os.write(TAIL);
	}
	
	/**
	 * Coords takes x, y and radius for the start circle and then for the end circle; no vertical
	 * flip is done here.
	 */
	public static void setRadialGradient (OutputStream os,
		Color lowerColor, Color upperColor, 
		float x0, float y0, float r0, 
		float x1, float y1, float r1) throws IOException 
	{
		os.write(HEAD_RADIAL);
		os.write(COORDS);
		UOutputStream.writeFloat (os, x0, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, y0, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, r0, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, x1, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, y1, 2);
		os.write(' ');
		UOutputStream.writeFloat (os, r1, 2);
		os.write(' ');
		os.write (CLOSE);
		os.write ('\n');
		
		os.write(FUNCTION);
		os.write(C0);
		EPSOutputStream.writeColorTo (os, lowerColor);		
		os.write(CLOSE);
		os.write(C1);
		EPSOutputStream.writeColorTo (os, upperColor);
		os.write(CLOSE);
		os.write(TAIL);
		
		os.write(TAIL);
	}	
}
