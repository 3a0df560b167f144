/*
 * Builder whose exporter class is ImTIFExporter, which writes TIFF, LZW compressed on request.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImTIFBuilder extends ImImageBuilder {
	public ImTIFBuilder(IcResourceManager rm) {
		super(rm);
	}

	protected Class getExporterClass() {
		return ImTIFExporter.class;
	}
}
