/*
 * Edits the date/time scale settings of an axis: a calendar unit and an integer step for both
 * major and minor ticks. reset loads an MxDateTimeScaleStyle into the four editors and apply
 * writes them back. doLayout and getPreferredSize both work from the same widgets array through
 * GpLabeledComponent. Action listeners can be attached and detached as a group, and leaving either
 * step field fires its action listeners so a focus change reports the edit.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.axis.MxDateTimeScaleStyle;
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

class GpAxisDateTimePane extends JPanel implements FocusListener
{
  /**
   * Both unit combos list the MxDateTimeScaleStyle.CalendarUnit constants.
   */
  public final GpLabeledComponent majorUnit = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.DateTime.MajorUnit", "Major unit:"),
                                                                     new MxLocalizedConstantComboBox(MxDateTimeScaleStyle.CalendarUnit.class)),

  majorStep = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.DateTime.MajorStep", "Major step:"),
                                                                     new GpIntegerField(2)),

  minorUnit = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.DateTime.MinorUnit", "Minor unit:"),
                                                                     new MxLocalizedConstantComboBox(MxDateTimeScaleStyle.CalendarUnit.class)),

  minorStep = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.DateTime.MinorStep", "Minor step:"),
                                                                     new GpIntegerField(2));

  /**
   * The order used for layout and preferred size; here units come before steps, unlike the add
   * calls in the constructor.
   */
  private GpLabeledComponent[] widgets = {majorUnit, majorStep, minorUnit, minorStep};

  public GpAxisDateTimePane()
  {
    majorUnit.widget.setToolTipText(MxResourceRepository.getToolTip(MxDateTimeScaleStyle.class, "majorUnit"));
    minorUnit.widget.setToolTipText(MxResourceRepository.getToolTip(MxDateTimeScaleStyle.class, "minorUnit"));
    majorStep.widget.setToolTipText(MxResourceRepository.getToolTip(MxDateTimeScaleStyle.class, "majorStep"));
    minorStep.widget.setToolTipText(MxResourceRepository.getToolTip(MxDateTimeScaleStyle.class, "minorStep"));

    add(majorStep);
    add(majorUnit);
    add(minorStep);
    add(minorUnit);
    ((GpIntegerField) majorStep.widget).addFocusListener(this);
    ((GpIntegerField) minorStep.widget).addFocusListener(this);
  }

  /**
   * Covers all four editors, and removeActionListener detaches from exactly the same four.
   */
  public void addActionListener(ActionListener listener)
  {
    ((JComboBox) majorUnit.widget).addActionListener(listener);
    ((GpIntegerField) majorStep.widget).addActionListener(listener);
    ((JComboBox) minorUnit.widget).addActionListener(listener);
    ((GpIntegerField) minorStep.widget).addActionListener(listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    ((JComboBox) majorUnit.widget).removeActionListener(listener);
    ((GpIntegerField) majorStep.widget).removeActionListener(listener);
    ((JComboBox) minorUnit.widget).removeActionListener(listener);
    ((GpIntegerField) minorStep.widget).removeActionListener(listener);
  }

  public void doLayout()
  {
    Insets insets = getInsets();
    GpLabeledComponent.layout(widgets, insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
  }

  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    // Container.setEnabled does not reach child components, so each editor is switched explicitly;
    // the GpLabeledComponent wrappers themselves are left unchanged.
    majorUnit.widget.setEnabled(b);
    majorStep.widget.setEnabled(b);
    minorUnit.widget.setEnabled(b);
    minorStep.widget.setEnabled(b);
  }

  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    Dimension size = GpLabeledComponent.getPreferredSize(widgets);
    // Preferred size is the labeled editors' combined size plus this pane's insets on each side,
    // with no extra rows.
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
    return size;
  }

  /**
   * Selects each unit constant and fills each step from axis; apply reads them back in the same
   * order.
   */
  public void reset(MxDateTimeScaleStyle axis)
  {
    ((JComboBox) majorUnit.widget).setSelectedItem(axis.majorUnit);
    ((GpIntegerField) majorStep.widget).setInteger(axis.majorStep);
    ((JComboBox) minorUnit.widget).setSelectedItem(axis.minorUnit);
    ((GpIntegerField) minorStep.widget).setInteger(axis.minorStep);
  }

  public void apply(MxDateTimeScaleStyle axis)
  {
    // The casts rely on the combos holding only CalendarUnit items, which follows from building
    // them from that class.
    axis.majorUnit = (MxDateTimeScaleStyle.CalendarUnit) ((JComboBox) majorUnit.widget).getSelectedItem();
    axis.majorStep = ((GpIntegerField) majorStep.widget).getInteger();
    axis.minorUnit = (MxDateTimeScaleStyle.CalendarUnit) ((JComboBox) minorUnit.widget).getSelectedItem();
    axis.minorStep = ((GpIntegerField) minorStep.widget).getInteger();
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  {
    // Replays an ACTION_PERFORMED event from the step field to each of its action listeners,
    // including any added by addActionListener, so tabbing away commits the value. The cast
    // assumes GpIntegerField is a JTextField.
    ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "", 0);
    ActionListener[] actionListeners = ((JTextField) e.getSource()).getActionListeners();
    for (int loopCounter = 0; loopCounter < actionListeners.length; loopCounter++)
    {
      actionListeners[loopCounter].actionPerformed(ae);
    }
  }
}
