/*
 * Holds the MxDecorationStyle as the inherited model and edits it in place. setObject copies its
 * fields into the widgets under the updating flag, and every widget event goes through edited,
 * which copies the widgets back with accept, repaints the preview and fires. getObject calls
 * accept first, so it also returns a width still unconfirmed in its field. The nested Preview
 * reads the owner's model each time it paints.
 */
package com.gp.design.widget.misc;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxDecorationStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.design.table.MxLocalizedConstantComboBox;
import com.gp.design.widget.color.GpColorField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Editor of an MxDecorationStyle: the decoration, its two colours and its width (empty for the
 * decoration's own), with an optional preview drawn by the chart's decoration renderer.
 */
public class GpDecorationChooserPanel extends MxStyleChooserPanel implements ActionListener, ItemListener {
  private final JComboBox style = new MxLocalizedConstantComboBox(MxStandardConstants.Decoration.class);
  private final GpColorField foreColor = new GpColorField();
  private final GpColorField backColor = new GpColorField();
  private final GpIntegerField width = new GpIntegerField(3);
  /**
   * The preview holds this panel so that it paints whatever the model is at the time.
   */
  private final Preview preview = new Preview(this);
  private boolean updating;

  public GpDecorationChooserPanel(boolean showPreview) {
    setLayout(new GridBagLayout());
    addRow(0, "%DecorationChooser.Style", "Style:", style, "style");
    addRow(1, "%DecorationChooser.ForeColor", "Line color:", foreColor, "foreColor");
    addRow(2, "%DecorationChooser.BackColor", "Fill color:", backColor, "backColor");
    addRow(3, "%DecorationChooser.Width", "Width:", width, "width");

    preview.setBorder(new TitledBorder(new EtchedBorder(), MxResourceRepository.getLocalString("%DecorationChooser.Preview", "Preview")));
    preview.setVisible(showPreview);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 2;
    c.gridy = 0;
    // The preview fills a third column spanning all four rows.
    c.gridheight = 4;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 4, 2, 2);
    add(preview, c);

    // Fills the widgets before any listener is attached, so the first style fires nothing.
    setObject(new MxDecorationStyle());
    style.addItemListener(this);
    foreColor.addActionListener(this);
    backColor.addActionListener(this);
    width.addActionListener(this);
    // A typed width is taken when the field loses focus for good, not only on Enter.
    width.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) edited();
      }
    });
  }

  /**
   * Puts the label in column 0 and the widget, stretched across, in column 1. Both share the
   * tooltip given for that MxDecorationStyle property.
   */
  private void addRow(int row, String key, String text, JComponent widget, String property) {
    JLabel label = new JLabel(MxResourceRepository.getLocalString(key, text));
    String tip = MxResourceRepository.getToolTip(MxDecorationStyle.class, property);
    widget.setToolTipText(tip);
    label.setToolTipText(tip);
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    add(label, c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(widget, c);
  }

  private MxDecorationStyle style() {
    return (MxDecorationStyle) model;
  }

  public void setObject(Object obj) {
    super.setObject(obj == null ? new MxDecorationStyle() : obj);
    // Without the flag, the item event from setSelectedItem would run accept and copy the old
    // colour fields into the new model before they are set.
    updating = true;
    try {
      style.setSelectedItem(style().style);
      foreColor.setColor(style().foreColor);
      backColor.setColor(style().backColor);
      width.setText(style().width == null ? "" : style().width.toString());
    } finally {
      updating = false;
    }
    // The preview is repainted after the model is replaced.
    preview.repaint();
  }

  public Object getObject() {
    // Copies any width typed but not yet confirmed; the model object itself is returned, changed
    // in place.
    accept();
    return super.getObject();
  }

  private void accept() {
    // With no item selected, the model keeps its decoration.
    if (style.getSelectedItem() != null) style().style = (MxStandardConstants.Decoration) style.getSelectedItem();
    style().foreColor = foreColor.getColor();
    style().backColor = backColor.getColor();
    String w = width.getText().trim();
    // An empty field or a lone "-" gives null, meaning the decoration's own width; "5" gives 5.
    style().width = w.length() == 0 || w.equals("-") ? null : new Integer(width.getInteger());
  }

  private void edited() {
    if (updating) return;
    accept();
    preview.repaint();
    fireChangedEvent();
  }

  public void actionPerformed(ActionEvent e) {
    edited();
  }

  public void itemStateChanged(ItemEvent e) {
    // A new choice brings both a DESELECTED and a SELECTED event; taking only SELECTED fires once
    // per change.
    if (e.getStateChange() == ItemEvent.SELECTED) edited();
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    style.setEnabled(b);
    foreColor.setEnabled(b);
    backColor.setEnabled(b);
    width.setEnabled(b);
  }

  /**
   * Draws the decoration around a white box, as a chart title or legend gets it.
   */
  private static final class Preview extends JComponent {
    private final GpDecorationChooserPanel owner;
    /**
     * One wrapper serves every paint. It wraps the Swing Graphics only during the paint, and
     * finally unhooks it so it is not held afterwards.
     */
    private final MxAWTGraphics mxg = MxAWTGraphics.newGraphics();

    Preview(GpDecorationChooserPanel owner) {
      this.owner = owner;
    }

    public Dimension getPreferredSize() {
      return new Dimension(140, 100);
    }

    public void paintComponent(Graphics g) {
      MxDecorationStyle s = owner.style();
      // Nothing is drawn until a decoration is chosen.
      if (s == null || s.style == null) return;
      Insets ins = getInsets();
      int w = getWidth() - ins.left - ins.right, h = getHeight() - ins.top - ins.bottom;
      // The decoration gets the middle of the preview, with a margin for shadows and frames.
      int mx = Math.min(20, w / 6), my = Math.min(16, h / 6);
      // For example, a 120 by 80 inner area gives margins of min(20, 20) = 20 and min(16, 13) =
      // 13, leaving the renderer an 80 by 54 box.
      MxDecorationRenderer rndr = new MxDecorationRenderer(s.style, s.width);
      mxg.setGraphics((Graphics2D) g);
      try {
        // A colour left unset is drawn as black line and white fill.
        rndr.paint(mxg, ins.left + mx, ins.top + my, w - 2 * mx, h - 2 * my,
            s.foreColor == null ? Color.black : s.foreColor, null,
            s.backColor == null ? Color.white : s.backColor);
      } finally {
        mxg.setGraphics(null);
      }
    }
  }
}
