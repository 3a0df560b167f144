/*
 * Stacks five labeled property editors vertically: foreground and background colors, a font, and
 * vertical and horizontal alignment. Each editor pairs a checkbox with a value widget that is
 * enabled only while the box is checked. getObject yields null when the box is unchecked, so the
 * property reads as unset. setObject with null unchecks the box, while a non-null value is shown
 * in the widget but leaves the checkbox as it is.
 */
package com.gp.design.mapedit.view;

import com.gp.MxStringPool;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.design.mapedit.view.util.FxVerticalFlowLayout;
import com.gp.design.widget.color.GpColorChooser;
import com.gp.design.widget.color.GpColorField;
import com.gp.design.widget.misc.GpButtonField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FxPropertiesPanel extends JPanel
{
  private final LabeledColorChooser   foreColor = new LabeledColorChooser(MxStringPool.getString("maps.editor.Properties.Foreground"));
  private final LabeledColorChooser   backColor = new LabeledColorChooser(MxStringPool.getString("maps.editor.Properties.Background"));
  private final LabeledFontChooser    font = new LabeledFontChooser(MxStringPool.getString("maps.editor.Properties.Font"));
  /**
   * The class passed here supplies the combo box entries through MxConstants.getComboBoxModel.
   */
  private final LabeledAlignChooser   vAlign = new LabeledAlignChooser(MxStringPool.getString("maps.editor.Properties.VAlign"),MxStandardConstants.VAlignment.class);
  private final LabeledAlignChooser   hAlign = new LabeledAlignChooser(MxStringPool.getString("maps.editor.Properties.HAlign"),MxStandardConstants.HAlignment.class);
  
  public FxPropertiesPanel()
    {
    super(new FxVerticalFlowLayout(0));
    
    add(foreColor);
    add(backColor);
    add(font);
    add(vAlign);
    add(hAlign);
    }

  private static final class LabeledAlignChooser extends LabeledCheckBoxPanel
    {
    public LabeledAlignChooser(String title, Class<?>	class1)
      {
      super(title, new JComboBox(MxConstants.getComboBoxModel(class1))
        {
        // Fixed 100-pixel width and a height of the font's line height plus 4, regardless of the
        // entries.
        public Dimension getPreferredSize()
          {
          return new Dimension(
            100, 
            getFontMetrics(getFont()).getHeight()+4);
          }
        });
      }
    
    /**
     * Returns the chosen alignment only while the checkbox is ticked.
     */
    public MxConstants getObject()
      {
      return checkbox.isSelected() ? (MxConstants)((JComboBox)widget).getSelectedItem() : null;
      }

    /**
     * Null unchecks the box and is also passed on to the combo box.
     */
    public void setObject(Object	object)
      {
      if (object == null)
        {
        checkbox.setSelected(false);
        }
      ((JComboBox)widget).setSelectedItem(object);
      }
    }
  
  private static final class LabeledFontChooser extends LabeledCheckBoxPanel
    {
    public LabeledFontChooser(String title)
      {
      super(title,new GpButtonField.FontChooser());

      ((GpButtonField.FontChooser)widget).setBorder(new LineBorder(Color.black));
      }
    
    public Font getObject()
      {
      return checkbox.isSelected() ? ((GpButtonField.FontChooser)widget).getModelFont() : null;
      }

    public void setObject(Font	object)
      {
      if (object == null)
        {
        checkbox.setSelected(false);
        }
      ((GpButtonField.FontChooser)widget).setModelFont(object);
      }
    }
  
  private static final class LabeledColorChooser extends LabeledCheckBoxPanel
    {
    public LabeledColorChooser(String title)
      {
      super(title,new GpColorField());
      }
    
    public Color getObject()
      {
      return checkbox.isSelected() ? ((GpColorChooser)widget).getColor() : null;
      }

    public void setObject(Color	object)
      {
      if (object == null)
        {
        checkbox.setSelected(false);
        }
      ((GpColorChooser)widget).setColor(object);
      }
    }

  /**
   * Base for the three choosers. It listens to its own checkbox and mirrors the checkbox's
   * selected state onto the widget's enabled state, so subclasses only add a typed getObject and
   * setObject.
   */
  private static abstract class LabeledCheckBoxPanel extends JPanel implements ChangeListener
    {
    protected final JCheckBox   checkbox;
    protected final JComponent  widget;
    
    public LabeledCheckBoxPanel(String title, JComponent widget)
      {
      super(new FxVerticalFlowLayout(12));
      
      this.checkbox = new JCheckBox(title);
      this.widget = widget;
      
      checkbox.addChangeListener(this);
      add(checkbox);
      add(widget);
      
      // Starts disabled to match the initially unchecked box.
      widget.setEnabled(false);
      }
    
    public void stateChanged(ChangeEvent	e)
      {
      widget.setEnabled(checkbox.isSelected());
      }
    }
  }
