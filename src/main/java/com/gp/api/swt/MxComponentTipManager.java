package com.gp.api.swt;

import com.gp.api.support.MxAbstractComponentTipManager;
import com.gp.client.graphics.MxGraphics;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Point;

/**
 * Tip manager of the SWT component. Like the Swing DirectDraw manager it paints the tip into the
 * component itself: showing or hiding a tip marks the rendered image stale and redraws the tip
 * area, and the paint handler draws the tip after the widget.
 */
public class MxComponentTipManager extends MxAbstractComponentTipManager {

	/**
	 * AWT image whose graphics measure the popup font; the component renders with AWT, so tips are
	 * laid out with AWT metrics too.
	 */
	private static final BufferedImage METRICS_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	protected final MxComponent chart;

	public MxComponentTipManager(MxComponent chart) {
		this.chart = chart;
	}

	/**
	 * A null pt means no tip is showing.
	 */
	public void draw(MxGraphics mxg) {
		if (pt != null) {
			popup.draw(mxg, pt.x, pt.y);
		}
	}

	protected void show() {
		redrawTip();
	}

	protected void hide() {
		redrawTip();
	}

	/**
	 * Renders the tip area again, grown by one pixel on each side.
	 */
	private void redrawTip() {
		// A disposed SWT widget cannot be redrawn; SWT throws on calls to it.
		if (chart.isDisposed()) {
			return;
		}
		// The cached image is marked stale first, so the redraw shows the widget without the old
		// tip or with the new one.
		chart.support.invalidate();
		// pt must be set here; both show and hide rely on it to know the area to repaint.
		chart.redraw(pt.x - 1, pt.y - 1, popup.getWidth() + 2, popup.getHeight() + 2, false);
	}

	protected int getChartWidth() {
		Point size = chart.getSize();
		return size.x;
	}

	protected int getChartHeight() {
		Point size = chart.getSize();
		return size.y;
	}

	protected FontMetrics getFontMetrics() {
		// Requires the chart's support to hold a widget with a style.
		Graphics2D g = METRICS_IMAGE.createGraphics();
		try {
			return g.getFontMetrics(chart.support.widget.style.getPopupFont());
		} finally {
			g.dispose();
		}
	}
}
