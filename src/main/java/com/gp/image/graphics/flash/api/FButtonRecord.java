package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.geom.AffineTransform;
import java.io.IOException;

/**
 * A character shown by a button: states is a mask of hit test (8), down (4), over (2) and up (1).
 */
public class FButtonRecord {

	public static final int HIT_TEST = 8;

	public final int states;
	public final int id;
	public final int depth;

	public FButtonRecord(int states, int id, int depth) {
		this.states = states;
		this.id = id;
		this.depth = depth;
	}

	/** BUTTONRECORD of DefineButton2, with an empty color transform */
	public void writeTo(FOutputStream os, AffineTransform matrix) throws IOException {
		// Only the four state bits are kept, and higher bits of states are dropped.
		os.writeUI8(states & 0x0F);
		os.writeUI16(id);
		os.writeUI16(depth);
		os.writeMatrix(matrix);
		// CXFORMWITHALPHA without add or multiply terms
		os.writeUBits(0, 1);
		os.writeUBits(0, 1);
		os.writeUBits(0, 4);
		// Pads the 6 bits of the color transform to a whole byte, so the next record starts on a
		// byte boundary.
		os.flush();
	}
}
