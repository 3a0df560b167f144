package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.io.IOException;

/**
 * A character definition: its body starts with the character id. The state is 0 before init and
 * after done, 1 once started and 2 when it has content.
 */
public abstract class FElement extends FObject {

	public int id;
	protected FRectangle bounds;
	private int state;

	/**
	 * Starts a new body with the id; bounds, if any, serve as a fallback for the element's own.
	 */
	public void init(int id, FRectangle bounds) throws IOException {
		// Discards any unfinished body from an earlier init.
		os.reset();
		this.id = id;
		this.bounds = bounds;
		os.writeUI16(id);
		state = 1;
	}

	public int getState() {
		return state;
	}

	/** marks that the element has content. */
	protected void touch() {
		// Only advances from 1, so a touch before init or after done leaves the state at 0.
		if (state == 1) state = 2;
	}

	/** finishes the body; the next drawing needs a new init. */
	public void done() throws IOException {
		// Pending bits are flushed so the body ends on a byte boundary.
		os.flush();
		state = 0;
	}

	/**
	 * Unlike FObject the body is kept, so it can still be compared after writing.
	 */
	public void writeTo(int tag, FOutputStream out) throws IOException {
		// The body is not reset here, in contrast to FObject.writeTo.
		writeTag(tag, out);
	}
}
