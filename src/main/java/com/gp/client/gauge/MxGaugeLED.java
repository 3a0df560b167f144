/*
 * Draws text as LED segment characters. getChar maps each character to a bit mask from DIGIT7 or
 * DIGIT16 depending on type. drawChar7 or drawChar16 then draws one line per segment, colored on
 * or off by testing that segment's bit. setFont sizes the segments from font metrics and setColor
 * derives the dimmed off color. drawChars lays characters out left to right, and getWidth and
 * getCharHeight report the matching extent for layout.
 */
package com.gp.client.gauge;

import com.gp.client.graphics.MxGraphics;
import com.gp.image.graphics.svg.SGraphics;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * class to draw 7, 14, or 16 segment LED characters in 0-9, A-Z
 *
 */
public class MxGaugeLED {

    /**
     * Selects the seven-segment path: DIGIT7 masks drawn by drawChar7.
     */
    final static int			LED7	= 0;

    /**
     * 14 segment character indicator role
     */
    public final static int		LED14	= 1;

    /**
     * 16 segment character indicator role
     */
    private final static int	LED16	= 2;

    /**
     * Marks characters without a pattern; drawChars skips them and getWidth does not count them.
     * Every mask fits in 16 bits, so this value never collides with a real pattern.
     */
    private final static int	NOCODE	= Integer.MIN_VALUE;

    // 7-bit character coding: every bit represents a single segment
    private final static int[]	DIGIT7	= {
            bin("1111110"), bin("0110000"), bin("1101101"), bin("1111001"), bin("0110011"), bin("1011011"), bin("1011111"), bin("1110000"),
            bin("1111111"), bin("1111011"), bin("0000001"), bin("1110111"), bin("0011111"), bin("1001110"), bin("0111101"), bin("1001111"),
            bin("1000111")															};

    // 16-bit character coding: every bit represents a single segment
    // most digits are converted from the seven segment codes
    private final static int[]	DIGIT16	= {
            to16(DIGIT7[0]), to16(DIGIT7[1]), to16(DIGIT7[2]), bin("1111110000001000"), to16(DIGIT7[4]), to16(DIGIT7[5]), to16(DIGIT7[6]), bin("1100000000100010"), to16(DIGIT7[8]), to16(DIGIT7[9]), to16(DIGIT7[10]), bin("1111001100011000"),
            bin("1111110001011010"),
            bin("1100111100000000"), bin("1111110001000010"), bin("1100111100010000"), bin("1100001100010000"), bin("1101111100001000"), bin("0011001100011000"), bin("0000000001000010"), bin("0011111000000000"), bin("0000001100110001"), bin("0000111100000000"),
            bin("0011001110100000"),
            bin("0011001110000001"), bin("1111111100000000"), bin("1110001100011000"), bin("1111111100000001"), bin("1110001100011001"), bin("1101110100011000"), bin("1100000001000010"), bin("0011111100000000"),
            bin("0000001100100100"), bin("0011001100000101"), bin("0000000010100101"),
            bin("0000000010100010"), bin("1100110000100100")													};

    /**
     * Defaults to 1, which is LED14.
     */
    private int					type	= 1;	// LED14 / LED16

    /**
     * Horizontal extent of one character in pixels.
     */
    private int					width	= 20;

    /**
     * Half the character height: the middle bar sits at y + height and the bottom bar at y + 2 *
     * height.
     */
    private int					height	= 18;

    /**
     * Horizontal shift of each upper point, giving an italic lean; 0 draws upright characters.
     */
    private int					slant	= 1;

    /**
     * Gap left between segment ends so that neighbouring segments do not touch.
     */
    private int					delta	= 4;

    // line width
    private float				lineWidth;

    // "dead" or disabled color
    private Color				off;

    // "living color"
    private Color				on;

    public MxGaugeLED(int type) {
        this.lineWidth = 1.5f;
        this.off = new Color(192, 192, 192, 128);
        this.on = new Color(0, 0, 0, 192);
        this.type = type;
    }

    public MxGaugeLED() {
        this.lineWidth = 1.5f;
        this.off = new Color(192, 192, 192, 128);
        this.on = new Color(0, 0, 0, 192);
    }

    /**
     * The off color keeps the RGB of the on color at an eighth of its alpha, so alpha 192 gives
     * 24.
     */
    public void setColor(Color color) {
        this.on = color;
        this.off = new Color(on.getRed(), on.getGreen(), on.getBlue(), on.getAlpha() / 8);
    }

    public void setFont(FontMetrics metrics) {
        this.delta = type == LED7 ? 2 : 2;
        this.delta = metrics.getFont().isBold() ? 2 : 1;
        // With font ascent 20 and a bold font, width is 10, delta 2 and height 8, so getCharHeight
        // gives (8 + 2) * 2 = 20. A plain font gives delta 1 and height 9, which is also 20.
        this.width = metrics.getAscent() / 2;
        this.height = metrics.getAscent() / 2 - delta;
        this.slant = metrics.getFont().isItalic() ? 1 : 0;
        this.lineWidth = metrics.getFont().isBold() ? 1.5f : 1;
    }

    public void drawChars(MxGraphics g, int x, int y, char[] chars) {
        // Halves the stored delta for SGraphics output; the field keeps the halved value after the
        // call.
        if (g instanceof SGraphics)
            delta /= 2;
        // The caller's antialiasing flag is saved here and restored once all characters are drawn.
        boolean antiAliased = g.isAntialiasing();
        g.setAntialiasing(true);
        // Step from one character to the next, for example 10 + 7 = 17 for width 10.
        int dist = getCharWidth() + getCharAdv();
        for (int i = 0; i < chars.length; i++) {
            int seg = getChar(chars[i]);
            // Unmapped characters, including '.', take no cell and do not move x. A '.' instead
            // lights the dot of the character before it.
            if (seg == NOCODE)
                continue;
            switch (type) {
                case LED7:
                    drawChar7(g, x, y, seg);
                    break;
                case LED14:
                case LED16:
                    drawChar16(g, x, y, seg);
                    break;
            }
            // decimal point, lit if the next char is '.'
            g.drawRect(x + width + 2, y + height + height, 1, 1, i < chars.length - 1 && chars[i + 1] == '.' ? on : off);
            x += dist;
        }
        g.setAntialiasing(antiAliased);
    }

    public int getCharWidth() {
        return width;
    }

    public int getWidth(char[] chars) {
        int wanted = 0;
        for (int i = 0; i < chars.length; i++)
            wanted += getChar(chars[i]) == NOCODE ? 0 : 1;
        // Counts only mapped characters. For "12.5" with width 10 there are 3 cells: 3 * 10 + 2 *
        // 7 = 44, matching the advance used by drawChars.
        return wanted == 0 ? 0 : wanted * width + (wanted - 1) * getCharAdv();
    }

    public int getCharAdv() {
        return width * 3 / 4;
    }

    public int getCharHeight() {
        return (height + delta) * 2;
    }

    private int getChar(char c) {
        // Whitespace yields mask 0, a cell drawn with all segments off, and still counts toward
        // getWidth.
        if (Character.isWhitespace(c))
            return 0;
        c = Character.toUpperCase(c);
        switch (type) {
            case LED7:
                // Index 10 holds the '-' pattern and indices 11 to 16 hold A to F; any other
                // letter has no seven-segment pattern.
                return c == '-' ? DIGIT7[10] : c >= '0' && c <= '9' ? DIGIT7[c - '0'] : c >= 'A' && c <= 'F' ? DIGIT7[c - 'A' + 11] : NOCODE;
            case LED14:
            case LED16:
                // Index 10 holds the '-' pattern and letters map to indices 11 to 36.
                return c == '-' ? DIGIT16[10] : c >= '0' && c <= '9' ? DIGIT16[c - '0'] : c >= 'A' && c <= 'Z' ? DIGIT16[c - 'A' + 11] : NOCODE;
        }
        return NOCODE;
    }

    /**
     * The top and bottom bars are split into two bit halves only for LED16 (bits 15/14 and 11/10).
     * LED14 draws each bar as one line from bits 15 and 11, so masks built by to16 look the same
     * in both types.
     */
    private void drawChar16(MxGraphics g, int x, int y, int seg) {
        float dd = delta / 2f;
        float dw = width / 2f;
        float dh = delta / 2f;
        // left outer line
        drawLine(g, x + slant + slant, y + dh, x + slant, y + height - dh, seg, 8);
        drawLine(g, x + slant, y + height + dh, x, y + height + height - dh, seg, 9);
        // right outer line
        drawLine(g, x + width + slant + slant, y + dh, x + slant + width, y + height - dh, seg, 13);
        drawLine(g, x + width + slant, y + height + dh, x + width, y + height + height - dh, seg, 12);
        if (type == LED16) {
            // upper parts top
            drawLine(g, x + slant + slant + dd, y, x + dw + slant + slant - dd, y, seg, 15);
            drawLine(g, x + slant + slant + dw + dd, y, x + width - dd + slant + slant, y, seg, 14);
            // lower part bottom
            drawLine(g, x + dd, y + height + height, x + dw - dd, y + height + height, seg, 11);
            drawLine(g, x + dw + dd, y + height + height, x + width - dd, y + height + height, seg, 10);
        } else {
            drawLine(g, x + slant + slant + dd, y, x + width - dd + slant + slant, y, seg, 15);
            drawLine(g, x + dd, y + height + height, x + width - dd, y + height + height, seg, 11);
        }
        // middle parts center
        drawLine(g, x + slant + dd, y + height, x + dw - dd + slant, y + height, seg, 4);
        drawLine(g, x + dw + slant + dd, y + height, x + width - dd + slant, y + height, seg, 3);
        // slant lines
        drawLine(g, x + slant + slant + delta, y + delta, x + slant + dw - dd, y + height - delta, seg, 7);
        drawLine(g, x + slant + dw + slant, y + delta, x + slant + dw, y + height - delta, seg, 6);
        drawLine(g, x + delta, y + height + height - delta, x + slant + dw - dd, y + height + delta, seg, 2);
        drawLine(g, x + width - delta + slant + slant, y + delta, x + slant + dw + dd, y + height - delta, seg, 5);
        drawLine(g, x + dw, y + height + height - delta, x + slant + dw, y + height + delta, seg, 1);
        drawLine(g, x + width - delta, y + height + height - delta, x + slant + dw + dd, y + height + delta, seg, 0);
    }

    private void drawChar7(MxGraphics g, int x, int y, int seg) {
        // left outer line
        drawLine(g, x + slant + slant, y + delta, x + slant, y + height - delta, seg, 1);
        drawLine(g, x + slant, y + height + delta, x, y + height + height - delta, seg, 2);
        // right outer line
        drawLine(g, x + width + slant + slant, y + delta, x + slant + width, y + height - delta, seg, 5);
        drawLine(g, x + width + slant, y + height + delta, x + width, y + height + height - delta, seg, 4);
        // upper part top
        drawLine(g, x + slant + slant + delta, y, x + width - delta + slant + slant, y, seg, 6);
        // lower part bottom
        drawLine(g, x + delta, y + height + height, x + width - delta, y + height + height, seg, 3);
        // middle part center
        drawLine(g, x + slant + delta, y + height, x + width - delta + slant, y + height, seg, 0);
    }

    private void drawLine(MxGraphics g, float x, float y, float x2, float y2, int seg, int bit) {
        // A set bit draws the segment in the on color; a clear bit draws it in the off color, so
        // unlit segments stay faintly visible.
        g.setSolidLine((seg & 1 << bit) == 0 ? off : on);
        g.drawLine(x, y, x2, y2, lineWidth);
    }

    /**
     * Reads the string most significant bit first, so "0110000" gives 48. Any character other than
     * '1' counts as 0.
     */
    private static int bin(String s) {
        int bin = 0;
        for (int i = 0; i < s.length(); i++) {
            bin <<= 1;
            bin |= s.charAt(i) == '1' ? 0x1 : 0x0;
        }
        return bin;
    }

    /**
     * Widens a seven-segment mask to the 16-bit layout. Top sets bits 15 and 14, bottom sets bits
     * 11 and 10, and middle sets bits 4 and 3, so both halves of each split bar light together.
     */
    private static int to16(int i7) {
        int m = 0;
        if ((i7 & 1 << 6) != 0) m = m | 0xC000;
        if ((i7 & 1 << 5) != 0) m = m | 0x2000;
        if ((i7 & 1 << 4) != 0) m = m | 0x1000;
        if ((i7 & 1 << 3) != 0) m = m | 0xC00;
        if ((i7 & 1 << 2) != 0) m = m | 0x200;
        if ((i7 & 1 << 1) != 0) m = m | 0x100;
        if ((i7 & 1 << 0) != 0) m = m | 0x18;
        return m;
    }
}
