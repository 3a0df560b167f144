/*
 * Wraps a three-tab editor for a whole MxAxisStyle behind GpPanel's getObject and setObject. The
 * tab pane keeps one working style. setObject copies the given style into it and pushes it to
 * every tab with reset, while getObject pulls every tab into it with apply and returns a copy.
 * Switching tabs also runs apply, and changing the scale type tells the group tab whether the axis
 * is a category axis.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.design.widget.misc.GpFormatChooserPanel;
import com.gp.design.widget.misc.GpPanel;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GpAxisChooserPanel extends GpPanel
{
  private AxisTabbedPane panel = new AxisTabbedPane(this);

  public Object getObject()
  {
    panel.apply();
    // Returns style.copy() rather than the working style the tabs keep editing.
    return (MxAxisStyle)panel.style.copy();
  }

  public void setObject(Object object)
  {
    (((MxAxisStyle)object)).copyInto(panel.style);
    panel.reset();
  }

  public GpAxisChooserPanel()
  {
    setLayout(new GridLayout(1,1));
    add(panel);
    // Loads default MxAxisStyle values into every tab; the field initializer has already built
    // panel by this point.
    setObject(new MxAxisStyle());
  }

  private static final class AxisTabbedPane extends JTabbedPane implements ChangeListener, ItemListener 
  {
    private final GpAxisStylePane axisStyle;
    private final GpFormatChooserPanel labelFormat, parseFormat;
    private final GpAxisGroupPane groupPane;
    private final MxAxisStyle style; 
    private final GpAxisChooserPanel owner;
    
    public AxisTabbedPane(GpAxisChooserPanel theOwner) 
    {
      owner = theOwner;
      axisStyle = new GpAxisStylePane();
      labelFormat = new GpFormatChooserPanel(); 
      parseFormat = new GpFormatChooserPanel();
      groupPane = new GpAxisGroupPane();
      style = new MxAxisStyle();
      
      addTab(MxResourceRepository.getLocalString("%Axis.Style",  "Style"), axisStyle);
      
      labelFormat.setBorder(new TitledBorder(new EtchedBorder(), 
            MxResourceRepository.getLocalString("%Axis.FormatPane.LabelFormat",  "Label format")));
      parseFormat.setBorder(new TitledBorder(new EtchedBorder(), 
            MxResourceRepository.getLocalString("%Axis.FormatPane.ParseFormat",  "Parse format")));

      JPanel panel = new JPanel(new GridLayout(2,1));
      panel.add(labelFormat);
      panel.add(parseFormat);     
      addTab(MxResourceRepository.getLocalString("%Axis.Format", "Format"), panel);
      addTab(MxResourceRepository.getLocalString("%Axis.Group",     "Group"), groupPane);
      
      // Tab switches trigger apply, and item events from the basic pane's type combo drive
      // updateWidgets on the group tab.
      addChangeListener(this);
      ((JComboBox)axisStyle.basic.type.widget).addItemListener(this);
    }

    public void apply() 
    {
      axisStyle.apply(style);
      groupPane.apply(style.groupStyle);
      style.labelFormat = (MxFormatStyle)labelFormat.getObject();
      style.parseFormat = (MxFormatStyle)parseFormat.getObject();
    }

    public void reset() 
    {
      axisStyle.reset(style);
      groupPane.reset(style.groupStyle);
      labelFormat.setObject(style.labelFormat);
      parseFormat.setObject(style.parseFormat);
    }

    public void stateChanged(ChangeEvent e)
    {
      apply();
    }

    public void itemStateChanged(ItemEvent e)
    {
      MxAxisStyle.ScaleType type = (MxAxisStyle.ScaleType) ((JComboBox) axisStyle.basic.type.widget).getSelectedItem();
      // Only CATEGORY counts. The combo's current selection is read rather than the event's item,
      // so every item event gives the group tab the selection now showing.
      boolean isCategory = type == MxAxisStyle.ScaleType.CATEGORY;
      groupPane.updateWidgets(isCategory); 
    }
  }
}
