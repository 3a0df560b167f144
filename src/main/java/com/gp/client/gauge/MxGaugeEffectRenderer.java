package com.gp.client.gauge;

import com.gp.api.styles.MxGradientFillShadowStyle;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxFillStyleGradient;
import com.gp.client.graphics.MxFillStyleGradient2;
import com.gp.client.graphics.MxFillStyleSolid;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.graphics.MxPieRenderer;

import java.awt.Color;

/**
 * A gauge may consist of multiple limit bands including limit ticks.
 * This class builds up the drawing path for a complete band.
 *
 */
public class MxGaugeEffectRenderer {
    /**
     * PI / 180
     */
    private static final float	PIOVER180	= 0.017453292F;

    private float				targetX;
    private float				targetY;
    private float				targetR;
    private float				root0;
    private float				root1;

    /**
     * Paints a limit band; a band of constant width if both radii are equal,
     * otherwise a band whose width changes from start to end.
     *
     * @param graphics
     *            graphics object
     * @param outer
     *            circular bounds
     * @param offset
     *            offset applied to the bounds
     * @param style
     *            background style
     * @param rotation
     *            start angle in degrees
     * @param sweepAngle
     *            sweep angle in degrees
     * @param radStart
     *            band width at the start in pixel
     * @param radEnd
     *            band width at the end in pixel
     */
    public void paintLimit(MxGraphics graphics, MxPieOval outer, int offset, MxGradientFillShadowStyle style, int rotation, int sweepAngle,
                           int radStart, int radEnd) {
        // Equal widths give a ring segment between two concentric ovals; unequal widths need the
        // tapered construction with a second, non-concentric circle.
        if (radStart == radEnd)
            paintBand(graphics, outer, offset, style, rotation, sweepAngle, radStart);
        else
            paintBand(graphics, outer, style, rotation, sweepAngle, radStart, radEnd);
    }

    /**
     * Just paints band with given border thickness
     *
     * @param graphics output graphics context
     * @param outer outer oval
     * @param offset offset applied to the outer oval
     * @param style band style
     * @param rotation start angle in degrees
     * @param sweepAngle sweep in degrees
     * @param radStart band width in pixels
     */
    public static void paintBand(MxGraphics graphics, MxPieOval outer, int offset, MxGradientFillShadowStyle style, int rotation, int sweepAngle,
                                 int radStart) {
        float startRad = rotation * PIOVER180;
        float sweepRad = sweepAngle * PIOVER180;
        // The shadow is painted first, shifted by the negated shadow offset and without outline,
        // so the band drawn afterwards covers it.
        if (style.hasShadow())
            paintBand(graphics, outer, offset - style.shadowOffsetX, offset - style.shadowOffsetY, null, graphics.getSolidFill$(style.shadowColor), startRad, sweepRad, radStart);
        paintBand(graphics, outer, offset, offset, style.outlineColor, style.getFillStyle(), startRad, sweepRad, radStart);
    }

    /**
     * Paints a single band segment between the outer oval and the oval shrunk by the band width.
     *
     * @param graphics
     * @param outer
     * @param dx
     * @param dy
     * @param color
     * @param style
     *            may either be a gradient or solid
     * @param startRad
     * @param sweepRad
     * @param radBandWidth
     * @param leadingSegment
     *            whether the segment follows a previous segment of the same band
     */
    private static void paintPlainBand(MxGraphics graphics, MxPieOval outer, int dx, int dy, Color color, MxFillStyle style,
                                       float startRad, float sweepRad, int radBandWidth, boolean leadingSegment) {
        // A zero sweep would produce an empty path, so nothing is drawn.
        if (sweepRad == 0) return;
        MxPieRenderer renderer = graphics.getPieRenderer();
        // The oval is shifted in place and every expand here is undone before returning, so
        // callers get the oval back unchanged; any early return added after this line must restore
        // it too.
        outer.expand(dx, dy);
        if (style != null && style.isGradient()) {
            ((MxFillStyleGradient)style).setBandTransformRad(outer.cx(), outer.cy(), outer.a(), outer.b(), startRad, sweepRad);
            graphics.setFillStyle(style);
        }
        renderer.init(color, style);
        renderer.setBounds(outer, 0, 0);
        renderer.arcrad(startRad, sweepRad);
        // The inner edge is the same oval shrunk by the band width and traced backwards from the
        // end angle, so outer and inner arcs join into one closed ring segment.
        outer.expand(-radBandWidth, -radBandWidth);
        renderer.setBounds(outer, 0, 0);
        renderer.arcrad(startRad + sweepRad, -sweepRad);
        renderer.close();
        renderer.draw();
        outer.expand(radBandWidth, radBandWidth);
        outer.expand(-dx, -dy);
    }

    /**
     * Gradient bands sweeping more than 180 degrees are painted as solid segments of at most 5 degrees each.
     *
     * @param graphics
     * @param outer
     *            circular bounds
     * @param style
     *            either solid or gradient
     * @param startRad
     *            start angle in radiant
     * @param sweepRad
     *            sweep angle for current band
     * @param radBandWidth
     *            band width
     */
    private static void paintBand(MxGraphics graphics, MxPieOval outer, int dx, int dy, Color color, MxFillStyle style,
                                  float startRad, float sweepRad, int radBandWidth) {
        // Solid fills, outline-only bands and gradients of at most 180 degrees go straight to the
        // pie renderer; only wider gradient sweeps are split into segments.
        if (style == null || !style.isGradient() || Math.abs(sweepRad) <= Math.PI) {
            paintPlainBand(graphics, outer, dx, dy, color, style, startRad, sweepRad, radBandWidth, false);
            return;
        }

        float startrad = startRad;
        float sweeprad = sweepRad;
        MxFillStyleSolid solidStyle = graphics.getSolidFill();

        // The segment count sets the gradient resolution to one color step per whole degree of
        // sweep; a 270 degree sweep gives 271 steps, and each segment center is looked up as a
        // degree index into that range.
        int steps = Math.round(Math.abs(sweepRad / PIOVER180)) + 1;
        float accu = 0f;
        // Segments are capped at 5 degrees; a 270 degree gradient band is painted as 54 solid
        // segments.
        float maxSpan = (float)Math.toRadians(5);
        // Each segment starts about 0.005 rad early and sweeps that much further, so neighbouring
        // solid segments overlap slightly and no hairline gap shows between them.
        float sign = sweepRad > 0 ? .005f : -.005f;
        // Stops once less than 0.01 rad remains, so float rounding of the repeated subtraction
        // cannot leave an endless tail of tiny segments.
        for (int i = 0; Math.abs(sweepRad) > 0.01; i++) {
            float partialSweepRad = sweepRad > 0 ? Math.min(maxSpan, sweepRad) : Math.max(-maxSpan, sweepRad);
            // each segment takes the gradient color at its center
            solidStyle.setFillColor(((MxFillStyleGradient2) style).getGradientColor(Math.round(Math.abs(accu + partialSweepRad / 2f) / PIOVER180),
                                    steps));
            accu += partialSweepRad;
            paintPlainBand(graphics, outer, dx, dy, null, solidStyle, startRad - sign, partialSweepRad + sign, radBandWidth, i != 0);
            sweepRad -= partialSweepRad;
            startRad += partialSweepRad;
        }
        // Restores the full start and sweep, which the loop consumed, so the single outline pass
        // below covers the whole band.
        startRad = startrad;
        sweepRad = sweeprad;
        // draw the outline once around the full band
        if (color != null)
            paintPlainBand(graphics, outer, dx, dy, color, null, startRad, sweepRad, radBandWidth, false);
    }

    /**
     * Gauge - band rendering mechanism Fills a band by using the pie-renderer
     *
     * @param graphics
     *            output graphics context
     * @param oval
     *            outer circle of the band
     * @param style
     *            background style
     * @param rotation
     *            sweep start in degrees
     * @param sweep
     *            sweep angle in degrees
     * @param radStart
     *            band width at the start
     * @param radEnd
     *            band width at the end
     */
    public void paintBand(MxGraphics graphics, MxPieOval oval, MxGradientFillShadowStyle style, int rotation, int sweep, int radStart, int radEnd) {
        float start = rotation * PIOVER180;
        float end = (rotation + sweep) * PIOVER180;
        float sweepRad = end - start;
        // Normalizes the sweep to the range -PI..PI, so the tapered band always takes the shorter
        // way between start and end; a 300 degree sweep becomes -60 degrees.
        while (sweepRad < -2 * Math.PI)
            sweepRad += 2 * Math.PI;
        while (sweepRad > 2 * Math.PI)
            sweepRad -= 2 * Math.PI;
        if (sweepRad > Math.PI)
            sweepRad += -2 * Math.PI;
        else if (sweepRad < -Math.PI)
            sweepRad += 2 * Math.PI;

        int cx = oval.cx();
        int cy = oval.cy();
        // Only the horizontal radius is used, so this construction assumes a circular oval.
        int a = oval.a();

        float sin1 = (float)Math.sin(start);
        float cos1 = (float)Math.cos(start);
        float sin2 = (float)Math.sin(end);
        float cos2 = (float)Math.cos(end);
        // start and end points of current band
        float x1 = cos1 * (a - radStart);
        float y1 = -sin1 * (a - radStart);
        float x2 = cos2 * (a - radEnd);
        float y2 = -sin2 * (a - radEnd);
        float distance2 = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        // The inner edge of a tapered band is an arc of a circle that passes through both inner
        // end points and touches the outer circle of radius a from inside.
        solve(x1, y1, x2, y2, 0, 0, a);
        // sweep of the inner arc, in the direction of the band's sweep
        float negEngle = (sweepRad >= 0 ? 1 : -1) * (float)Math.acos(1 - distance2 / targetR / targetR / 2);

        // we need to determine the leading angle from the edge's perspective in order to correctly align the circular segment
        float leadAngle = thcos(targetR, a - radStart, a - targetR);
        float startRadTarget = x1 * targetY < targetX * y1 ? start - leadAngle : start + leadAngle;

        // Bounding square of the inner arc's circle in screen coordinates.
        int arcOvalX01 = Math.round(cx + targetX - targetR);
        int arcOvalY01 = Math.round(cy + targetY - targetR);
        int arcOvalWH1 = Math.round(targetR * 2);

        MxPieRenderer renderer = graphics.getPieRenderer();
        if (style.hasShadow()) {
            renderer.init(null, style.shadowColor);
            renderer.setBounds(cx - a - style.shadowOffsetX, cy - a - style.shadowOffsetY, a + a, a + a);
            // The outer arc runs backwards from end to start, then the inner arc runs forwards, so
            // the path closes without crossing itself.
            renderer.arcrad(end, -sweepRad);
            renderer.setBounds(arcOvalX01 - style.shadowOffsetX, arcOvalY01 - style.shadowOffsetY, arcOvalWH1, arcOvalWH1);
            renderer.arcrad(startRadTarget, negEngle);
            renderer.close();
            renderer.draw();
        }
        MxFillStyle fillStyle = style.getFillStyle();
        if (fillStyle != null && fillStyle.isGradient()) {
            ((MxFillStyleGradient)fillStyle).setBandTransformRad(cx, cy, a, a, start, sweepRad);
            graphics.setFillStyle(fillStyle);
        }

        renderer.init(style.outlineColor, fillStyle);
        renderer.setBounds(cx - a, cy - a, a + a, a + a);
        renderer.arcrad(end, -sweepRad);
        renderer.setBounds(arcOvalX01, arcOvalY01, arcOvalWH1, arcOvalWH1);
        renderer.arcrad(startRadTarget, negEngle);
        renderer.close();
        renderer.draw();
    }

    /**
     * Finds a circle through both points that touches the reference circle from inside.
     * Sets targetX, targetY (center) and targetR (radius).
     *
     * @param x1
     *            first point
     * @param y1
     *            first point
     * @param x2
     *            second point
     * @param y2
     *            second point
     * @param cx
     *            center of reference circle
     * @param cy
     *            center of reference circle
     * @param r
     *            radius of reference circle
     */
    private void solve(float x1, float y1, float x2, float y2, float cx, float cy, float r) {
        float sx = x1 + x2;
        float sy = y1 + y2;
        float dx = x2 - x1;
        float dy = y2 - y1;
        sx /= 2;
        sy /= 2;
        float hdx = dx / 2.0f;
        float hdy = dy / 2.0f;
        // Slope of the chord's perpendicular bisector; an exactly horizontal chord makes it
        // infinite, which is handled as a vertical bisector below.
        float mx = hdx / -hdy;
        float cy2 = sy * (sx - hdy) - sx * (sy + hdx);
        float b = cy2 / -hdy;
        float xc, yc; // foot of the perpendicular from the reference center onto the bisector
        if (Float.isInfinite(mx)) {
            xc = sx;
            yc = cy;
        } else {
            xc = (cy - b) * mx + cx;
            xc /= mx * mx + 1;
            yc = mx * xc + b;
        }
        float cd2 = (xc - cx) * (xc - cx) + (yc - cy) * (yc - cy);
        float hd2 = hdx * hdx + hdy * hdy;
        float cm = (float)Math.sqrt((xc - sx) * (xc - sx) + (yc - sy) * (yc - sy));
        // initial estimate for the distance of the target center from the chord's midpoint
        solve(2.0f, -2.0f * cm, cd2 + hd2 + cm * cm - r * r);
        // refine with Newton iterations
        float cm0 = root0;
        // Three Newton steps on f(t) = sqrt(t^2 + hd2) + sqrt((t - cm)^2 + cd2) - r; the root is
        // the distance of the target center from the chord midpoint.
        for (int k = 0; k < 3; k++) {
            float x = cm0;
            float y = cm0 - cm;
            float xx = x * x;
            float yy = y * y;
            float sqrt1 = (float)Math.sqrt(xx + hd2);
            float sqrt2 = (float)Math.sqrt(yy + cd2);
            float f = -(sqrt1 + sqrt2 - r);
            float df = x / sqrt1 + y / sqrt2;
            cm0 += f / df;
        }

        if (Float.isInfinite(mx)) {
            targetX = sx;
            targetY = yc - sy >= 0 ? sy + cm0 : sy - cm0;
        } else {
            solve(mx * mx + 1, 2.0f * (mx * (b - sy) - sx), (b - sy) * (b - sy) - cm0 * cm0 + sx * sx);
            // Of the two points on the bisector at that distance, the one on the same side as the
            // foot of the perpendicular is taken.
            targetX = (xc - sx) * (root0 - sx) >= 0 ? root0 : root1;
            targetY = mx * targetX + b;
        }
        dx = x1 - targetX;
        dy = y1 - targetY;

        // Radius is the distance from the found center to the first point, which lies on the
        // circle by construction.
        targetR = (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Solves a * x^2 + b * x + c = 0
     */
    private void solve(float a, float b, float c) {
        float d2 = b * b - 4 * a * c;
        // No real root leaves both results NaN, which then propagates into the target circle.
        if (d2 < 0) {
            root0 = root1 = Float.NaN;
        } else if (d2 == 0)
            root0 = root1 = -b / a / 2.0f;
        else {
            d2 = (float)Math.sqrt(d2);
            root0 = (-b + d2) / a / 2.0f;
            root1 = (-b - d2) / a / 2.0f;
        }
    }

    /**
     * Angle between the sides a and b of a triangle with the opposite side c.
     */
    private float thcos(float a, float b, float c) {
        // Law of cosines; degenerate or impossible sides give NaN from acos.
        return (float)Math.acos((a * a + b * b - c * c) / (2 * a * b));
    }
}
