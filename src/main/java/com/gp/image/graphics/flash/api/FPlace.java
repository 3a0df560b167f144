package com.gp.image.graphics.flash.api;

import com.gp.client.graphics.general.UGraphics;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;

import java.awt.geom.AffineTransform;
import java.io.IOException;

public class FPlace {
	private final FByteArrayOutputStream os = new FByteArrayOutputStream(70);
	private FByteArrayOutputStream stage;

	private int depthPos;
	private int clipPos = 0;

	/**
	 * Fills in the clip depth left as 0 by clip(), using the given tag position. Does nothing if
	 * no clip is pending.
	 */
	public void closeClip(FOutputStream swf, int tagStart) throws IOException {
		if(clipPos != 0)
			swf.setUI16At(clipPos, tagStart);
		clipPos = 0;
	}

	public void clip(FOutputStream swf, int id) throws IOException {
		os.reset();

		// These are the eight PlaceObject2 flag bits, most significant first; here they select the
		// character id and the clip depth.
		os.writeUBits(0, 1);
		os.writeUBits(1, 1);

		os.writeUBits(0, 1);
		os.writeUBits(0, 1);
		os.writeUBits(0, 1);
		os.writeUBits(0, 1);

		os.writeUBits(1, 1);
		os.writeUBits(0, 1);

		os.writeUI16(id);

		os.writeUI16(id);

		os.writeUI16(0); // clip depth, filled in by closeClip

		// Tag code 26 is PlaceObject2.
		writeTo(26, swf);

		// Records the stream position of the clip-depth field, the last two bytes written, so
		// closeClip can patch it.
		clipPos = swf.getPosition() - 2;
	}

	/**
	 * Puts to stream bytes representing the start place instruction.
	 *
	 * @param swf the stream to write to
	 * @param id the target to place
	 * @exception IOException on I/O error
	 */
	public void place(FOutputStream swf, int id, int depth, AffineTransform matrix, String name) throws IOException {
		// A ratio of 0xFFFF is the largest unsigned 16-bit value.
		place(swf, id, depth, matrix, 0xFFFF, name);
	}

	/**
	 * Puts to stream bytes representing the start place instruction.
	 *
	 * @param swf the stream to write to
	 * @param id the target to place
	 * @param matrix matrix transformation (if non-null)
	 * @param ratio indicator of the position in a shape tween
	 * @param name name of the instance on stage (or {@code null} )
	 * @exception IOException on I/O error
	 */
	public void place(FOutputStream swf, int id, int depth, AffineTransform matrix, int ratio, String name) throws IOException {
		os.reset();

		// PlaceObject2 flags
		os.writeUBits(0, 1);

		os.writeUBits(0, 1);
		os.writeUBits(name == null ? 0 : 1, 1);

		os.writeUBits(1, 1);

		os.writeUBits(0, 1);


		os.writeUBits(UGraphics.isIdentityMatrix(matrix) ? 0 : 1, 1);

		// The character flag is set only for a positive id, and the id is written a second time
		// only in that case.
		os.writeUBits(id > 0 ? 1 : 0, 1);


		os.writeUBits(0, 1);

		os.writeUI16(depth);

		if(id > 0)
			os.writeUI16(id);

		if(!UGraphics.isIdentityMatrix(matrix))
			os.writeMatrix(matrix);

		os.writeUI16(ratio);

		if(name != null)
			os.writeString(name);

		writeTo(26, swf);
	}

	/**
	 * Removes an object at specified depth.
	 *
	 * @param swf the stream to write to
	 * @param depth the depth of the target on stage
	 * @exception IOException on I/O error
	 */
	public void remove(FOutputStream swf, int depth) throws IOException {
		// 1794 is tag code 28 shifted left by 6 with a body length of 2, so the tag holds just the
		// depth.
		swf.writeUI16(1794);
		swf.writeUI16(depth);
	}

	/**
	 * Prepares for staging of a target. Composes this and
	 * {@link #update(FOutputStream, int)} for animating a target.
	 *
	 * @param matrix matrix transformation (if non-null)
	 * @param depth the depth of the target on stage
	 * @exception IOException on I/O error
	 */
	public void stage(AffineTransform matrix, int depth) throws IOException {
		os.reset();

		os.writeUBits(0, 1);

		os.writeUBits(0, 1);
		os.writeUBits(0, 1);


		os.writeUBits(1, 1);
		os.writeUBits(0, 1);
		os.writeUBits(UGraphics.isIdentityMatrix(matrix) ? 0 : 1, 1);
		os.writeUBits(0, 1);
		os.writeUBits(1, 1);

		// Remembers where the 16-bit placeholder 209 sits in the body so update() can overwrite
		// it.
		depthPos = os.getPosition();
		os.writeUI16(209);

		if(!UGraphics.isIdentityMatrix(matrix))
			os.writeMatrix(matrix);

		os.writeUI16(depth);

		// The staging buffer is kept and reused after the first call.
		if(stage == null)
			stage = new FByteArrayOutputStream(os.getPosition() + 8);
		else stage.reset();

		// skip the tag header written in front of the body
		depthPos += 2;

		// Bodies longer than 62 bytes get a 4-byte length after the 2-byte header, which shifts
		// the field's position.
		if(os.getPosition() > 62) {
			depthPos += 4;
		}

		writeTo(26, stage);
	}

	/**
	 * For use together with {@link #stage}. Writes the staged tag again with
	 * the given value patched in.
	 *
	 * @param swf the stream to write to
	 * @param depth the new depth of the target
	 * @exception IOException if an I/O error has occurred.
	 */
	public void update(FOutputStream swf, int depth) throws IOException {
		// Patches the placeholder little-endian and writes out the whole staged tag; stage() must
		// have run first, otherwise stage is null.
		byte[] raw = stage.getRawContents();
		raw[depthPos] = (byte) (depth & 0xFF);
		raw[depthPos + 1] = (byte) (depth >> 8);
		swf.write(raw, 0, stage.getPosition());
	}

	private final void writeTo(int id, FOutputStream os) throws IOException {
		int size = (this.os == null ? 0 : this.os.getPosition());
		boolean longTag = size > 62;

		// Short tags pack the length into the low 6 bits; 0x3F signals that a 32-bit length
		// follows.
		os.writeUI16((id << 6) | (longTag ? 0x3F : size));

		if(longTag) os.writeUI32(size);

		if(this.os != null)
			this.os.copyTo(os);
	}
}
