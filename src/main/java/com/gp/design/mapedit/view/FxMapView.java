/*
 * Renders an editable map model at a zoom factor and turns mouse and key input into selection
 * changes, or hands that input to the active edit controller. Painting walks the model tree with a
 * one-entry style context stack. It draws unselected leaves in the outline color and selected
 * elements in the selection colors, then lets the controller and any rubber band paint on top in
 * screen pixels. Input goes to the controller first, and only what it declines drives click
 * selection, ctrl-toggling and rubber-band selection. Controllers are swapped through a
 * deactivate-then-activate pair, and each swap notifies the controller change listeners.
 */
package com.gp.design.mapedit.view;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapElementContext;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.design.mapedit.view.controller.FxAreaController;
import com.gp.design.mapedit.view.controller.FxItemController;
import com.gp.design.mapedit.view.controller.FxMapController;
import com.gp.design.mapedit.view.controller.FxPictController;
import com.gp.design.mapedit.view.controller.FxTextController;
import com.gp.design.mapedit.view.util.FxChangeEventSource;
import com.gp.design.mapedit.view.util.FxMapBasePanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;

public class FxMapView extends FxMapBasePanel
{
  /**
   * Stack of drawing contexts that paint() recolors through top(). The constructor pushes exactly
   * one entry, and paintComponent insists the stack is back at size one after drawing.
   */
  private FxMapElementContext.Context	context = new FxMapElementContext.Context(null);
  private MxAWTGraphics mxg = MxAWTGraphics.newGraphics();
  /**
   * Screen-pixel start of a rubber-band drag. It is null when no band is in progress, and the band
   * is only painted while it differs from point.
   */
  private Point ancor;
  /**
   * Current screen-pixel end of the drag, updated on press and on each drag while no controller is
   * active.
   */
  private final Point point = new Point();
  
  /**
   * Values for showMode, dispatched by the switch in paintComponent.
   */
  public final static int SHOW_PICTURE = 0;
  public final static int SHOW_OUTLINE = 1;
  public final static int SHOW_SELECTED = 2;
	
  private int showMode = SHOW_OUTLINE;
  private Color outlineForeground = Color.lightGray; 
	
  /**
   * Screen pixels per model unit: mouse positions are divided by it and painting multiplies by it.
   */
  private float scale = 1.0f;

  private FxMapController controller;
  private final FxChangeEventSource controllerChangeListeners = new FxChangeEventSource();
  
  public FxMapView(FxMapPanel	parent)
    {
    super(parent);
    setLayout(null);

    final ToolTipManager tpm = ToolTipManager.sharedInstance();
    tpm.registerComponent(this);
    tpm.setInitialDelay(500);
 
    setSelectionModel(new FxSelectionModel());

    // Provides the single base context that the size check in paintComponent expects.
    context.push(new FxMapElementContext());
    }

  /**
   * Mouse coordinates are converted to model units first, so at scale 2 a mouse x of 101 becomes
   * round(50.5) = 51. A tip from the controller wins; otherwise the hit element supplies one as
   * described below.
   */
  public String getToolTipText(MouseEvent	e)
    {
    final int x = Math.round(e.getX() / scale);
    final int y = Math.round(e.getY() / scale);

    if (controller != null)
      {
      final String tip = controller.getToolTipText(x,y);
      if (tip != null)
        {
        return tip;
        }
      }

    FxMapElement item = model.find(x,y);
    // Walks up from the hit element past leaves and unnamed groups, so a tip always names a
    // container item, shown as "name" or, with a title, "name [title]".
    while (item != null && 
      (item.isLeaf() || ((FxMapItem)item).getName() == null || ((FxMapItem)item).getName().length() == 0))
      {
      item = item.getParent();
      }

    if (item != null)
      {
      final FxMapItem mapItem = (FxMapItem)item;
      if (mapItem.getTitle() == null)
        {
        return mapItem.getName();
        }
      else
        {
        return new StringBuffer().append(mapItem.getName()).append(" [").append(mapItem.getTitle()).append(']').toString();
        }
      }

    return null;
    }
  
  protected void paintComponent(Graphics	g)
    {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    
    // The grid is drawn before the scale transform, so its spacing is in screen pixels with one
    // line per model unit; at scale 8.5 the gap is 8.
    if (scale > 7.0f)
      {
      paintGrid(g, (int)scale);
      }
    ((Graphics2D)g).scale(scale, scale);

    mxg.setGraphics((Graphics2D)g);

    switch (showMode)
      {
      case SHOW_PICTURE :
        model.draw(mxg, null, Color.black, null, null, null);
        break;
        
      // No break: outline mode paints unselected leaves, then falls through so that selected
      // elements are painted over them.
      case SHOW_OUTLINE :
        paint(mxg, model, false);

      case SHOW_SELECTED :
        paint(mxg, model, true);
        break;
      }
    
    // Element draw calls must leave the context stack as the constructor set it up; any imbalance
    // aborts painting with an exception.
    if (context.size() != 1)
      {
      throw new RuntimeException("Internal Error");
      }
    
    ((Graphics2D)g).scale(1.0f/scale,1.0f/scale);

    // The scale transform has just been undone, so the controller and the rubber band paint in
    // screen pixels.
    if (controller != null)
      {
      controller.paintComponent(g);
      }
    
    if (ancor != null && !ancor.equals(point))
      {
      g.setColor(Color.lightGray);
      FxItemController.paintRubberBand(g, getRubberBand(false), 3);
      }
    }

  private void paintGrid(Graphics	g, int	gap)
    {
    g.setColor(Color.lightGray);
    for (int hor = 0; hor < getWidth(); hor += gap)
      {
      g.drawLine(hor, 0, hor, getHeight());
      }
    for (int ver = 0; ver < getHeight(); ver += gap)
      {
      g.drawLine(0, ver, getWidth(), ver);
      }
    }
  
  /**
   * With scaling, the band is converted to model units, as selection needs; without it, the band
   * stays in screen pixels for painting. Example: ancor (10,40), point (30,20) and scale 2 give
   * the model rectangle (5,10,10,10).
   */
  private Rectangle getRubberBand(boolean	scaling)
    {
    final float scl = scaling ? scale : 1.0f;
    return new Rectangle(
      Math.round(Math.min(ancor.x, point.x) / scl),
      Math.round(Math.min(ancor.y, point.y) / scl),
      Math.round(Math.abs(ancor.x - point.x) / scl),
      Math.round(Math.abs(ancor.y - point.y) / scl));
    }
  
  public void setScale(float	scale)
    {
    this.scale = scale;

    revalidate();
    repaint();
    }

  public float getScale()
    {
    return scale;
    }
  
  /**
   * Called twice per outline paint. With forSelection false it draws only unselected leaves, and
   * with true only selected elements. A selected group is drawn as a whole and its children are
   * not visited.
   */
  private void paint(MxGraphics	g, FxMapElement	item, boolean forSelection)
    {
    if (selectionModel.isItemSelected(item))
      {
      if (forSelection)
        {
        context.top().setForeColor(selectionForeground);
        context.top().setBackColor(selectionBackground);
        item.draw(g, context, true);
        }
      }
    else
      {
      if (item.isLeaf())
        {
        if (!forSelection)
          {
          context.top().setForeColor(outlineForeground);
          context.top().setBackColor(null);
          item.draw(g, context, true);
          }
        }
      else
        {
        for (int i = 0; i < ((FxMapItem)item).size(); ++i)
          {
          paint(g, ((FxMapItem)item).get(i), forSelection);
          }
        }
      }
    }
  
  /**
   * Preferred size is the model's far corner plus a 9-unit margin, scaled. Bounds x 10 and width
   * 100 at scale 2 give 238 pixels; an empty model gives 0 before maxParentSize.
   */
  public Dimension getPreferredSize()
    {
    final Rectangle bounds = model.getBoundingBox();
    return maxParentSize(
      Math.round((bounds == null ? 0 : bounds.x+bounds.width+8+1) * scale), 
      Math.round((bounds == null ? 0 : bounds.y+bounds.height+8+1) * scale));
    }
  
  public void setModel(FxMapRoot	model)
    {
    super.setModel(model);
    repaint();
    }

  public FxMapController getController()
    {
    return this.controller;
    }
  
  /**
   * Passing the current controller again is a no-op, so it is not deactivated and reactivated.
   */
  public void setController(FxMapController	controller)
    {
    if (controller == this.controller)
      {
      return;
      }
    
    deactivateController();
    activateController(controller);
    }

  /**
   * Only a single selected area or text switches to its leaf controller; any other selection
   * leaves the controller unchanged.
   */
  public void setLeafController()
    {
    if (selectionModel.getSelectedCount() == 1)
      {
      if (selectionModel.getSelectedItem() instanceof FxMapArea)
        {
        setAreaController();
        }
      else if (selectionModel.getSelectedItem() instanceof FxMapText)
        {
        setTextController();
        }
      }
    }
  
  /**
   * Always replaces the controller, even with a fresh item controller when one is already active.
   * An empty selection leaves no controller.
   */
  public void setItemController()
    {
    deactivateController();
    activateController(selectionModel.isEmpty() ? null : new FxItemController(this));
    }

  public void setAreaController()
    {
    setController(canEditChild(FxMapArea.class) ? new FxAreaController(this) : null);
    }
  
  public void setTextController()
    {
    setController(canEditChild(FxMapText.class) ? new FxTextController(this) : null);
    }
  
  public void setPictController(Image	image)
    {
    setController(canEditChild(FxMapImage.class) ? new FxPictController(this,image) : null);
    }
  
  /**
   * Must run before activateController, which throws while a controller is still set.
   */
  private void deactivateController()
    {
    if (controller != null)
      {
      controller.deactivate();
      }
    controller = null;
    }
  
  /**
   * Takes focus so the new controller receives key events, and repaints for its decorations.
   * Listeners are notified even when the new controller is null.
   */
  private void activateController(FxMapController	controller)
    {
    if (this.controller != null)
      {
      throw new RuntimeException("oops");
      }
    
    this.controller = controller;
    
    if (controller != null)
      {
      controller.activate();
      }
    
    requestFocus();
    repaint();
    
    controllerChangeListeners.fireStateChanged();
    }
  
  /**
   * Decides whether a child of the given kind may be created. It is allowed with nothing selected
   * or with one selected FxMapItem; otherwise the single selection must be an instance of the
   * given class. Two or more selected elements always refuse.
   */
  private boolean canEditChild(Class<?>	childsClass)
    {
    if (selectionModel.getSelectedCount() == 0)
      {
      return true;
      }
    
    if (selectionModel.getSelectedCount() != 1)
      {
      return false;
      }

    if (selectionModel.getSelectedItem() instanceof FxMapItem)
      {
      return true;
      }
    
    if (childsClass.isAssignableFrom(selectionModel.getSelectedItem().getClass()))
      {
      return true;
      }
    
    return false;
    }
  
  public void addControllerChangeListener(ChangeListener l)
    {
    controllerChangeListeners.addChangeListener(l);
    }
  
  public void removeControllerChangeListener(ChangeListener l)
    {
    controllerChangeListeners.removeChangeListener(l);
    }
  
  public void updateOnSelectionChanged()
    {
    setItemController();
    repaint();
    }

  public void updateOnUndoableActionPerformed()
    {
    if (controller != null)
      {
      controller.updateModelBounds();
      }
    
    super.updateOnUndoableActionPerformed();
    }
  
  /**
   * The base class gets the first claim. Press and release then arm and disarm autoscrolling
   * before the controller sees the event, so autoscroll also applies during controller drags.
   */
  protected void processMouseEvent(MouseEvent	e)
    {
    if (superProcessMouseEvent(e))
      {
      return;
      }
    
    switch (e.getID())
      {
      case MouseEvent.MOUSE_PRESSED :
        autoscroller.setDragTrigger(true);
        break;
        
      case MouseEvent.MOUSE_RELEASED :
        autoscroller.setDragTrigger(false);
        break;
      }

    if (controller != null && controller.processMouseEvent(e))
      {
      return;
      }
    
    // An unclaimed press starts a possible rubber band and selects the element under the mouse.
    // With ctrl held it toggles that element, and empty space changes nothing; otherwise the
    // element becomes the sole selection, or the selection is cleared.
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
      {
      ancor = e.getPoint();
      point.x = e.getX();
      point.y = e.getY();
      
      final int x = Math.round(e.getX() / getScale());
      final int y = Math.round(e.getY() / getScale());
      
      FxMapElement	mi = model.find(x,y);
      
      if (e.isControlDown())
        {
        selectionModel.toggleItemSelection(mi);
        }
      else
        {
        if (mi != null)
          {
          selectionModel.selectItem(mi);
          }
        else
          {
          selectionModel.clearSelection();
          }
        }
      }
    else if (e.getID() == MouseEvent.MOUSE_RELEASED)
      {
      // With no controller, a release at a point other than the press replaces the selection with
      // every leaf under the band. ancor is cleared so the band stops painting.
      if (controller == null && ancor != null && (ancor.x != e.getX() || ancor.y != e.getY()))
        {
        final ArrayList<FxMapElement> selection = new ArrayList<FxMapElement>();
        injectInBand(model, getRubberBand(true), selection);
        
        ancor = null;
        
        selectionModel.selectItems(selection.toArray(new FxMapElement[selection.size()]));
        
        repaint();
        }
      }
    else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() > 1)
      {
      setLeafController();
      }
    }
  
  /**
   * Recursively collects the leaves under the band, in model units, descending into every non-leaf
   * item.
   */
  private void injectInBand(FxMapElement	element, Rectangle	rubber, ArrayList<FxMapElement>	selection)
    {
    if (element.isLeaf())
      {
      final Rectangle bounds = element.getBoundingBox();
      final boolean contains;
      
      // Rectangle.intersects is false for zero-width or zero-height rectangles. Such leaves, such
      // as straight lines, are therefore tested by having both end corners inside the band.
      if (bounds.width == 0 || bounds.height == 0)
        {
        // contains only in completely
        
        contains = rubber.contains(bounds.x, bounds.y) && rubber.contains(bounds.x + bounds.width, bounds.y + bounds.height);
        }
      else
        {
        // contains if rubber band intersects
        
        contains = element.getBoundingBox().intersects(rubber); 
        }
      
      if (contains)
        {
        selection.add(element);
        }
      }
    else
      {
      for (int i = 0; i < ((FxMapItem)element).size(); ++i)
        {
        injectInBand(((FxMapItem)element).get(i), rubber, selection);
        }
      }
    }
  
  protected final void processMouseMotionEvent(MouseEvent	e)
    {
    super.processMouseMotionEvent(e);
 
    if (autoscroller.isDragTrigger())
      {
      autoscroller.mouseDragged(e);
      }
    
    // Without a controller, a drag only moves the band's end and repaints, and nothing below runs.
    if (e.getID() == MouseEvent.MOUSE_DRAGGED && controller == null)
      {
      point.x = e.getX();
      point.y = e.getY();
      
      repaint();
      return;
      }
    
    if (controller != null && controller.processMouseEvent(e))
      {
      return;
      }
    }
  
  /**
   * Keys reach the base handling only when the controller does not consume them.
   */
  protected void processKeyEvent(KeyEvent	e)
    {
    if (controller != null && controller.processKeyEvent(e))
      {
      return;
      }
    
    super.processKeyEvent(e);
    }
  
  /**
   * Scrolls by 4 model units. At scale 0.1 this rounds to 0, so the minimum of 1 pixel applies.
   */
  public int getScrollableUnitIncrement(Rectangle	visibleRect, int	orientation, int	direction)
    {
    return Math.max(1, Math.round(4 * scale));
    }
  
  /**
   * After each autoscroll step, the controller receives the autoscroller's current event.
   */
  public void processAutoscrollEvent()
    {
    super.processAutoscrollEvent();
    
    if (controller != null)
      {
      controller.processMouseEvent(autoscroller.getEvent());
      }
    }
 
  public Color getOutlineForeground()
    {
    return outlineForeground;
    }
  
  public void setOutlineForeground(Color	foreground)
    {
    outlineForeground = foreground;
    }

  public int getShowMode()
    {
    return showMode;
    }
  
  public void setShowMode(int	showMode)
    {
    this.showMode = showMode;
    repaint();
    }
  
  /**
   * Skips the base call when the same Cursor object is already set, compared by reference.
   */
  public void setCursor(Cursor	cursor)
    {
    if (getCursor() != cursor)
      {
      super.setCursor(cursor);
      }
    }
  
  }
