package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImJPGBuilder extends ImImageBuilder {
	public ImJPGBuilder(IcResourceManager rm) {
		super(rm);
	}

	/**
	 * The exporter class is looked up lazily once and cached in a static field shared by all JPG
	 * builders.
	 */
	static Class exporterClass;

	protected Class getExporterClass() {
		return (exporterClass == null) ? (exporterClass = ImGIFBuilder.classForName("com.gp.image.plugins.ImJPGExporter"))
				: exporterClass;
	}
}
