/*
 * Produces PDF output: os is set to the reused bos, a new file stream or a fresh buffer, and then
 * build or drawMessage draws into the PDFGraphics that newGraphics opens over it.
 */
package com.gp.image.plugins;

import com.gp.client.MxWidget;
import com.gp.client.graphics.MxGraphics;
import com.gp.image.graphics.pdf.PDFGraphics;
import com.gp.image.server.IcResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImPDFBuilder extends ImChartBuilder {

	private final ByteArrayOutputStream bos = new ByteArrayOutputStream(64000);

	private OutputStream os;

	public ImPDFBuilder(IcResourceManager rm) {
		super(rm);
	}

	public byte[] getBytes(MxWidget widget) {
		bos.reset();
		os = bos;
		build(widget);
		return bos.toByteArray();
	}

	public void saveAs(MxWidget widget, String fileName) {
		try {
			// If opening the file fails, rethrow raises MxRuntimeException, so build never runs
			// without a target stream.
			os = new FileOutputStream(fileName);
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
		os = new ByteArrayOutputStream();
		drawMessage(width, height, messages);
		return ((ByteArrayOutputStream) os).toByteArray();
	}

	protected MxGraphics newGraphics(int width, int height, int fpx, int fpy) {
		return new PDFGraphics(os, width, height, rm.isCompressed, rm.useBidi);
	}
}
