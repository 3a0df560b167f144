/*
 * Edits the title part of an axis style: text, font, color and margin as labeled rows, followed by
 * multiline and visible check boxes. reset copies an MxAxisTitleStyle into the widgets, and apply
 * copies them back. addActionListener forwards one listener to all six inputs, so the owning panel
 * hears every edit. When a text field loses focus, the loss is turned into an action event, so a
 * typed title reaches listeners even without pressing Enter.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.axis.MxAxisTitleStyle;
import com.gp.design.widget.color.GpColorField;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class GpAxisTitlePane extends JPanel implements FocusListener
{
    // fields to be seen by the whole world
    public final GpLabeledComponent title = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.Title.Title", "Title:"), new JTextField());
    public final GpLabeledComponent font = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.Title.Font", "Font:"), new GpButtonField.FontChooser());
    public final GpLabeledComponent color = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.Title.Color", "Color:"), new GpColorField());
    public final JCheckBox isMultiline = new JCheckBox(MxResourceRepository.getLocalString("%Axis.Title.IsMultiline", "Is Multiline"));
    public final JCheckBox isVisible = new JCheckBox(MxResourceRepository.getLocalString("%Axis.Title.IsVisible", "Is Visible"));
    public final GpLabeledComponent margin = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.Title.Margin", "Margin:"), new GpIntegerField());

    // fields essential to this class
    private GpLabeledComponent[] widgets = {title, font, color, margin};

        
    public GpAxisTitlePane()
    {
        // tip gathering
        title.widget.setToolTipText(MxResourceRepository.getToolTip(
                                        MxAxisTitleStyle.class, "text"));
        font.widget.setToolTipText(MxResourceRepository.getToolTip(
                                        MxTextStyle.class, "font"));
        color.widget.setToolTipText(MxResourceRepository.getToolTip(
                                        MxTextStyle.class, "foreground"));
        isMultiline.setToolTipText(MxResourceRepository.getToolTip(
                                        MxTextStyle.class, "isMultiline"));
        isVisible.setToolTipText(MxResourceRepository.getToolTip(
                                        MxAxisTitleStyle.class, "isVisible"));
        margin.widget.setToolTipText(MxResourceRepository.getToolTip(
                                        MxAxisTitleStyle.class, "margin"));
        add(title);
        add(font);
        add(color);
        add(margin);
        add(isMultiline);
        add(isVisible);
        // The check boxes need an explicit size because doLayout only sets their location; without
        // this they would stay zero-size.
        this.isVisible.setSize(isVisible.getPreferredSize());
        this.isMultiline.setSize(isMultiline.getPreferredSize());
        ((JTextField)title.widget).addFocusListener(this);
        ((GpButtonField.FontChooser)font.widget).addFocusListener(this);
        ((GpIntegerField)margin.widget).addFocusListener(this);
    }

    /**
     * Registers one listener on all six inputs; the color field gets action events but is not
     * registered for focus.
     */
    public void addActionListener(ActionListener l)
    {
        ((JTextField)title.widget).addActionListener(l);
        ((GpButtonField.FontChooser)font.widget).addActionListener(l);
        ((GpColorField)color.widget).addActionListener(l);
        isMultiline.addActionListener(l);
        isVisible.addActionListener(l);
        ((GpIntegerField)margin.widget).addActionListener(l);
    }

    /**
     * Mirrors addActionListener, so a listener is removed from every input it was added to.
     */
    public void removeActionListener(ActionListener l)
    {
        ((JTextField)title.widget).removeActionListener(l);
        ((GpButtonField.FontChooser)font.widget).removeActionListener(l);
        ((GpColorField)color.widget).removeActionListener(l);
        isMultiline.removeActionListener(l);
        isVisible.removeActionListener(l);
        ((GpIntegerField)margin.widget).removeActionListener(l);
    }


    @Override
    public void doLayout()
    {
        Insets ins = this.getInsets();
        GpLabeledComponent.layout(this.widgets, ins.left, ins.top, 
                                                                this.getWidth()-ins.left-ins.right, this.getHeight()-ins.top-ins.bottom);
        // Bottom edge of the last labeled row (margin); the two check boxes stack below it.
        int y = widgets[widgets.length-1].getY()+widgets[widgets.length-1].getHeight();
        isMultiline.setLocation(ins.left, y);
        isVisible.setLocation(ins.left, y+isMultiline.getHeight()); 
    }

    @Override
    public Dimension getPreferredSize()
    {
        Insets ins = this.getInsets();
        Dimension size = GpLabeledComponent.getPreferredSize(widgets);
        size.width += ins.left+ins.right;
        // Adds two check-box rows, both sized by the height of isVisible.
        size.height += ins.top+ins.bottom+isVisible.getPreferredSize().height*2;
        return size;
    }


    public void reset(MxAxisTitleStyle titlestyle)
    {
        //
        // transfer data from the style object to the widgets
        //
        ((JTextField)title.widget).setText(titlestyle.text.toString());
        ((GpButtonField.FontChooser)font.widget).setModelFont(titlestyle.font);
        ((GpColorField)color.widget).setColor(titlestyle.foreground);
        isMultiline.setSelected(titlestyle.isMultiline);
        isVisible.setSelected(titlestyle.isVisible);
        ((GpIntegerField)margin.widget).setInteger(titlestyle.margin);
    }

    public void apply(MxAxisTitleStyle titlestyle)
    {
        //
        // transfer data from the widget panel to the style object
        //
        titlestyle.text.value = ((JTextField)title.widget).getText();
        // The text is written through text.value just above, while reset reads it with toString.
        titlestyle.font = ((GpButtonField.FontChooser)font.widget).getModelFont();
        titlestyle.foreground = ((GpColorField)color.widget).getColor();
        titlestyle.isMultiline = isMultiline.isSelected();
        titlestyle.isVisible = isVisible.isSelected();
        titlestyle.margin = ((GpIntegerField)margin.widget).getInteger();
    }

    /**
     * Required by FocusListener; gaining focus needs no action.
     */
    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
        // Builds an event with an empty command and no modifiers, whose source is the component
        // that lost focus.
        ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "", 0);
        ActionListener[] listeners = null;
        // Only sources that are JTextField instances, subclasses included, have their action
        // listeners fired. For any other source, listeners stays null and the loop does nothing.
        if (e.getSource() instanceof JTextField)
        {
            listeners = ((JTextField)e.getSource()).getActionListeners();
        }
        for (int i=0; listeners!=null && i<listeners.length; i++)
        {
            // Calls the listeners directly, in array order, instead of going through the
            // component.
            listeners[i].actionPerformed(ae);
        }
    }

}
