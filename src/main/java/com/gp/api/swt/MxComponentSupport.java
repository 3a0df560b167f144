/*
 * Bridges an AWT-drawn widget onto an SWT canvas. Each paint renders the widget into an offscreen
 * BufferedImage, copies the clip's pixels into a 24-bit ImageData, builds an SWT Image from it and
 * draws the clip. The rendered image is cached: invalidate clears isValid, and only the next paint
 * renders again. With a scale, rendering happens at the scaled size and PixelGrabber area-averages
 * the clip back to screen size into the shared awtPixels array. Left-button mouse events become
 * EventPoints for the base class handlers.
 */
package com.gp.api.swt;

import com.gp.api.support.MxAbstractComponentSupport;
import com.gp.api.swing.MxComponentEvent;
import com.gp.client.MxWidget;
import com.gp.client.license.MxLicenseKey;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public final class MxComponentSupport extends MxAbstractComponentSupport 
	implements PaintListener, MouseListener, MouseMoveListener, ControlListener {

	/**
	 * Red, green and blue masks that match the byte order paintControl writes into the image data.
	 */
	private final static PaletteData PALETTE_DATA = new PaletteData(0xFF0000, 0xFF00, 0xFF);
	
	BufferedImage awtImage;

	private Float scale;
	private Image swtImage;
	private ImageData swtImageData;
	private int[] awtPixels;

	private boolean isValid = false;
	private final static int TRANSPARENT_COLOR = 0x123456;
	private final MxComponent view;

	protected MxComponentSupport(MxComponent view, MxLicenseKey license) {
		super(license, new MxComponentTipManager(view));
		this.view = view;
	}

	/**
	 * Builds a support that has no view and no tip manager and renders at the given scale.
	 */
	public MxComponentSupport(MxLicenseKey license, float scale) {
		super(license, null);
		view = null;
		this.scale = new Float(scale);
	}
	
	public void setWidget(MxWidget c) {
		widget = c;
	}
	
	/**
	 * Frees both images and drops the pixel buffers, so the next paint must allocate new ones and
	 * render again.
	 */
	protected void dispose() {
		if (awtImage != null) {
			awtImage.flush();
		}
		if (swtImage != null) {
			swtImage.dispose();
		}
		awtImage = null;
		swtImageData = null;
		awtPixels = null;
		invalidate();
	}

	protected void invalidate() {
		isValid = false;
	}
	
	protected void repaint() {
		view.redraw();
	}

	protected void dispatch(Runnable r) {
		view.getDisplay().asyncExec(r);
	}

	public MxComponentEvent newEvent(int id) {
		return new MxComponentEvent(view, id);
	}

	public void paintControl(PaintEvent pe) {
		if (widget == null) {
			return;
		}

		Point size = ((Control) pe.getSource()).getSize();
		GC gc = pe.gc;
		Rectangle clip = gc.getClipping();
		// pw and ph are the clip's right and bottom edges, so the buffers reach from the origin to
		// the clip; a clip of x 10, y 20, width 30, height 40 gives 40 by 60, and with scale 2 the
		// AWT image is 80 by 120.
		int pw = clip.x + clip.width, ph = clip.y + clip.height;
		int awtImageWidth = scale == null ? pw : Math.round(scale.floatValue() * pw);
		int awtImageHeight = scale == null ? ph : Math.round(scale.floatValue() * ph);

		int baseW = 0, baseH = 0;
		// Without an SWT image there is nothing cached to reuse, so rendering is forced.
		if (swtImage != null) {
			baseW = swtImage.getImageData().width;
			baseH = swtImage.getImageData().height;
		} else {
			invalidate();
		}
		// Buffers only grow: when the clip reaches past the current image, all buffers are freed
		// and allocated again at the larger size.
		if (pw > baseW || ph > baseH) {
			dispose();
			pw = Math.max(pw, baseW);
			ph = Math.max(ph, baseH);
			awtImage = new BufferedImage(awtImageWidth, awtImageHeight, BufferedImage.TYPE_INT_ARGB);
			swtImageData = new ImageData(pw, ph, 24, PALETTE_DATA);

			swtImageData.transparentPixel = TRANSPARENT_COLOR;
			awtPixels = new int[pw * ph];
		}
		else if (awtImage != null && awtImageWidth > awtImage.getWidth() || awtImageHeight > awtImage.getHeight()) {
			awtImage.flush();
			awtImage = new BufferedImage(awtImageWidth, awtImageHeight, BufferedImage.TYPE_INT_ARGB);
			invalidate();
		}

		if (isValid == false) {
			Graphics2D g2d = (Graphics2D) awtImage.getGraphics();
			g2d.setColor(Color.white);
			// The base class's mxg wraps this Graphics2D, so the widget and tips draw into
			// awtImage.
			mxg.setGraphics(g2d);
			// Unscaled, only the clip area is cleared and drawn, and the widget gets the control's
			// size.
			if (scale == null) {
				g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
				g2d.setClip(clip.x, clip.y, clip.width, clip.height);
				widget.setBounds(0, 0, size.x, size.y);
			}
			else {
				g2d.fillRect(0, 0, awtImage.getWidth(), awtImage.getHeight());
				g2d.setClip(Math.round(clip.x * scale.floatValue()), 
								Math.round(clip.y * scale.floatValue()), 
								Math.round(clip.width * scale.floatValue()), 
								Math.round(clip.height * scale.floatValue()));
				// For example, scale 2 and a 100 by 50 control give the widget 200 by 100 bounds.
				widget.setBounds(0, 0, Math.round(size.x * scale.floatValue()), 
						Math.round(size.y * scale.floatValue()));
			}
			widget.draw(mxg);
			// Tips are drawn after the widget so they appear on top of it.
			if (tipManager != null) {
				tipManager.draw(mxg);
			}
			g2d.dispose();

			// get the data
			int bytesPerPixel = swtImageData.depth / 8;
			// Pixels are written straight into the ImageData's own byte array.
			byte[] data = swtImageData.data;
			if (scale == null) {
				try {
					// Fills awtPixels row by row with clip.width as the row stride; on failure the
					// exception is thrown again with the clip and buffer size in its message.
					awtImage.getRGB(clip.x, clip.y, clip.width, clip.height, awtPixels, 0, clip.width);
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new ArrayIndexOutOfBoundsException("clip: (" + 
							clip.x + "," + clip.y + "," + 
							clip.width + "," + clip.height + ")" + " size:" + 
							pw + "@" + ph);
				}
			}
			else {
				// Scaled path: awtPixels is filled with the clip reduced from the scaled image.
				pixelGrabber.grab(clip.width, clip.height, clip);
			}
			for (int y = 0; y < clip.height; y++) {
				
				// Start of this clip row in the byte data; with clip.x 10 and 3 bytes per pixel it
				// begins 30 bytes into row clip.y + y.
				int offset = (clip.y + y) * swtImageData.bytesPerLine + clip.x * bytesPerPixel;
				
				for (int x = 0; x < clip.width; x++) {
					
					int pixel = awtPixels[x + y * clip.width];
					// At depth 24 the shifts are 16, 8 and 0, so an ARGB pixel 0xAARRGGBB becomes
					// the bytes RR, GG, BB and the alpha is dropped.
					for (int depth = swtImageData.depth - 8; depth >= 0; depth -= 8) {
						data[offset++] = (byte) ((pixel >> depth) & 0xFF);
					}
					
				}
			}
			
			// The old native image is disposed before it is replaced.
			if (swtImage != null) {
				swtImage.dispose();
			}
			
			swtImage = new Image(Display.getDefault(), swtImageData);
			isValid = true;
		
		}
		// Copies only the clip rectangle, at the same place in source and destination.
		gc.drawImage(swtImage, clip.x, clip.y, clip.width, clip.height, clip.x, clip.y, clip.width, clip.height);
		// The GC belongs to the paint event and is disposed by the platform.
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		if (!isLeftMouse(e)) {
			return;
		}
		// Coordinates and shift and control state go to the base class as an EventPoint.
		$mousePressed(new EventPoint(this, e.x, e.y, isShiftDown(e), isControlDown(e)));
	}

	public void mouseUp(MouseEvent e) {
		if (!isLeftMouse(e)) {
			return;
		}
		$mouseReleased(new EventPoint(this, e.x, e.y, isShiftDown(e), isControlDown(e)));
	}

	public void mouseMove(MouseEvent e) {
		if (!isLeftMouse(e)) {
			return;
		}

		// handle the mouse moved or the mouse drag
		if ((e.stateMask & SWT.BUTTON1) != 0) {
			$mouseDragged(new EventPoint(this, e.x, e.y, isShiftDown(e), isControlDown(e)));
		}
		else {
			$mouseMoved(new EventPoint(this, e.x, e.y, isShiftDown(e), isControlDown(e)));
		}
	}

	/**
	 * Move events report button 0, so they pass along with button 1.
	 */
	protected boolean isLeftMouse(MouseEvent e) {
		return e.button < 2;
	}

	protected boolean isShiftDown(MouseEvent e) {
		return (e.stateMask & SWT.SHIFT) != 0;
	}

	protected boolean isControlDown(MouseEvent e) {
		return (e.stateMask & SWT.CTRL) != 0;
	}

	public void controlMoved(ControlEvent e) {
	}

	/**
	 * A resize only marks the image stale; the paint that follows renders again.
	 */
	public void controlResized(ControlEvent e) {
		invalidate();
	}
	
	private final PixelGrabber pixelGrabber = new PixelGrabber();
	
	private final class PixelGrabber implements ImageConsumer {
		
		/**
		 * Crops the scaled region of awtImage, then area-averages it to width by height, and the
		 * pixels arrive through setPixels.
		 */
		public void grab(int width, int height, Rectangle clip) {
			
			final float scale = MxComponentSupport.this.scale;
			final AreaAveragingScaleFilter p1 = new AreaAveragingScaleFilter(width, height);
			final FilteredImageSource p2 = new FilteredImageSource(awtImage.getSource(), 
					new CropImageFilter(Math.round(clip.x * scale), Math.round(clip.y * scale), 
							Math.round(clip.width * scale), Math.round(clip.height * scale)));
			new FilteredImageSource(p2, p1).startProduction(this);
		}
		
		public void imageComplete(int arg0) {
			
		}
		
		public void setHints(int arg0) {
			
		}
		
		public void setDimensions(int arg0, int arg1) {
			
		}
		
		public void setPixels(int x, int y, int w, int h, ColorModel c, byte[] arg5, int arg6, int arg7) {
			
		}
		
		/**
		 * Copies each delivered row into awtPixels, using the delivered width w as the row stride.
		 */
		public void setPixels(int x, int y, int w, int h, ColorModel c, int[] data, int offset, int scansize) {
			for (int i = 0; i < h; i++) {
				System.arraycopy(data, offset + scansize * i, awtPixels, x + (y + i) * w, w);
			}
		}
		
		public void setColorModel(ColorModel arg0) {
			
		}
		
		public void setProperties(Hashtable arg0) {
			
		}
		
	}
}
