/*
 * Edits the frame part of a frame style through eight captioned rows and one checkbox. The rows
 * and the checkbox are placed by hand in doLayout, because the pane has no layout manager. reset
 * copies nine fields of an MxFrameStyle into the editors, and apply writes the same nine fields
 * back. addActionListener hands one listener to every editor, so an owner hears about any change
 * and can tell the editors apart by event source.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.color.GpColorField;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor for the frame itself: decoration type, outline and wall colors, frame size, axis
 * placements and whether the X axis sits inside the frame. reset copies a frame style into the
 * widgets and apply writes them back.
 */
class GpFrameStylePane extends JPanel
{
	/**
	 * Each row pairs a localized caption with its editor; this combo box is built from the
	 * FrameDecoration constants, which apply casts the selection back to.
	 */
	private final GpLabeledComponent type = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.Type", "Type:"),
			new MxLocalizedConstantComboBox(MxFrameStyle.FrameDecoration.class));
	private final GpLabeledComponent outline = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.Outline", "Outline:"), new GpColorField());
	private final GpLabeledComponent lightColor = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.LightColor", "Light color:"), new GpColorField());
	private final GpLabeledComponent darkColor = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.DarkColor", "Dark color:"), new GpColorField());
	private final GpLabeledComponent wallColor = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.WallColor", "Wall color:"), new GpColorField());
	/**
	 * The size row holds a GpIntegerField, which apply reads with getInteger.
	 */
	private final GpLabeledComponent frameSize = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.FrameSize", "Frame size:"), new GpIntegerField(1));
	private final GpLabeledComponent leftAxis = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.LeftAxis", "Left axis:"),
			new MxLocalizedConstantComboBox(MxFrameStyle.AxisPlacement.class));
	private final GpLabeledComponent rightAxis = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.RightAxis", "Right axis:"),
			new MxLocalizedConstantComboBox(MxFrameStyle.AxisPlacement.class));
	/**
	 * The checkbox is not a captioned row, so doLayout places it below the form on its own.
	 */
	private final JCheckBox xAxisInside = new JCheckBox(MxResourceRepository.getLocalString("%FrameChooser.XAxisInside", "X axis inside"));

	/**
	 * widgets gives the top-to-bottom row order; colors and combos regroup the same rows by editor
	 * type, so each group can be cast once when listeners are added or removed.
	 */
	private final GpLabeledComponent[] widgets = {type, outline, lightColor, darkColor, wallColor, frameSize, leftAxis, rightAxis};
	private final GpLabeledComponent[] colors = {outline, lightColor, darkColor, wallColor};
	private final GpLabeledComponent[] combos = {type, leftAxis, rightAxis};

	public GpFrameStylePane()
	{
		// With a null layout every child gets its bounds only from doLayout; a child added here
		// without being placed there stays at zero size.
		super(null);
		GpLabeledComponent.addTo(this, widgets);
		xAxisInside.setOpaque(false);
		add(xAxisInside);
		// The tips are set on the editors alone, so the captions show none; the keys are the
		// MxFrameStyle field names the editors map to.
		type.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "type"));
		outline.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "outline"));
		lightColor.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "lightColor"));
		darkColor.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "darkColor"));
		wallColor.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "wallColor"));
		frameSize.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "frameSize"));
		leftAxis.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "leftAxisPlacement"));
		rightAxis.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "rightAxisPlacement"));
		xAxisInside.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "xAxisInside"));
		// Leaving the size field commits it, as pressing Enter would.
		frameSize.widget.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// The event names the field as its source, so listeners cannot tell a focus loss
				// from an Enter press; it is sent on every focus loss, even when nothing was
				// typed.
				JTextField field = (JTextField)frameSize.widget;
				ActionEvent ae = new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "", 0);
				ActionListener[] listeners = field.getActionListeners();
				for (int i=0; i<listeners.length; i++)
					listeners[i].actionPerformed(ae);
			}
		});
	}

	/**
	 * Reaches all nine editors: four colour fields, three combo boxes, the size field and the
	 * checkbox.
	 */
	public void addActionListener(ActionListener l)
	{
		for (int i=0; i<colors.length; i++)
			((GpColorField)colors[i].widget).addActionListener(l);
		for (int i=0; i<combos.length; i++)
			((JComboBox)combos[i].widget).addActionListener(l);
		((GpIntegerField)frameSize.widget).addActionListener(l);
		xAxisInside.addActionListener(l);
	}

	/**
	 * Undoes addActionListener only when given the same listener instance.
	 */
	public void removeActionListener(ActionListener l)
	{
		for (int i=0; i<colors.length; i++)
			((GpColorField)colors[i].widget).removeActionListener(l);
		for (int i=0; i<combos.length; i++)
			((JComboBox)combos[i].widget).removeActionListener(l);
		((GpIntegerField)frameSize.widget).removeActionListener(l);
		xAxisInside.removeActionListener(l);
	}

	public void doLayout()
	{
		Insets ins = getInsets();
		// layout returns the y just below the last row's gap, and the checkbox starts there; the
		// height is not used to stretch anything.
		int y = GpLabeledComponent.layout(widgets, ins.left, ins.top,
				getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);
		xAxisInside.setBounds(ins.left, y, xAxisInside.getPreferredSize().width, xAxisInside.getPreferredSize().height);
	}

	public Dimension getPreferredSize()
	{
		Insets ins = getInsets();
		Dimension size = GpLabeledComponent.getPreferredSize(widgets);
		Dimension d = xAxisInside.getPreferredSize();
		// The width is the wider of form and checkbox, and the heights add up because the checkbox
		// sits below the form.
		size.width = Math.max(size.width, d.width) + ins.left + ins.right;
		size.height += d.height + ins.top + ins.bottom;
		return size;
	}

	/**
	 * frame must not be null; its fields are read directly.
	 */
	public void reset(MxFrameStyle frame)
	{
		((JComboBox)type.widget).setSelectedItem(frame.type);
		((GpColorField)outline.widget).setColor(frame.outline);
		((GpColorField)lightColor.widget).setColor(frame.lightColor);
		((GpColorField)darkColor.widget).setColor(frame.darkColor);
		((GpColorField)wallColor.widget).setColor(frame.wallColor);
		((GpIntegerField)frameSize.widget).setInteger(frame.frameSize);
		((JComboBox)leftAxis.widget).setSelectedItem(frame.leftAxisPlacement);
		((JComboBox)rightAxis.widget).setSelectedItem(frame.rightAxisPlacement);
		xAxisInside.setSelected(frame.xAxisInside);
	}

	/**
	 * The casts rely on the combo boxes having been built from FrameDecoration and AxisPlacement
	 * constants.
	 */
	public void apply(MxFrameStyle frame)
	{
		frame.type = (MxFrameStyle.FrameDecoration)((JComboBox)type.widget).getSelectedItem();
		frame.outline = ((GpColorField)outline.widget).getColor();
		frame.lightColor = ((GpColorField)lightColor.widget).getColor();
		frame.darkColor = ((GpColorField)darkColor.widget).getColor();
		frame.wallColor = ((GpColorField)wallColor.widget).getColor();
		frame.frameSize = ((GpIntegerField)frameSize.widget).getInteger();
		frame.leftAxisPlacement = (MxFrameStyle.AxisPlacement)((JComboBox)leftAxis.widget).getSelectedItem();
		frame.rightAxisPlacement = (MxFrameStyle.AxisPlacement)((JComboBox)rightAxis.widget).getSelectedItem();
		frame.xAxisInside = xAxisInside.isSelected();
	}
}
