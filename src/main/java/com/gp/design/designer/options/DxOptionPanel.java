/*
 * Base for option panels that edit a stored options object inside a dialog: subclasses implement
 * reset (options to widgets), apply (widgets to options) and getTitle, and openDialog drives them.
 */
package com.gp.design.designer.options;

import com.gp.design.widget.dialog.GpDialog;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class DxOptionPanel extends JPanel
{
  public boolean openDialog()
  {
    // Resets widgets first and builds the dialog once, centred on the frame's top-level window;
    // later calls reuse it. Returns whether OK was pressed.
    reset();

    if(dialog == null)
    {  
      Point loc=frame.getTopLevelAncestor().getLocationOnScreen();
      Dimension dim=frame.getTopLevelAncestor().getSize(); 
      dialog = GpDialog.newDialog(frame.getTopLevelAncestor(),this,getTitle(),
        GpDialog.OK+GpDialog.CANCEL+GpDialog.HIDE_ON_CLOSE,loc.x+dim.width/2-getPreferredSize().width/2,
          loc.y+dim.height/2-getPreferredSize().height/2,5);
    }

    dialog.setVisible(true);

    // Only the OK button applies the edits; any other close resets the widgets back to the
    // stored options.
    if(dialog.getPressedButton() == GpDialog.OK)
      apply();
    else
      reset();

    return dialog.getPressedButton() == GpDialog.OK;
  }

  public abstract void reset();

  public abstract void apply(); 

  public abstract String getTitle();

  protected DxOptionPanel(JComponent frame)
  { this.frame = frame; }

  private GpDialog dialog;
  protected final JComponent frame;
}
