/*
 * Works out border insets for one decoration style, then paints that style's frame, shadow or
 * rounded body around a bar. The constructor branches on the style's numeric value and an optional
 * integer parameter to fill the shared insets object. paint later reads those insets to size
 * nested frames, shadow strips and rounded bodies. insetsWidth and insetsHeight report the summed
 * sides so callers can reserve room around content. Styles 7, 8, 9, 11 and 12 are drawn by
 * MxDecorationRendererSupport, style 13 by paintAluminium, and style 6 partly by drawRoundShadow.
 * Style value 0 leaves the insets untouched and only fills the rectangle.
 */
package com.gp.client.decoration;

import com.gp.api.styles.MxStandardConstants;
import com.gp.client.awt.MxInsets;
import com.gp.client.graphics.MxCurveRenderer;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

public class MxDecorationRenderer
{
    /**
     * Its value() picks the branch in both switches, and its radius feeds the rounded styles.
     */
    public final MxStandardConstants.Decoration style;
    /**
     * The reference is final but its sides are not: the constructor writes them, and paint case 4
     * rewrites them through setInsets.
     */
    public final MxInsets insets = new MxInsets();

    /**
     * <p>Constructor for MxDecorationRenderer.</p>
     *
     * @param style a {@link com.gp.api.styles.MxStandardConstants.Decoration} object.
     * @param data a {@link java.lang.Integer} object.
     */
    public MxDecorationRenderer(final MxStandardConstants.Decoration style, final Integer data)
    {
        this.style = style;

        // Each case sets the insets its painter expects; data, when given, usually sets the border
        // or shadow thickness.
        switch (style.value()) {
        case 2: setInsets(2); break;
        case 13: setInsets(3); break;
        // Gives top 22, left 12, bottom 12 and right 12 once bottom is reduced by two.
        case 8: setInsets(22, 12, 14, 12); insets.bottom -= 2; break;
        case 9: setInsets(20, 8, 18, 8); break;
        case 3:
        {
            // Only a positive data value counts as a shadow size; null, zero or negative keeps the
            // default 5-pixel shadow.
            final boolean shadow = data != null && data.intValue() > 0;

            setInsets(1, 1, 5, 5);

            if (shadow) {
                // For example, data 3 gives top 1, left 1, right 3 and bottom 3.
                insets.right = insets.bottom = data.intValue();
            }
            break;
        } // case
        // Ends at top 19, left 4, bottom 12 and right 8.
        case 7: setInsets(20, 4, 14, 12); insets.right -= 4; insets.bottom -= 2; insets.top--; break;
        case 1:
        {
            // Data is used as is, so 0 or a negative value makes paint's frame loop draw nothing.
            setInsets(data == null ? 1 : data.intValue());
            break;
        } // case
        case 5:
        {
            // Data 3 gives 4 on top, left and bottom, and 5 on the right.
            setInsets(data == null ? 2 : data.intValue() + 1);
            insets.right++;
            break;
        } // case
        case 10:
        {
            // Clamped so the border is at least one pixel.
            setInsets(data == null ? 1 : Math.max(1, data.intValue()));
            break;
        } // case
        case 6:
        {
            // Null data gives 6; data 1 or less gives 0; data 5 gives 4.
            setInsets((data == null ? 7 : Math.max(1, data.intValue())) - 1);
            break;
        } // case
        case 4:
        {
            // Null data gives 2 on every side; data 3 gives 4.
            setInsets((data == null ? 1 : data.intValue()) + 1);
            break;
        } // case
        case 11:
        {
            // For example, data 2 gives top 3, left 3, bottom 8 and right 8, leaving extra room on
            // the lower right.
            final int inset = data == null ? 2 : data.intValue() + 1;

            setInsets(inset, inset, inset + 5, inset + 5);
            break;
        } // case
        case 12:
        {
            // Null data gives 12 on every side; otherwise data plus one.
            final int inset = data == null ? 12 : data.intValue() + 1;

            setInsets(inset, inset, inset, inset);
            break;
        } // case
        default:
            break;
        } // switch
    }

    /**
     * Paints inside the box at x, y of size barWidth by barHeight: lineColor for outlines, color
     * for the fill, and bodyColor only in styles 4 and 10.
     */
    public void paint(
        final MxGraphics gfx,
        int x, int y, final int barWidth, final int barHeight,
        final Color lineColor, final Color bodyColor, final Color color
    ) {
        switch (style.value()) {
        case 0:
        {
            // Skips the fill when there is no color or it is fully transparent.
            if (color != null && color.getAlpha() != 0) {
                gfx.fillRect(x, y, barWidth, barHeight, color);
            }
            break;
        } // case
        case 1:
        {
            if (insets.left == 1) {
                gfx.drawRect(x, y, barWidth - 1, barHeight - 1, lineColor, color);
            } else {
                // draw nested one pixel frames from the innermost outwards
                for (int i = insets.left; i > 0; i--) {
                    // Draws frames from the innermost outwards with no fill, so color is not
                    // painted in this branch. With left 3 and barWidth 20, i=3 gives a 15-wide
                    // frame at x+2 and i=1 gives a 19-wide frame at x.
                    gfx.drawRect(x + i - 1, y + i - 1, barWidth - i - i + 1, barHeight - i - i + 1, lineColor, null);
                }
            }
            break;
        } // case
        case 2:
        {
            // Shrinks by two so the white copy, shifted one pixel right and down, still ends
            // inside the bar and gives an etched edge.
            final int width = barWidth - 2;
            final int height = barHeight - 2;

            gfx.drawRect(x, y, width, height, Color.gray, color);
            gfx.drawRect(x + 1, y + 1, width, height, Color.white);
            break;
        } // case
        case 3:
        {
            // Takes the shadow size off the body. With 100 by 50 and a shadow of 5, the body is 95
            // by 45, the right strip sits at x+95, y+5 and is 5 by 45, and the bottom strip sits
            // at x+5, y+45 and is 90 by 5.
            final int width = barWidth - insets.right;
            final int height = barHeight - insets.bottom;

            gfx.fillRect(x + width, y + insets.bottom, insets.right, height, MxStandardConstants.Decoration.shadowColor);
            gfx.fillRect(x + insets.right, y + height, width - insets.right, insets.bottom, MxStandardConstants.Decoration.shadowColor);
            gfx.drawRect(x, y, width, height, lineColor, color);
            break;
        } // case
        case 4:
        {
            // Outer frame in lineColor, the rings between filled with bodyColor when it is given,
            // then an inner frame in lineColor at the inset.
            gfx.drawRect(x, y, barWidth - 1, barHeight - 1, lineColor, color);

            final int inset = insets.left;

            if (bodyColor != null) {
                for (int i = 1; i < inset; i++) {
                    gfx.drawRect(x + i, y + i, barWidth - i - i - 1, barHeight - i - i - 1, bodyColor);
                }
            }
            gfx.drawRect(x + inset, y + inset, barWidth - inset - inset - 1, barHeight - inset - inset - 1, lineColor);
            // Writes the left inset back to all four sides.
            setInsets(inset);
            break;
        } // case
        case 5:
        {
            final int inset = insets.left;
            // Offsets the rounded body by half the inset on each axis and passes the inset as the
            // last argument.
            gfx.fillRoundRect(x + inset / 2, y + inset / 2, barWidth - inset - 1, barHeight - inset, lineColor, color, style.radius, inset);
            break;
        } // case
        case 6:
        {
            // With null data the right inset is 6, so dw is 7 and the body is barWidth minus 6.
            // The shadow is drawn first, the body on top of it, then the curve redraws the lower
            // right corner.
            final int dw = insets.right + 1;
            final int w = barWidth - (dw - 1);
            final int h = barHeight - (dw - 1);

            drawRoundShadow(gfx, x, y, w, h, style.radius, dw);
            gfx.fillRoundRect(x, y, w - 1, h - 1, MxStandardConstants.Decoration.shadowColor, color, style.radius , 2);
            final MxCurveRenderer curve = gfx.getCurveRenderer();
            curve.init(MxStandardConstants.Decoration.shadowColor, (Color) null, 2);
            curve.moveTo(x + w - (style.radius), y + h);
            curve.curve(x + w, y + h, x + w, y + h - (style.radius));
            curve.draw();
            break;
        } // case
        case 10:
        {
            // Antialiasing is switched off for these rectangles and restored afterwards. With a
            // wider border, the outer rectangle grows by delta and the bodyColor rectangle is
            // inset by delta; a right inset of 3 gives a delta of 2.
            final boolean aa = gfx.isAntialiasing();
            final int w = barWidth - insets.right;
            final int h = barHeight - insets.bottom;
            gfx.setAntialiasing(false);

            if (insets.left == 1) {
                gfx.fillRoundRect(x, y, w, h, lineColor, color, style.radius , 1);
            } else {
                final int delta = insets.right - 1;

                gfx.fillRoundRect(x, y, w + delta, h + delta, lineColor, color, style.radius , 1);
                gfx.fillRoundRect(x + delta, y + delta, w - delta, h - delta, bodyColor, (Color) null, style.radius, 1);
            }
            gfx.setAntialiasing(aa);
            break;
        } // case
        case 7:
        {
            // Passes a new MxInsets built from the current insets, not the field itself.
            new MxDecorationRendererSupport(new MxInsets(insets), x, y, barWidth - 1, barHeight - 1, style.radius, lineColor, color).drawPicture(gfx);
            break;
        } // case
        case 8:
        {
            new MxDecorationRendererSupport(new MxInsets(insets), x, y, barWidth - 1, barHeight - 1, style.radius, lineColor, color).drawWindow(gfx);
            break;
        } // case
        case 9:
        {
            new MxDecorationRendererSupport(new MxInsets(insets), x, y, barWidth - 1, barHeight - 1, style.radius, lineColor, color).drawTopBottom(gfx);
            break;
        } // case
        case 11:
        {
            new MxDecorationRendererSupport(new MxInsets(insets), x, y, barWidth - 1, barHeight - 1, style.radius, lineColor, color).drawRaisedFrame(gfx);
            break;
        } // case
        case 12:
        {
            new MxDecorationRendererSupport(new MxInsets(insets), x, y, barWidth - 1, barHeight - 1, style.radius, lineColor, color).drawGradientOvalRect(gfx);
            break;
        } // case
        case 13:
        {
            paintAluminium(gfx, x, y, barWidth, barHeight, lineColor, color);
            break;
        } // case
        default:
            break;
        } // switch
    }

    /**
     * Builds an 80% darker shade for the top and left edges and a 110% lighter shade for the
     * bottom and right edges, which gives a bevel. With no lineColor the base is gray
     * (128,128,128), so the shades are 102 and 140. Style 13 sets the insets to 3, so the loop
     * runs only for i=1. It ends with a half-alpha frame at offset 2, filled with color.
     */
    private void paintAluminium(
        final MxGraphics gfx,
        int x, int y, final int barWidth, final int barHeight,
        final Color lineColor, final Color color
    ) {
        final Color fallbackColor = lineColor == null ? Color.gray : lineColor;
        final int r = fallbackColor.getRed(), g = fallbackColor.getGreen(), b = fallbackColor.getBlue(), a = fallbackColor.getAlpha();
        final Color lineColor1 = new Color(r * 8 / 10, g * 8 / 10, b * 8 / 10, a);
        // Capped at 255 because Color rejects channel values outside 0 to 255 with an
        // IllegalArgumentException.
        final Color lineColor2 = new Color(Math.min(255, r * 11 / 10), Math.min(255, g * 11 / 10), Math.min(255, b * 11 / 10), a);

        gfx.drawLine(x, y, x + barWidth - 1, y, lineColor1);
        gfx.drawLine(x, y, x, y + barHeight - 1, lineColor1);

        for (int i = 1; i < insets.left - 1; i++) {
            gfx.drawLine(x + i, y + i, x + barWidth - i - 1, y + i, lineColor1);
            gfx.drawLine(x + i, y + i, x + i, y + barHeight - i - 1, lineColor1);

            gfx.drawLine(x + i, y + barHeight - i, x + barWidth - i, y + barHeight - i, lineColor2);
            gfx.drawLine(x + barWidth - i, y + barHeight - i, x + barWidth - i, y + i, lineColor2);
        }
        // paint a frame
        gfx.drawRect(x + 2, y + 2, barWidth - insets.left - 1, barHeight - insets.left - 1, new Color(r, g, b, a / 2), color);
    }

    private void setInsets(final int inset)
    {
        insets.bottom = insets.top = insets.right = insets.left = inset;
    }

    private void setInsets(final int top, final int left, final int bottom, final int right)
    {
        insets.set(top, left, bottom, right);
    }

    /**
     * Strokes the rounded outline once per iteration, each pass one pixel nearer x0, y0 and more
     * opaque. The alpha is 96*(i+1)/iterations, so 7 iterations give 13, 27, 41, 54, 68, 82 and
     * 96. Antialiasing is off during the loop and restored afterwards.
     */
    private static void drawRoundShadow(
        final MxGraphics gfx,
        final int x0, final int y0,
        final int w, final int h,
        final int r,
        final int iterations
    ) {
        final boolean aa = gfx.isAntialiasing();
        gfx.setAntialiasing(false);
        // Starts one step out, because each pass decrements x and y before drawing; the first pass
        // uses x0+iterations-1 and the last uses x0.
        int x = x0 + iterations, y = y0 + iterations;

        for (int i = 0; i < iterations; i++) {
            // draw a shadow

            x--; y--;

            final MxCurveRenderer curve = gfx.getCurveRenderer();
            final int alpha = 96 * (i + 1) / iterations;
            curve.init(null, new Color(128, 128, 128, alpha), 1);
            curve.moveTo(x0 + w - r, y0);
            curve.curve(x0 + w, y0, x + w, y + r);
            curve.line(x + w, y + h - r);
            curve.curve(x + w, y + h, x + w - r, y + h);
            curve.line(x0 + r, y + h);
            curve.curve(x0, y0 + h, x0, y0 + h - r);
            curve.curve(x0, y0 + h, x0 + r, y0 + h);
            curve.line(x0 + w - r, y0 + h);
            curve.curve(x0 + w, y0 + h, x0 + w, y0 + h - r);
            curve.line(x0 + w, y0 + r);
            curve.curve(x0 + w, y0, x0 + w - r, y0);
            curve.close();
            curve.draw();
        }
        gfx.setAntialiasing(aa);
    }

    /**
     * Left plus right, the horizontal space the decoration takes from the bar.
     */
    public int insetsWidth() {
        return insets.left + insets.right;
    }

    /**
     * Top plus bottom, the vertical space the decoration takes from the bar.
     */
    public int insetsHeight() {
        return insets.top + insets.bottom;
    }
}
