/*
 * Edits a background style: the paint type and its minimum and maximum colours, plus an image file
 * and where the image is placed. Widget changes reach listeners through fireChangedEvent. The
 * model is only brought up to date in two places: updateWidgets writes the paint type whenever the
 * type combo changes, and getObject copies every widget value into the model. setObject does the
 * reverse, loading widgets from a model with the listeners detached. An inner Preview component
 * paints a sample background straight from the widgets and the model type.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxBackgroundStyle;
import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.color.GpColorField;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.MxStyleChooserPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Listens to its own child widgets: item events from both combos, action events from both colour
 * fields and value events from the file field.
 */
public class GpBackgroundChooserPanel extends MxStyleChooserPanel implements ValueChangedListener, ActionListener, ItemListener {
	/**
	 * Paint-type combo; its selection becomes the model's type in updateWidgets and getObject.
	 */
	private JComboBox cstyle = new MxLocalizedConstantComboBox(MxBackgroundStyle.BackgroundPaint.class);
	private JComboBox istyle = new MxLocalizedConstantComboBox(MxBackgroundStyle.BackgroundImage.class);
	private Preview           preview          = new Preview(this);
	/**
	 * File field for the image location; its text is read by getObject and by Preview on every
	 * paint.
	 */
	private GpButtonField.FileChooser iimage = new GpButtonField.FileChooser(MxFileFilter.ImageFilters);
	private GpColorField            minColor = new GpColorField();
	private GpColorField            maxColor = new GpColorField();

	/**
	 * The min colour widget's label switches between _COLOR (single-colour case) and _MIN
	 * (two-colour case) in updateWidgets.
	 */
	private String _COLOR = MxResourceRepository.getLocalString("%BackgroundChooser.Color", "Color:");
	private String _MIN = MxResourceRepository.getLocalString("%BackgroundChooser.Min", "Min:");
	private String _MAX = MxResourceRepository.getLocalString("%BackgroundChooser.Max", "Max:");


	private GpLabeledComponent cStyleWidget = new GpLabeledComponent(MxResourceRepository.getLocalString("%BackgroundChooser.PaintStyle", "Style:  "), cstyle);
	private GpLabeledComponent minColorWidget = new GpLabeledComponent(_COLOR, minColor);
	private GpLabeledComponent maxColorWidget = new GpLabeledComponent(_MAX, maxColor);
	private GpLabeledComponent iStyleWidget = new GpLabeledComponent(MxResourceRepository.getLocalString("%BackgroundChooser.ImageStyle", "Style:"), istyle);
	private GpLabeledComponent iImageWidget = new GpLabeledComponent(MxResourceRepository.getLocalString("%BackgroundChooser.Image", "Image:"), iimage);


	/**
	 * Groups the paint-type combo and the two colour widgets under one titled border.
	 */
	private GpComponentPanel paintPanel = new GpComponentPanel(MxResourceRepository.getLocalString("%BackgroundChooser.Paint", "Paint"), new GpLabeledComponent[] {
																			cStyleWidget,
																			minColorWidget,
																			maxColorWidget
																			});
	private GpComponentPanel imagePanel = new GpComponentPanel(MxResourceRepository.getLocalString("%BackgroundChooser.Image", "Image"), new GpLabeledComponent[] {
																			iImageWidget,
																			iStyleWidget
																			});
	/**
	 * Holds the preview; its visibility, fixed by the constructor argument, selects the layout
	 * branch in doLayout and getPreferredSize.
	 */
	private JPanel previewPane = new JPanel();
	/**
	 * Construct.
	 */
	public GpBackgroundChooserPanel() {
		this(true);
	}
	/**
	 * Construct.
	 */
	public GpBackgroundChooserPanel(boolean showPreview) {
		cstyle.setToolTipText(MxResourceRepository.getToolTip(MxBackgroundStyle.class, "type"));
		istyle.setToolTipText(MxResourceRepository.getToolTip(MxBackgroundStyle.class, "imagePlacement"));
		minColor.setToolTipText(MxResourceRepository.getToolTip(MxBackgroundStyle.class, "minColor"));
		maxColor.setToolTipText(MxResourceRepository.getToolTip(MxBackgroundStyle.class, "maxColor"));
		iimage.setToolTipText(MxResourceRepository.getToolTip(MxBackgroundStyle.class, "imageLocation"));

		iimage.setReadMode(true);
		add(paintPanel);
		// Sizes are fixed here because doLayout, getPreferredSize and the preview height below
		// read current sizes with getWidth/getHeight, not preferred sizes.
		paintPanel.setSize(paintPanel.getPreferredSize());
		add(imagePanel);
		imagePanel.setSize(paintPanel.getPreferredSize());

		previewPane.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%BackgroundChooser.Preview", "Preview")));
		previewPane.setLayout(new GridLayout(1, 1));
		previewPane.add(preview);
		if (false == showPreview) {
			previewPane.setVisible(false);
		}
		// Makes the preview square, with a side equal to the two stacked group heights, e.g. 80 +
		// 70 gives 150 x 150.
		int previewHeight = paintPanel.getHeight() + imagePanel.getHeight();
		previewPane.setSize(previewHeight, previewHeight);

		preview.setBorder(new LineBorder(Color.black));
		add(previewPane);


		// Listeners go on before setObject, which detaches them while loading the default style
		// and then reattaches them.
		hookup();
		setObject(new MxBackgroundStyle());
	}

	/**
	 * With the preview shown, the two groups stack in the left column and the preview sits to
	 * their right. Without it, the groups sit side by side.
	 */
	public void doLayout() {
		Insets insets = getInsets();

		paintPanel.setLocation(insets.left, insets.top);
		if (previewPane.isVisible()) {
			imagePanel.setLocation(insets.left, insets.top + paintPanel.getHeight());
			// Shifts the left offset by the image group's width so the preview starts right after
			// that column.
			insets.left += imagePanel.getWidth();
			previewPane.setLocation(insets.left, insets.top);
		} else {
			imagePanel.setLocation(insets.left + paintPanel.getWidth(), insets.top);
		}
	}
	/**
	 * Assumes the preview matches the stacked height of the two groups. For a 200 x 80 paint
	 * group, the preview case gives 360 x 160 and the hidden case gives 400 x 80, before insets
	 * are added.
	 */
	public Dimension getPreferredSize() {
		Dimension d = new Dimension();
		if (previewPane.isVisible()) {
			d.height = paintPanel.getHeight() * 2;
			d.width = paintPanel.getWidth();
			d.width += d.height;
		} else {
			d.height = paintPanel.getHeight();
			d.width = paintPanel.getWidth() * 2;
		}
		Insets insets = getInsets();
		d.width += insets.left + insets.right;
		d.height += insets.top + insets.bottom;
		return d;
	}
	/**
	 * Attaches the same five listeners that unhook removes; the two lists must stay in step, or
	 * setObject would fire events or leave listeners doubled.
	 */
	private void hookup() {
		cstyle.addItemListener(this);
		istyle.addItemListener(this);
		minColor.addActionListener(this);
		maxColor.addActionListener(this);
		iimage.addValueChangedListener(this);
	}
	private void unhook() {
		cstyle.removeItemListener(this);
		istyle.removeItemListener(this);
		minColor.removeActionListener(this);
		maxColor.removeActionListener(this);
		iimage.removeValueChangedListener(this);
	}
	/**
	 * Show/hide the preview.
	 */
	public void setPreviewVisible(boolean visible) {
		// Only the inner preview component is toggled here; the layout branches test previewPane,
		// not this component.
		preview.setVisible(visible);
		revalidate();
	}

	/*****************************************************************************************
	 * Events from the various components....
	 *****************************************************************************************/
	public void itemStateChanged(ItemEvent ie) {
		updateWidgets();
		super.fireChangedEvent();
	}

	/**
	 * The file field changed; only a repaint is needed because Preview reads the file text
	 * directly.
	 */
	public void valueChanged(ValueChangedEvent vce) {
		preview.repaint();
		super.fireChangedEvent();
	}
	/**
	 * A colour changed; the model colours are only updated in getObject, so the preview reads the
	 * colour fields.
	 */
	public void actionPerformed(ActionEvent ae) {
		preview.repaint();
		super.fireChangedEvent();
	}

	/*****************************************************************************************
	 * Impl.
	 *****************************************************************************************/

	/**
	 * Set the GUI to reflect the current style...
	 */
	private void updateWidgets() {
		// The type is written into the model because Preview.paintComponent switches on the model
		// type, not on the combo.
		style().type = (MxBackgroundStyle.BackgroundPaint)cstyle.getSelectedItem();
		// Type value 0 shows one colour labelled _COLOR and value 1 shows none. Any other value
		// shows both colours, with the first labelled _MIN.
		switch (style().type.value()) {
		case 0 :	minColorWidget.label.setText(_COLOR);
													show(minColorWidget, true);
													show(maxColorWidget, false);
													break;
		case 1 :   show(minColorWidget, false);
													show(maxColorWidget, false);
													break;
		default : minColorWidget.label.setText(_MIN);
													show(minColorWidget, true);
													show(maxColorWidget, true);
										break;
		}
		preview.repaint();
	}
	/**
	 * Show/Hide the indicated widget
	 */
	private void show(GpLabeledComponent widget, boolean visible) {
		// Disabling as well as hiding keeps a hidden colour field from taking focus or input.
		widget.widget.setEnabled(visible);
		widget.widget.setVisible(visible);
		widget.label.setVisible(visible);
	}
	/**
	 * Precondition: the model set through setObject must be an MxBackgroundStyle, or this cast
	 * throws.
	 */
	private MxBackgroundStyle style() {
		return (MxBackgroundStyle)super.model;
	}
	public void setObject(Object model) {
		super.setObject(model);

		// Listeners are removed while the widgets are filled, so loading a model does not fire
		// change events back to listeners.
		unhook();
		cstyle.setSelectedItem(style().type);
		istyle.setSelectedItem(style().imagePlacement);
		minColor.setColor(style().minColor);
		maxColor.setColor(style().maxColor);
		// imageLocation must be non-null here, since toString is called on it.
		iimage.setText(style().imageLocation.toString());
		// Runs with listeners detached: it syncs the type from the combo and sets widget
		// visibility for the loaded type.
		updateWidgets();
		hookup();

		preview.repaint();
	}
	public Object getObject() {
		// Copies all widget values back into the model before returning it, so callers see the
		// current widget state.
		style().type = (MxBackgroundStyle.BackgroundPaint)cstyle.getSelectedItem();
		style().minColor = minColor.getColor();
		style().maxColor = maxColor.getColor();
		style().imageLocation.value = iimage.getText();
		style().imagePlacement = (MxBackgroundStyle.BackgroundImage)istyle.getSelectedItem();
		return super.getObject();
	}

	/*****************************************************************************************
	 * Inner classes.
	 *****************************************************************************************/

	/**
	 * Background preview...
	 */
	private final static class Preview extends JComponent {
		/**
		 * Reads the owner's widgets and model on every paint, so it holds no state of its own.
		 */
		private final GpBackgroundChooserPanel owner;
		private Preview(GpBackgroundChooserPanel m) {
			owner = m;
		}
		/**
		 * First fills the background from the paint type, then draws the image on top. Paint types
		 * not listed (including 1) leave the area unpainted.
		 */
		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			//paint the paint...
			switch (owner.style().type.value()) {
				case 0      : g2.setColor(owner.minColor.getColor());
															g2.fillRect(0, 0, getWidth(), getHeight());
															break;
				case 2 :
											           // Horizontal gradient from the min colour at the
											           // left edge to the max colour at the right edge.
											           g2.setPaint(new GradientPaint(0, 0, owner.minColor.getColor(), getWidth(), 0, owner.maxColor.getColor()));
											           g2.fillRect(0, 0, getWidth(), getHeight());
											           break;
				case 3 :
											          // Vertical gradient from the min colour at the top
											          // to the max colour at the bottom.
											          g2.setPaint(new GradientPaint(0, 0, owner.minColor.getColor(), 0, getHeight(), owner.maxColor.getColor()));
											          g2.fillRect(0, 0, getWidth(), getHeight());
								                      break;
				// Diagonal gradient from the top-left corner to the bottom-right corner.
				case 4     : g2.setPaint(new GradientPaint(0, 0, owner.minColor.getColor(), getWidth(), getHeight(), owner.maxColor.getColor()));
		                                        		 g2.fillRect(0, 0, getWidth(), getHeight());
														break;
				case 5 :
											          // Diagonal gradient from the bottom-left corner to
											          // the top-right corner.
											          g2.setPaint(new GradientPaint(0, getHeight(), owner.minColor.getColor(), getWidth(), 0, owner.maxColor.getColor()));
											          g2.fillRect(0, 0, getWidth(), getHeight());
								                      break;
				default :
					//nothing....
					break;
			}

			//paint the image...
			String imageName = owner.iimage.getText();
			// An empty file text skips the image entirely, leaving only the painted background.
			if (null == imageName || imageName.length() > 0) {
				MxImageHeap.ImageEntry entry;
				try {
					// If the image lookup throws FileNotFoundException, painting stops after the
					// background, with no image drawn.
					entry = MxImageHeap.getImageEntry(imageName);
				} catch (FileNotFoundException fnf) {
					return;
				}
				// Splits the area into a 3 x 3 grid. A 90 x 60 preview gives 30 x 20 cells, so
				// placement 0 draws at (30,20) and placement 5 at (60,40).
				int w = getWidth() / 3;
				int h = getHeight() / 3;

				switch (((MxBackgroundStyle.BackgroundImage)owner.istyle.getSelectedItem()).value()) {
					case 0     :
											// Placement 0 puts the image in the centre cell, 1
											// stretches it over the whole area, and 2 to 5 use the
											// four corner cells. Other values draw nothing.
											g2.drawImage(entry.getImage(), w, h, w, h, null);
											break;
					case 1      :
											g2.drawImage(entry.getImage(), 0, 0, getWidth(), getHeight(), null);
						break;
					case 2  :
											g2.drawImage(entry.getImage(), 0, 0, w, h, null);
						break;
					case 3    :
											g2.drawImage(entry.getImage(), w * 2, 0, w, h, null);
										break;
					case 4  :
											g2.drawImage(entry.getImage(), 0, h * 2, w, h, null);
											break;
					case 5  :
											g2.drawImage(entry.getImage(), w * 2, h * 2, w, h, null);
							break;
					}
			}
		}
	}


	/**
	 * Helper component.
	 */
	private static class GpComponentPanel extends JPanel {
		/**
		 * A titled group whose layout and preferred size are delegated to GpLabeledComponent
		 * helpers, with the border insets added.
		 */
		private final GpLabeledComponent[] widgets;

		public GpComponentPanel(String header, GpLabeledComponent[] widgets) {
			this.widgets = widgets;
			setBorder(new TitledBorder(new EtchedBorder(), header));
			GpLabeledComponent.addTo(this, widgets);
		}
		public void doLayout() {
			Insets insets = getInsets();
			// Hands the helper the area inside the border insets.
			GpLabeledComponent.layout(widgets, insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);

		}
		public Dimension getPreferredSize() {
			// The border insets are added to the helper's size so the title and etched border fit.
			Dimension d = GpLabeledComponent.getPreferredSize(widgets);
			Insets insets = getInsets();
			d.width += insets.left + insets.right;
			d.height += insets.top + insets.bottom;
			return d;
		}
	}
}
