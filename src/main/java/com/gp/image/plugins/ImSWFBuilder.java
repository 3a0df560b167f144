/*
 * Produces SWF output through FGraphics, opened on os with the frame rate and frame count that
 * build reads from the widget style, or 16 and 25 when drawMessage calls it. commit forwards to
 * the graphics' own commit before build disposes them and reads framesWritten.
 */
package com.gp.image.plugins;

import com.gp.client.MxWidget;
import com.gp.client.graphics.MxGraphics;
import com.gp.image.graphics.flash.FGraphics;
import com.gp.image.graphics.flash.io.FByteArrayOutputStream;
import com.gp.image.graphics.flash.io.FFileOutputStream;
import com.gp.image.graphics.flash.io.FOutputStream;
import com.gp.image.server.IcResourceManager;

import java.io.IOException;

public final class ImSWFBuilder extends ImChartBuilder {

	private final FByteArrayOutputStream bos = new FByteArrayOutputStream(64000);

	/**
	 * Starts true and is cleared by mark, never set back, so once getBytes or saveAs has run,
	 * newGraphics stops calling doCloseShape(false).
	 */
	private boolean bDoCloseShape = true;

	private FOutputStream os;

	public ImSWFBuilder(IcResourceManager rm) {
		super(rm);
	}

	public byte[] getBytes(MxWidget widget) {
		mark(widget);
		bos.reset();
		os = bos;
		build(widget);
		try {
			// toByteArray on this stream type declares IOException, which rethrow turns into an
			// MxRuntimeException.
			return bos.toByteArray();
		} catch (IOException e) {
			rethrow(e);
			return null;
		}
	}

	public void saveAs(MxWidget widget, String fileName) {
		mark(widget);
		try {
			os = new FFileOutputStream(fileName);
		} catch (IOException x) {
			rethrow(x);
		}
		build(widget);
		try {
			os.close();
		} catch (IOException e) {
			rethrow(e);
		}
	}

	public byte[] getMessage(int width, int height, String[] messages) {
		os = new FByteArrayOutputStream();
		drawMessage(width, height, messages);
		try {
			return ((FByteArrayOutputStream) os).toByteArray();
		} catch (IOException e) {
			rethrow(e);
			return null;
		}
	}

	/**
	 * Turns off the shape closing before a widget is built.
	 */
	private void mark(MxWidget widget) {
		bDoCloseShape = false;
	}

	protected MxGraphics newGraphics(int width, int height, int fpx, int fpy) {
		FGraphics g;
		try {
			g = new FGraphics(os, width, height, fpx, fpy, rm.useBidi);
		} catch (IOException x) {
			rethrow(x);
			return null;
		}
		if (bDoCloseShape)
			g.doCloseShape(false);
		return g;
	}

	protected void commit(MxGraphics g) {
		g.commit();
	}
}
