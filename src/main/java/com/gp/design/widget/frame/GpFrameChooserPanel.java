/*
 * Edits the frame part of a chart style and shows the result on a preview chart drawn without
 * data. A private full chart style holds the frame being edited. Sub-panels for grid, frame style
 * and background are loaded from that frame by reset. Arrow buttons change the frame's depth and
 * tilt in steps of 2, within fixed limits. Every change triggers a repaint of the preview.
 * setObject copies an incoming frame style into the private one, and getObject returns a copy, so
 * callers never hold the live frame.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxSampleChartModel;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.api.styles.MxSeriesStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.MxChartChooser;
import com.gp.client.chart.MxChartImplementorInterface;
import com.gp.client.chart.axis.MxAxisFrame;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.misc.GpPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * An axis frame chooser.  It is made of these components.<br>
 * <ol>
 * <li>Grid stylizer.</li>
 * <li>Frame orientation.</li>
 * <li>Frame style.</li>
 * <li>Frame paint.</li>
 * </ol>
 */
public class GpFrameChooserPanel extends GpPanel implements ActionListener, ValueChangedListener {
	/**
	 * Full chart style used to render the preview; only its frame part is exchanged with callers.
	 */
	private MxFrameChartStyle style = new MxFrameChartStyle();

	private final Preview chart = new Preview(this);
	GpArrowPane           arrows = new GpArrowPane();
	private GpGridPane    grid = new GpGridPane();
	/**
	 * Built with false so the background chooser's own preview pane is hidden; the chart preview
	 * here shows the background instead.
	 */
	private GpBackgroundChooserPanel background = new GpBackgroundChooserPanel(false);
	private GpFrameStylePane frameStyle = new GpFrameStylePane();
	/**
	 * Panel with no layout manager that places the six arrow buttons by hand. Its preferred and
	 * minimum sizes both follow the arrow pane's preferred size.
	 */
	private JPanel arrowPanel = new JPanel() {
									public Dimension getPreferredSize() {
										return arrows.getPreferredSize();
									}
									public Dimension getMinimumSize() {
										return arrows.getPreferredSize();
									}
									public void doLayout() {
										Insets insets = getInsets();
										int w = getWidth() - (insets.left + insets.right);
										int h = getHeight() - (insets.top + insets.bottom);
										Dimension up = arrows.Up.getPreferredSize();
										// Up is centred horizontally at the top edge and Down at
										// the bottom edge. Left and Right sit at mid-height on the
										// side edges.
										arrows.Up.setBounds(insets.left + getWidth()/2 - up.width/2, insets.top, up.width, up.height);

										Dimension left = arrows.Left.getPreferredSize();
										arrows.Left.setBounds(insets.left, insets.top + h/2 - left.height/2, left.width, left.height);

										Dimension right = arrows.Right.getPreferredSize();
										arrows.Right.setBounds(insets.left + w - right.width, insets.top + h/2 - right.height/2, right.width, right.height);

										Dimension down = arrows.Down.getPreferredSize();
										arrows.Down.setBounds(insets.left + getWidth()/2 - down.width/2, insets.top + h - down.height, down.width, down.height);

										Dimension clockwise = arrows.Clockwise.getPreferredSize();
										// The rotation buttons sit a quarter width either side of
										// centre, a quarter height above the middle. For a 120 x
										// 80 area, Clockwise is at (90,20) and Counterclockwise at
										// (30,20), measured from the insets.
										arrows.Clockwise.setBounds(insets.left + (w/2 + w/4), insets.top + (h/2 - h/4), clockwise.width, clockwise.height);

										Dimension counterclockwise = arrows.Counterclockwise.getPreferredSize();
										arrows.Counterclockwise.setBounds(insets.left + (w/2 - w/4), insets.top + (h/2 - h/4), counterclockwise.width, counterclockwise.height);
									}
										};
	/**
	 * Construct.
	 */
	public GpFrameChooserPanel() {
		// The preview style puts series 0 on the second axis, hides the legend and uses a
		// transparent chart background, so only the frame is seen.
		MxSeriesStyle series = new MxSeriesStyle();
		series.isSecondAxis = true;
		style.elements.series.set(0, series);
		style.legend.isVisible = false;
		style.background.type = MxBackgroundStyle.BackgroundPaint.TRANSPARENT;
		// Loads the sub-panels before any listener is attached, so this first fill fires nothing.
		reset();

		chart.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%FrameChooser.Preview", "Preview")));
		add(chart);



		arrowPanel.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%FrameChooser.Orientation", "Orientation")));
		// A null layout means the arrowPanel.doLayout override alone positions the arrow buttons.
		arrowPanel.setLayout(null);
		arrowPanel.add(arrows);
		arrows.setSize(arrows.getPreferredSize());
		add(arrowPanel);

		grid.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%FrameChooser.Grid", "Grid")));
		grid.setSize(grid.getPreferredSize());
		add(grid);


		// Sizes are fixed here because doLayout reads the children's current widths and heights.
		background.setPreviewVisible(false);
		background.setSize(background.getPreferredSize());
		add(background);

		frameStyle.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%FrameChooser.Frame", "Frame")));
		frameStyle.setSize(frameStyle.getPreferredSize());
		add(frameStyle);

		hookup();
	}
	private void hookup() {
		frameStyle.addActionListener(this);
		background.addValueChangedListener(this);
		grid.addActionListener(this);
		arrows.addActionListener(this);
	}
	private void unhook() {
		frameStyle.removeActionListener(this);
		background.removeValueChangedListener(this);
		grid.removeActionListener(this);
		arrows.removeActionListener(this);
	}
	/**
	 * Get or Set the model.  Get returns a copy of the frame style, set copies the indicated frame style into the current one.
	 */
	public Object getObject() {
		// Returns a copy, so later edits in this panel do not change an object a caller already
		// holds.
		return style.frame.copy();
	}
	public void setObject(Object style) {
		// Listeners are detached while the sub-panels are reloaded, so filling them does not feed
		// the old values back through actionPerformed.
		unhook();
		((MxFrameStyle)style).copyInto(this.style.frame);
		reset();
		hookup();
	}
	/**
	 * Pushes the current frame into the grid, background and frame-style sub-panels.
	 */
	private void reset() {
		grid.reset(style.frame);
		background.setObject(style.frame.background);
		frameStyle.reset(style.frame);
	}

	/*****************************************************************************************
	 * Widget impl
	 *****************************************************************************************/
	public void doLayout() {
		Insets insets = getInsets();
		// The grid is placed this far from the right edge: the frame-style width plus the right
		// inset.
		int w = frameStyle.getWidth() + insets.right;
		// The frame-style panel takes the grid's width and sits just left of the grid. Its height
		// leaves room for the background chooser along the bottom.
		frameStyle.setBounds(getWidth() - w - grid.getWidth(), insets.top, grid.getWidth(), getHeight() - background.getHeight());
		grid.setLocation(getWidth() - w, insets.top);
		// The chart preview fills the remaining width on the left, above the background chooser.
		chart.setBounds(insets.left, insets.top, getWidth() - frameStyle.getWidth() - grid.getWidth() - insets.right - insets.left, getHeight() - background.getHeight());
		background.setLocation(insets.left, getHeight() - background.getHeight() - insets.bottom);

		// Must follow the frameStyle.setBounds call, since the arrow panel's height is the
		// frame-style height minus the grid height.
		arrowPanel.setBounds(getWidth() - w, insets.top + grid.getHeight(), grid.getWidth(), frameStyle.getHeight() - grid.getHeight());
	}
	public Dimension getPreferredSize() {
		Dimension result = new Dimension();

		//compute the width...
		result.width = grid.getPreferredSize().width + background.getPreferredSize().width;

		//compute the height...
		result.height = Math.max(frameStyle.getPreferredSize().height + background.getPreferredSize().height,  grid.getPreferredSize().height + arrows.getPreferredSize().height);

		//take insets into account..
		Insets insets = getInsets();
		result.width +=  insets.left + insets.right;
		result.height += (insets.top + insets.bottom);

		return result;
	}
	public Dimension getMinimumSize() {
		// The minimum equals the preferred size, so the panel is not squeezed below the space its
		// fixed-size children need.
		return this.getPreferredSize();
	}

	/*****************************************************************************************
	 * Events....
	 *****************************************************************************************/

	/**
	 * Update the preview when the paint changes...
	 */
	public void valueChanged(ValueChangedEvent vce) {
		// Only background events carry new data; the background chooser's object is copied into
		// the frame before the repaint.
		if (vce.getSource() == background) {
			style.frame.background = (MxBackgroundStyle)background.getObject();
		}
		chart.repaint();
	}

	public void actionPerformed(ActionEvent ae) {
		//update the 3D characteristics of the chart...
		int xdepth    = style.frame.xDepth;
		int ydepth    = style.frame.yDepth;
		int xrotation = style.frame.xTilt;

		// Each arrow moves one value by 2: Up/Down change yDepth, Left/Right change xDepth, and
		// the rotation buttons change xTilt.
		if (ae.getSource() == arrows.Up) {
			ydepth -= 2;
		} else if (ae.getSource() == arrows.Down) {
			ydepth += 2;
		} else if (ae.getSource() == arrows.Left) {
			xdepth -= 2;
		} else if (ae.getSource() == arrows.Right) {
			xdepth += 2;
		} else if (ae.getSource() == arrows.Clockwise) {
			xrotation += 2;
		} else if (ae.getSource() == arrows.Counterclockwise) {
			xrotation -= 2;
		} else {
			// Events from the frame-style and grid panels copy their widget values into the frame.
			frameStyle.apply(style.frame);
			grid.apply(style.frame);
		}

		// Limits: tilt of at least 0, xDepth from -100 to 100, yDepth from 0 to 100. For example,
		// Up at yDepth 0 gives -2, which clamps back to 0.
		xrotation = Math.max(0, xrotation);
		xdepth = Math.max(-100, Math.min(100, xdepth));
		ydepth = Math.max(0, Math.min(100, ydepth));

		//update the style...
		style.frame.xDepth = xdepth;
		style.frame.yDepth = ydepth;
		style.frame.xTilt  = xrotation;

		// The preview rebuilds its chart from the style on paint, so a repaint is enough to show
		// the change.
		chart.repaint();
	}

	/*****************************************************************************************
	 * Inner classes.
	 *****************************************************************************************/

	/**
	 * Chart preview.
	 */
	private static class Preview extends JComponent {
		/**
		 * Adapter reused across paints. It wraps the Swing Graphics only while one paint call
		 * runs.
		 */
		private final MxAWTGraphics mxg;
		private final GpFrameChooserPanel	owner;
		private Preview(GpFrameChooserPanel m) {
			owner = m;
			mxg = MxAWTGraphics.newGraphics();
		}
		public void paintComponent(Graphics g) {
			Insets insets = getInsets();

			// A new chart is built from the owner's full style on every paint, with a sample
			// model, and set to draw only its frame.
			MxChartImplementorInterface chart = MxChartChooser.newChart(owner.style, new MxSampleChartModel(0, 4));
			((MxAxisFrame)chart).setFrameOnly(true);
			try {
				// The chart draws through the adapter, so the Swing Graphics is attached for this
				// paint and detached afterwards.
				mxg.setGraphics((Graphics2D)g);
				// The chart gets the component's area inside its border insets, so the titled
				// border is not overdrawn.
				chart.setBounds(mxg, new MxRectangle(insets.left, insets.top, getWidth() - (insets.left + insets.right), getHeight() - (insets.top + insets.bottom)));
				// Layout must come before paint. If layout throws MxLayoutFailedException, the
				// exception is caught and nothing more is drawn.
				chart.layout(mxg);
				chart.paint(mxg);
				mxg.setGraphics(null);
			} catch (MxLayoutFailedException mlfe) {
			}
		}
	}
}
