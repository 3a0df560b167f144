/*
 * Embeds a rendered widget in an SWT canvas and hands painting, mouse, resize and tooltip work to
 * a MxComponentSupport created in the constructor. Style and model calls swap or update the
 * support's widget, then mark its cached image stale and request a redraw so the next paint
 * renders again. Export methods size the widget to the control and pass it to the builder that the
 * support returns for the requested extension.
 */
package com.gp.api.swt;

import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.swing.MxComponentListener;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.swing.MxFileFilter;

import java.awt.Rectangle;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class MxComponent extends Canvas {

	/**
	 * Read only when a component is built through the one-argument constructor, so changing it
	 * later affects only components created afterwards.
	 */
	public static String License = null;
	protected final MxComponentSupport support;

	/**
	 * Create a new MxComponent. This component use the static License.
	 */
	public MxComponent(Composite parent) {
		this(parent, License);
	}

	/**
	 * Create a new MxComponent.
	 * 
	 * @param parent
	 * @param license
	 *        the license (NULL allowed)
	 */
	public MxComponent(Composite parent, String license) {
		// NO_BACKGROUND stops SWT from clearing the canvas before a paint, because the support
		// fills the clip white itself.
		super(parent, SWT.NO_BACKGROUND);
		// A null license gives the support a null key instead of parsing one.
		support = new MxComponentSupport(this, license == null ? null : MxLicenseKey.newClientLicense(license));
		// One support object receives all four listener kinds, so paint, mouse and resize handling
		// share its state.
		addPaintListener(support);
		addMouseListener(support);
		addMouseMoveListener(support);
		addControlListener(support);
	}

	public MxWidgetStyle getWidgetStyle() {
		return support.widget == null ? null : support.widget.style;
	}

	/**
	 * The new style must be non-null because it builds the new widget; the old widget's model, if
	 * any, moves to the new one so the data survives a style change.
	 */
	public void setWidgetStyle(MxWidgetStyle widgetStyle) {
		// get the model
		MxWidgetModel model = support.widget == null ? null : support.widget.getModel();

		// set the widget type
		support.widget = widgetStyle.newComponent(support.license);
		// restore the model
		if ( model != null) {
			support.widget.setModel(model);
		}
		
		support.invalidate();
		redraw();
	}

	public MxWidgetModel getModel() {
		return support.widget == null ? null : support.widget.getModel();
	}

	/**
	 * Has no effect until a style has created a widget, so call setWidgetStyle first.
	 */
	public void setModel(MxWidgetModel model) {
		if (support.widget != null) {
			support.widget.setModel(model);
			support.invalidate();
			redraw();
		}
	}

	/**
	 * Show tooltip following the mouse cursor.
	 */
	public void setToolTipFollowsCursor(boolean b) {
		support.setFollowCursor(b);
	}

	public boolean getToolTipFollowsCursor() {
		return support.getFollowCursor();
	}

	/**
	 * Requires a widget; the widget is sized to the control's current size so the file matches
	 * what is on screen.
	 */
	public void saveTo(File file) {
		String path = file.getAbsolutePath();
		String ext = MxFileFilter.getExtension(file);
		Point size = getSize();
		support.widget.setBounds(0, 0, size.x, size.y);
		support.getBuilder(ext).saveAs(support.widget, path);
	}

	public byte[] getBytes(String suffix) {
		Point size = getSize();
		support.widget.setBounds(0, 0, size.x, size.y);
		return support.getBuilder(suffix).getBytes(support.widget);
	}

	public void addMxComponentListener(MxComponentListener l) {
		support.addMxComponentListener(l);
	}
	public void removeMxComponentListener(MxComponentListener l) {
		support.removeMxComponentListener(l);
	}

	/**
	 * The control is disposed first, then the support releases its AWT and SWT images.
	 */
	public void dispose() {
		super.dispose();
		support.dispose();
	}

	public void invalidate() {
		support.invalidate();
	}

	public Rectangle getViewBounds(int viewNum) {
		return support.getViewBounds(viewNum);
	}

	public double getXAxisMax(int viewNum) {
		return support.getXAxisRange(viewNum).max();
	}

	public double getYAxisMin(int viewNum) {
		return support.getYAxisRange(viewNum).min();
	}

	public double getYAxisMax(int viewNum) {
		return support.getYAxisRange(viewNum).max();
	}

}
