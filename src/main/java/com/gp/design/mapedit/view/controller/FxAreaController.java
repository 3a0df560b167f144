/*
 * Edits one polygonal map area with the mouse and keyboard. It either builds a new area point by
 * point or reshapes the area that was selected when the controller was created. The constructor
 * fixes the mode once. Presses then create the area, append points, or select and insert points
 * through the view's action manager. Drags move the selected point directly on the model, and the
 * release records one move action that starts from the press position. The selected index and the
 * press position in target are shared by mouse handling, painting and the Escape and Delete keys.
 */
package com.gp.design.mapedit.view.controller;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.design.mapedit.action.impl.area.FxPolygonAppendAction;
import com.gp.design.mapedit.action.impl.area.FxPolygonInsertAction;
import com.gp.design.mapedit.action.impl.area.FxPolygonMoveAction;
import com.gp.design.mapedit.action.impl.area.FxPolygonRemoveAction;
import com.gp.design.mapedit.action.impl.item.FxAddAction;
import com.gp.design.mapedit.gui.icon.FxControllerIcon;
import com.gp.design.mapedit.view.FxMapView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class FxAreaController extends FxMapController {

  // Modes
  public static final int APPEND = 0;
  public static final int SELECT = 1;

  /**
   * Set once in the constructor and never changed. It decides whether the outline is closed when
   * painted, which cursor is shown, how presses are handled and which action name is reported.
   */
  protected final int mode;
  
  // Managed View Items
  private final FxMapArea model;
    
  // Cursors
  private final Cursor DefaultCursor = Cursor.getDefaultCursor();
  private final Cursor InsertCursor = FxControllerIcon.AREA_APPEND;
  private final Cursor ModifyCursor = FxControllerIcon.AREA_MODIFY;

  // State Variables
  private int selected = -1;
  /**
   * Model position of the press that selected a point. It is non-null only from that press until
   * the release or Escape, and it serves as the starting position for the recorded move and for
   * Escape's restore.
   */
  private Point2D.Float target = null;
  /**
   * Set only by a drag event, so clicking a point without dragging records no move action.
   */
  private boolean isMoved = false;
  
  // View Style
  private Color selectedBoxColor = Color.white;
  private Color unselectedBoxColor = Color.lightGray;
  private Color lineColor = Color.gray;
  /**
   * Side of a point box in screen pixels. findPoint divides it by the scale, so the hit area
   * matches the drawn box at any zoom.
   */
  private int BOX_SIZE = 6;
  
  
  // Methods
  public FxAreaController(FxMapView view) {
    super(view);
    Object object = view.getSelectedItem();
    // An area already selected in the view is edited in place. Any other selection, or none,
    // starts a new empty area.
    if (object instanceof FxMapArea) {
      model = (FxMapArea) object;
      mode = SELECT;
    } else {
      // The new area is not part of the map yet; the first press adds it through FxAddAction.Area.
      model = new FxMapArea();
      mode = APPEND;
    }
  }
  
  public void activate() {
    view.setCursor(getDefaultCursor());
  }

  public void deactivate() {
    view.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Unlike the base class, this selects the managed area in the view before installing itself as
   * the controller.
   */
  public void applyToView() {
    view.getSelectionModel().selectItem(model);
    view.setController(this);
  }
  
  public void paintComponent(Graphics g) {
    FxFloatPolygon polygon = model.getShape();

    // An area that has no points yet draws nothing, which is the state of a new area before its
    // first press.
    if (polygon.npoints == 0)
      return;

    int px0 = 0, py0 = 0;

    // Draw Lines
    g.setColor(lineColor);
    // px0/py0 carry the previous screen point, so each pass after the first draws the edge from
    // the previous point to this one.
    for (int i=0; i<polygon.npoints; ++i) {
      int px = convert(polygon.xpoints[i]);
      int py = convert(polygon.ypoints[i]);
      if (i > 0) {
        g.drawLine(px0, py0, px, py);
      }
      px0 = px;
      py0 = py;
    }
    // The closing edge back to the first point is drawn only in select mode and only with three or
    // more points, so an area still being appended shows as an open path.
    if (polygon.npoints > 2 && mode==SELECT) {
      g.drawLine(px0, py0, convert(polygon.xpoints[0]), convert(polygon.ypoints[0]));
    }
    
    // Draw Points
    for (int i=0; i<polygon.npoints; ++i) {
      int px = convert(polygon.xpoints[i]);
      int py = convert(polygon.ypoints[i]);
      // The selected index gets a white fill and every other point a light gray one, each with a
      // black outline drawn after the fill.
      g.setColor(selected == i ? selectedBoxColor : unselectedBoxColor);
      g.fillRect(px - BOX_SIZE/2, py - BOX_SIZE/2, BOX_SIZE, BOX_SIZE);
      g.setColor(Color.black);
      g.drawRect(px - BOX_SIZE/2, py - BOX_SIZE/2, BOX_SIZE, BOX_SIZE);
    }
  }

  /**
   * At scale 1 or less the float is scaled directly. Above 1 it is first rounded to a whole model
   * unit, so points sit on the zoomed grid: value 2.4 at scale 4 gives round(2) * 4 = 8 instead of
   * 10.
   */
  private int convert(float value) {
    if (view.getScale() <= 1.0F) {
      return Math.round(value * view.getScale());
    } else {
      return Math.round(Math.round(value) * view.getScale());
    }
  }
  
  public void setSelected(int point) {
    selected = point;
  }
  
  @Override
  public boolean processMouseEvent(MouseEvent e) {
    boolean res = true;
    // Screen pixels divided by the scale give model coordinates: pixel 200 at scale 2 is model
    // 100.
    float x = e.getX() / view.getScale();
    float y = e.getY() / view.getScale();

    switch (e.getID()) {
    case MouseEvent.MOUSE_PRESSED:
      if (mode == APPEND) {
        // The first point is added straight to the new shape and then the whole area is added as
        // one action. Each later press appends a point through its own undoable action.
        if (model.getPointCount() == 0) {
          model.getShape().addPoint(x, y);
          view.getActionManager().perform(new FxAddAction.Area(view, model));
        } else {
          view.getActionManager().perform(new FxPolygonAppendAction(this, x, y));          
        }
      } else {
        // In select mode a hit on an existing point selects it. Otherwise the press tries to
        // insert a point on an edge. If neither applies, the return value reports whether the
        // press lies inside the area.
        if ((selected = findPoint(x, y)) == -1) {
          int index;
          if ((index = indexForInsertion(x, y)) != -1) {
            view.getActionManager().perform(new FxPolygonInsertAction(this, x, y, index));
            view.setCursor(ModifyCursor);
          } else {
            res = model.contains(x, y);
          }
        }
      }
      // A press position is kept only when a point is selected, so drags and releases without a
      // selection do nothing.
      target = selected == -1 ? null : new Point2D.Float(x, y);
      isMoved = false;
      view.repaint();
      break;
    case MouseEvent.MOUSE_RELEASED:
      if (target != null && isMoved) {
        // The drags have already moved the point, so the action is recorded rather than performed;
        // it carries the press position as the point's earlier location.
        view.getActionManager().record(new FxPolygonMoveAction(this, target.x, target.y, selected));
      }
      target = null;
      break;
    case MouseEvent.MOUSE_MOVED:
    case MouseEvent.MOUSE_ENTERED:
      // Cursor feedback on hover happens only in select mode. In append mode the cursor stays as
      // activate set it.
      if (mode != APPEND) {
        setViewCursor(x, y);
      }
      break;
    case MouseEvent.MOUSE_DRAGGED:
      if (target != null && selected != -1) {
        isMoved = true;
        // Each drag event writes the new position straight into the model. No action is created
        // until the release.
        model.setPoint(selected, x, y);
        view.revalidate();
        view.repaint();
      }
    }

    return res;
  }
    
  private void setViewCursor(float x, float y) {
    if (mode == SELECT) {
      if (findPoint(x, y) >= 0) {
        view.setCursor(ModifyCursor);
      } else if (indexForInsertion(x, y) != -1) {
        view.setCursor(InsertCursor);
      } else {
        view.setCursor(DefaultCursor);
      }
    } else {
      view.setCursor(InsertCursor);
    }
  }

  public boolean processKeyEvent(KeyEvent e) {
    switch (e.getID()) {
    case KeyEvent.KEY_PRESSED:
      switch (e.getKeyCode()) {
      case KeyEvent.VK_ESCAPE:
        // Escape during a drag puts the point back at its press position and clears target and
        // isMoved, so the following release records no move.
        if (selected != -1 && target != null) {
          model.setPoint(selected, target.x, target.y);
          target = null;
          isMoved = false;
          view.setCursor(getDefaultCursor());
          view.repaint();
        }
        return true;
      case KeyEvent.VK_DELETE:
        // Delete removes the selected point through an undoable action and is consumed even when
        // nothing is selected.
        if (selected != -1) {
          view.getActionManager().perform(new FxPolygonRemoveAction(this, selected));
        }
        return true;
      }
    }
    return false;
  }

  
  public int getSelected() { return selected; }
  public FxMapArea getModel() { return model; }

  private Cursor getDefaultCursor() {
    return mode == APPEND ? InsertCursor : DefaultCursor;
  }

  public String getActionName() {
    return (mode == SELECT) ? "editArea" : "addArea";
  }
  
  private int findPoint(float x, float y) {
    // The tolerance is the box size in model units: at scale 2 a point is hit within 3 model
    // units.
    return model.findPoint(x, y, BOX_SIZE / view.getScale());
  }

  private int indexForInsertion(float x, float y) {
    // Above scale 1 the insertion tolerance shrinks to one screen pixel in model units (1/scale);
    // at 1 or below the model's own default is used.
    return view.getScale() <= 1.0F ? model.indexForInsertion(x, y) : model.indexForInsertion(x, y, 1.0F / view.getScale());
  }

}
