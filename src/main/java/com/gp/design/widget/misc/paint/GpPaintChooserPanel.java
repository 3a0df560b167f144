/*
 * Edits a paint style through a palette combo, a paint-kind combo, a vertical checkbox, an image
 * file field, a gradient slider, a display-only colour-space strip and a live preview. setObject
 * loads a private model from the given style and fills the controls while listeners are detached.
 * Combo, checkbox and image changes then run updateWidgets, which pulls the control values into
 * the model through accept, shows only the controls that fit the paint kind and repaints the
 * preview. Slider moves only run accept and repaint the preview. getObject runs accept before it
 * returns the model, and it also pushes the chosen palette into the shared default colour space.
 */
package com.gp.design.widget.misc.paint;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxPaintStyle;
import com.gp.api.styles.elements.MxPaletteStyle;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.ValueChangedEvent;
import com.gp.design.widget.ValueChangedListener;
import com.gp.design.widget.color.GpColorSpace;
import com.gp.design.widget.color.GpColorSpacePanel;
import com.gp.design.widget.frame.GpLabeledComponent;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class GpPaintChooserPanel extends GpPanel 
		implements ValueChangedListener, ItemListener, ActionListener {
	/**
	 * Working style owned by this panel: setObject replaces it, and accept overwrites its fields
	 * from the controls.
	 */
	private MxPaintStyle model;
	private final GpGradientSlider slider = new GpGradientSlider();
	private final JComboBox paint = new MxLocalizedConstantComboBox(
		MxElementStyle.Paint.class 
	);
	private final JComboBox palette = new MxLocalizedConstantComboBox( 
		MxPaletteStyle.class
	);
	private final JCheckBox isVertical = new JCheckBox();
	private final GpButtonField.FileChooser image = new GpButtonField.FileChooser( MxFileFilter.ImageFilters );
	private final Preview preview = new Preview(this);
	private final GpColorSpacePanel csp = new GpColorSpacePanel(false);
	/**
	 * Layout code indexes this array by position: 0 is the palette row, 1 paint, 2 isVertical and
	 * 3 image.
	 */
	private final GpLabeledComponent[] widgets = new GpLabeledComponent[]{
		new GpLabeledComponent( MxResourceRepository.getLocalString("%PaintChooser.Palette", "Palette:" ), palette ),
		new GpLabeledComponent( MxResourceRepository.getLocalString("%PaintChooser.Paint", "Paint:" ), paint ),
		new GpLabeledComponent( MxResourceRepository.getLocalString("%PaintChooser.IsVertical", "IsVertical:" ), isVertical),
		new GpLabeledComponent( MxResourceRepository.getLocalString("%PaintChooser.Image", "Image:" ), image),
	};
	
	public GpPaintChooserPanel() {
		paint.setToolTipText( MxResourceRepository.getToolTip(
			
			MxPaintStyle.class
			
		, "paint" ) );
		palette.setToolTipText( MxResourceRepository.getToolTip( 
			
			MxPaintStyle.class				
			
		, "palette" ) );
		isVertical.setToolTipText( MxResourceRepository.getToolTip( 
			
			MxPaintStyle.class				
				
		, "isVertical" ) );
		image.setToolTipText( MxResourceRepository.getToolTip(
			MxPaintStyle.class								
		, "image" ) );
	
		GpLabeledComponent.addTo(this, widgets);
		add(slider);
		add(preview);
		add(csp);
		csp.setEnabled(false);
		hookup();
		// Loading a default style fills every control and runs updateWidgets once, so the model is
		// set before the panel is shown.
		setObject( new MxPaintStyle() );
	}
	/**
	 * Pairs with unhook so that setObject can set controls without each set firing updateWidgets,
	 * whose accept would overwrite model fields from controls that are not yet loaded.
	 */
	private void hookup() {
		paint.addItemListener(this);
		palette.addItemListener(this);
		isVertical.addItemListener(this);
		image.addValueChangedListener(this);
		slider.addActionListener(this);		
	}
	private void unhook() {
		paint.removeItemListener(this);
		palette.removeItemListener(this);
		isVertical.removeItemListener(this);
		image.removeValueChangedListener(this);
		slider.removeActionListener(this);		
	}
	public Dimension getPreferredSize() {
		// The image row is left out because doLayout puts it in the isVertical row's slot, and
		// updateWidgets never shows both rows at once.
		GpLabeledComponent[] components = new GpLabeledComponent[ widgets.length - 1 ];
		for( int i = 0; i < components.length; i++ ) components[i] = widgets[i];
		Dimension capDim = GpLabeledComponent.getPreferredSize(components);
		// The colour strip sits below the palette row at that combo's width, so its height adds to
		// the label column.
		capDim.height += csp.getPreferredHeight(components[0].widget.getPreferredSize().width);
		// Adds a square preview whose side equals the height, plus a 4-pixel gap; for example, a
		// height of 120 widens the panel by 124.
		capDim.width += capDim.height + 4;
		capDim.height += slider.getPreferredSize().height;
		return capDim;
	}
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	public void doLayout() {
		final Insets insets = getInsets();		
		// The preview is square, with a side equal to the inner height less the slider row beneath
		// it.
		final int previewSize = getHeight() - insets.top - insets.bottom - slider.getPreferredSize().height;
		GpLabeledComponent.layout(widgets, 
			insets.left, 
			insets.top, 
			getWidth() - insets.left - insets.right - previewSize - 4, 
			getHeight() - insets.top - insets.bottom
		);
		// Validating the palette row first gives its widget real bounds, which the colour strip's
		// size and position depend on.
		widgets[0].validate();
		csp.setSize( widgets[0].widget.getWidth(), csp.getPreferredHeight( widgets[0].widget.getWidth() ) );
		csp.setLocation( widgets[0].widget.getX(), widgets[1].getY());
		// Rows 1 to 3 move down by the strip's height plus 2, so the strip fits between the
		// palette and paint rows.
		for( int i = 1; i < widgets.length; i++ )
			widgets[i].setLocation( widgets[i].getX(), widgets[i].getY() + csp.getHeight() + 2 );
		widgets[3].setBounds(widgets[2].getBounds());	
		preview.setBounds( getWidth() - insets.right - previewSize, 
			insets.top, 
			previewSize,
			previewSize );
		slider.setBounds( getWidth() - insets.right - previewSize, 
			insets.top + previewSize + 2, 
			previewSize,
			slider.getPreferredSize().height);			
	}
	public void setObject(Object obj) {
		unhook();
		// Throws ClassCastException unless obj is an MxPaintStyle.
		model = (MxPaintStyle)( (MxPaintStyle)obj ).copy();
		paint.setSelectedItem(model.paint);
		palette.setSelectedItem(model.palette);
		isVertical.setSelected(model.isVertical);
		image.setText(model.image.toString());
		// Model bounds are percentages and the slider works in fractions, so max 75 becomes 0.75.
		slider.setuBound(	
			((float)model.max)/100f
		);
		slider.setlBound(	
			((float)model.min)/100f
		);
		
		hookup();
		updateWidgets();		
	}
	public Object getObject() {
		accept();
		// Side effect on shared state: the default colour space takes the palette chosen here.
		GpColorSpace.Default.setPalette( model.palette );
		return model;
	}
	private void accept() {
		// The conversion truncates and clamps to 0..100; for example, 0.756 gives 75 and 1.2 gives
		// 100.
		model.min = Math.max( 0, Math.min( 100, (int)( slider.getlBound() * 100f ) ) );
		model.max = Math.max( 0, Math.min( 100, (int)( slider.getuBound() * 100f ) ) );
		model.paint = (MxElementStyle.Paint)paint.getSelectedItem();
		model.palette = (MxPaletteStyle)palette.getSelectedItem();
		model.isVertical = isVertical.isSelected();
		model.image.value = image.getText();
	}
	public void valueChanged(ValueChangedEvent event) {
		updateWidgets();
	}	
	public void itemStateChanged(ItemEvent event) {
		updateWidgets();
	}
	/**
	 * A slider move changes only min and max, so control visibility is left alone.
	 */
	public void actionPerformed(ActionEvent event) {
		accept();		
		preview.repaint();
	}
	private void updateWidgets() {
		// Runs first so that model.paint holds the combo's current choice before the switch reads
		// it.
		accept();
		// show only the controls that apply to the selected paint kind
		switch(model.paint.value()) {
			case MxElementStyle.Paint.Plain:
			case MxElementStyle.Paint.Pattern:
				setEnabled(image, false);
				slider.setEnabled(false);
				slider.setVisible(false);
				setEnabled(isVertical, false);
			break;
			case MxElementStyle.Paint.Shade:				
			case MxElementStyle.Paint.Light:
				setEnabled(image, false);
				slider.setEnabled(true);
				slider.setVisible(true);
				setEnabled(isVertical, true);
			break;
			case MxElementStyle.Paint.Image:
				setEnabled(image, true);
				slider.setEnabled(false);
				slider.setVisible(false);
				setEnabled(isVertical, false);
			break;
			default:
			break;
			}
		// The slider's gradient sample takes the palette's first colour and the current paint
		// kind.
		slider.getGradientStyle().color = 
				model.palette.getColor(0);
			slider.getGradientStyle().setPaintStyle(
				model.paint
			);		
			csp.setModel( new GpColorSpace( model.palette ) );		
			preview.repaint();				
	}
	/**
	 * Hides the parent labelled row so the label goes with the control; obj must already have a
	 * parent.
	 */
	private void setEnabled(JComponent obj, boolean enabled) {
		obj.getParent().setVisible(enabled);
		obj.setEnabled(enabled);
	}
	/**
	 * Fills its inner area with the model's sample style and calls accept first, so any repaint
	 * shows the current control values.
	 */
	private static class Preview extends JComponent {
		private final MxAWTGraphics mxg;
		private final GpPaintChooserPanel panel;
		private Preview(GpPaintChooserPanel panel) {
			this.panel = panel;
			this.mxg = MxAWTGraphics.newGraphics();
		}
		public void paintComponent(Graphics graphics) {
			mxg.setGraphics( (Graphics2D)graphics );
			Insets ins = getInsets();
			panel.accept();			
			mxg.drawRectangle( 
				ins.left, 
				ins.top, 				
				getWidth() - ins.left - ins.right,
				getHeight() - ins.top - ins.bottom,
				null,
				panel.model.getSampleStyle()
			);			
			// Detaching the Graphics keeps the wrapper from holding it after this paint ends.
			mxg.setGraphics(null);			
		}		
	}
}
