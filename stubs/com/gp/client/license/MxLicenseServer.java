/*
 * Stand-in for the licence server, which cannot be had. It never grants a seat: the count it
 * reports is always too high, so the concurrent-licence check of MxLicenseKey fails.
 */
package com.gp.client.license;

public class MxLicenseServer {

	/**
	 * Returns the number of running copies the licence server counts for the specified licence.
	 * This stand-in always answers Integer.MAX_VALUE, so any licence count is exceeded.
	 */
	public static int getCurrentCount(final String license) {
		return Integer.MAX_VALUE;
	}
}
