/*
 * Defines sets of resize and move handles around an item controller's bounds. It holds the
 * geometry that draws the handles, hit-tests them and turns a drag delta into new bounds. The
 * three shared sets reuse one instance of each handle, so contains can compare by identity across
 * sets. FxItemController picks a set, asks it for the handle under the pointer when a drag begins,
 * and hands each drag delta to that handle's dragBy. dragBy edits the controller's x, y, width and
 * height fields in model units.
 */
package com.gp.design.mapedit.view.controller;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

final public class FxHandleBox {

    /**
     * Each handle is identified by the predefined AWT cursor type it shows, and the type also
     * tells which edges the handle sits on.
     */
    private static Handle S_HANDLE = new Handle(Cursor.S_RESIZE_CURSOR);
    private static Handle N_HANDLE = new Handle(Cursor.N_RESIZE_CURSOR);
    private static Handle W_HANDLE = new Handle(Cursor.W_RESIZE_CURSOR);
    private static Handle E_HANDLE = new Handle(Cursor.E_RESIZE_CURSOR);
    private static Handle SE_HANDLE = new Handle(Cursor.SE_RESIZE_CURSOR);
    private static Handle NE_HANDLE = new Handle(Cursor.NE_RESIZE_CURSOR);
    private static Handle SW_HANDLE = new Handle(Cursor.SW_RESIZE_CURSOR);
    private static Handle NW_HANDLE = new Handle(Cursor.NW_RESIZE_CURSOR);
    private static Handle MOVE_HANDLE = new Handle(Cursor.MOVE_CURSOR);

    /**
     * Standard has all four corners, all four edge midpoints and the move handle. Diamond keeps
     * only the edge midpoints and move. Rectangle keeps only the corners and move.
     */
    public static final FxHandleBox Standard = new FxHandleBox(new Handle[] {
        SE_HANDLE, NE_HANDLE, SW_HANDLE, NW_HANDLE,
        S_HANDLE, N_HANDLE, W_HANDLE, E_HANDLE,
        MOVE_HANDLE,
    });
    public static final FxHandleBox Diamond = new FxHandleBox(new Handle[] {
        S_HANDLE, N_HANDLE, W_HANDLE, E_HANDLE,
        MOVE_HANDLE,
    });
    public static final FxHandleBox Rectangle = new FxHandleBox(new Handle[] {
        SE_HANDLE, NE_HANDLE, SW_HANDLE, NW_HANDLE,
        MOVE_HANDLE,
    });

    private final Handle[] handles;

    private FxHandleBox(Handle[] handles) {
        this.handles = handles;
    }

    public void draw(FxItemController ctrl, Graphics graphics) {
        for (int i = 0; i < handles.length; i++) {
            handles[i].draw(ctrl, graphics);
        }
    }
    
    public Handle getHandle(FxItemController model, int x, int y) {
        // The search runs from last to first, so later entries win where boxes overlap. The move
        // handle is last in every set, so it wins over the resize handles on very small items.
        for (int i = handles.length - 1; i >= 0; i--) {
            if (handles[i].contains(model, x, y)) {
                return handles[i];
            }
        }
        return null;
    }

    /**
     * The cursor defaults to the normal one whenever the point is on no handle.
     */
    public Cursor getCursor(FxItemController model, int px, int py) {
        Handle handle = getHandle(model, px, py);
        if (handle == null) {
            return Cursor.getDefaultCursor();
        } else {
            return handle.cursor;
        }
    }

    /**
     * Compares by identity. This works because all sets share the static handle instances.
     */
    public boolean contains(Handle handle) {
        for (int i = 0; i < handles.length; i++) {
            if (handles[i] == handle) {
                return true;
            }
        }
        return false;
    }
    
    public static final class Handle {
        public final int type;
        public final Cursor cursor;
        private Handle(int type) {
            this.type = type;
            this.cursor = Cursor.getPredefinedCursor(type);
        }
        
        public void draw(FxItemController model, Graphics g) {
            int handleSize = getHandleSize();
            // The handle's model point is scaled to screen pixels and shifted back by half the
            // size, so the box is centred: point (10, 20) at scale 2 gives a box at (16, 36) of
            // size 8.
            int x = Math.round(getX(model) * model.view.getScale()) - (handleSize >> 1);
            int y = Math.round(getY(model) * model.view.getScale()) - (handleSize >> 1);
            g.setColor(Color.lightGray);
            g.fillRect(x, y, handleSize, handleSize);
            g.setColor(Color.black);
            g.drawRect(x, y, handleSize, handleSize);
        }

        public int getX(FxItemController model) {
            // Left handles use the left edge and right handles the right edge; all others use the
            // horizontal middle. getY works the same way, so the move handle sits at the centre.
            return isLeft() ? model.x : (isRight() ? model.x + model.width : model.x + (model.width >> 1));
        }
        public int getY(FxItemController model) {
            return isTop() ? model.y : (isBottom() ? model.y + model.height : model.y + (model.height >> 1));
        }
        public boolean contains(FxItemController model, int px, int py) {
            // The fixed 8-pixel size is converted to model units, so a handle covers 4 model units
            // at scale 2. The pointer is saved in x and y before px and py are reused as the box
            // corner.
            int handleSize = Math.round(getHandleSize() / model.view.getScale());
            int x = px;
            int y = py;
            px = getX(model) - (handleSize >> 1);
            py = getY(model) - (handleSize >> 1);
            return px <= x && x <= px + handleSize && py <= y && y <= py + handleSize;
        }
        public boolean isMove() {
            return type == Cursor.MOVE_CURSOR;
        }
        public boolean isLeft() {
            return (type == Cursor.W_RESIZE_CURSOR || type==Cursor.SW_RESIZE_CURSOR || type==Cursor.NW_RESIZE_CURSOR);
        }
        public boolean isRight() {
            return (type == Cursor.E_RESIZE_CURSOR || type==Cursor.SE_RESIZE_CURSOR || type==Cursor.NE_RESIZE_CURSOR);
        }
        public boolean isTop() {
            return (type == Cursor.N_RESIZE_CURSOR || type==Cursor.NE_RESIZE_CURSOR || type==Cursor.NW_RESIZE_CURSOR);
        }
        public boolean isBottom() {
            return (type == Cursor.S_RESIZE_CURSOR || type==Cursor.SW_RESIZE_CURSOR || type==Cursor.SE_RESIZE_CURSOR);
        }

        public void dragBy(FxItemController model, int deltaX, int deltaY) {
            // A move shifts the origin but clamps it at 0, so an item cannot be pushed past the
            // top or left edge of the map.
            if (isMove()) {
                model.x = Math.max(model.x + deltaX, 0);
                model.y = Math.max(model.y + deltaY, 0);
            } else {
                // With the aspect ratio kept, a top or bottom handle also moves the left or right
                // edge by deltaX, so both dimensions change together. Corner handles pass through
                // both this branch and the horizontal one below.
                if (isTop()) {
                    // height ++ => y --;
                    processTop(model, deltaY);
                    if (model.keepAspectRatio) {
                        processLeft(model, deltaX);
                    }
                } else if (isBottom()) {
                    // height ++ ...normal
                    processBottom(model, deltaY);
                    if (model.keepAspectRatio) {
                        processRight(model, deltaX);
                    }
                }
                if (isLeft()) {
                    // width ++ => x --;
                    processLeft(model, deltaX);
                    if (model.keepAspectRatio) {
                        processTop(model, deltaY);
                    }
                } else if (isRight()) {
                    // width ++ ... normal
                    processRight(model, deltaX);
                    if (model.keepAspectRatio) {
                        processBottom(model, deltaY);
                    }
                }
            }
        }

        private void processRight(FxItemController model, int deltaX) {
            // width ++ ... normal
            model.width = Math.max(2, model.width + deltaX);
        }
        private void processLeft(FxItemController model, int deltaX) {
            // width ++ => x --;
            deltaX = Math.min(model.width - 2, deltaX);
            model.x += deltaX;
            model.width -= deltaX;
        }
        private void processBottom(FxItemController model, int deltaY) {
            // height ++ ...normal
            model.height = Math.max(2, model.height + deltaY);
        }
        private void processTop(FxItemController model, int deltaY) {
            // height ++ => y --;
            deltaY = Math.min(model.height - 2, deltaY);
            model.y += deltaY;
            model.height -= deltaY;
        }
        
        private int getHandleSize() {
            // Handle size in screen pixels, shared by drawing and hit-testing.
            return 8;
        }
    }

}
