package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImGIFBuilder extends ImImageBuilder {
	public ImGIFBuilder(IcResourceManager rm) {
		super(rm);
	}

	/**
	 * The exporter class is looked up lazily once and cached in a static field shared by all GIF
	 * builders.
	 */
	static Class exporterClass;

	protected Class getExporterClass() {
		return (exporterClass == null) ? (exporterClass = classForName("com.gp.image.plugins.ImGIFExporter"))
				: exporterClass;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			// A missing class is reported as an Error rather than a checked exception.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
