/*
 * Builds a Swing editor for an axis label style. Orientation and color are laid out as labeled
 * rows, and three checkboxes are placed below them by hand. `addActionListener` hands one listener
 * to all five editors, so outside code hears about any change. Selecting multilevel disables the
 * multiline checkbox. `reset` and `apply` copy between the widgets and an `MxAxisLabelStyle`.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.axis.MxAxisLabelStyle;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.color.GpColorField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class GpAxisLabelPane extends JPanel
{
    public final GpLabeledComponent orientation = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Label.Orientation", "Orientation:"),
            new MxLocalizedConstantComboBox(
                MxStandardConstants.TextOrientation.class)
            );
    public final GpLabeledComponent color = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Label.Color", "Color:"),
            new GpColorField());
    public final JCheckBox  isMultiline = new JCheckBox(
            MxResourceRepository.getLocalString("%Axis.Label.IsMultiline", "Is Multiline")
            );
    public final JCheckBox  isMultiLevel = new JCheckBox(
            MxResourceRepository.getLocalString("%Axis.Label.IsMultilevel", "Is Multilevel")
            );
    public final JCheckBox isHideOverlapped = new JCheckBox(
            MxResourceRepository.getLocalString("%Axis.Label.HideOverlapped", "Hide Overlapped")
    );
    /**
     * Only the captioned rows go through `GpLabeledComponent.layout`; `doLayout` positions the
     * checkboxes relative to the last row.
     */
    private GpLabeledComponent[] widgets = new GpLabeledComponent[]{orientation, color};

//-------------------------------------------------------------------
    public GpAxisLabelPane()
    {
        orientation.widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisLabelStyle.class, "color"));
        color      .widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisLabelStyle.class, "color"));
        isMultiline       .setToolTipText(MxResourceRepository.getToolTip(MxAxisLabelStyle.class, "isMultiline"));
        isMultiLevel      .setToolTipText(MxResourceRepository.getToolTip(MxAxisLabelStyle.class, "isMultilevel"));
        isHideOverlapped  .setToolTipText(MxResourceRepository.getToolTip(MxAxisLabelStyle.class, "isHideOverlapped"));

        // `doLayout` is overridden, so the default layout manager never positions these children,
        // and the add order does not affect placement.
        add(orientation);
        add(color);
        add(isMultiline);
        add(isMultiLevel);
        add(isHideOverlapped);

        // The checkboxes are sized once here because `doLayout` only calls `setLocation` on them.
        isMultiLevel    .setSize(isMultiLevel.getPreferredSize());
        isMultiline     .setSize(isMultiline.getPreferredSize());
        isHideOverlapped.setSize(isHideOverlapped.getPreferredSize());

        // Multiline is only editable while multilevel is off
        isMultiLevel.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                // Disabling multiline leaves its selection as it is, so `apply` still writes that
                // value. `reset`'s `setSelected` fires this listener whenever multilevel actually
                // changes, so the enabled state follows the loaded style.
                isMultiline.setEnabled(!isMultiLevel.isSelected());
            }
        });
    }
//-------------------------------------------------------------------
    public void addActionListener(ActionListener listener)
    {
        ((JComboBox)orientation.widget).addActionListener(listener);
        ((GpColorField)color.widget).addActionListener(listener);
        // The same listener is added to every editor, so removing it needs the matching
        // `removeActionListener` call.
        isMultiline.addActionListener(listener);
        isMultiLevel.addActionListener(listener);
        isHideOverlapped.addActionListener(listener);
    }
//-------------------------------------------------------------------
    public void removeActionListener(ActionListener listener)
    {
        ((JComboBox)orientation.widget).removeActionListener(listener);
        ((GpColorField)color.widget).removeActionListener(listener);
        isMultiline.removeActionListener(listener);
        isMultiLevel.removeActionListener(listener);
        isHideOverlapped.removeActionListener(listener);
    }
//-------------------------------------------------------------------
    public void doLayout()
    {
        Insets insets = getInsets();

        GpLabeledComponent.layout(widgets,
                insets.left,
                insets.top,
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);

        // `y` is the bottom edge of the color row, which is the last labeled row.
        int y =widgets[widgets.length - 1].getY() + widgets[widgets.length - 1].getHeight();

        isMultiline.setLocation(insets.left, y);
        // Multilevel shares the first checkbox row, 4 pixels to the right of multiline;
        // hide-overlapped goes on a second row beneath multiline.
        isMultiLevel.setLocation(insets.left + isMultiline.getWidth() + 4, y);
        isHideOverlapped.setLocation(insets.left, y + isMultiline.getHeight());
    }
//-------------------------------------------------------------------
    public Dimension getPreferredSize()
    {
        Insets insets = getInsets();
        Dimension retVal = GpLabeledComponent.getPreferredSize(widgets);

        // The width needed by the checkbox row, for example 90+100+4=194. If the labeled rows
        // prefer 150, the width becomes 194 before insets are added.
        int mw = isMultiline.getPreferredSize().width + isMultiLevel.getPreferredSize().width + 4;

        retVal.width = Math.max(retVal.width, mw);

        retVal.width  += insets.left + insets.right;
        // Two checkbox rows are counted using multilevel's height for each, plus a 2-pixel gap.
        retVal.height += insets.top + insets.bottom + isMultiLevel.getPreferredSize().height * 2 + 2;

        return retVal;
    }
//-------------------------------------------------------------------
    public void reset(MxAxisLabelStyle axisLabel)
    {
        ((JComboBox)orientation.widget).setSelectedItem(axisLabel.orientation);
        ((GpColorField)color.widget).setColor          (axisLabel.color);
        isMultiline .           setSelected            (axisLabel.isMultiline);
        isMultiLevel.           setSelected            (axisLabel.isMultilevel);
        isHideOverlapped.       setSelected            (axisLabel.isHideOverlapped);
    }
//-------------------------------------------------------------------
    public void apply(MxAxisLabelStyle axisLabel)
    {
        // A null selection in the combo makes the orientation null.
        axisLabel.orientation = (MxStandardConstants.TextOrientation) ((JComboBox)orientation.widget).getSelectedItem();
        axisLabel.color       = ((GpColorField)color.widget).getColor();
        axisLabel.isMultiline = isMultiline.isSelected();
        axisLabel.isMultilevel = isMultiLevel.isSelected();
        axisLabel.isHideOverlapped = isHideOverlapped.isSelected();
    }
//-------------------------------------------------------------------
}
