/*
 * Places each pie slice's text label around the outer ellipse and draws it with its line. The
 * constructor copies the slices into an array and gives each one an initial label box just outside
 * the ellipse along the slice's middle angle. drawLabels tests neighbouring boxes for overlap and,
 * if any pair overlaps, refits labels per side and then pushes some crossing labels outward. Label
 * boxes live in each slice's labelInfo and are changed in place, so the caller's slice objects
 * carry the final layout.
 */
package com.gp.client.chart.pie;

import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.chart2d.MxChart2d;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.util.ArrayList;

public class MxPieLabelLayout {
    /**
     * Slices in the caller's list order. Overlap checks compare only consecutive entries and the
     * last with the first.
     */
    private final MxPieSlice[] slices;
    private final MxRectangle bounds;
    private final MxPieOval exterior;

    public static void drawLabels(MxGraphics g, MxRectangle bounds, ArrayList slices,
        MxPieOval exterior, MxTextRenderer textRenderer, int distance, Color color) {
        // Building the layout computes every label box, so overlap tests are valid right after
        // construction.
        MxPieLabelLayout layout = new MxPieLabelLayout(slices, bounds, exterior, textRenderer, distance);
        if (layout.labelsOverlap()) {
            if (layout.labelsOverlap()) {
                // The side adjusters refit labels within each half first. postAdjust then only
                // deals with pairs that sit on opposite sides near the vertical axis.
                layout.adjustOutsideLabels();
                layout.postAdjust();
            }
        }
        layout.drawComputedLabels(g, textRenderer, color);
    }

    public MxPieLabelLayout(ArrayList slices, MxRectangle bounds, MxPieOval exterior,
        MxTextRenderer textRenderer, int distance) {
        this.bounds = bounds;
        this.exterior = exterior;
        // Every list element must be an MxPieSlice, or toArray throws ArrayStoreException.
        this.slices = (MxPieSlice[]) slices.toArray(new MxPieSlice[slices.size()]);
        init(textRenderer, distance);
    }

    /**
     * For each slice, measures the label, takes the ellipse point at the slice's middle angle,
     * shifted by the slice offset, and moves it outward by half a line height to get the anchor
     * (x, y). Another half line height plus a size-dependent adjustment gives the box's top-left
     * corner (x1, y1).
     */
    private void init(MxTextRenderer textRenderer, int distance) {
        int length = slices.length;
        int h2 = textRenderer.getLineHeight() / 2;
        for (int i = 0; i < length; i++) {
            MxPieSlice slice = slices[i];
            textRenderer.setText(slice.label);
            textRenderer.compute();
            float cos = MxPieOval.cos(slice.middle);
            // Negated because screen y grows downward, so a label at 90 degrees moves up. Example:
            // middle 0, a 100, cx 200, no offset gives x 300.
            float sin = -MxPieOval.sin(slice.middle);
            int x = Math.round(cos * exterior.a()) + exterior.cx() + slice.offsetX;
            int y = Math.round(sin * exterior.b()) + exterior.cy() + slice.offsetY;
            // With a line height of 20, the anchor moves 10 px outward along the slice angle.
            int x1 = (int) (x + cos * textRenderer.getLineHeight() / 2);
            int y1 = (int) (y + sin * textRenderer.getLineHeight() / 2);
            x = x1;
            y = y1;
            x1 = (int) (x + (cos * h2 + MxChart2d.getCirceAdjustmentX(slice.middle, textRenderer.requiredWidth())));
            y1 = (int) (y + (sin * h2 + MxChart2d.getCirceAdjustmentY(slice.middle, textRenderer.requiredHeight())));
            if (slice.middle > 180) { // adjust labels in the lower half
                // sin is negative below the horizontal axis, so this moves the box down. For
                // example, middle 270 with distance 8 gives y1 += 8.
                y1 -= Math.round(MxPieOval.sin(slice.middle) * distance);
            }
            // Stores the box, the anchor and the shifted ellipse centre, which later serve as line
            // endpoints.
            slice.labelInfo = new MxPieLabelInfo(
                x1, y1, textRenderer.requiredWidth(), textRenderer.requiredHeight(),
                x, y, exterior.cx() + slice.offsetX, exterior.cy() + slice.offsetY);
        }
    }

    private void pushToBounds() {
        for (int i = 0; i < slices.length; i += 2) {
            if (labelOverlaps(i)) {
                pushToBounds(slices[i]);
            }
        }
        for (int i = 0; i < slices.length; i += 2) {
            if (labelOverlaps(i)) {
                pushToBounds(slices[i]);
            }
        }
    }

    private void pushToBounds(boolean clockWise) {
        if (clockWise) {
            float dist = distToEdge();
            for (int i = 0; i < slices.length; i++) {
                slices[i].labelInfo.translateRadialDistance(slices[i].middle, dist);
            }
        } else {
            for (int i = 0; i < slices.length; i++) {
                pushToBounds(slices[i]);
            }
        }
    }

    private void pushToBounds(MxPieSlice slice) {
        slice.labelInfo.translateRadialDistance(slice.middle, distToEdge(slice));
    }

    private float distToEdge() {
        int length = slices.length;
        float minDistToEdge = distToEdge(slices[0]);
        for (int i = 1; i < length; i++) {
            minDistToEdge = Math.min(minDistToEdge, distToEdge(slices[i]));
        }
        return minDistToEdge;
    }

    /**
     * Radial distance the box can travel outward before its leading edge meets bounds. Each facing
     * edge gap is divided by |cos| or |sin| to turn it into a distance along the slice angle, and
     * the smaller one wins. The four exact axis angles use one edge only, so a zero component is
     * never a divisor. Example: middle 0, right edge 500, box x 420, width 60 gives 20.
     */
    private float distToEdge(MxPieSlice slice) {
        float cos = MxPieOval.cos(slice.middle), sin = -MxPieOval.sin(slice.middle);
        float distToEdge;
        if (slice.middle == 0) {
            distToEdge = Math.abs((bounds.x + bounds.width - slice.labelInfo.x - slice.labelInfo.width) / cos);
        } else if (slice.middle < 90) {
            distToEdge = Math.min(
                Math.abs((bounds.x + bounds.width - slice.labelInfo.x - slice.labelInfo.width) / cos),
                Math.abs((slice.labelInfo.y - bounds.y) / sin));
        } else if (slice.middle == 90) {
            distToEdge = Math.abs((slice.labelInfo.y - bounds.y) / sin);
        } else if (slice.middle < 180) {
            distToEdge = Math.min(
                Math.abs((slice.labelInfo.x - bounds.x) / cos),
                Math.abs((slice.labelInfo.y - bounds.y) / sin));
        } else if (slice.middle == 180) {
            distToEdge = Math.abs((slice.labelInfo.x - bounds.x) / cos);
        } else if (slice.middle < 270) {
            distToEdge = Math.min(
                Math.abs((slice.labelInfo.x - bounds.x) / cos),
                Math.abs((bounds.y + bounds.height - slice.labelInfo.y - slice.labelInfo.height) / sin));
        } else if (slice.middle == 270) {
            distToEdge = Math.abs((bounds.y + bounds.height - slice.labelInfo.y - slice.labelInfo.height) / sin);
        } else {
            distToEdge = Math.min(
                Math.abs((bounds.x + bounds.width - slice.labelInfo.x - slice.labelInfo.width) / cos),
                Math.abs((bounds.y + bounds.height - slice.labelInfo.y - slice.labelInfo.height) / sin));
        }
        return distToEdge;
    }

    /**
     * Slices whose quadrant is 1 or 2 go to the left adjuster and all others to the right. Each
     * side is sorted and fitted inside bounds on its own.
     */
    public void adjustOutsideLabels() {
        final int length = slices.length;
        MxSliceLabelAdjuster leftSide = new MxSliceLabelAdjuster(true);
        MxSliceLabelAdjuster rightSide = new MxSliceLabelAdjuster(false);
        for (int i = 0; i < length; i++) {
            MxPieSlice slice = slices[i];
            if (slice.quadrant() == 1 || slice.quadrant() == 2) { // left side
                leftSide.add(slice);
            } else { // right side
                rightSide.add(slice);
            }
        }
        leftSide.sort();
        rightSide.sort();
        leftSide.adjust(bounds);
        rightSide.adjust(bounds);
    }

    private int prevIndex(int i) {
        return ((i == 0) ? slices.length - 1 : i - 1);
    }

    private int nextIndex(int i) {
        return ((i == slices.length - 1) ? 0 : i + 1);
    }

    public boolean labelOverlaps(int i) {
        int prev = ((i == 0) ? slices.length - 1 : i - 1);
        int next = ((i == slices.length - 1) ? 0 : i + 1);
        MxRectangle r = slices[i].labelInfo;
        return r.intersects(slices[prev].labelInfo) || r.intersects(slices[next].labelInfo);
    }

    /**
     * Walks consecutive pairs, then closes the ring by testing the last box against the first.
     * Needs at least one slice, since slices[0] is read first.
     */
    public boolean labelsOverlap() {
        MxPieLabelInfo info = slices[0].labelInfo;
        for (int i = 1, L = slices.length; i < L; i++) {
            MxRectangle r = slices[i].labelInfo;
            if (r.intersects(info)) {
                return true;
            }
            info = slices[i].labelInfo;
        }
        return slices[0].labelInfo.intersects(info);
    }

    /**
     * The renderer is shared and holds only the last text set, so each label is re-measured before
     * drawing at its box corner.
     */
    public void drawComputedLabels(MxGraphics g, MxTextRenderer textRenderer, Color color) {
        int length = slices.length;
        for (int i = 0; i < length; i++) {
            MxPieSlice slice = slices[i];
            textRenderer.setText(slice.label);
            textRenderer.compute();
            textRenderer.draw(g, slice.labelInfo.x, slice.labelInfo.y, color);
            slice.labelInfo.drawLine(g, color);
        }
    }

    /**
     * Checks each consecutive pair, then the first and last slices.
     */
    private void postAdjust() {
        for (int i = 1; i < slices.length; i++) {
            postAdjust(slices[i - 1], slices[i]);
        }
        postAdjust(slices[0], slices[slices.length - 1]);
    }

    /**
     * Moves one label of an overlapping pair only when neither already has a line, the two sit on
     * opposite sides, and both angles are steep.
     */
    private void postAdjust(MxPieSlice a, MxPieSlice b) {
        if (a.labelInfo.drawLine || b.labelInfo.drawLine) {
            return;
        }
        if (!a.labelInfo.intersects(b.labelInfo)) {
            return;
        }
        boolean sameSide =
            (a.quadrant() == 1 || a.quadrant() == 2) == (b.quadrant() == 1 || b.quadrant() == 2);
        if (sameSide) {
            return;
        }
        if (!isAngleSteep(a.middle) || !isAngleSteep(b.middle)) {
            return;
        }
        MxPieSlice moved;
        // Moves the label closer to straight up (or straight down in the lower half). With middles
        // 80 and 100 the distances tie at 10, so b moves.
        if (a.middle < 180) {
            moved = (Math.abs(a.middle - 90) < Math.abs(b.middle - 90)) ? a : b;
        } else {
            moved = (Math.abs(a.middle - 270) < Math.abs(b.middle - 270)) ? a : b;
        }
        // Moves by the box height times |sin|, capped by room to the edge. At 90 degrees with
        // height 14, the box moves 14 px.
        moved.labelInfo.translateRadialDistance(
            moved.middle,
            Math.min(distToEdge(moved), Math.abs(moved.labelInfo.height * MxPieOval.sin(moved.middle))));
        moved.labelInfo.drawLine = true;

        // The line starts at the box's horizontal centre: the bottom edge for upper-half labels
        // and the top edge for lower-half ones.
        moved.labelInfo.x1 = moved.labelInfo.x + moved.labelInfo.width / 2;
        moved.labelInfo.y1 = moved.labelInfo.y + (moved.middle < 180 ? moved.labelInfo.height : 0);
    }

    private static boolean isAngleSteep(int angle) {
        // Strict bounds, so 45, 135, 225 and 315 are not steep.
        return ((angle > 45 && angle < 135) || (angle > 225 && angle < 315));
    }

}
