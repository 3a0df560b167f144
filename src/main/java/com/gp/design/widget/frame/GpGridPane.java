/*
 * Edits the grid part of a frame style: three captioned rows for grid colour, grid stroke and
 * strip colour, then five checkboxes for grid lines, strips and the zero level. All children are
 * placed by hand in doLayout. reset copies eight MxFrameStyle fields into the editors, and apply
 * writes the same eight back. addActionListener gives one listener to all eight editors, so an
 * owner hears about any change.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.chart.MxFrameStyle;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.color.GpColorField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Editor for the grid of a frame: grid and strip colors, grid stroke, and which grid lines,
 * strips and zero level are shown. reset copies a frame style into the widgets and apply writes
 * them back.
 */
class GpGridPane extends JPanel
{
	/**
	 * The stroke combo box is built from MxElementStyle.Stroke constants, which apply casts the
	 * selection back to.
	 */
	private final GpLabeledComponent gridColor = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.GridColor", "Grid color:"), new GpColorField());
	private final GpLabeledComponent gridStroke = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.GridStroke", "Grid stroke:"),
			new MxLocalizedConstantComboBox(MxElementStyle.Stroke.class));
	private final GpLabeledComponent stripColor = new GpLabeledComponent(
			MxResourceRepository.getLocalString("%FrameChooser.StripColor", "Strip color:"), new GpColorField());
	/**
	 * The checkboxes have no captions of their own and are stacked below the rows, one per line.
	 */
	private final JCheckBox hGrid = new JCheckBox(MxResourceRepository.getLocalString("%FrameChooser.HGrid", "Horizontal grid"));
	private final JCheckBox vGrid = new JCheckBox(MxResourceRepository.getLocalString("%FrameChooser.VGrid", "Vertical grid"));
	private final JCheckBox hStrip = new JCheckBox(MxResourceRepository.getLocalString("%FrameChooser.HStrip", "Horizontal strips"));
	private final JCheckBox vStrip = new JCheckBox(MxResourceRepository.getLocalString("%FrameChooser.VStrip", "Vertical strips"));
	private final JCheckBox zeroLevel = new JCheckBox(MxResourceRepository.getLocalString("%FrameChooser.ZeroLevel", "Show zero level"));

	/**
	 * Only these three take part in the caption-aligned form; the checkboxes are laid out
	 * separately.
	 */
	private final GpLabeledComponent[] widgets = {gridColor, gridStroke, stripColor};
	/**
	 * Stacked in this order below the labeled rows.
	 */
	private final JCheckBox[] checks = {hGrid, vGrid, hStrip, vStrip, zeroLevel};

	public GpGridPane()
	{
		// With a null layout, positions come only from doLayout.
		super(null);
		GpLabeledComponent.addTo(this, widgets);
		for (int i=0; i<checks.length; i++)
		{
			// A non-opaque checkbox lets the pane's background show through.
			checks[i].setOpaque(false);
			add(checks[i]);
		}
		// The tips go on the editors alone, keyed by the MxFrameStyle field each one edits.
		gridColor.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "gridColor"));
		gridStroke.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "gridStroke"));
		stripColor.widget.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "stripColor"));
		hGrid.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "isHGridVisible"));
		vGrid.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "isVGridVisible"));
		hStrip.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "isHStripVisible"));
		vStrip.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "isVStripVisible"));
		zeroLevel.setToolTipText(MxResourceRepository.getToolTip(MxFrameStyle.class, "showZeroLevel"));
	}

	/**
	 * Covers the three row editors and each checkbox.
	 */
	public void addActionListener(ActionListener l)
	{
		((GpColorField)gridColor.widget).addActionListener(l);
		((JComboBox)gridStroke.widget).addActionListener(l);
		((GpColorField)stripColor.widget).addActionListener(l);
		for (int i=0; i<checks.length; i++)
			checks[i].addActionListener(l);
	}

	/**
	 * Undoes addActionListener only when given the same listener instance.
	 */
	public void removeActionListener(ActionListener l)
	{
		((GpColorField)gridColor.widget).removeActionListener(l);
		((JComboBox)gridStroke.widget).removeActionListener(l);
		((GpColorField)stripColor.widget).removeActionListener(l);
		for (int i=0; i<checks.length; i++)
			checks[i].removeActionListener(l);
	}

	public void doLayout()
	{
		Insets ins = getInsets();
		// The checkboxes start at the y returned just below the last row and stack downward at
		// their preferred heights.
		int y = GpLabeledComponent.layout(widgets, ins.left, ins.top,
				getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);
		for (int i=0; i<checks.length; i++)
		{
			Dimension d = checks[i].getPreferredSize();
			checks[i].setBounds(ins.left, y, d.width, d.height);
			y += d.height;
		}
	}

	public Dimension getPreferredSize()
	{
		Insets ins = getInsets();
		Dimension size = GpLabeledComponent.getPreferredSize(widgets);
		// Mirrors doLayout: the width is the widest of form and checkboxes, and the height is the
		// form plus every checkbox height.
		for (int i=0; i<checks.length; i++)
		{
			Dimension d = checks[i].getPreferredSize();
			size.width = Math.max(size.width, d.width);
			size.height += d.height;
		}
		size.width += ins.left + ins.right;
		size.height += ins.top + ins.bottom;
		return size;
	}

	/**
	 * frame must not be null; each of the eight fields is copied into its editor.
	 */
	public void reset(MxFrameStyle frame)
	{
		((GpColorField)gridColor.widget).setColor(frame.gridColor);
		((JComboBox)gridStroke.widget).setSelectedItem(frame.gridStroke);
		((GpColorField)stripColor.widget).setColor(frame.stripColor);
		hGrid.setSelected(frame.isHGridVisible);
		vGrid.setSelected(frame.isVGridVisible);
		hStrip.setSelected(frame.isHStripVisible);
		vStrip.setSelected(frame.isVStripVisible);
		zeroLevel.setSelected(frame.showZeroLevel);
	}

	public void apply(MxFrameStyle frame)
	{
		frame.gridColor = ((GpColorField)gridColor.widget).getColor();
		// The cast holds because the combo box offers only Stroke constants.
		frame.gridStroke = (MxElementStyle.Stroke)((JComboBox)gridStroke.widget).getSelectedItem();
		frame.stripColor = ((GpColorField)stripColor.widget).getColor();
		frame.isHGridVisible = hGrid.isSelected();
		frame.isVGridVisible = vGrid.isSelected();
		frame.isHStripVisible = hStrip.isSelected();
		frame.isVStripVisible = vStrip.isSelected();
		frame.showZeroLevel = zeroLevel.isSelected();
	}
}
