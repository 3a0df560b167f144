/*
 * Edits the basic settings of an axis style: scale type, label count, scale bounds, limits and
 * boolean flags. reset copies an MxAxisStyle into the editors and apply writes them back, so a
 * caller loads with reset and reads the result with apply. doLayout and getPreferredSize share one
 * geometry: the labeled editors are placed via GpLabeledComponent, and the check boxes go in two
 * columns anchored to the bottom edge. Leaving any of the three text fields fires that field's
 * action listeners, so a focus change reports an edit the way Enter does.
 */
package com.gp.design.widget.frame;

import com.gp.MxResourceRepository;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.misc.GpButtonField;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class GpAxisBasicPane extends JPanel implements FocusListener
{
  /**
   * Each field pairs a localized label with its editor. The scale type combo lists the constants
   * of MxAxisStyle.ScaleType.
   */
  public final GpLabeledComponent type      = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.BasicPane.Type", "Type:"),
                                                                     new MxLocalizedConstantComboBox(MxAxisStyle.ScaleType.class)),

  labelCount    = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.BasicPane.LabelCount", "Label count:"),
                                                                     new GpIntegerField(0)),

  scaleMin      = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.BasicPane.ScaleMin", "Scale min:"),
                                                                     new JTextField()),

  scaleMax      = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.BasicPane.ScaleMax", "Scale max:"),
                                                                     new JTextField()),

  limits        = new GpLabeledComponent(MxResourceRepository.getLocalString("%Axis.BasicPane.Limits", "Limits:"),
                                                                     new GpButtonField.IndexedMapField());

  public final JCheckBox  isAntialiased     = new JCheckBox(MxResourceRepository.getLocalString("%Axis.BasicPane.IsAntialiased", "Is Antialiased")),
                          isAbsolute        = new JCheckBox(MxResourceRepository.getLocalString("%Axis.BasicPane.IsAbsolute"   , "Is Absolute"  )),
                          isBucketed        = new JCheckBox(MxResourceRepository.getLocalString("%Axis.BasicPane.IsBucketed"   , "Is Bucketed"  )),
                          isReversed        = new JCheckBox(MxResourceRepository.getLocalString("%Axis.BasicPane.IsReversed"   , "Is Reversed"  )),
                          isVisible         = new JCheckBox(MxResourceRepository.getLocalString("%Axis.BasicPane.IsVisible"    , "Is Visible"   )),
                          drawLine          = new JCheckBox(MxResourceRepository.getLocalString("%Axis.BasicPane.DrawLine"     , "Draw Line"    ));

  private final GpLabeledComponent[] widgets = new GpLabeledComponent[] {type, labelCount, scaleMin, scaleMax, limits};
  /**
   * Even indices (isAbsolute, isReversed, isAntialiased) form the left column and odd ones
   * (isBucketed, isVisible) the right, filled row by row from the top.
   */
  private final JCheckBox[] boxes = new JCheckBox[] {isAbsolute, isBucketed, isReversed, isVisible, isAntialiased};

  public GpAxisBasicPane()
  {
    ((JComboBox) type.widget).setSelectedIndex(0);
    GpLabeledComponent.addTo(this, widgets);

    for (int i = 0; i < boxes.length; i++)
    {
      add(boxes[i]);
      // doLayout only moves the boxes, and both doLayout and getPreferredSize read their heights,
      // so each box must get its size here or it would stay zero by zero.
      boxes[i].setSize(boxes[i].getPreferredSize());
    }
    ((GpIntegerField) labelCount.widget).addFocusListener(this);
    ((JTextField) scaleMax.widget).addFocusListener(this);
    ((JTextField) scaleMin.widget).addFocusListener(this);
    isAbsolute.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "isAbsolute"));
    isBucketed.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "isBucketed"));
    isReversed.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "isReversed"));
    isVisible.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "isVisible"));
    isAntialiased.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "isAntialiased"));
    type.widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "type"));
    labelCount.widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "labelCount"));
    scaleMax.widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "scaleMax"));
    scaleMin.widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "scaleMin"));
    limits.widget.setToolTipText(MxResourceRepository.getToolTip(MxAxisStyle.class, "limits"));
  }

  public void doLayout()
  {
    Insets insets = getInsets();
    GpLabeledComponent.layout(widgets, insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);

    // Check boxes go in two columns, stacked up from the bottom edge
    int x = 0;
    for (int i = 0; i < boxes.length; i += 2)
    {
      // The left column width is the widest even-indexed box, and odd boxes start at this x
      // offset.
      x = Math.max(x, boxes[i].getPreferredSize().width);
    }
    for (int i = 0; i < boxes.length; i++)
    {
      // With five boxes, (boxes.length - 1 >> 1) + 1 gives 3 rows, since subtraction binds before
      // the shift. Box i is in row i >> 1, so box 0 sits three box heights above the bottom inset
      // and box 4 one height above it. Bit 0 of i picks the column.
      boxes[i].setLocation(insets.left + ((i & 1) == 0 ? 0 : x),
                           getHeight() - boxes[i].getHeight() * ((boxes.length - 1 >> 1) - (i >> 1) + 1) - insets.bottom);
    }
  }

  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    Dimension size = GpLabeledComponent.getPreferredSize(widgets);
    // Adds one box height per row: (5 + 1) >> 1 = 3 rows, each taken as isVisible's height, which
    // the constructor set from its preferred size.
    size.height = size.height + insets.top + insets.bottom
          + isVisible.getHeight() * (boxes.length + 1 >> 1);

    int x = 0;
    for (int i = 0; i < boxes.length; i += 2)
    {
      x = Math.max(x, boxes[i].getPreferredSize().width);
    }
    int y = 0;
    // The right column width is the widest odd-indexed box. The grid needs x + y, and the pane
    // takes that or the editors' width, whichever is larger.
    for (int i = 1; i < boxes.length; i += 2)
    {
      y = Math.max(y, boxes[i].getPreferredSize().width);
    }

    size.width = Math.max(size.width, x + y);
    size.width += insets.left + insets.right;
    return size;
  }

  public Dimension getMinimumSize()
  {
    // Minimum equals preferred, so layouts that honour minimum sizes keep the full preferred area.
    return getPreferredSize();
  }

  /**
   * Loads every editor from axis, and the limits field gets axis.limits.copy() rather than
   * axis.limits itself.
   */
  public void reset(MxAxisStyle axis)
  {
    ((JComboBox) type.widget).setSelectedItem(axis.type);
    ((GpIntegerField) labelCount.widget).setInteger(axis.labelCount);
    ((JTextField) scaleMax.widget).setText(axis.scaleMax);
    ((JTextField) scaleMin.widget).setText(axis.scaleMin);
    ((GpButtonField.IndexedMapField) limits.widget).setModel((MxIndexedMap) axis.limits.copy());
    isAbsolute.setSelected(axis.isAbsolute);
    isVisible.setSelected(axis.isVisible);
    drawLine.setSelected(axis.drawLine);
    isBucketed.setSelected(axis.isBucketed);
    isReversed.setSelected(axis.isReversed);
    isAntialiased.setSelected(axis.isAntialiased);
  }

  /**
   * Inverse of reset: axis.limits receives the field's current model object, and scaleMin and
   * scaleMax take the raw text as typed.
   */
  public void apply(MxAxisStyle axis)
  {
    axis.type = (MxAxisStyle.ScaleType) ((JComboBox) type.widget).getSelectedItem();
    axis.labelCount = ((GpIntegerField) labelCount.widget).getInteger();
    axis.scaleMax = ((JTextField) scaleMax.widget).getText();
    axis.scaleMin = ((JTextField) scaleMin.widget).getText();
    axis.limits = ((GpButtonField.IndexedMapField) limits.widget).getModel();
    axis.isAbsolute = isAbsolute.isSelected();
    axis.isVisible = isVisible.isSelected();
    axis.drawLine = drawLine.isSelected();
    axis.isBucketed = isBucketed.isSelected();
    axis.isReversed = isReversed.isSelected();
    axis.isAntialiased = isAntialiased.isSelected();
  }

  /**
   * Registers listener on the combo, the label count and scale fields and all six check boxes, but
   * not on the limits field. focusLost later calls the text fields' listeners, this one included.
   */
  public void addActionListener(ActionListener listener)
  {
    ((JComboBox) type.widget).addActionListener(listener);
    ((GpIntegerField) labelCount.widget).addActionListener(listener);
    ((JTextField) scaleMax.widget).addActionListener(listener);
    ((JTextField) scaleMin.widget).addActionListener(listener);
    isAbsolute.addActionListener(listener);
    isVisible.addActionListener(listener);
    drawLine.addActionListener(listener);
    isBucketed.addActionListener(listener);
    isReversed.addActionListener(listener);
    isAntialiased.addActionListener(listener);
  }

  public void focusLost(FocusEvent e)
  {
    // Builds an ACTION_PERFORMED event with an empty command and no modifiers, then calls every
    // action listener of the field directly. The cast assumes each registered source, labelCount's
    // GpIntegerField included, is a JTextField.
    ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "", 0);
    ActionListener[] actionListeners = ((JTextField) e.getSource()).getActionListeners();
    for (int loopCounter = 0; loopCounter < actionListeners.length; loopCounter++)
    {
      actionListeners[loopCounter].actionPerformed(ae);
    }
  }

  /**
   * Required by FocusListener; gaining focus needs no action.
   */
  public void focusGained(FocusEvent e)
  {
  }

}
