/*
 * Two-color gradient that blends linearly between a lower (min) and an upper (max) color. setRange
 * stores both colors, precomputes their average as the middle color and makes the lower color the
 * fill color. The instance getGradientColor delegates to the static blend, passing max as the
 * first color.
 */
package com.gp.client.graphics;

import java.awt.Color;

public class MxFillStyleGradient2 extends MxFillStyleGradient {

    private Color minColor;

    private Color maxColor;

    private Color midColor;

    public MxFillStyleGradient2(
        Color minColor, Color maxColor
    ) {
        setRange(minColor, maxColor);
    }

    public void setRange(Color minColor, Color maxColor) {
        this.maxColor = maxColor;
        this.minColor = minColor;
        // Each channel, alpha included, is the floor of the average: red 255 and 0 give 127.
        midColor = new Color(
            (minColor.getRed() + maxColor.getRed()) >> 1,
            (minColor.getGreen() + maxColor.getGreen()) >> 1,
            (minColor.getBlue() + maxColor.getBlue()) >> 1,
            (minColor.getAlpha() + maxColor.getAlpha()) >> 1
        );
        setFillColor(minColor);
    }

    public Color getUpperColor() {
        return maxColor;
    }

    public Color getMiddleColor() {
        return midColor;
    }

    public Color getLowerColor() {
        return minColor;
    }

    public Color getGradientColor(int index, int size) {
        return getGradientColor(index, size, maxColor, minColor);
    }

    /**
     * Weights color1 by index and color2 by size - index, so index 0 returns color2 exactly.
     */
    public static Color getGradientColor(int index, int size, Color color1, Color color2) {
        if (index >= size) {
            throw new IllegalArgumentException();
        }
        int r1 = color1.getRed();
        int g1 = color1.getGreen();
        int b1 = color1.getBlue();
        int a1 = color1.getAlpha();
        int r2 = color2.getRed();
        int g2 = color2.getGreen();
        int b2 = color2.getBlue();
        int a2 = color2.getAlpha();
        int r, g, b, a;
        int ss = size - index;
        // The result never quite reaches color1: with size 4 and index 3, weights are 3 and
        // 1 over 4, so 3/4 of r1 and 1/4 of r2 are used.
        r = (r1 * index + r2 * ss) / size;
        g = (g1 * index + g2 * ss) / size;
        b = (b1 * index + b2 * ss) / size;
        a = (a1 * index + a2 * ss) / size;
        return new Color(r, g, b, a);
    }
}
