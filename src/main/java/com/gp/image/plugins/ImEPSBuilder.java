/*
 * Writes a chart or a message picture as EPS: each public method first points os at a byte buffer
 * or a file, and the inherited build or drawMessage then calls newGraphics, which wraps that
 * stream in an EPSGraphics.
 */
package com.gp.image.plugins;

import com.gp.client.MxWidget;
import com.gp.client.graphics.MxGraphics;
import com.gp.image.graphics.eps.EPSGraphics;
import com.gp.image.server.IcResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImEPSBuilder extends ImChartBuilder {

	private final ByteArrayOutputStream bos = new ByteArrayOutputStream(64000);

	private OutputStream os;

	public ImEPSBuilder(IcResourceManager rm) {
		super(rm);
	}

	public byte[] getBytes(MxWidget widget) {
		// Resetting the reused buffer keeps bytes of the previous call out of this result.
		bos.reset();
		os = bos;
		build(widget);
		return bos.toByteArray();
	}

	public void saveAs(MxWidget widget, String fileName) {
		try {
			os = new FileOutputStream(fileName);
		} catch (IOException e) {
			rethrow(e);
		}
		build(widget);
		try {
			os.close();
		} catch (IOException e) {
			rethrow(e);
		}
	}

	public byte[] getMessage(int width, int height, String[] messages) {
		os = new ByteArrayOutputStream();
		drawMessage(width, height, messages);
		return ((ByteArrayOutputStream) os).toByteArray();
	}

	/**
	 * The frame arguments are unused here, and os must already have been set by the caller.
	 */
	protected MxGraphics newGraphics(int width, int height, int fpx, int fpy) {
		return new EPSGraphics(os, width, height, rm.isCompressed, rm.useBidi);
	}
}
