package com.gp.image.plugins;

import com.gp.api.support.MxRuntimeException;
import com.gp.client.MxWidget;
import com.gp.client.graphics.MxGraphics;
import com.gp.image.graphics.flash.FGraphics;
import com.gp.image.server.IcResourceManager;

import java.awt.Color;
import java.awt.FontMetrics;
import java.io.IOException;

/**
 * This class implements base class for the Image Creator Plug-Ins. Such a
 * plug-in essentially creates a file from a Chart using the supplied Graphics
 * back-end and then exports that file in a certain way. The image can either
 * be saved to a file or returned as a byte array.
 */
public abstract class ImChartBuilder {
	// statistics for debugging and performance measurements
	public long timeTaken;
	public int framesWritten;

	protected final IcResourceManager rm;

	/**
	 * 
	 * @param widget
	 *            - the Chart that will be drawn on the Graphics which will be
	 *            used to create the image
	 * @return the file containing the image in a byte array
	 */
	public abstract byte[] getBytes(MxWidget widget);

	/**
	 * 
	 * @param widget
	 *            - the Chart that will be drawn on the Graphics which will be
	 *            used to create the image
	 * @param fileName
	 *            - the name of the file that will be created for the image
	 */
	public abstract void saveAs(MxWidget widget, String fileName);

	/**
	 * 
	 * 
	 * @param width
	 *            the width of the boundary rectangle
	 * @param height
	 *            the height of the boundary rectangle
	 * @param messages
	 *            the text that makes up the picture
	 * @return the picture containing the messages in a byte array
	 */
	public abstract byte[] getMessage(int width, int height, String[] messages);

	/**
	 * Sets up the ResourceManager.
	 */
	public ImChartBuilder(IcResourceManager rm) {
		this.rm = rm;
	}

	/**
	 * Provides a concrete (already instantiated) Graphics implementation and
	 * it's parameters. Each subclass implements this method in its own way (see
	 * below).
	 */
	protected abstract MxGraphics newGraphics(int width, int height,
			int framesPerSecond, int frameCount);

	/**
	 *sets a pixel multiplier such as 200%, so that the
	 * image is drawn twice as larger required then scaled down proportionally
	 * while saving
	 */
	public void setScaleRatio(int ratio) {
	}

	/**
	 * returns the image map that's drawn on the png
	 */
	public String getImageMap() {
		return null;
	}

	/**
	 * sets an ID identifier to each picture
	 */
	public void setID(String id) {
	}

	/**
	 * The core method of this class. With this method the derived classes (see
	 * below), that is the ImXXXBuilder classes creates the image. It
	 * does that using the Graphics provided by the lately defined newGraphics
	 * method.
	 */
	protected final void build(MxWidget widget) {
		// timeTaken first holds the start time and is turned into the elapsed milliseconds only
		// after dispose, so it is meaningful only once build returns.
		timeTaken = System.currentTimeMillis();
		// The graphics is sized from the widget bounds; the frame rate and count are passed
		// through for back-ends that animate and may be ignored by others.
		MxGraphics g = newGraphics(widget.bounds.width, widget.bounds.height,
				widget.style.getFrameRate(), widget.style.getFrameCount());
		widget.draw(g);
		// commit runs after drawing but before dispose, so subclasses can flush buffered output
		// while the graphics is still live.
		commit(g);
		g.dispose();
		timeTaken = System.currentTimeMillis() - timeTaken;
		// Only the flash back-end counts frames; every other builder reports zero.
		framesWritten = (g instanceof FGraphics) ? ((FGraphics) g).framesWritten
				: 0;
	}

	/**
	 * Called in the build method after the Chart has been drawn onto the
	 * Graphics and before the Graphics is disposed.
	 */
	protected void commit(MxGraphics g) {
	}

	/**
	 * This method is used to create a picture and store in memory that contains
	 * a little text such as message. It's usually called when a critical
	 * runtime exception occurs while trying to save a normal picture.
	 * 
	 * @param width
	 *            the width of the boundary rectangle
	 * @param height
	 *            the height of the boundary rectangle
	 * @param messages
	 *            the text that makes up the picture
	 */
	void drawMessage(int width, int height, String[] messages) {
		// The frame rate 16 and frame count 25 are fixed here because a message picture has no
		// widget style to take them from.
		MxGraphics g = newGraphics(width, height, 16, 25);
		// A builder may return null here, in which case no message picture is drawn at all.
		if (g != null) {
			// background fill
			g.fillRect(0, 0, width, height, Color.white);
			// The border is drawn one pixel in from the right and bottom edges so that it stays
			// inside a width by height surface.
			g.drawRect(0, 0, width - 1, height - 1, Color.black);
			FontMetrics fm = g.getFontMetrics();
			// adjust for the top starting point
			int top = ((height - 1) / 2) - messages.length * fm.getHeight()
					/ 2;
			for (int ii = 0; ii < messages.length; ii++) {
				// The messages array is modified in place, so the caller sees the stripped and
				// trimmed strings afterwards.
				if (messages[ii].startsWith("java.lang.RuntimeException:"))
					messages[ii] = messages[ii].substring("java.lang.RuntimeException:"
							.length());
				// Trailing characters at or below space, control characters included, are removed;
				// a line made only of such characters becomes empty.
				while (messages[ii].length() > 0
						&& (int) messages[ii].charAt(messages[ii].length() - 1) <= ' ')
					messages[ii] = messages[ii].substring(0, messages[ii]
							.length() - 1);
				while (messages[ii].length() > 0
						&& (int) messages[ii].charAt(0) <= ' ')
					messages[ii] = messages[ii].substring(1);
				// Each line is centred horizontally and top is advanced before drawing, so the
				// first baseline sits one line height below top.
				g.drawString(messages[ii], width / 2
						- fm.stringWidth(messages[ii]) / 2, top += fm
						.getHeight(), Color.black);
			}
			g.dispose();
		}
	}

	/**
	 * Tells if a builder is for a raster or vector image.
	 */
	public boolean isRaster() {
		return false;
	}

	/**
	 * isVector is final and is always the opposite of isRaster, so subclasses only override
	 * isRaster.
	 */
	public final boolean isVector() {
		return !isRaster();
	}

	/**
	 * Wraps a checked IOException in an unchecked exception; it never returns normally.
	 */
	protected final void rethrow(IOException e) {
		throw new MxRuntimeException(e);
	}
}
