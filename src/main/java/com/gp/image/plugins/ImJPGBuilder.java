/*
 * Plugs JPEG output into the shared image builder by naming ImJPGExporter as exporter.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImJPGBuilder extends ImImageBuilder {
	public ImJPGBuilder(IcResourceManager rm) {
		super(rm);
	}

	protected Class getExporterClass() {
		return ImJPGExporter.class;
	}
}
