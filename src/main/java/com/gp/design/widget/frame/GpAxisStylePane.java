/*
 * Builds an editor for an axis style from five sub-panels (basic, title, label, logarithm,
 * date/time), set in a row above a live preview of a sample axis. reset pushes an MxAxisStyle into
 * every sub-panel, and apply pulls their values back into one. Each sub-panel reports edits to
 * actionPerformed, which only repaints the preview. The preview's paint then calls apply to read
 * the current values before drawing. Choosing a scale type in the basic panel runs updateWidgets,
 * which enables only the controls that matter for that scale.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.chart.axis.axis.MxChartAxis;
import com.gp.client.graphics.swing.MxAWTGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own listener: as ItemListener it watches the scale-type combo box, and as
 * ActionListener it receives edits from all five sub-panels.
 */
public class GpAxisStylePane extends JPanel implements ItemListener, ActionListener
{
    public final GpAxisBasicPane basic = new GpAxisBasicPane();
    public final GpAxisTitlePane title = new GpAxisTitlePane();
    public final GpAxisLabelPane label = new GpAxisLabelPane();
    public final GpAxisLogPane log = new GpAxisLogPane();
    public final GpAxisDateTimePane date = new GpAxisDateTimePane();
    /**
     * Preview area; it keeps a back reference to this panel so its paint can call apply.
     */
    private AxisPane pane = new AxisPane(this);
    /**
     * Columns stacking label over date/time and title over logarithm; doLayout puts them to the
     * right of basic.
     */
    private VerticalPane vp1, vp2;

    public GpAxisStylePane()
    {
        // Every sub-panel edit ends in actionPerformed, so any change repaints the preview.
        basic.addActionListener(this);
        title.addActionListener(this);
        label.addActionListener(this);
        log.addActionListener(this);
        date.addActionListener(this);
        ((JComboBox)basic.type.widget).addItemListener(this);

        basic.setBorder(new TitledBorder(new EtchedBorder(),MxResourceRepository.getLocalString("%Axis.StylePane.Basic", "Basic")));
        // Sizes are fixed here because doLayout reads getWidth and getHeight of the parts instead
        // of asking a layout manager; without these calls the parts would be placed with zero
        // width.
        basic.setSize(basic.getPreferredSize());
        add(basic);

        title.setBorder(new TitledBorder(new EtchedBorder(),MxResourceRepository.getLocalString("%Axis.StylePane.Title", "Title")));
        label.setBorder(new TitledBorder(new EtchedBorder(),MxResourceRepository.getLocalString("%Axis.StylePane.Label", "Label")));
        title.setSize(title.getPreferredSize());
        label.setSize(label.getPreferredSize());

        date.setBorder(new TitledBorder(new EtchedBorder(),MxResourceRepository.getLocalString("%Axis.StylePane.DateTime", "Date/Time")));
        date.setSize(date.getPreferredSize());
        // Date/time and logarithm start disabled; updateWidgets enables each only for its own
        // scale type.
        enable(date, false);

        log.setBorder(new TitledBorder(new EtchedBorder(),MxResourceRepository.getLocalString("%Axis.StylePane.Logarithm", "Logarithm")));
        log.setSize(log.getPreferredSize());
        enable(log, false);

        add(pane);
        reset(new MxAxisStyle());

        vp1 = new VerticalPane(label, date);
        vp2 = new VerticalPane(title, log);
        add(vp1);
        add(vp2);
    }

    @Override
    public void doLayout()
    {
        // Puts basic, vp1 and vp2 side by side at the shared height from getMaxHeight. The preview
        // gets everything below that, 2 px in from the left and right, hence the width minus 4.
        Insets ins = this.getInsets();
        int height = getMaxHeight();
        basic.setBounds(ins.left, ins.top,
                            basic.getWidth(), height);
        vp1.setBounds(ins.left+basic.getWidth(), ins.top,
                            vp1.getWidth(), height);
        vp2.setBounds(ins.left+basic.getWidth()+vp1.getWidth(), ins.top, 
                            vp2.getWidth(), height);
        pane.setBounds(ins.left+2, ins.top+height, 
                            getWidth()-ins.left-ins.right-4, getHeight()-ins.top-ins.bottom-height);
    }
    
    /**
     * Tallest of the three top columns, so all three share one row height.
     */
    private int getMaxHeight()
    {
        return Math.max(basic.getHeight(), Math.max(vp1.getHeight(), vp2.getHeight()));
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Example: with zero insets and column widths 200, 180 and 220, the width is 600 and the
        // height is the tallest column plus 100 for the preview.
        Insets ins = this.getInsets();
        Dimension size = new Dimension(ins.left+ins.right,
                                       ins.top+ins.bottom);
        size.width += basic.getWidth()+vp1.getWidth()+vp2.getWidth();  // we don't actually key off the preferred width.  therefore we'll just cheat. 
        size.height += getMaxHeight()+size.width/6;                    // make the preview circa 1/6 as wide as the whole thing.
        return size;
    }

    @Override
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so a containing layout is told not to shrink the panel below
        // the computed size.
        return this.getPreferredSize();
    }

    public void itemStateChanged(ItemEvent e) 
    {
        // Only the scale-type combo box is registered, but this source check keeps any other item
        // event from toggling controls.
        if (e.getSource() == basic.type.widget) 
        {
            updateWidgets();
        }
    }

    public void updateWidgets()
    {
        // Reads the scale from the combo box rather than from a style, so it follows the selection
        // before apply runs.
        MxAxisStyle.ScaleType type = (MxAxisStyle.ScaleType)((JComboBox)basic.type.widget).getSelectedItem();

        // Per scale value: 0 enables bucketing only; 1 enables absolute and limits; 2 is like 1
        // plus the logarithm panel; 3 enables bucketing, absolute and the date/time panel but not
        // limits. Any other value leaves every control as it was.
        switch (type.value())
        {
            case 0:
                enable(log, false);
                enable(date, false);
                basic.isBucketed.setEnabled(true);
                basic.isAbsolute.setEnabled(false);
                basic.limits.setEnabled(false);
                break;
            case 1:
                enable(log, false);
                enable(date, false);
                basic.isBucketed.setEnabled(false);
                basic.isAbsolute.setEnabled(true);
                basic.limits.setEnabled(true);
                break;
            case 2:
                enable(log, true);
                enable(date, false);
                basic.isBucketed.setEnabled(false);
                basic.isAbsolute.setEnabled(true);
                basic.limits.setEnabled(true);
                break;
            case 3:
                enable(log, false);
                enable(date, true);
                basic.isBucketed.setEnabled(true);
                basic.isAbsolute.setEnabled(true);
                basic.limits.setEnabled(false);
                break;
        }
    }
    
    private void enable(JComponent comp, boolean enable)
    {
        comp.setEnabled(enable);
    }

    public void reset(MxAxisStyle style)
    {
        // Each sub-panel gets its matching part of the style, and basic receives the whole style.
        basic.reset(style);
        title.reset(style.titleStyle);
        label.reset(style.labelStyle);
        log.reset(style.logStyle);
        date.reset(style.dateTimeStyle);
    }

    public void apply(MxAxisStyle style)
    {
        basic.apply(style);
        title.apply(style.titleStyle);
        label.apply(style.labelStyle);
        log.apply(style.logStyle);
        date.apply(style.dateTimeStyle);
        // Also hands this style object to the preview, which draws it on its next paint.
        pane.style = style;
    }

    public void actionPerformed(ActionEvent e)
    {
        // An edit only schedules a repaint; the new values are read while painting.
        pane.repaint();
    }

    //
    // The pane within the style panel that draws the sample axis
    //
    static class AxisPane extends JPanel
    {
        /**
         * Style drawn by the preview; it is refilled from the widgets on every paint.
         */
        MxAxisStyle style;
        /**
         * Graphics wrapper reused across paints; it points at the Swing Graphics only while one
         * paint is running.
         */
        final MxAWTGraphics msg;
        private JComponent subpane;
        final GpAxisStylePane owner;

        public AxisPane(GpAxisStylePane owner)
        {
            // A 1x1 grid makes the single drawing subpane fill the bordered panel.
            super(new GridLayout(1,1));
            this.owner = owner;
            this.style = new MxAxisStyle();
            this.msg = MxAWTGraphics.newGraphics();

            subpane = new JComponent() 
            {
                public void paintComponent(Graphics g)
                {
                    Insets ins = getInsets();
                    
                    // Clears the inner area to white, stopping one pixel short on the right and
                    // bottom.
                    g.setColor(Color.white);
                    g.fillRect(ins.left, ins.top,
                                        getWidth()-ins.left-ins.right-1, getHeight()-ins.top-ins.bottom-1);
                    // A 2 px margin on every side keeps the axis off the border.
                    ins.left += 2;
                    ins.right += 2;
                    ins.top += 2;
                    ins.bottom += 2;
                    // Copies the current widget values into style before drawing, so the preview
                    // shows edits not yet applied elsewhere.
                    owner.apply(style);
                    MxChartAxis axis = new MxChartAxis(style, Color.blue, 3, 
                                                                            style.isReversed, 4);
                    // The sample labels depend on the scale type; see getLabelArray.
                    axis.initialize(getLabelArray(style.type.value()));
                    try
                    {
                        msg.setGraphics((Graphics2D)g);
                        MxInsets axisIns = new MxInsets();
                        // The same layout runs three times. The first two passes reuse axisIns, so
                        // the second pass sizes the axis with whatever that object holds after the
                        // first. The last pass gets a fresh MxInsets, which leaves axisIns as it
                        // is for positioning below.
                        axis.layoutX(msg, getWidth()-ins.left-ins.right-axisIns.left-axisIns.right, 
                                                          getHeight()-ins.top-ins.bottom-axisIns.top-axisIns.bottom, axisIns);

                        axis.layoutX(msg, getWidth()-ins.left-ins.right-axisIns.left-axisIns.right, 
                                                          getHeight()-ins.top-ins.bottom-axisIns.top-axisIns.bottom, axisIns);

                        axis.layoutX(msg, getWidth()-ins.left-ins.right-axisIns.left-axisIns.right, 
                                                          getHeight()-ins.top-ins.bottom-axisIns.top-axisIns.bottom, new MxInsets());

                        // The horizontal start adds the right inset unless the axis is reversed,
                        // in which case it adds the left inset.
                        axis.setScreenLocation(ins.left+(!style.isReversed?axisIns.right:axisIns.left), ins.top+axisIns.top);

                        axis.paint(msg, 0, ins.top+axisIns.top, 0, 0, style.drawLine);
                        // Detaches the Swing Graphics so the wrapper does not keep it after
                        // painting.
                        msg.setGraphics(null);
                    }
                    catch (MxLayoutFailedException e) {return;}
                }
            };

            setBorder(new EtchedBorder());
            add(subpane);
        }

        /**
         * Seven localized category names, used as labels for scale type 0.
         */
        private final String[] categoryLabels = new String[]
                                                {
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.Africa", "Africa"),
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.Asia", "Asia"),
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.Antarctica", "Antarctica"),
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.Europe", "Europe"),
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.NorthAmerica", "North America"),
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.SouthAmerica", "South America"),
                                                    MxResourceRepository.getLocalString("%Axis.StylePane.Oceania", "Oceania")
                                                };
        /**
         * Shared two-slot buffer: normal and log labels overwrite it in place, so a returned array
         * changes on the next call.
         */
        private final String[] numberLabels = new String[2];
        /**
         * Seven date labels, refilled on each call to getDateTimeLabels.
         */
        private final String[] dateTimeLabels = new String[7];

        final String[] getLabelArray(int scaleType)
        {
            String[] labelsArray;
            // 0 gives categories, 1 linear numbers, 2 log numbers and 3 dates; any other value
            // also gives date labels.
            switch (scaleType)
            {
                case 0: labelsArray = categoryLabels; break;
                case 1: labelsArray = getNormalLabels(); break;
                case 2: labelsArray = getLogLabels(); break;
                case 3: labelsArray = getDateTimeLabels(); break;
                default: return getDateTimeLabels();
            }
            return labelsArray;
            
        }

        private String[] getNormalLabels()
        {
            // The parse format wins unless its style is NONE, in which case the label format is
            // used.
            NumberFormat nf = style.parseFormat.style!=MxFormatStyle.Style.NONE?
                                                        style.parseFormat.getNumberFormat():
                                                        style.labelFormat.getNumberFormat();
            // Two ticks, 0 and 1, are enough to show the number format.
            numberLabels[0] = nf.format(0);
            numberLabels[1] = nf.format(1);
            return numberLabels;
        }
        private String[] getLogLabels()
        {
            NumberFormat nf = style.parseFormat.style!=MxFormatStyle.Style.NONE?
                                                        style.parseFormat.getNumberFormat():
                                                        style.labelFormat.getNumberFormat();
            // Log samples run from 1 to 100.
            numberLabels[0] = nf.format(1);
            numberLabels[1] = nf.format(100);
            return numberLabels;
        }

        private String[] getDateTimeLabels()
        {
            DateFormat df = (style.parseFormat.style!=MxFormatStyle.Style.NONE)?
                                                        style.parseFormat.getDateFormat():
                                                        style.labelFormat.getDateFormat();
            // Starts six minor steps before now, so the seventh label falls on the current time.
            // Example: with a step of 2 and a unit whose value is the day field, labels run from
            // 12 days ago to today in 2-day steps.
            Calendar calendar = Calendar.getInstance();
            calendar.add(style.dateTimeStyle.minorUnit.value(),
                                        -(dateTimeLabels.length-1)*style.dateTimeStyle.minorStep);
            // Every slot is filled, and each iteration advances by the minor step.
            for (int i=0; i<dateTimeLabels.length; i++)
            {
                dateTimeLabels[i] = df.format(calendar.getTime());
                calendar.add(style.dateTimeStyle.minorUnit.value(), style.dateTimeStyle.minorStep);
            }
            return dateTimeLabels;
        }
    }
}
