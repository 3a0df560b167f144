/*
 * Single-color gradient that shades one color across a sub-range of 0..1 stored in 1024ths.
 * getGradientColor maps a step index into that range, clamps it to 0..1023 and hands it to a
 * private shader. It uses the fill color, or the base color when vertical. The paint style decides
 * whether the color lightens toward the middle or darkens toward both ends. The upper, middle and
 * lower colors are read at steps 1023, 512 and 0 of 1024.
 */
package com.gp.client.graphics;

import com.gp.api.styles.MxElementStyle;

import java.awt.Color;

public class MxFillStyleGradient3 extends MxFillStyleGradient {

    private MxElementStyle.Paint paintStyle;

    /**
     * Range start and signed length in 1024ths; len512, half the length, is added before the
     * division in getGradientColor.
     */
    private int min1024;

    private int len1024;

    private int len512;

    public MxFillStyleGradient3(MxElementStyle.Paint paintStyle, Color color, float min, float max, boolean isVertical) {
        this.paintStyle = paintStyle;
        setFillColor(color);
        setRange(min, max);
        this.isVertical = isVertical;
    }

    public MxFillStyleGradient3() {
        this(MxElementStyle.Paint.SHADE, new Color(0xFF, 0, 0), 0, 1, false);
    }

    public void setRange(float min, float max) {
        // Truncation quantizes the bounds: min 0.3 gives 307, so getLBound returns about 0.2998; a
        // max below min gives a negative length.
        min1024 = (int)(min * 1024);
        len1024 = (int)((max - min) * 1024);
        len512 = len1024 >> 1;
    }

    public float getLBound() {
        return 1f * min1024 / 1024;
    }

    public float getUBound() {
        return 1f * (min1024 + len1024) / 1024;
    }

    public Color getUpperColor() {
        return getGradientColor(1023, 1024);
    }

    public Color getMiddleColor() {
        return getGradientColor(512, 1024);
    }

    public Color getLowerColor() {
        return getGradientColor(0, 1024);
    }

    public Color getGradientColor(int index, int size) {
        // For range 0..1 and size 1024, index 512 gives (524288 + 512) / 1023 = 513; a size of 1
        // divides by 1 instead of 0.
        index = index * len1024  + len512;
        index /= Math.max(size - 1, 1);
        index += min1024;
        return getGradientColor(!isVertical ? getFillColor() : getBaseColor(), Math.max(0, Math.min(1023, index)), 1024);
    }

    public boolean isStraight() {
        // The shading turns at 512, so a range lying wholly on one side of it, in either
        // direction, gives colors that change one way only.
        if (len1024 >= 0) {
            return min1024 >= 512 || min1024 + len1024 <= 512;
        }
        return min1024 <= 512 || min1024 + len1024 >= 512;
    }

    public MxElementStyle.Paint getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(MxElementStyle.Paint paintStyle) {
        this.paintStyle = paintStyle;
    }

    private Color getGradientColor(Color color1, int index, int size) {
        Color color;
        if (color1 == null) {
            color = TransparentColor;
        } else {
            int r1 = color1.getRed();
            int g1 = color1.getGreen();
            int b1 = color1.getBlue();
            int r, g, b;
            int tmp = index << 1;
            // LIGHT moves each channel halfway toward 255 at the middle and back at the ends: red
            // 55 gives 155 at index 512 and 56 at index 1023.
            if (paintStyle == MxElementStyle.Paint.LIGHT) {
                int a1 = 255 - r1, a2 = 255 - g1, a3 = 255 - b1;
                a1 >>= 1;
                a2 >>= 1;
                a3 >>= 1;
                if (tmp > size) {
                    r = r1 + a1*2 - a1*tmp/size;
                    g = g1 + a2*2 - a2*tmp/size;
                    b = b1 + a3*2 - a3*tmp/size;
                }
                else {
                    r = r1 + a1*tmp/size;
                    g = g1 + a2*tmp/size;
                    b = b1 + a3*tmp/size;
                }
            } else {
                // Other styles run from a quarter of each channel at the ends up to the full
                // channel at the middle: red 200 gives 50 at index 0 and 200 at 512.
                int a1 = r1*3, a2 = g1*3, a3 = b1*3;
                if (tmp > size) {
                    r = (r1 + a1*2 - a1*tmp/size) >> 2;
                    g = (g1 + a2*2 - a2*tmp/size) >> 2;
                    b = (b1 + a3*2 - a3*tmp/size) >> 2;
                }
                else {
                    r = (r1 + a1*tmp/size) >> 2;
                    g = (g1 + a2*tmp/size) >> 2;
                    b = (b1 + a3*tmp/size) >> 2;
                }
            }
            color = new Color(r, g, b, color1.getAlpha());
        }
        return color;
    }
}
