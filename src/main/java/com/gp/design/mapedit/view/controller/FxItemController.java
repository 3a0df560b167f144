/*
 * Moves and resizes the item selected in the view when the controller is built, using the handles
 * of an FxHandleBox. It keeps a working copy of the item's bounds in x, y, width and height, in
 * model units, which the handles and arrow keys edit. update maps the item from its last bounding
 * box onto that copy and rereads the bounds. A drag runs beginDrag, then doDrag any number of
 * times, then finishDrag or cancelDrag. An FxMoveSizeAction captured from the old bounds at the
 * start is recorded at the end, or undone on cancel.
 */
package com.gp.design.mapedit.view.controller;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.design.mapedit.action.impl.FxMoveSizeAction;
import com.gp.design.mapedit.view.FxMapView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class FxItemController extends FxMapController {

    private final FxMapElement item;
    /**
     * The item's bounding box as last read. It is null when there is no item, and then painting
     * and all event handling are skipped.
     */
    private Rectangle rect;

    /**
     * Working bounds in model units, written directly by FxHandleBox.Handle during drags and by
     * the arrow keys.
     */
    protected int x, y, width, height;

    private FxHandleBox handleBox;
    private FxHandleBox.Handle handle;

    private FxMoveSizeAction action;

    /**
     * Starts true, but every mouse event resets it from the Control key state.
     */
    protected boolean keepAspectRatio = true;

    /**
     * Model position of the previous drag event. Each doDrag measures its delta from here and then
     * advances it, so deltas are incremental.
     */
    private int anchorX, anchorY;

    public FxItemController(FxMapView view) {
        super(view);
        handleBox = FxHandleBox.Standard;
        item = view.getSelectionModel().getSelectedItem();
    }

    public void activate() {
        updateModelBounds();
    }

    public void deactivate() {
        view.setCursor(Cursor.getDefaultCursor());
    }

    public void updateModelBounds() {
        // Rereading the box keeps the working bounds in step with the item after any change made
        // elsewhere.
        rect = (item == null) ? null : item.getBoundingBox();
        if (rect != null) {
            setCoords(rect);
        }
    }

    protected void update() {
        // The item is moved so its old box starts at the origin, scaled by new size over old size,
        // then moved to the new origin. For example, box (10,10,20,20) with working bounds
        // (10,10,40,20) gives translate -10,-10, scale 2 by 1, translate 10,10. A zero side keeps
        // factor 1 to avoid dividing by zero.
        item.translate(-rect.x, -rect.y);
        item.scale(
            (rect.width  == 0) ? 1.0F : (float)width / rect.width,
            (rect.height == 0) ? 1.0F : (float)height / rect.height);
        item.translate(x, y);
        updateModelBounds();
        view.revalidate();
        view.repaint();
    }
    
    protected static boolean canScaleItem(Object object) {
        return true;
    }

    public void paintComponent(Graphics g) {
        if (rect == null) {
            return;
        }

        g.setColor(Color.black);

        float scale = view.getScale(); 
        // The working bounds are converted to screen pixels for the outline; the handles do their
        // own scaling.
        final Rectangle bounds = new Rectangle(
            Math.round(x * scale),
            Math.round(y * scale),
            Math.round(width * scale),
            Math.round(height * scale)
        );

        int interval = 4;
        paintRubberBand(g, bounds, interval);

        handleBox.draw(this, g);
    }

    /**
     * Draws dashes of half the interval every interval pixels along all four edges. The bottom and
     * right lines sit one pixel outside the box, at height + 1 and width + 1.
     */
    public static void paintRubberBand(Graphics g, Rectangle bounds, int interval) {
        int halfWidth = interval >> 1;
        for (int i = 0; i <= bounds.width; i += interval) {
            g.drawLine(bounds.x + i, bounds.y + 0, bounds.x + i + halfWidth, bounds.y);
            g.drawLine(bounds.x + i, bounds.y + bounds.height + 1, bounds.x + i +halfWidth, bounds.y + bounds.height + 1);
        }
        for (int i = 0; i <= bounds.height; i += interval) {
            g.drawLine(bounds.x, bounds.y + i, bounds.x, bounds.y + i + halfWidth);
            g.drawLine(bounds.x + bounds.width + 1, bounds.y + i, bounds.x + bounds.width + 1, bounds.y + i + halfWidth);
        }
    }

    public boolean processMouseEvent(MouseEvent e) {
        if (rect == null) {
            return false;
        }

        final Point point = e.getPoint();
        // The pointer becomes whole model units clamped at 0, so handles and drags never see
        // negative coordinates.
        point.x = Math.max(0, Math.round(point.x / view.getScale()));
        point.y = Math.max(0, Math.round(point.y / view.getScale()));

        // Reading Control on every event keeps the handle set right even if a key release was
        // missed.
        setKeepAspectRatio(e.isControlDown());

        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            beginDrag(point.x, point.y);
            // A press is reported as handled only when it hit a handle.
            return handle != null;
        case MouseEvent.MOUSE_RELEASED:
            finishDrag();
            return true;
        case MouseEvent.MOUSE_MOVED:
            view.setCursor(handleBox.getCursor(this, point.x, point.y));
            return false;
        case MouseEvent.MOUSE_DRAGGED:
            doDrag(point.x, point.y);
            return true;
        }
        return false;
    }
    
    public boolean processKeyEvent(KeyEvent e) {
        if (rect == null) {
            return false;
        }
        
        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
            switch (e.getKeyCode()) {
            case KeyEvent.VK_CONTROL:
                setKeepAspectRatio(true);
                break;
            case KeyEvent.VK_ESCAPE:
                // Escape is consumed only when it actually cancelled a drag.
                return cancelDrag();
            case KeyEvent.VK_LEFT:
                move(-1, 0);
                return true;
            case KeyEvent.VK_UP:
                move(0, -1);
                return true;
            case KeyEvent.VK_RIGHT:
                move(1, 0);
                return true;
            case KeyEvent.VK_DOWN:
                move(0, 1);
                return true;
            }
            break;
        
        case KeyEvent.KEY_RELEASED:
            switch (e.getKeyCode()) {
            case KeyEvent.VK_CONTROL:
                setKeepAspectRatio(false);
                break;
            }
        }
        
        return false;
    }

    private void move(int deltaX, int deltaY) {
        // Arrow keys nudge by one model unit only when no drag is active. The action is built from
        // the old box before the change and recorded at once, so each key press is its own undo
        // step.
        if (handle == null) {
            action = new FxMoveSizeAction(view, this, rect);
            x += deltaX;
            y += deltaY;
            update();
            view.getActionManager().record(action);
            action = null;
        }
    }

    public void beginDrag(int x, int y) {
        handle = handleBox.getHandle(this, x, y);
        if (handle != null) {
            // The action captures the bounds before the drag, which cancelDrag and the undo
            // history rely on.
            action = new FxMoveSizeAction(view, this, rect);
            anchorX = x;
            anchorY = y;
        }
    }
    
    public boolean cancelDrag() {
        if (handle != null) {
            handle = null;
            // beginDrag creates the action whenever it sets a handle, so action is non-null here.
            action.undo();
            action = null;
            return true;
        } else {
            return false;
        }
    }

    public void finishDrag() {
        handle = null;
        // A drag that began on a handle is recorded even if no drag event followed the press.
        if (action != null) {
            view.getActionManager().record(action);
        }
        action = null;
    }

    public void doDrag(int x, int y) {
        if (handle != null) {
            int deltaX = x - anchorX; anchorX = x;
            int deltaY = y - anchorY; anchorY = y;
            
            // With the aspect ratio kept, the delta along the handle's axis becomes a ratio
            // applied to both sides. For width 40 and height 20, an east drag of 10 gives r 0.25,
            // so deltaX 10 and deltaY 5. Left and right handles use deltaX / width; all others use
            // deltaY / height.
            if (!handle.isMove() && keepAspectRatio) {
                float r = 1.0F;
                if (handle.isLeft() || handle.isRight()) {
                    r = (float)deltaX / width;
                } else {
                    r = (float)deltaY / height;
                }

                // A zero side with a nonzero delta makes r infinite, and that event is skipped;
                // the anchor has already advanced.
                if (Float.isInfinite(r)) {
                    return;
                }
                
                deltaX = round(r * width);
                deltaY = round(r * height);
            }
            handle.dragBy(this, deltaX, deltaY); 

            update();
        }
    }
    
    private int round(float v) {
        // Rounds halves away from zero on both sides: -2.5 gives -3, where Math.round alone gives
        // -2.
        return v >= 0 ? Math.round(v) : -Math.round(-v);
    }

    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }
    
    public void setBounds(Rectangle bounds) {
        // The new bounds are applied to the item immediately.
        setCoords(bounds);
        update();   
    }

    private void setCoords(Rectangle bounds) {
        x = bounds.x;
        y = bounds.y;
        width = bounds.width;
        height = bounds.height;
    }

    private void setKeepAspectRatio(boolean keep) {
        if (keepAspectRatio != keep) {
            // Control switches to the Diamond set. If the handle being dragged is a corner, which
            // is missing from Diamond, the drag is finished and recorded as it stands.
            handleBox = keep ? FxHandleBox.Diamond : FxHandleBox.Standard;
            if (handle != null && !handleBox.contains(handle)) {
                view.setCursor(Cursor.getDefaultCursor());
                finishDrag();
            }
            keepAspectRatio = keep;
            view.repaint();
        }
    }

    public String getActionName() {
        return "editItem";
    }

}
