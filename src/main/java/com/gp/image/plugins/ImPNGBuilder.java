/*
 * Plugs PNG output into the shared image builder by naming ImPNGExporter as exporter.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImPNGBuilder extends ImImageBuilder {
	public ImPNGBuilder(IcResourceManager rm) {
		super(rm);
	}

	protected Class getExporterClass() {
		return ImPNGExporter.class;
	}
}
