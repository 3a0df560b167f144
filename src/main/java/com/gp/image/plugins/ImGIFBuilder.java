/*
 * Raster builder whose exporter, created reflectively by the ImImageBuilder constructor, is
 * ImGIFExporter.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImGIFBuilder extends ImImageBuilder {
	public ImGIFBuilder(IcResourceManager rm) {
		super(rm);
	}

	protected Class getExporterClass() {
		return ImGIFExporter.class;
	}
}
