/*
 * Shows a right-aligned zoom readout, made of a label and a percentage, in an etched panel.
 */
package com.gp.design.mapedit.view;

import com.gp.MxStringPool;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class FxStatusBar extends JPanel
{
  private JLabel	zlabel = new JLabel(MxStringPool.getString("maps.editor.Zoom"));
  private JLabel	zoom = new JLabel();
  
  public FxStatusBar()
    {
    super(new FlowLayout(FlowLayout.RIGHT,2,2));
    setBorder(new EtchedBorder());
    add(zlabel);
    add(zoom);

    // The initial text is 100%.
    setZoom(1.0f);

    zoom.setHorizontalAlignment(SwingConstants.RIGHT);
    // The width is fixed to the text width of "100%", so the layout stays put as the value
    // changes, for example from 100% to 50%.
    zoom.setPreferredSize(new Dimension(
      zoom.getFontMetrics(zoom.getFont()).stringWidth("100%"), 
      zoom.getPreferredSize().height));
    }

  /**
   * Converts a scale factor to a rounded percent: 1.5 shows 150% and 0.333 shows 33%.
   */
  public void setZoom(float	value)
    {
    zoom.setText(new StringBuffer().append(Math.round(value * 100)).append("%").toString());
    }
  
  /**
   * Keeps the bar at least 300 pixels wide.
   */
  public Dimension getMinimumSize()
    {
    return new Dimension(300, 0);
    }
  }
