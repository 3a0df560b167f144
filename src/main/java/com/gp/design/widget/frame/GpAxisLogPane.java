/*
 * Builds a Swing editor for a log-scale style, with a type combo and an integer base field.
 * `reset` and `apply` copy between these widgets and an `MxLogScaleStyle`. The pane listens to the
 * base field's focus, so that leaving the field notifies the action listeners registered through
 * `addActionListener`, as pressing Enter would. `setEnabled` passes the enabled state down to both
 * editors.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.axis.MxLogScaleStyle;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class GpAxisLogPane extends JPanel implements FocusListener
{
    public final GpLabeledComponent type = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Log.Type", "Type:"),
            new MxLocalizedConstantComboBox(
                MxLogScaleStyle.LogScaleType.class)
            );
    public final GpLabeledComponent base = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Log.Base", "Base:"),
            new GpIntegerField(2));
    /**
     * Rows are laid out in this order, type above base, whatever order the components were added
     * in.
     */
    private GpLabeledComponent[] widgets = new GpLabeledComponent[]{type, base};

//-------------------------------------------------------------------
    public GpAxisLogPane()
    {
        type.widget.setToolTipText(MxResourceRepository.getToolTip(MxLogScaleStyle.class, "type"));
        base.widget.setToolTipText(MxResourceRepository.getToolTip(MxLogScaleStyle.class, "base"));
        // `doLayout` is overridden, so this add order only registers the children and does not
        // place them.
        add(base);
        add(type);

        ((GpIntegerField)base.widget).addFocusListener(this);
    }
//-------------------------------------------------------------------
    public void addActionListener(ActionListener listener)
    {
        ((JComboBox)type.widget).addActionListener(listener);
        ((GpIntegerField)base.widget).addActionListener(listener);
    }
//-------------------------------------------------------------------
    public void removeActionListener(ActionListener listener)
    {
        ((JComboBox)type.widget).removeActionListener(listener);
        ((GpIntegerField)base.widget).removeActionListener(listener);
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
    }
//-------------------------------------------------------------------
    public void setEnabled(boolean isEnabled)
    {
        super.setEnabled(isEnabled);
        // Swing's `JPanel.setEnabled` does not cascade to children, so each editor is enabled or
        // disabled explicitly.
        base.widget.setEnabled(isEnabled);
        type.widget.setEnabled(isEnabled);
    }
//-------------------------------------------------------------------
    public Dimension getPreferredSize()
    {
        Insets insets = getInsets();
        Dimension retVal = GpLabeledComponent.getPreferredSize(widgets);
        // Preferred size is the rows' combined size plus the insets on each side.
        retVal.width  += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;
        return retVal;
    }
//-------------------------------------------------------------------
    public void reset(MxLogScaleStyle logScale)
    {
        ((JComboBox)type.widget).setSelectedItem(logScale.type);
        ((GpIntegerField)base.widget).setInteger (logScale.base);
    }
//-------------------------------------------------------------------
    public void apply(MxLogScaleStyle logScale)
    {
        logScale.type = (MxLogScaleStyle.LogScaleType) ((JComboBox)type.widget).getSelectedItem();
        // The base is read back as whatever integer the field currently holds.
        logScale.base = ((GpIntegerField)base.widget).getInteger();
    }
//-------------------------------------------------------------------
    public void focusGained(final FocusEvent fe)
    {
    }
//-------------------------------------------------------------------
    // Leaving the field notifies its action listeners, as pressing Enter would
    public void focusLost(final FocusEvent fe)
    {
        // The synthetic event uses the field as its source, an empty command string and no
        // modifiers.
        ActionEvent event = new ActionEvent(fe.getSource(), ActionEvent.ACTION_PERFORMED, "", 0);
        // Only the base field registers this listener, so the source is that field, reached here
        // through a `JTextField` cast to get its listeners.
        ActionListener[] listeners = ((JTextField) fe.getSource()).getActionListeners();
        // Every listener fires on each focus loss, even if the value did not change.
        for(int i=0;i<listeners.length;i++)
            listeners[i].actionPerformed(event);
    }
//-------------------------------------------------------------------
}
