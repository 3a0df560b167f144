/*
 * Builder whose exporter class is ImWBMPExporter, which writes one-bit WBMP images.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImWBMPBuilder extends ImImageBuilder {
	public ImWBMPBuilder(IcResourceManager rm) {
		super(rm);
	}

	protected Class getExporterClass() {
		return ImWBMPExporter.class;
	}
}
