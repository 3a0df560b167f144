/*
 * Rotates or mirrors the selected map element about the centre of its bounding box, as an undoable
 * action. Each subclass pairs a 2x2 matrix with the matrix that reverses it: redo applies the
 * first and undo applies the second. The shared transform step moves the model so the pivot is at
 * the origin, rewrites the area polygons under the target, moves the model back, then refreshes
 * the panel and the model bounds.
 */
package com.gp.design.mapedit.action.impl;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapNode;
import com.gp.client.awt.FxFloatPolygon;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.view.FxMapPanel;

import java.awt.Point;
import java.awt.Rectangle;

public class FxTransformAction extends FxActionImpl {

    /**
     * Matrices are laid out as {a, b, c, d}, with newX = x*a + y*b and newY = x*c + y*d. For
     * example, ROTATE_90 maps (1, 0) to (0, 1), and ROTATE_270 maps (0, 1) back to (1, 0), which
     * is why the two are used as each other's reverse.
     */
    private static final float[] ROTATE_90 = new float[]{0, -1, 1, 0};
    private static final float[] ROTATE_180 = new float[]{-1, 0, 0, -1};
    private static final float[] ROTATE_270 = new float[]{0, 1, -1, 0};
    private static final float[] FLIP_X = new float[]{-1, 0, 0, 1};
    private static final float[] FLIP_Y = new float[]{1, 0, 0, -1};

    private final FxMapPanel view;
    private final FxMapElement target;
    private final float[] matrix;
    /**
     * Must undo what matrix does. The 180-degree turn and both flips are their own inverse, so
     * they pass the same array twice.
     */
    private final float[] reverse;
    /**
     * Null until the first transform. After that it is fixed for the life of the action.
     */
    private Point pivot;

    public FxTransformAction(FxMapPanel view, float[] matrix, float[] reverse) {
        super();
        this.view = view;
        // The selection is read once, here, so later undo and redo calls act on this element even
        // if the selection has changed since.
        this.target = view.getSelectionModel().getSelectedItem();
        this.matrix = matrix;
        this.reverse = reverse;
    }

    public void undo() {
        transform(reverse);
    }

    public void redo() {
        transform(matrix);
    }

    /**
     * Moves the whole model so the target's bounding-box centre sits at the origin, transforms,
     * then moves it back, so the shape turns about its own centre. Integer halving drops the odd
     * pixel, e.g. width 5 gives 2. The centre is taken once and reused, so undo and redo turn
     * about the same point.
     */
    private void transform(float[] matrix) {
        if (pivot == null) {
            Rectangle bounds = target.getBoundingBox();
            pivot = new Point(bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));
        }
        view.getModel().translate(-pivot.x, -pivot.y);
        transform(target, matrix);
        view.getModel().translate(pivot.x, pivot.y);
        view.revalidate();
        view.getView().getController().updateModelBounds();
        view.repaint();
    }

    /**
     * Walks the element tree depth first. Only leaves that are FxMapArea have their points
     * changed. Other leaves are left as they are, and any non-leaf is treated as an FxMapNode
     * whose children are visited in order.
     */
    private void transform(FxMapElement target, float[] matrix) {
        if (target.isLeaf()) {
            if (target instanceof FxMapArea) {
                FxFloatPolygon areaShape = ((FxMapArea) target).getShape();
                for (int i = 0; i < areaShape.npoints; i++) {
                    // Both new coordinates are computed from the old x and y before either one is
                    // written back. Writing x first would feed the rotated x into newY.
                    float newX = (areaShape.xpoints[i] * matrix[0]) + (areaShape.ypoints[i] * matrix[1]);
                    float newY = (areaShape.xpoints[i] * matrix[2]) + (areaShape.ypoints[i] * matrix[3]);
                    areaShape.xpoints[i] = newX;
                    areaShape.ypoints[i] = newY;
                }
            }
        } else {
            for (int i = 0; i < ((FxMapNode) target).size(); i++) {
                transform(((FxMapNode) target).get(i), matrix);
            }
        }
    }

    public static final class Rotate90 extends FxTransformAction {

        public Rotate90(FxMapPanel view) {
            super(view, ROTATE_90, ROTATE_270);
        }
    }

    public static final class Rotate180 extends FxTransformAction {

        public Rotate180(FxMapPanel view) {
            super(view, ROTATE_180, ROTATE_180);
        }
    }

    public static final class Rotate270 extends FxTransformAction {

        public Rotate270(FxMapPanel view) {
            super(view, ROTATE_270, ROTATE_90);
        }
    }

    public static final class FlipX extends FxTransformAction {

        public FlipX(FxMapPanel view) {
            super(view, FLIP_X, FLIP_X);
        }
    }

    public static final class FlipY extends FxTransformAction {

        public FlipY(FxMapPanel view) {
            super(view, FLIP_Y, FLIP_Y);
        }
    }
}
