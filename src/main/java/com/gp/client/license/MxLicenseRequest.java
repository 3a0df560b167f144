/*
 * Asks a remote verification page about a license key, sending the key and the local host address.
 * It returns null when the reply is ok, ignoring case, or when the request fails; otherwise it
 * returns the reply text.
 */
package com.gp.client.license;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;

/**
 *
 * @exclude
 */
public class MxLicenseRequest {

	private static String uri = "http://licensing.example/license/verify.jsp";

	public static String verify(final MxLicenseKey key) {
		try {
			final InputStream is = new URL(uri + "?license=" + key.toString() + "&address=" + InetAddress.getLocalHost().getHostAddress()).openStream();
			final StringBuffer sb = new StringBuffer(256);
			int i;
			while((i = is.read()) != -1) sb.append((char)i);
			is.close();
			final String msg = sb.toString();
			return msg.equalsIgnoreCase("ok") ? null : msg;
		} catch(final IOException ex) {
			return null;
		}
	}
}
