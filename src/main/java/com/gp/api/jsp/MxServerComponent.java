package com.gp.api.jsp;

import com.gp.api.support.MxRuntimeException;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.cache.IcImage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class MxServerComponent {
	
	public static final String WC3DAPPKEY = "WC3D50";
	private IcImageServer server = null;

	/**
	 * Get server component from application context
	 */
	public static final MxServerComponent getDefaultInstance(ServletContext application) {
		MxServerComponent serverComponent = (MxServerComponent)application.getAttribute(WC3DAPPKEY);
		if (serverComponent == null) {
			synchronized (application) {
				serverComponent = (MxServerComponent)application.getAttribute(WC3DAPPKEY);
				if (serverComponent == null) {
					serverComponent = new MxServerComponent();
					application.setAttribute(WC3DAPPKEY, serverComponent);
				}
			}
		}
		else {

			// internal garbage collector
			serverComponent.gc();
		}
		return(serverComponent);
	}
	
	/**
	 * Create new server component
	 */
	public MxServerComponent() {
		this(MxServerProperties.read());
	}

	public MxServerComponent(IcImageServer server) {
		this.server = server;
	}
	
	public MxServerComponent(MxServerProperties properties) {
		this.server = new IcImageServer(properties);

		// check image directory for a cache
		if (properties.cache == MxServerProperties.Cache.FILE) {
			properties.folders.checkImageDirectory();
		}
	}

	/**
	 * Create the new image spec
	 * @return MxChartDescription instance
	 */
	public MxChartDescription newImageSpec() {
		return new MxChartDescription(server.getProperties());
	}

	/**
	 * Get the image from the server and return a properly cased HTML image tag.
	 *<br>
	 * @param spec - MxChartDescription config
	 * @param tagID - id attribute for image element
	 * @param tagAlt - alt attribute for image element
	 * @param link - create hyperlink for image element
	 * @return a properly formatted HTML-image-tag. 
	 */
	public String getImageTag(MxChartDescription spec, String tagID, String tagAlt, boolean link, boolean css) {
		return getServer().getImage(spec, css).getImageTag(tagID, tagAlt, link);
	}

	/**
	 * Get the image from the server and return a properly cased HTML image tag without link
	 *<br>
	 * @param spec - MxChartDescription config
	 * @param tagID - id attribute for image element
	 * @param alt -  alt attribute for image element
	 * @return a properly formatted HTML-image-tag. 
	 */
	public String getImageTag(MxChartDescription spec, String tagID, String alt, boolean css) {
		return getServer().getImage(spec, css).getImageTag(tagID, alt);
	}

	/**
	 * Get the image from the server and return a properly cased HTML image tag without link and alt
	 *<br>
	 * @param spec - MxChartDescription config
	 * @param tagID - id attribute for image element
	 * @return a properly formatted HTML-image-tag. 
	 */
	public String getImageTag(MxChartDescription spec, String tagID) {
		return getImageTag(spec, tagID, null, false);
	}

	/**
	 * Get the image from a server and return its unique ID.
	 *<br>
	 * @param spec - MxChartDescription config
	 * @return the unique ID of the image.
	 */
	public String getImageID(MxChartDescription spec) {
		return getServer().getImage(spec).getID();
	}

	/**
	 * Get cached image bytes
	 *<br>
	 * @param id -- image unique id
	 * @return the image bytes
	 */
	public byte[] getCachedBytes(String id) {
		return getBytesAndDecrement(getServer().getImage(id));
	}

	/**
	 * Get cached image map for image id
	 *<br>
	 * @param id - image unique id
	 * @return the image map
	 */
	public String getCachedMap(String id) {
		return getServer().getImage(id).getImageMap();
	}
	
	/**
	 * Get image bytes
	 *<br>
	 * @param spec - MxChartDescription config
	 * @return the image bytes
	 */
	public byte[] getBytes(MxChartDescription spec) {
		return getBytesAndDecrement(getServer().getImage(spec));
	}

	/**
	 * Get image bytes and save them as file
	 *<br>
	 * @param spec - MxChartDescription config
	 * @param path -- path to file
	 */
	public void saveBytesTo(MxChartDescription spec, String path) {
		try {
			byte[] bytes = getBytes(spec);
			FileOutputStream fis = new FileOutputStream(path);
			fis.write(bytes);
			fis.close();
		}
		catch(IOException e) {
			throw new MxRuntimeException(e);
		}
	}

	/**
	 * Garbage collector - called internally
	 */
	public void gc() {
		getServer().gc();
	}

	/**
	 * Destroy server instance
	 */
	public void destroy() {
		getServer().destroy();
		server = null;
	}

	/**
	 * Destroy server instance
	 */
	public void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * Get count of images in the server
	 */
	public int getImageCount() {
		return getServer().getImageCount();
	}

	/**
	 * How much memory is used by images
	 */
	public long getMemorySize() {
		return getServer().getMemorySize();
	}
	
	/**
	 * Get the html-report of the server.
	 *<br>
	 * @return the html-report.
	 */
	public String getHtmlReport() {
		return getServer().getHTML();
	}

	/**
	 * Get bytes and decrement counter of usages for image
	 *<br>
	 * @return the image bytes
	 */
	private byte[] getBytesAndDecrement(IcImage image) {
		try {
			byte[] bytes = image.getBytes();
			image.free();
			return bytes;
		}
		catch(IOException e) {
			throw new MxRuntimeException(e);
		}
	}


	private IcImageServer getServer() {
		if (server == null) {
			throw new RuntimeException("ServerComponent is not initialized");
		}
		return server;
	}

	/**
	 * Write image's bytes to response
	 *<br>
	 * @param spec - MxChartDescription config
	 * @param response - the POST or GET response object
	 */
	public void writeBytesTo(MxChartDescription spec, HttpServletResponse response) throws IOException {
		IcImage image = getServer().getImage(spec);
		writeBytesTo(image, response);
		image.free();
	}

	/**
	 * Write image's bytes to response
	 *<br>
	 * @param id -- image id
	 * @param response - the POST or GET response object
	 */
	public void writeCachedBytesTo(String id, HttpServletResponse response) throws IOException {
		IcImage image = getServer().getImage(id);
		writeBytesTo(image, response);
		image.free();
	}

	/**
	 * Write image's bytes to response
	 *<br>
	 * @param image -- IcImage instance
	 * @param response - the POST or GET response object
	 */
	private void writeBytesTo(IcImage image, HttpServletResponse response) throws IOException {
		byte[] bytes = image.getBytes();
		if (image.no_cache) {
			response.setHeader("Expires", "Sat, 01 Jan 2000 00:00:00 GMT");
			response.setHeader("Cache-control", "no-cache");
		}
		response.setContentType(server.getProperties().mime.getMimeType(image.type));
		response.setContentLength(bytes.length);
	    OutputStream os = response.getOutputStream();
		os.write(bytes);
		os.close();
	}
	
	/**
	 * Write image's bytes to response
	 *<br>
	 * @param id -- image id
	 * @param out - jsp writer
	 * @param response - the POST or GET response object
	 */
	public void writeCachedBytesTo(String id, JspWriter out, HttpServletResponse response) throws IOException {
		byte[] bytes = getCachedBytes(id);
		int pos = id.lastIndexOf('.');
		String type = pos == -1?"gif":id.substring(pos+1);
		response.setContentType(server.getProperties().mime.getMimeType(type));

		ServletOutputStream sos = null;
		try {
			 sos = response.getOutputStream();
		}
		catch(Exception e) {
		};

		if(sos != null) {
		    sos.write(bytes);
			sos.close();
		}
		else {
			// ISO-8859-1 maps each byte to one char, so a writer of that charset gives the bytes back
			out.write(new String(bytes, StandardCharsets.ISO_8859_1));
			out.close();
		}
	}

	/**
	 * @return resolved server properties
	 */
	public MxServerProperties getProperties() {
		return server.getProperties();
	}
}
