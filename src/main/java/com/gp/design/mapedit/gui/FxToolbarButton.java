/*
 * A borderless Swing button that sets its model's rollover flag itself on mouse enter and exit, so
 * icons reading isRollover can draw a hover state.
 */
package com.gp.design.mapedit.gui;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;

public class FxToolbarButton extends JButton
{
  public FxToolbarButton()
  {
    super();
    init();
  }

  public FxToolbarButton(Action a)
  {
    super(a);
    init();
  }

  private void init()
  {
    setBorder(null);
  }

  /**
   * Rollover is updated before the superclass handles the event, so its listeners already see the
   * new state.
   */
  protected void processMouseEvent(MouseEvent e)
  {
    switch ( e.getID() )
    {
      case MouseEvent.MOUSE_ENTERED: 
        getModel().setRollover(true);
        break;

      case MouseEvent.MOUSE_EXITED: 
        getModel().setRollover(false);
        break;
    }

    super.processMouseEvent(e);
  }
}
