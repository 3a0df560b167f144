/*
 * Splits a char array into lines measured with a FontMetrics and draws them aligned onto an
 * MxGraphics or AWT Graphics, and places such a label at an angle around an ellipse, growing
 * MxInsets to fit it. Callers set metrics, text and limits, then call compute, which trims the
 * text and fills runs; sizing, drawing and placement methods all read what it leaves. Each line
 * takes four ints in runs, so count is four times the line count. Lines break at newlines only,
 * wrap at words, or wrap and then merge neighbouring lines under a width or line budget.
 */
package com.gp.client.text;

import com.gp.api.styles.MxStandardConstants;
import com.gp.client.awt.MxInsets;
import com.gp.client.chart.pie.MxPieOval;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class MxTextRenderer implements MxRendererInterface {
    /**
     * Horizontal alignment codes read by both draw methods; since their switch has no default, any
     * other value set through setAlignH draws no lines.
     */
    public static final int Left = 0;
    public static final int Right = 1;
    public static final int Center = 2;

    /**
     * Vertical codes are ordered differently from the horizontal ones: Middle is 1 and Bottom is
     * 2, and Top adds no shift in draw.
     */
    public static final int Top = 0;
    public static final int Bottom = 2;
    public static final int Middle = 1;

    /**
     * Runs hold index ranges into this array, so after replacing the text compute must run again
     * before drawing.
     */
    protected char[] chars;

    private int maximumWidth;
    /**
     * 0 selects plain word wrapping in init, -1 means a non-positive height was given, and a
     * positive value is the line cap used by splitMultiV.
     */
    private int maximumLines;
    private FontMetrics fm;
    /**
     * Cached from setFontMetrics; it is the step between baselines and the divisor that turns a
     * pixel height into lines.
     */
    private int lineHeight;
    
    public boolean isMultiline() {
        return isMultiline;
    }

    public void setMultiline(boolean isMultiline) {
        this.isMultiline = isMultiline;
    }

    public void setFontMetrics(FontMetrics fm) {
        this.fm = fm;
        // Must be called before setMaximumHeight, which divides by this height.
        this.lineHeight = fm.getHeight();
    }

    public FontMetrics getFontMetrics() {
        return this.fm;
    }

    public void setText(String string) {
        // A null string leaves chars null, which compute rejects.
        chars = (string == null) ? null : string.toCharArray();
    }

    public void setText(char[] text) {
        this.chars = text;
    }

    public String getText() {
        return (chars == null) ? null : new String(chars);
    }

    public void setMaximumWidth(int m) {
        maximumWidth = m;
        // Setting a width clears any line limit, so setMaximumHeight must follow this call for
        // init to choose splitMultiV.
        maximumLines = 0;
    }

    public void setMaximumHeight(int maximumLines) {
        // The argument is a pixel height turned into whole lines, e.g. 50 with a line height of 12
        // gives 4; a height below one line gives 0, which init treats as no line limit, and a
        // non-positive height stores -1.
        this.maximumLines = maximumLines > 0 ? maximumLines / lineHeight : -1;
    }

    public int getAlignH() {
        return alignH;
    }

    public void setAlignH(int alignH) {
        this.alignH = alignH;
    }

    public boolean isAntialiased() {
        return this.isAntialiased;
    }

    public void setAntialiased(boolean isAntialiased) {
        this.isAntialiased = isAntialiased;
    }

    public void setAlignH(MxStandardConstants.HAlignment alignH) {
        // Values matched by no case leave the current alignment unchanged; the same holds for
        // setAlignV below.
        switch (alignH.value()) {
            case MxStandardConstants.HAlignment.Left:
                setAlignH(Left);
                break;
            case MxStandardConstants.HAlignment.Right:
                setAlignH(Right);
                break;
            case MxStandardConstants.HAlignment.Center:
                setAlignH(Center);
                break;
        }
    }

    public void setAlignV(MxStandardConstants.VAlignment alignV) {
        switch (alignV.value()) {
            case MxStandardConstants.VAlignment.Top:
                setAlignV(Top);
                break;
            case MxStandardConstants.VAlignment.Middle:
                setAlignV(Middle);
                break;
            case MxStandardConstants.VAlignment.Bottom:
                setAlignV(Bottom);
                break;
        }
    }

    public int getAlignV() {
        return alignV;
    }

    public void setAlignV(int alignV) {
        this.alignV = alignV;
    }

    public boolean fits() {
        // Valid only after compute, which sets requiredWidth to the widest line.
        return requiredWidth <= maximumWidth;
    }

    public int requiredWidth() {
        return requiredWidth;
    }

    public int requiredHeight() {
        // count holds four ints per line, so shifting by two after the multiply gives lines times
        // height; e.g. 3 lines of 12 give 12*12>>2 = 36.
        return lineHeight * count >> 2;
    }

    public int requiredLines() {
        return count >> 2;
    }

    public void compute() {
        // Both metrics and text must be set first, otherwise a NullPointerException is thrown
        // before any layout state changes.
        if (fm == null)
            throw new NullPointerException("FontMetrics is null");
        if (chars == null) {
            throw new NullPointerException("String  is null");
        }
        init();
    }

    public void draw(MxGraphics g, int x, int y, Color color) {
        // Uses the laid-out size as the box, so vertical alignment adds no shift and horizontal
        // alignment only moves shorter lines against the widest one.
        draw(g, x, y, requiredWidth, lineHeight * count >> 2, color);
    }

    public void draw(MxGraphics g, int x, int y, int width, int height, Color color) {
        // Baselines start one ascent below y and advance by lineHeight per run; vertical alignment
        // shifts the first baseline within height, and each run is placed horizontally using its
        // stored width in runs[i + 2].
        int dy = lineHeight;
        int ybase = y + fm.getAscent();
        int y0 = ybase;
        int bottom = ybase + height - fm.getAscent();

        switch (alignV) {
            case Middle:
                // count * dy >> 3 is half the block height because count is four per line; e.g. 3
                // lines of 12 in a 60 high box shift the first baseline by 30 - 18 = 12.
                ybase += (height / 2 - (count * dy >> 3));
                break;
            case Bottom:
                // Moves the block so its last line ends at the bottom of the box: height minus
                // lines times lineHeight.
                ybase += (height - (count * dy >> 2));
                break;
        }
        // Text taller than the box would get a negative shift; clamping keeps the first line at
        // the top instead of above y.
        ybase = Math.max(y0, ybase);

        // The returned setting is kept so it can be passed back once all lines are drawn.
        boolean wasTextAAEnabled = g.setTextAntialiasing(isAntialiased);

        for (int i = 0; i < count; i += 4, ybase += dy) {
            switch (alignH) {
                case Left:
                    g.drawChars(chars, runs[i], runs[i + 1] - runs[i], x, ybase, color);
                    break;
                case Right:
                    // Right alignment ends each line at x + width, using that line's measured
                    // width.
                    g.drawChars(chars, runs[i], runs[i + 1] - runs[i], x + width - runs[i + 2], ybase, color);
                    break;
                case Center:
                    // Centering subtracts half of the line's own width from the box center, so
                    // lines of different widths center independently.
                    g.drawChars(chars, runs[i], runs[i + 1] - runs[i], x + (width / 2) - (runs[i + 2] / 2), ybase, color);
                    break;
            }
        }

        // Restore previous antialiasing setting           
        g.setTextAntialiasing(wasTextAAEnabled);
    }

    /**
     * The AWT variant draws with the Graphics object's current color and leaves antialiasing
     * alone.
     */
    public final void draw(Graphics g, int x, int y) {
        draw(g, x, y, requiredWidth, lineHeight * count >> 2);
    }

    public void draw(Graphics g, int x, int y, int width, int height) {
        int dy = lineHeight;
        int ybase = y + fm.getAscent();
        int y0 = ybase;

        switch (alignV) {
            case Middle:
                ybase += (height / 2 - (count * dy >> 3));
                break;
            case Bottom:
                ybase += (height - (count * dy >> 2));
                break;
        }
        ybase = Math.max(y0, ybase);

        for (int i = 0; i < count; i += 4, ybase += dy) {
            switch (alignH) {
                case Left:
                    g.drawChars(chars, runs[i], runs[i + 1] - runs[i], x, ybase);
                    break;
                case Right:
                    g.drawChars(chars, runs[i], runs[i + 1] - runs[i], x + width - runs[i + 2], ybase);
                    break;
                case Center:
                    g.drawChars(chars, runs[i], runs[i + 1] - runs[i], x + (width / 2) - (runs[i + 2] / 2), ybase);
                    break;
            }
        }
    }

    public final int getLineHeight() {
        return lineHeight;
    }


    private int alignH = Left;
    private int alignV = Top;

    /**
     * Scan cursors shared by the step methods and newline: lastIndex starts the current line,
     * thisIndex ends it so far, and thisWidth is its measured width.
     */
    private int lastIndex, thisIndex, thisWidth;
    /**
     * Exclusive end of the text after trailing spaces and newlines are trimmed in init.
     */
    private int maxIndex;
    private int requiredWidth;
    private boolean isMultiline;

    private boolean isAntialiased = false;

    /**
     * Per line: start, exclusive end, width, and width plus the next line's width, the sum
     * indexToMerge compares; newline grows the array by 32 when full.
     */
    protected int[] runs = new int[32];

    protected int count = 0;

    private void init() {
        count = 0;
        lastIndex = 0;
        // Trims both ends; e.g. for "  ab " followed by a newline, maxIndex ends at 4 and
        // lastIndex at 2, so only "ab" is split, and blank or empty text yields no lines and a
        // width of 0.
        maxIndex = chars.length - 1;
        while (maxIndex >= lastIndex && (chars[maxIndex] == ' ' || chars[maxIndex] == '\n'))
            maxIndex--;
        maxIndex++;
        while (lastIndex < maxIndex && (chars[lastIndex] == ' ' || chars[lastIndex] == '\n'))
            lastIndex++;
        requiredWidth = 0;
        // Single-line mode breaks only at newlines; multiline uses the line budget when
        // maximumLines is non-zero, otherwise plain wrapping.
        if (!isMultiline) {
            splitSingle();
            return;

        } else if (maximumLines != 0) {
            splitMultiV();

        } else {
            splitMultiH();
        }
    }

    private void splitSingle() {
        while (stepSingle());
    }

    private void splitMultiH() {
        requiredWidth = 0;
        while (stepMultiH());

        // One-level optimization, trying to improve a little bit the lines division
        if (requiredWidth <= maximumWidth) return;

        // Merge lines while the merged line still fits in the required width
        while (count > 4) {
            int i1 = indexToMerge();
            // runs[i1 + 5] is the end of the following line, so this measures both lines with the
            // gap between them; merging stops once that exceeds the widest line.
            if (fm.charsWidth(chars, runs[i1], runs[i1 + 1 + 4] - runs[i1]) > requiredWidth) break;
            merge(i1);
        }
    }

    private void splitMultiV() {
        int maxW = maximumWidth;

        // Here is trying to up the length of the line and the normal maximumWidth limit if necessary.
        maximumWidth = 0;
        // With the limit at 0, each line starts with one word and grows only within the widest
        // word seen so far, then the merge pass joins neighbours that fit; the real limit is
        // restored right after.
        splitMultiH();
        maximumWidth = maxW;
        if (count <= maximumLines) return;

        if (this.maximumLines <= 0) {
            // A non-positive height: merge greedily while the pair fits a budget that rises by one
            // lineHeight per line removed; e.g. limit 200, line height 10, 5 lines and
            // requiredWidth 60 give a budget of 150 and accept a pair up to 160, then 4 lines
            // allow up to 170.
            for (int dumm = 0; count > 4;) {
                // Declared inside the loop, this local shadows the field and is recomputed each
                // pass from the current line count.
                int maximumWidth = Math.max(this.maximumWidth - (lineHeight * count / 4), requiredWidth);
                int i1 = indexToMerge();
                int i2 = runs[i1];
                int i3 = runs[i1 + 1 + 4];
                int strWidth = fm.charsWidth(chars, i2, i3 - i2);
                // dumm starts at 0 and only decreases, so this check applies on every pass.
                if (dumm-- <= 0) {
                    if (strWidth > maximumWidth + lineHeight) break;
                }
                merge(i1);
                maximumWidth += lineHeight;
            }
        } else {
            while (count >> 2 > maximumLines) merge(indexToMerge());
        }

        // Merged widths are sums that leave out the gap between lines, so every line is measured
        // again and requiredWidth becomes the widest.
        refreshRequiredWidth();
    }

    private void merge(int i1) {
        // Takes the end index of the next line, sets the width to the stored pair sum, refreshes
        // the previous line's pair sum, then shifts later runs down by four slots.
        runs[i1 + 1] = runs[i1 + 4 + 1];
        runs[i1 + 2] = runs[i1 + 3]; // previous length = prev + this
        runs[i1 + 3] = runs[i1 + 2] + runs[i1 + 6];
        if (i1 > 0) {
            runs[i1 - 1] = runs[i1 - 2] + runs[i1 + 2];
        }
        for (int k = i1 + 4; k < count - 4; k++)
            runs[k] = runs[k + 4];
        count -= 4;
    }

    /**
     * Returns the base index of the line whose width plus the next line's width is smallest,
     * scanning every line but the last, which has no successor; ties keep the earlier line, and
     * with two lines it returns 0.
     */
    private int indexToMerge() {
        int iToMerge = 0;
        int iLess = runs[3];
        for (int i = 4 + 3; i < count - 4; i += 4) {
            int lengthOfTheLine = runs[i];
            if (lengthOfTheLine < iLess) {
                iToMerge = i - 3;
                iLess = lengthOfTheLine;
            }
        }
        return iToMerge;
    }

    private void refreshRequiredWidth() {

        requiredWidth = 0;
        for (int i = 0; i < count; i += 4) {
            int max = requiredWidth;
            requiredWidth = fm.charsWidth(chars, runs[i], runs[i + 1] - runs[i]);

            // Stores the measured width so right and center alignment use it.
            runs[i + 2] = requiredWidth;
            requiredWidth = Math.max(max, requiredWidth);
        }
    }

    /**
     * Emits one line per newline-separated segment with no width limit, returning false once the
     * trimmed end is reached.
     */
    private boolean stepSingle() {
        thisWidth = 0;
        while (lastIndex < maxIndex && chars[lastIndex] == ' ')
            lastIndex++;
        thisIndex = lastIndex;
        if (lastIndex >= maxIndex) return false;
        // A newline right after skipped spaces becomes an empty run of width 0, so blank lines are
        // kept.
        if (chars[thisIndex] == '\n') {
            newline();
            lastIndex++;
            return true;
        }

        int i = thisIndex;
        while (true) {
            if (i == chars.length) {
                // Reaching the array end means the segment runs to the trimmed end, so thisIndex
                // is cut back to maxIndex to drop trailing spaces and newlines.
                thisIndex = maxIndex;
                thisWidth = fm.charsWidth(chars, lastIndex, thisIndex - lastIndex);
                newline();
                return false;
            }
            if (chars[i] == '\n') {
                thisIndex = i;
                thisWidth = fm.charsWidth(chars, lastIndex, thisIndex - lastIndex);
                newline();
                lastIndex = thisIndex + 1;
                return true;
            }
            ++i;
        }
    }

    /**
     * Builds one wrapped line: words are added while the text from lastIndex stays within the
     * larger of maximumWidth and requiredWidth, the first word is always taken so an over-wide
     * word still gets a line, and a newline ends the line early.
     */
    private boolean stepMultiH() {
        // Width of the line up to the last accepted word, used when the next word does not fit.
        int kw = 0;
        boolean haveOneWord = true;

        thisWidth = 0;
        while (lastIndex < maxIndex && chars[lastIndex] == ' ')
            lastIndex++;
        int i = thisIndex = lastIndex;
        if (lastIndex == maxIndex) return false;
        if (chars[i] == '\n') {
            newline();
            lastIndex++;
            return true;
        }

        while (true) {
            while (i < maxIndex && chars[i] == ' ')
                i++;
            if (i == maxIndex) {
                newline();
                return false;
            }
            while (i < maxIndex && chars[i] != ' ' && chars[i] != '\n')
                i++;
            thisWidth = fm.charsWidth(chars, lastIndex, i - lastIndex);

            // Allowing requiredWidth lets later lines grow to the widest line already emitted;
            // e.g. with a limit of 100 after a 140-pixel word, a 130-pixel line is kept whole.
            if (thisWidth <= Math.max(maximumWidth, requiredWidth) || haveOneWord) {
                haveOneWord = false;
                thisIndex = i;
                kw = thisWidth;
                if (i == maxIndex) {
                    newline();
                    return false;
                } else if (chars[i] == '\n') {
                    newline();
                    lastIndex = thisIndex + 1;
                    return true;
                }

            } else {
                // The last word overflowed: emit the line as it stood before it, and start the
                // next line at that word, skipping spaces and one newline.
                thisWidth = kw;
                newline();
                lastIndex = thisIndex;

                while (lastIndex < maxIndex && chars[lastIndex] == ' ')
                    lastIndex++;
                if (lastIndex >= maxIndex) return false;
                if (chars[lastIndex] == '\n') {
                    lastIndex++;
                }
                return true;
            }
        }
    }

    private void newline() {
        // Appends the run lastIndex to thisIndex with width thisWidth, and adds that width to the
        // previous run's fourth slot, which becomes the pair sum indexToMerge reads.
        requiredWidth = Math.max(requiredWidth, thisWidth);
        // count moves in steps of four and the length in steps of 32, so a full array shows
        // exactly as count equal to its length.
        if (count == runs.length) {
            int[] tempRuns = new int[count + 32];
            System.arraycopy(runs, 0, tempRuns, 0, count);
            runs = tempRuns;
        }
        if (count >= 4)
            runs[count - 1] += thisWidth;
        // A run must not start after it ends; that state raises a RuntimeException.
        if (lastIndex > thisIndex)
            throw new RuntimeException("O");

        runs[count++] = lastIndex;
        runs[count++] = thisIndex;
        runs[count++] = thisWidth;
        runs[count++] = thisWidth;
    }

    //////////////// AT ANGLE METHODS ////////////////

    public void paintTextAtAngle(MxGraphics g, MxStandardConstants.TextOrientation textOrientation, int posx, int posy, int angle, int radiusx, int radiusy, Color lineColor, Color textColor) {
        // Orientation value 1 paints vertical, 2 parallel, 3 radial, and anything else horizontal;
        // insetTextAtAngle uses the same mapping.
        switch (textOrientation.value()) {
            case 1: paintVerticalTextAtAngle(g, posx, posy, angle, radiusx, radiusy, lineColor,
                    textColor);
                break;
            case 2: paintParallelTextAtAngle(g, posx, posy, angle, radiusx, radiusy, lineColor, textColor); break;
            case 3: paintRadialTextAtAngle(g, posx, posy, angle, radiusx, radiusy, lineColor, textColor); break;
            default: paintHorizontalTextAtAngle(g, posx, posy, angle, radiusx, radiusy, lineColor, textColor); break;
        }
    }

    public void insetTextAtAngle(MxStandardConstants.TextOrientation textOrientation, int angle, int cx, int cy, MxInsets insets) {
        switch (textOrientation.value()) {
            case 1: insetVerticalTextAtAngle(angle, cx, cy, insets); break;
            case 2: insetParalellTextAtAngle(angle, cx, cy, insets); break;
            case 3: insetRadialTextAtAngle(angle, cx, cy, insets); break;
            default: insetHorizontalTextAtAngle(angle, cx, cy, insets); break;
        }
    }

    /**
     * Pulls the ellipse point back toward the center by half the text height and rotates by 90 -
     * angle degrees so lines run across the radius; drawing from -requiredHeight() centers the
     * block on that point, e.g. at angle 90 with no rotation.
     */
    private void paintParallelTextAtAngle(MxGraphics g, int posx, int posy, int angle, int radiusx, int radiusy, Color lineColor, Color textColor) {
        float cos = MxPieOval.cos(angle);
        // sin is negated because screen y grows downward, so increasing angles go up.
        float sin = -MxPieOval.sin(angle);

        int ex = posx + Math.round(cos * radiusx);
        int ey = posy + Math.round(sin * radiusy);

        int ox = (int)(ex - cos * requiredHeight() / 2.0f);
        int oy = (int)(ey - sin * requiredHeight() / 2.0f);

        if (lineColor != null) {
            g.drawLine(posx, posy, ox, oy, lineColor);
        }

        double radians = (((90 - angle) * Math.PI) / (double) 180);
        g.translate(ox, oy);
        g.rotate(radians);
        draw(g, -requiredWidth() / 2, -requiredHeight(), textColor);
        g.rotate(-radians);
        g.translate(-ox, -oy);
    }

    private void paintRadialTextAtAngle(MxGraphics g, int posx, int posy, int angle, int radiusx, int radiusy, Color lineColor, Color textColor) {
        float cos = MxPieOval.cos(angle);
        float sin = -MxPieOval.sin(angle);
        float ex = posx + Math.round(cos * radiusx);
        float ey = posy + Math.round(sin * radiusy);

        float ox = (ex - cos * requiredWidth() / 2.0f);
        float oy = (ey - sin * requiredWidth() / 2.0f);

        if (lineColor != null) {
            g.drawLine(posx, posy, Math.round(ox), Math.round(oy), lineColor);
        }

        // Angles in (90, 270] would read upside down, so they turn a further 180 degrees and draw
        // from -requiredWidth(), keeping the text on the same segment centered on the ellipse
        // point.
        boolean upright = !(90 < angle && angle <= 270);
        double radians = (upright ? -angle : 180 - angle) * Math.PI / (double) 180;
        g.translate(ox, oy);
        g.rotate(radians);
        draw(g, upright ? 0 : -requiredWidth(), -requiredHeight() / 2, textColor);
        g.rotate(-radians);
        g.translate(-ox, -oy);
    }

    /**
     * No rotation: the block's center is put on the ellipse point.
     */
    private void paintHorizontalTextAtAngle(MxGraphics g, int posx, int posy, int angle, int radiusx, int radiusy, Color lineColor, Color textColor) {
        float cos = MxPieOval.cos(angle);
        float sin = -MxPieOval.sin(angle);
        int tx = Math.round(cos * radiusx);
        int ty = Math.round(sin * radiusy);

        if (lineColor != null) g.drawLine(posx, posy, posx + tx, posy + ty, lineColor);


        draw(g, posx + tx - requiredWidth() / 2, posy + ty - requiredHeight() / 2, textColor);
    }

    /**
     * Rotates by -90 degrees so lines read bottom to top; the origin moves half the height left
     * and half the width down so the rotated block is centered on the ellipse point.
     */
    private void paintVerticalTextAtAngle(MxGraphics g, int posx, int posy, int angle, int radiusx, int radiusy, Color lineColor, Color textColor) {
        float cos = MxPieOval.cos(angle);
        float sin = -MxPieOval.sin(angle);
        int ex = posx + Math.round(cos * radiusx);
        int ey = posy + Math.round(sin * radiusy);
        if (lineColor != null) {
            g.drawLine(posx, posy, ex, ey, lineColor);
        }
        ex -= requiredHeight() / 2;
        ey += requiredWidth() / 2;

        double radians = Math.PI / (-2);

        g.translate(ex, ey);
        g.rotate(radians);
        draw(g, 0, 0, textColor);
        g.rotate(-radians);
        g.translate(-ex, -ey);
    }

    //////////////// INSET AT ANGLE METHODS ////////////////

    public void insetHorizontalTextAtAngle(int angle, int centerX, int centerY, MxInsets insets) {
        //Get text label coordinate
        int bigRadius = centerX + getLineHeight() / 2 + 4;
        // The label point lies on an ellipse with radii centerX and centerY plus half a line and 4
        // pixels, just outside a box 2*centerX by 2*centerY.
        int textXCoord = centerX + Math.round(MxPieOval.cos(angle) * bigRadius);
        int textYCoord = centerY + -Math.round(MxPieOval.sin(angle) * (centerY + getLineHeight() / 2 + 4));


        //This help us to adjust label position to be 
        //the nearest as possible to the ellipsis
        int adjustmentX = getCirceAdjustmentX(angle, requiredWidth());
        int adjustmentY = getCirceAdjustmentY(angle, requiredHeight());

        //Test insets position
        int left = -(textXCoord + adjustmentX);
        // Each value is how far the text box reaches past that side of the box, negative while
        // inside; e.g. a box starting at x = -7 gives left 7.
        int top = -(textYCoord + adjustmentY);
        int right = (textXCoord + adjustmentX + requiredWidth()) - centerX * 2;
        int bottom = (textYCoord + adjustmentY + requiredHeight()) - centerY * 2;

        // Insets only grow, so calling this for every label leaves the largest overflow on each
        // side.
        insets.left = Math.max(insets.left, left);
        insets.top = Math.max(insets.top, top);
        insets.right = Math.max(insets.right, right);
        insets.bottom = Math.max(insets.bottom, bottom);
    }

    public void insetVerticalTextAtAngle(int angle, int centerX, int centerY, MxInsets insets) {
        //Get text label coordinate
        int bigRadius = centerX + getLineHeight() / 2 + 4;
        int textXCoord = centerX + Math.round(MxPieOval.cos(angle) * bigRadius);
        int textYCoord = centerY + -Math.round(MxPieOval.sin(angle) * (centerY + getLineHeight() / 2 + 4));

        int adjustmentX = 0;
        int adjustmentY = 0;

        //Test insets position
        int left = -(textXCoord + adjustmentX);
        int top = -(textYCoord + adjustmentY);
        // The text is drawn rotated, so its height spans across and its width spans down, with no
        // shift toward the ellipse.
        int right = (textXCoord + adjustmentX + requiredHeight()) - centerX * 2;
        int bottom = (textYCoord + adjustmentY + requiredWidth()) - centerY * 2;

        insets.left = Math.max(insets.left, left);
        insets.top = Math.max(insets.top, top);
        insets.right = Math.max(insets.right, right);
        insets.bottom = Math.max(insets.bottom, bottom);
    }

    public void insetParalellTextAtAngle(int angle, int centerX, int centerY, MxInsets insets) {
        int left = 0, top = 0, right = 0, bottom = 0;
        int widthOfText = Math.round(MxPieOval.cos(angle) * requiredHeight());
        int heightOfText = Math.round(MxPieOval.sin(angle) * requiredHeight());
        // Adds the text thickness, scaled by cosine or sine, only on the side the angle faces: top
        // for 45 to 135, left to 225, bottom to 315, otherwise right.
        if (45 < angle && angle < 315) {
            if (angle <= 135) {
                top = heightOfText;
            } else if (angle <= 225) {
                left = -widthOfText;
            } else {
                bottom = -heightOfText;
            }
        } else {
            right = widthOfText;
        }
        insets.left = Math.max(insets.left, left);
        insets.top = Math.max(insets.top, top);
        insets.right = Math.max(insets.right, right);
        insets.bottom = Math.max(insets.bottom, bottom);
    }

    public void insetRadialTextAtAngle(int angle, int centerX, int centerY, MxInsets insets) {
        int left = 0, top = 0, right = 0, bottom = 0;
        int adj = 4;
        // Same side choice as the parallel case, but with the text width plus 4, since radial text
        // runs along the radius.
        int widthOfText = Math.round(MxPieOval.cos(angle) * (requiredWidth() + adj));
        int heightOfText = Math.round(MxPieOval.sin(angle) * (requiredWidth() + adj));
        if (45 < angle && angle < 315) {
            if (angle <= 135) {
                top = heightOfText;
            } else if (angle <= 225) {
                left = -widthOfText;
            } else {
                bottom = -heightOfText;
            }
        } else {
            right = widthOfText;
        }
        insets.left = Math.max(insets.left, left);
        insets.top = Math.max(insets.top, top);
        insets.right = Math.max(insets.right, right);
        insets.bottom = Math.max(insets.bottom, bottom);
    }

    //Get circle adjustments     

    private static int getCirceAdjustmentX(int angle, int widthOfText) {
        // Shifts the box's left edge so the label hugs the ellipse: 0 on the right, sliding to
        // -width by 135, -width on the left, back to 0 by 315; e.g. at 90 it is -width*45/90,
        // centering the box.
        if (45 < angle && angle < 315) {
            if (angle <= 135) {
                return -widthOfText * (angle - 45) / 90;
            } else if (angle <= 225) {
                return -widthOfText;
            } else {
                return widthOfText * (angle - 315) / 90;
            }
        } else {
            return 0;
        }
    }

    private static int getCirceAdjustmentY(int angle, int heightOfText) {
        // Shifts the top edge: -height/2 at 0, -height from 45 to 135, -height/2 again at 180, 0
        // from 225 to 315, then toward -height/2 at 360; e.g. angle 0 with height 20 gives
        // -20*45/90 = -10.
        if (angle <= 45) {
            return -heightOfText * (angle + 45) / 90;
        } else if (angle <= 135) {
            return -heightOfText;
        } else if (angle <= 225) {
            return heightOfText * (angle - 225) / 90;
        } else if (angle <= 315) {
            return 0;
        } else {
            return -heightOfText * (angle - 315) / 90;
        }
    }

    /**
     * Turns backslash-backslash, backslash-t and backslash-n into a backslash, tab and newline;
     * other escaped chars lose their backslash and a trailing lone backslash stays; text with no
     * escape returns the same instance.
     */
    public static String unescape(String s) {
        StringBuffer sb = null;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '\\' && (i + 1 < s.length())) {
                if (sb == null)
                    sb = new StringBuffer(s.substring(0, i));
                // Advancing i consumes the escaped char, and matched cases continue past the
                // append below.
                char c = s.charAt(++i);
                switch (c) {
                    case '\\': {
                            sb.append('\\');
                            continue;
                        }
                    case 't': {
                            sb.append('\t');
                            continue;
                        }
                    case 'n': {
                            sb.append('\n');
                            continue;
                        }
                }
            }
            // For an unmatched escape this appends the char after the backslash, e.g. backslash-q
            // yields q.
            if (sb != null)
                sb.append(s.charAt(i));
        }
        return (sb == null) ? s : sb.toString();
    }
}
