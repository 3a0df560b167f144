package com.gp.image.graphics.flash.fonts;

import com.gp.client.graphics.general.UGlyphBuilder;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * This class creates glyph shape records
 */
public class FGlyphBuilder extends UGlyphBuilder {
	
	// our member objects
	protected FByteArrayOutputStream stream;
	
	// our member variables
	private int thisX, thisY;
	private int lastX, lastY;
	private int firstX, firstY;

	// tracing on or off
	private static final boolean bTrace = false;

	/**
	 *	A blank builder
	 */
	public FGlyphBuilder() {
		stream = new FByteArrayOutputStream();
	}
    
    /**
     *	Builds a glyph shape record
     *	@param the shape
     *	@return the record bytes
     */
    public byte[] getBytes(Shape shape) {
    	build(shape);
    	return stream.getContents();
    }

	/**
	 *	Return the bounds
	 *	@return the encoded bounds rectangle
	 */
	public byte[] getBounds(Rectangle2D bnd) {
		// Coordinates are rounded to whole units before encoding.
		int x = (int)Math.round(bnd.getX());
		int y = (int)Math.round(bnd.getY());
		int w = (int)Math.round(bnd.getWidth());
		int h = (int)Math.round(bnd.getHeight());
		stream.reset();
		// One bit width is used for all four values, so it must fit the widest of them.
		int bits = Math.max(
			Math.max(FOutputStream.getSignedBitSize(x), FOutputStream.getSignedBitSize(x + w)),
			Math.max(FOutputStream.getSignedBitSize(y), FOutputStream.getSignedBitSize(y + h)));
		try {
			stream.reset();
			stream.writeUBits(bits, 5);
			stream.writeSBits(x, bits);
			stream.writeSBits(x + w, bits);
			stream.writeSBits(y, bits);
			stream.writeSBits(y + h, bits);
			stream.flush();
		} catch (IOException ioe) {}
		return stream.getContents();
	}

	/**
	 * Start a new glyph record and write its header.
	 */
	protected void init() {
		stream.reset();

		// 	Set up the ivars
		lastY = 0;
		lastX = 0;

		// 	SGlyphRecordHeader
		try {
			// Header: 1 fill bit and 0 line bits, which the edge records below rely on.
			stream.writeUBits(1, 4);
			stream.writeUBits(0, 4);
		} catch (IOException ioe) {};
 	}

	/**
	 * Generic moveTo path segment
	 * 
	 * @param x the x coordinate of the destination
	 * @param y the y coordinate of the destination 
	 */
	protected void move(float x, float y) {

		// 	Set up the ivars
		lastX = thisX;
		// The start of each subpath is stored so that close can draw back to it.
		firstX = thisX = Math.round(x);
		lastY = thisY;
		firstY = thisY = Math.round(y);

		int deltaX = (thisX-lastX);
		int deltaY = (thisY-lastY);

		int bits = Math.max(
			FOutputStream.getSignedBitSize(deltaX),
			FOutputStream.getSignedBitSize(deltaY));

		// 	an FGlyphSetupRecord
		try {
			stream.writeUBits(0, 1);
			// Flags 01101 set moveTo, fill style 0 and line style; the 1-bit fill value follows
			// the move delta.
			stream.writeUBits(13, 5);
			stream.writeUBits(bits, 5);
			stream.writeSBits(deltaX, bits);
			stream.writeSBits(deltaY, bits);
			stream.writeUBits(1, 1);
		} catch (IOException ioe) {}
	}

	/**
     * Generic lineTo path segment
     * 
	 * @param x the x coordinate of the destination
	 * @param y the y coordinate of the destination
	 */
	protected void line(float x, float y) {

		// 	Set up the ivars
		lastX = thisX;
		thisX = Math.round(x);
		lastY = thisY;
		thisY = Math.round(y);

		int dX = thisX-lastX;
		int dY = thisY-lastY;

		int bits = Math.max(2, Math.max(
			FOutputStream.getSignedBitSize(dX),
			FOutputStream.getSignedBitSize(dY)));

		// 	an FGlyphEdgeRecord
		try {
			stream.writeUBits(1, 1);
			stream.writeUBits(1, 1);
			// The width is stored minus 2, so bits must lie between 2 and 17.
			stream.writeUBits(bits-2, 4);
			// A horizontal or vertical edge stores only one delta, which saves bits.
			if (dX == 0 || dY == 0) {
				stream.writeUBits(0, 1);
				if (dX == 0) {
					stream.writeUBits(1, 1);
					stream.writeSBits(dY, bits);
				} else {
					stream.writeUBits(0, 1);
					stream.writeSBits(dX, bits);
				}
			} else {
				stream.writeUBits(1, 1);
				stream.writeSBits(dX, bits);
				stream.writeSBits(dY, bits);
		 	}
		} catch (IOException ioe) {}
	}

	/**
	 * Generic curveTo path segment
	 * 
	 * @param controlX the x coordinate of the control point
	 * @param controlY the y coordinate of the control point
	 * @param toX the x coordinate of the destination
	 * @param toY the y coordinate of the destination 
	 */
	protected void quadratic(float controlX, float controlY, float toX, float toY) {

		// 	Set up the ivars
		lastX = thisX;
		thisX = Math.round(toX);
		lastY = thisY;
		thisY = Math.round(toY);

		int ctlDeltaX = Math.round(controlX)-lastX;
		int ctlDeltaY = Math.round(controlY)-lastY;

		// The anchor delta is measured from the control point, not from the start point.
		int dstDeltaX = (thisX-lastX)-ctlDeltaX;
		int dstDeltaY = (thisY-lastY)-ctlDeltaY;

		int bits = Math.max(2, Math.max(
			Math.max(FOutputStream.getSignedBitSize(dstDeltaX),
					 FOutputStream.getSignedBitSize(dstDeltaY)),
			Math.max(FOutputStream.getSignedBitSize(ctlDeltaX),
					 FOutputStream.getSignedBitSize(ctlDeltaY))));

		// 	an FGlyphCurveRecord
		try {
			stream.writeUBits(1, 1);
			stream.writeUBits(0, 1);
			stream.writeUBits(bits-2, 4);
			stream.writeSBits(ctlDeltaX, bits);
			stream.writeSBits(ctlDeltaY, bits);
			stream.writeSBits(dstDeltaX, bits);
			stream.writeSBits(dstDeltaY, bits);
		} catch (IOException ioe) {}
	}

	/*
	 *	Close this segment
	 */
	protected void close() {
		
		// An open subpath is closed with a straight edge back to its first point.
		if (thisX != firstX || thisY != firstY)
			line(firstX, firstY);
	
		// The next move is taken from the origin, which is where moveTo deltas start.
		thisY=0;
		thisX=0;
	}

	/**
	 * Finish with this stuff
	 */
	protected void finish() {

		// 	Write the end record
		try {
			// Six zero bits mark the end of the shape; flush pads to a full byte.
			stream.writeUBits(0, 6);
			stream.flush();
		} catch (IOException ioe) {}
	}

	private static void trace(String inString) {
		System.out.println( inString );
	}
}
