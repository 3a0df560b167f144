/*
 * Leaf that draws text wrapped inside its rectangle through its own text renderer. Placeholders in
 * the text are expanded against the drawing context before layout, and the element's font is used
 * only while drawing. Color comes from the element unless it has none or selflo is set, in which
 * case the context's top level supplies it. Alignment and multiline settings live in the renderer,
 * and the property accessors pass through to it.
 */
package com.gp.api.model.mapmodel;

import com.gp.client.graphics.MxGraphics;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

public final class FxMapText extends
    FxMapRectLeaf

{
    ////////////////////////////////////////////////
    //////    DATA
    ////////////////////////////////////////////////

    private final MxTextRenderer rndr;

    private Font font;
    private String text;

    ////////////////////////////////////////////////
    //////    METHODS
    ////////////////////////////////////////////////

    // C'tor

    public FxMapText()
    {
        this.rndr = new MxTextRenderer();

        // Wrapping to several lines is on by default.
        rndr.setMultiline(true);
    }

    // Methods

    public void draw(
        MxGraphics g,
        FxMapElementContext.Context ctx,
        boolean selflo)
    {
        // Zero insets make the layout and drawing area equal to the element's rectangle.
        Insets insets = new Insets(0, 0, 0, 0);

        Color back = (selflo || backColor == null) ?
            ctx.top().backColor : backColor;

        // With selflo the context color is used even if the element has its own.
        Color fore = (selflo || foreColor == null) ?
            ctx.top().foreColor : foreColor;

        Font oldfont = g.getFont();

        // A null font keeps the current graphics font; the old font is restored after drawing.
        if (font != null) { g.setFont(font); }

        rndr.setMaximumWidth(Math.round(width));

        // Metrics are read after the font change, so wrapping is measured in the font actually
        // used.
        FontMetrics metrics = g.getFontMetrics();
        // Null text becomes an empty string; placeholders resolve against the current top level.
        String s = ctx.getText(text);

        rndr.setText(s);
        rndr.setFontMetrics(metrics);
        rndr.setMaximumWidth(Math.round(width - (insets.left + insets.right)));
        // Lays out the text from the text, metrics and width set above; it must run before draw.
        rndr.compute();

        rndr.draw(
            g,
            Math.round(x + insets.left),
            Math.round(y + insets.top),
            Math.round(width  - (insets.left + insets.right)),
            Math.round(height - (insets.top + insets.bottom)),
            fore);

        g.setFont(oldfont);
    }

    public FxMapElement copy()
    {
        FxMapText ret = new FxMapText();

        ret.text = this.text;
        ret.font = this.font;

        // Alignment and the multiline setting are copied from the renderer.
        ret.rndr.setAlignH(rndr.getAlignH());
        ret.rndr.setAlignV(rndr.getAlignV());
        ret.rndr.setMultiline(rndr.isMultiline());

        // Copies geometry and the shared attributes after the text-specific state.
        copyInto(ret);

        return ret;
    }

    public String toString()
    {
        // Shows "[null]" when no text is set.
        return new StringBuffer().
            append("[").
            append(text).
            append("]").
            toString();
    }

    ////////////////////////////////////////////////
    //////    PROPERTY ACCESS
    ////////////////////////////////////////////////

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getAlignH()
    {
        return rndr.getAlignH();
    }

    public void setAlignH(int align)
    {
        rndr.setAlignH(align);
    }

    public int getAlignV()
    {
        return rndr.getAlignV();
    }

    public void setAlignV(int align)
    {
        rndr.setAlignV(align);
    }

    public boolean isMultiline()
    {
        return rndr.isMultiline();
    }

    public void setMultiline(boolean multi)
    {
        rndr.setMultiline(multi);
    }
}

// EOF //
