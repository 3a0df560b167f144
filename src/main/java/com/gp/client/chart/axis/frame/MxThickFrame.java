package com.gp.client.chart.axis.frame;

import com.gp.client.awt.MxPolygon;
import com.gp.client.chart.axis.MxLayoutFailedException;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.awt.Insets;

/**
 * Boards of frameSize thickness around the walls of a decoration: under the floor, outside the
 * side wall and behind the back wall, the walls being height pixels tall. The boards lie outside
 * the plot area; their visible faces are the front, the top and the end away from the side wall.
 * The walls themselves are filled by the decoration.
 */
public class MxThickFrame {

    private final MxWalledFrameDecoration decoration;

    // thickness of the boards
    public int frameSize;

    // height of the side and back walls above the floor
    public int height;

    private final MxPolygon p = new MxPolygon();

    // offset of the back face of the back board from the back wall, along the depth
    private int ex, ey;

    public MxThickFrame(MxWalledFrameDecoration decoration, int frameSize) {
        this.decoration = decoration;
        this.frameSize = frameSize;
        // Same as the thickness until the decoration sets the wall height.
        this.height = frameSize;
    }

    /**
     * Computes the depth of the back board and reserves room for the boards that stick out of the
     * plot area: the floor board below, the side board on the side wall's side, the back board
     * above and beyond the back wall. Must be called after the decoration's own layout.
     */
    public void layout(Insets innerInsets) throws MxLayoutFailedException {
        if (frameSize < 0) {
            throw new MxLayoutFailedException("negative frame size");
        }

        int dx = decoration.dx;
        int dy = decoration.dy;
        // Computed in doubles so squaring large offsets cannot overflow int.
        double depth = Math.sqrt((double) dx * dx + (double) dy * dy);

        // Example: depth 30 right and 40 up with frameSize 5 gives 3 right and 4 up.
        ex = depth == 0 ? 0 : (int) Math.round(dx * frameSize / depth);
        // Negated because screen y grows downward: depth pointing up gives a negative ey, as in
        // the example, -4.
        ey = depth == 0 ? 0 : -(int) Math.round(dy * frameSize / depth);

        innerInsets.bottom = Math.max(innerInsets.bottom, frameSize);
        // Depth pointing down gives a positive ey; max then keeps the existing top inset.
        innerInsets.top = Math.max(innerInsets.top, -ey);
        // With depth pointing right the side wall, and so its board, is on the left.
        if (dx >= 0) {
            innerInsets.left = Math.max(innerInsets.left, frameSize);
            innerInsets.right = Math.max(innerInsets.right, ex);
        } else {
            innerInsets.right = Math.max(innerInsets.right, frameSize);
            innerInsets.left = Math.max(innerInsets.left, -ex);
        }
    }

    /**
     * The walls must fit in the plot height, and the floor must be wider than its board.
     */
    public void check() throws MxLayoutFailedException {
        if (decoration.getHeight() < height) {
            // Passes the vertical shortfall: walls 100 high in a 90 pixel plot give 10.
            throw new MxLayoutFailedException(0, height - decoration.getHeight());
        }
        // abs because the floor extent can be negative; thickness 5 on a floor 5 wide asks for 1
        // more pixel.
        if (Math.abs(decoration.getExtentX()) <= frameSize) {
            throw new MxLayoutFailedException(frameSize + 1 - Math.abs(decoration.getExtentX()), 0);
        }
    }

    public void paintFrame(MxGraphics g) {
        final int dx = decoration.dx;
        final int dy = decoration.dy;
        final int s = frameSize;
        final int h = height;

        // S is the front floor corner on the side wall's side, E the other one; the side board
        // lies beyond S, outward by s.
        final boolean sideAtOrigin = dx >= 0;
        final int sx = sideAtOrigin ? decoration.getOriginX() : decoration.getCornerX();
        final int sy = sideAtOrigin ? decoration.getOriginY() : decoration.getCornerY();
        final int ex0 = sideAtOrigin ? decoration.getCornerX() : decoration.getOriginX();
        final int ey0 = sideAtOrigin ? decoration.getCornerY() : decoration.getOriginY();
        // Outer x of the side board.
        final int ox = sideAtOrigin ? sx - s : sx + s;

        // Without depth the top face has no area and is skipped.
        final boolean isBoxed = dx != 0 || dy != 0;

        // A thickness of 0 draws no boards, only the inner faces.
        if (s > 0) {
            // top of the side and back boards, one L-shaped face
            if (isBoxed) {
                p.reset();
                p.append(ox, sy - h)
                        .append(sx, sy - h)
                        .append(sx + dx, sy - dy - h)
                        .append(ex0 + dx, ey0 - dy - h)
                        .append(ex0 + dx + ex, ey0 - dy - h + ey)
                        .append(ox + dx + ex, sy - dy - h + ey);
                paintFace(g, decoration.styles.lightColor);
            }

            // end of the floor and back boards, away from the side wall
            if (dx != 0) {
                p.reset();
                p.append(ex0, ey0 + s)
                        .append(ex0, ey0)
                        .append(ex0 + dx, ey0 - dy)
                        .append(ex0 + dx, ey0 - dy - h)
                        .append(ex0 + dx + ex, ey0 - dy - h + ey)
                        .append(ex0 + dx + ex, ey0 - dy + s + ey);
                paintFace(g, decoration.styles.wallColor);
            }

            // front of the side and floor boards, one L-shaped face
            p.reset();
            // Painted last, so its outline covers the edges it shares with the top and end faces.
            p.append(ox, sy - h)
                    .append(sx, sy - h)
                    .append(sx, sy)
                    .append(ex0, ey0)
                    .append(ex0, ey0 + s)
                    .append(ox, sy + s);
            paintFace(g, decoration.styles.darkColor);
        }

        // inner faces: walls and floor
        decoration.fillBackground(g, h);
    }

    private void paintFace(MxGraphics g, Color fill) {
        // The fill is drawn without antialiasing so neighbouring faces meet without seams.
        boolean isAntialiasing = g.isAntialiasing();
        // The caller's setting is restored before the outline, so the outline and later painting
        // keep their mode.
        g.setAntialiasing(false);
        g.fillPolygon(p, fill);
        g.setAntialiasing(isAntialiasing);
        g.drawPolygon(p, decoration.styles.outline);
    }
}
