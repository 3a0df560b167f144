/*
 * Draws text inside a decoration: a border and fill painted by MxDecorationRenderer, with the text
 * from MxTextRenderer placed within the border insets. Reported sizes include the insets, so the
 * three-argument draw sizes the box to fit both text and border.
 */
package com.gp.client.text;

import com.gp.api.styles.MxDecoratedTextStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

public class MxDecoratedTextRenderer
    extends MxTextRenderer
{
    private final MxDecorationRenderer borderRndr;
    private MxStandardConstants.Decoration decoration = MxStandardConstants.Decoration.NONE;
    private Color backColor, fillColor;

    /**
     * Antialiasing, colours, decoration style and multiline mode are all copied from the style
     * once here; only the background can be changed afterwards.
     */
    public MxDecoratedTextRenderer(MxDecoratedTextStyle decorationStyle)
    {
        setAntialiased(decorationStyle.isAntialiased);
        this.backColor = decorationStyle.background;
        this.fillColor = decorationStyle.decoration.backColor;
        this.decoration = decorationStyle.decoration.style;
        setMultiline(decorationStyle.isMultiline);

        this.borderRndr = new MxDecorationRenderer(decorationStyle.decoration.style, decorationStyle.decoration.width);
    }

    public void setBackground(Color c)
    {
        backColor = c;
    }

    public Color getBackground()
    {
        return backColor;
    }

    @Override
    public void draw(MxGraphics g, int x, int y, int width, int height, Color color)
    {
        // The decoration is painted first so the text lands on top. The text rectangle is then
        // shrunk by the insets: with 2-pixel left and right insets, a 100-wide box leaves 96 for
        // text.
        borderRndr.paint(g, x, y, width, height, color, fillColor, backColor);
        super.draw(
            g, x + borderRndr.insets.left, y
            + borderRndr.insets.top, width - borderRndr.insets.left
            - borderRndr.insets.right, height
            - borderRndr.insets.top - borderRndr.insets.bottom, color
        );
    }

    public void draw(MxGraphics g, int x, int y, Color color)
    {
        // Uses the inset-inclusive sizes from the overrides below, so the border wraps the
        // measured text exactly.
        draw(g, x, y, requiredWidth(), requiredHeight(), color);
    }

    @Override
    public int requiredWidth()
    {
        return super.requiredWidth() + borderRndr.insetsWidth();
    }

    @Override
    public int requiredHeight()
    {
        return super.requiredHeight() + borderRndr.insetsHeight();
    }
}
