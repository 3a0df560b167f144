package com.gp.image.plugins;

import com.gp.client.MxWidget;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.client.graphics.swing.MxImageMap;
import com.gp.image.server.IcResourceManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;

public abstract class ImImageBuilder extends ImChartBuilder {
	private Image image;

	private int ratio = 100;

	private final ImImageExporter exporter;
	private final MxAWTGraphics msg;

	public ImImageBuilder(IcResourceManager rm) {
		super(rm);
		// One graphics wrapper and image map are kept for the builder's lifetime and are
		// retargeted to each new image.
		msg = MxAWTGraphics.newGraphics();
		msg.setImageMap(new MxImageMap());
		try {
			// The exporter is created by reflection from the subclass's class, so getExporterClass
			// must work before the subclass constructor has run.
			exporter = (ImImageExporter) getExporterClass().newInstance();
		} catch (Exception x) {
			throw new RuntimeException(x.toString());
		}
	}

	protected abstract Class getExporterClass();

	/**
	 * See overridden
	 */
	public void setScaleRatio(int ratio) {
		this.ratio = ratio;
	}

	/*
	 * This method initializes the surface (as buffer) and graphics context.
	 */
	protected MxGraphics newGraphics(int width, int height, int framesPerSecond,
			int frameCount) {
		// Any image from a previous build is returned to the resource manager before a new one is
		// taken.
		release();

		image = rm.getImage(width, height);
		msg.setGraphics((Graphics2D) image.getGraphics());
		return msg;
	}

	private void release() {
		if (image != null)
			rm.putImage(image);
		image = null;
	}

	public byte[] getBytes(MxWidget widget) {
		build(widget);
		try {
			// The image is released in finally, so it goes back to the pool even if exporting
			// fails.
			return exporter.getBytes(image, ratio, rm.isCompressed);
		} finally {
			release();
		}
	}

	public void saveAs(MxWidget widget, String fileName) {
		build(widget);
		try {
			exporter.saveToFile(image, fileName, ratio, rm.isCompressed);
		} catch (IOException x) {
			throw new RuntimeException(("IOException: " + x.getMessage()));
		} finally {
			release();
		}
	}

	/*
	 * Sets the ID used in the HTML area codes of the image map.
	 */
	public void setID(String ID) {
		((MxImageMap) msg.getImageMap()).setID(ID);
	}

	/*
	 * This method returns the HTML area codes of the image map.
	 */
	public String getImageMap() {
		return ((MxImageMap) msg.getImageMap()).getHtml();
	}

	/*
	 * This method simply calls the ImExporter to draw the image and store in
	 * memory.
	 */
	public byte[] getMessage(int width, int height, String[] messages) {
		drawMessage(width, height, messages);
		// The message picture is always exported at 100 percent and compressed, whatever ratio was
		// set; its image is not released here.
		return exporter.getBytes(image, 100, true);
	}

	public final boolean isRaster() {
		return true;
	}
}
