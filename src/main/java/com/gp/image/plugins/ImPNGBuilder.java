package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImPNGBuilder extends ImImageBuilder {
	public ImPNGBuilder(IcResourceManager rm) {
		super(rm);
	}

	/**
	 * The exporter class is looked up lazily once and cached in a static field shared by all PNG
	 * builders.
	 */
	static Class exporterClass;

	protected Class getExporterClass() {
		return (exporterClass == null) ? (exporterClass = ImGIFBuilder.classForName("com.gp.image.plugins.ImPNGExporter"))
				: exporterClass;
	}
}
