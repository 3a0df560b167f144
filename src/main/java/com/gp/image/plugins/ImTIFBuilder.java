package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImTIFBuilder extends ImImageBuilder {
	public ImTIFBuilder(IcResourceManager rm) {
		super(rm);
	}

	/**
	 * The exporter class is looked up lazily once and cached in a static field shared by all TIF
	 * builders.
	 */
	static Class exporterClass;

	protected Class getExporterClass() {
		return (exporterClass == null) ? (exporterClass = ImGIFBuilder.classForName("com.gp.image.plugins.ImTIFExporter"))
				: exporterClass;
	}
}
