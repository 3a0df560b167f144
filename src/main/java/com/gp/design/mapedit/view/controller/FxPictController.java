/*
 * Places one image on the map at the first mouse press. It builds an image item at the pressed
 * model position with the image's own pixel size and adds it through an undoable action. It then
 * drops the image, so later presses do nothing. Escape hands the view back to the item controller.
 */
package com.gp.design.mapedit.view.controller;

import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.design.mapedit.action.impl.item.FxAddAction;
import com.gp.design.mapedit.gui.icon.FxControllerIcon;
import com.gp.design.mapedit.view.FxMapView;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class FxPictController extends FxMapController {

  private final FxMapItem parent;
  private Image image;

  public FxPictController(FxMapView view, Image image) {
    super(view);
    parent = (FxMapItem) view.getSelectedItem();
    this.image = image;
  }

  public void activate() {
    view.setCursor(FxControllerIcon.PICT_APPEND);
  }

  public void deactivate() {
    view.setCursor(Cursor.getDefaultCursor());
  }

  public void paintComponent(Graphics g) {
  }

  public boolean processMouseEvent(MouseEvent e) {
    switch (e.getID()) {
    case MouseEvent.MOUSE_PRESSED:
      if (image != null) {
        FxMapImage pict = new FxMapImage();
        pict.setImage(image);
        pict.x = e.getX() / view.getScale();
        pict.y = e.getY() / view.getScale();
        // With a null observer, Image.getWidth and getHeight return -1 while the size is not yet
        // known, so the image is expected to be loaded already.
        pict.width = image.getWidth(null);
        pict.height = image.getHeight(null);
        view.getActionManager().perform(new FxAddAction.Pict(view, pict));
        // Clearing the image makes every later press fall through and return false.
        image = null;
        view.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      break;
    }
    return false;
  }

  public boolean processKeyEvent(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        view.setItemController();
        return true;
      }
    }
    return false;
  }

  public String getActionName() {
    return "addImage";
  }
}
