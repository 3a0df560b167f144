/*
 * Builds a Swing editor for one axis group style. `reset` copies the fields of an
 * `MxAxisGroupStyle` into the widgets, and `apply` writes the widget values back into a style
 * object the caller passes in. The labeled rows and the multiline checkbox sit in a nested
 * `TopPanel` at the top of the pane, and the format chooser fills the rest. `updateWidgets`
 * switches between showing the format chooser and showing the separator row. `TopPanel` lays out
 * the rows itself and reads the outer pane's widget array to place the checkbox.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.axis.MxAxisGroupStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.color.GpColorField;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpFormatChooserPanel;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class GpAxisGroupPane extends JPanel
{
    /**
     * Each labeled component pairs a localized caption, with English fallback text, and an editor
     * widget. `reset` and `apply` cast `.widget` back to its concrete type, so changing a widget
     * class here means changing those casts too.
     */
    private final GpLabeledComponent font  = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Title.Font", "Font:"),
            new GpButtonField.FontChooser());
    private final GpLabeledComponent color = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Title.Color", "Color:"),
            new GpColorField());
    private final GpLabeledComponent evenBack = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Group.EvenBackground", "Even Background:"),
            new GpColorField());
    private final JCheckBox isMultiline = new JCheckBox(
            MxResourceRepository.getLocalString("%Axis.Title.IsMultiline", "Is Multiline")
            );
    private final GpFormatChooserPanel format = new GpFormatChooserPanel();

    private final GpLabeledComponent separator = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Group.Separator", "Separator:"),
            new JTextField());
    private final GpLabeledComponent hAlign = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Group.HAlignment", "Horizontal alignment"),
            new MxLocalizedConstantComboBox(
                MxStandardConstants.HAlignment.class)
            );
    private final GpLabeledComponent vAlign = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Group.VAlignment", "Vertical alignment"),
            new MxLocalizedConstantComboBox(
                MxStandardConstants.VAlignment.class)
            );
    private final GpLabeledComponent skipLabels = new GpLabeledComponent(
            MxResourceRepository.getLocalString("%Axis.Group.SkipLabels", "Skip labels:"),
            new GpIntegerField(1));
    /**
     * `TopPanel` stores this pane and is built before `widgets` is assigned, but it reads
     * `widgets` only during layout and size queries, after construction has finished.
     */
    private final JPanel panel =  new TopPanel(this);
    /**
     * Row order comes from this array, and `TopPanel.doLayout` relies on `separator` being last.
     * `isMultiline` is left out because it has no caption, so it is positioned by hand.
     */
    private final GpLabeledComponent[] widgets = new GpLabeledComponent[]{font, color, evenBack,
                                                                          hAlign, vAlign, skipLabels, separator};

//-------------------------------------------------------------------
    public GpAxisGroupPane()
    {
        // Tooltips come from the property names of the style classes.
        font      .widget.setToolTipText(MxResourceRepository.getToolTip(MxTextStyle.class       , "font"));
        // The color row's tooltip comes from the `foreground` property, which is the field that
        // `reset` and `apply` use for this widget.
        color     .widget.setToolTipText(MxResourceRepository.getToolTip(MxTextStyle.class       , "foreground"));
        evenBack  .widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisGroupStyle.class, "evenBackground"));
        isMultiline      .setToolTipText(MxResourceRepository.getToolTip(MxTextStyle.class       , "isMultiline"));
        // From here on, the tooltip is set on the labeled wrapper rather than on its inner widget.
        separator         .setToolTipText(MxResourceRepository.getToolTip(MxAxisGroupStyle.class, "separator"));
        hAlign            .setToolTipText(MxResourceRepository.getToolTip(MxAxisGroupStyle.class, "hAlign"));
        vAlign            .setToolTipText(MxResourceRepository.getToolTip(MxAxisGroupStyle.class, "vAlign"));
        skipLabels        .setToolTipText(MxResourceRepository.getToolTip(MxAxisGroupStyle.class, "skipLabels"));

        // `TopPanel` overrides `doLayout`, so the add order here does not decide placement; the
        // `widgets` array and the manual checkbox placement do.
        panel.add(font);
        panel.add(color);
        panel.add(isMultiline);
        panel.add(evenBack);
        panel.add(hAlign);
        panel.add(vAlign);
        panel.add(skipLabels);
        panel.add(separator);
        // The checkbox needs an explicit size because `TopPanel.doLayout` only moves it and never
        // sizes it.
        isMultiline.setSize(isMultiline.getPreferredSize());

        setLayout(new BorderLayout());
        // `BorderLayout` gives the north component its preferred height, which comes from
        // `TopPanel.getPreferredSize`.
        add(panel, BorderLayout.NORTH);

        format.setBorder(new TitledBorder(MxResourceRepository.getLocalString("%Axis.Group.Format", "Format")));
        add(format, BorderLayout.CENTER);
    }
//-------------------------------------------------------------------
    public void reset(MxAxisGroupStyle axisGroup)
    {
        ((GpButtonField.FontChooser)  font .widget).setModelFont(axisGroup.font);
        ((GpColorField) color.widget).setColor    (axisGroup.foreground);
        ((GpColorField) evenBack.widget).setColor (axisGroup.evenBackground);
        isMultiline .                 setSelected (axisGroup.isMultiline);
        ((JTextField)   separator.widget).setText (axisGroup.separator);

        // The chooser holds the format as a plain object, and `apply` casts it back to
        // `MxFormatStyle`.
        format.setObject(axisGroup.format);

        ((JComboBox)hAlign.widget).setSelectedItem(axisGroup.hAlign);
        ((JComboBox)vAlign.widget).setSelectedItem(axisGroup.vAlign);

        ((GpIntegerField)skipLabels.widget).setInteger (axisGroup.skipLabels);
    }
//-------------------------------------------------------------------
    public void apply(MxAxisGroupStyle axisGroup)
    {
        // Mutates the given style in place, mirroring `reset` field by field. If `reset` was not
        // called first, the style receives whatever the widgets currently hold.
        axisGroup.font         = ((GpButtonField.FontChooser)  font .widget).getModelFont();
        axisGroup.foreground   = ((GpColorField) color.widget).getColor();
        axisGroup.evenBackground = ((GpColorField)evenBack.widget).getColor();
        axisGroup.isMultiline  =  isMultiline.isSelected();
        axisGroup.separator    = ((JTextField)   separator.widget).getText();
        axisGroup.format       = (MxFormatStyle)  format.getObject();

        // If no item is selected, the combo returns null, so the alignment becomes null.
        axisGroup.hAlign =   (MxStandardConstants.HAlignment)((JComboBox)hAlign.widget).getSelectedItem();
        axisGroup.vAlign = (MxStandardConstants.VAlignment)((JComboBox)vAlign.widget).getSelectedItem();

        axisGroup.skipLabels   = ((GpIntegerField)skipLabels.widget).getInteger ();
    }
//-------------------------------------------------------------------
    public Dimension getPreferredSize()
    {
        // The pane reports a zero preferred size whatever it contains, while the north strip is
        // still sized from `TopPanel`'s own preferred size.
        return new Dimension(0,0);
    }
//-------------------------------------------------------------------
    public void updateWidgets(final boolean idEnabled)
    {
        // When `idEnabled` is true, the separator row is shown and the format chooser is hidden;
        // when false, the reverse. Both enabled and visible state are switched, so a hidden editor
        // is also disabled.
        format.setEnabled(!idEnabled);
        format.setVisible(!idEnabled);

        separator.setEnabled(idEnabled);
        separator.setVisible(idEnabled);
    }
//-------------------------------------------------------------------
    private static final class TopPanel extends JPanel
    {
        /**
         * `TopPanel` is a static nested class, so this reference is how it reaches the outer
         * pane's widgets, separator and checkbox.
         */
        private final GpAxisGroupPane owner;
//-------------------------------------------------------------------
        public TopPanel(GpAxisGroupPane pane)
        {
            this.owner = pane;
            // The 5-pixel empty border supplies the insets used by both `doLayout` and
            // `getPreferredSize`.
            setBorder(new EmptyBorder(5,5,5,5));
        }
//-------------------------------------------------------------------
        public void doLayout()
        {
            Insets insets = getInsets();

            // The labeled rows get half the panel width, starting at the top-left inset.
            GpLabeledComponent.layout(owner.widgets,
                    insets.left, insets.top,
                    getWidth()/2, getHeight());

            // `y` starts at the top of the separator row. When that row is hidden, the checkbox
            // takes its slot; otherwise it sits directly below it.
            int y = owner.widgets[owner.widgets.length - 1].getY();

            // The checkbox goes below the separator row only while that row is shown
            if (owner.separator.isVisible())
            {
                y += owner.widgets[owner.widgets.length - 1].getHeight();
            }

            owner.isMultiline.setLocation(insets.left, y);
        }
//-------------------------------------------------------------------
        public Dimension getPreferredSize()
        {
            // Example: rows preferring 100x140 and a 20-pixel checkbox give 100 by 140+20+4=164,
            // and the 5-pixel insets make that 110x174.
            Dimension retVal = GpLabeledComponent.getPreferredSize(owner.widgets);

            retVal.height += owner.isMultiline.getPreferredSize().height + 4;

            Insets insets = getInsets();

            retVal.width  += insets.left + insets.right;
            retVal.height += insets.top + insets.bottom;

            return retVal;
        }
//-------------------------------------------------------------------
    }
//-------------------------------------------------------------------
}
