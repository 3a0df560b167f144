/*
 * Draws one round button labelled with the given text on top of DxStateButtonComponent. When a
 * click is registered, it clears state bit 2, redraws the button and sends its one listener an
 * ActionEvent whose command is the label.
 */
package com.gp.design.help.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//---------------------------------------------------------------------------
public class DxRoundButton extends DxStateButtonComponent
//---------------------------------------------------------------------------
{
  final private String label;
  /**
   * Only one listener is kept; adding another replaces it.
   */
  private ActionListener listener;

  public DxRoundButton(String label)
  {
    super.bDrawRound = true;
    addButton(label);
    this.label = label;
  }

  public void addActionListener(ActionListener actionListener)
  {
    this.listener = actionListener;
  }

  void setMouseClck(StateButton mc)
  {
    mouseClck = mc;
    mouseDown = null;
    Graphics gr = getGraphics();
    if(mouseClck != null)
    {
      mouseClck.clrState(2);
      mouseClck.draw(gr);
    }
    gr.dispose();
    if(listener != null && mc != null)
    {
      listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, mc.label));
    }
  }

  public Dimension getPreferredSize()
  {
    // Fixed padding plus the text size, e.g. a 50-pixel-wide label in a 15-pixel font gives
    // 130x35.
    Dimension d = new Dimension(80, 20);
    FontMetrics fontMetrics = getFontMetrics(getFont());
    d.width += fontMetrics.stringWidth(label);
    d.height += fontMetrics.getHeight();
    return d;
  }

}
