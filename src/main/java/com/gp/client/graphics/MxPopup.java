/*
 * Lays out text split by tabs and newlines as a table of columns and rows, then paints it through
 * MxGraphics or writes it as a hidden HTML table with inline CSS. layout must run first: it copies
 * the text into a reused char buffer ending in a newline sentinel, records each column's widest
 * cell in tabs, and sets the size including border insets. draw, table and the size getters all
 * read that state. setStyle replaces the style and drops the cached font family used by the CSS.
 */
package com.gp.client.graphics;

import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.decoration.MxDecorationRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * MxPopup is a multi column tabular panel for fast and dirty text display
 */
public final class MxPopup
{
    /**
     * Created by layout from the style's decoration; draw reads its insets and paints the border
     * with it, so draw needs an earlier layout of non-empty text.
     */
    private MxDecorationRenderer borderRndr;

    private MxWidgetStyle style;
    /**
     * Filled by css() on first use and cleared by setStyle.
     */
    private String popupFontFamily;

    /**
     * Holds the text followed by one newline; length leaves that sentinel out.
     */
    private char[] chars;
    private int length;

    // upto 32 items are allowed
    private int[] tabs = new int[32];

    private int width, height;

    public MxPopup(MxWidgetStyle style)
    {
        this.setStyle(style);
    }

    public void setStyle(MxWidgetStyle style)
    {
        this.style = style;
        this.popupFontFamily = null;
    }

    /**
     * measure the text as a table of columns and rows
     * 
     * @param value
     *            the text with tab and newline seperation
     */
    public void layout(FontMetrics fm, String value)
    {
        // The buffer is reused when it can hold the text plus the sentinel, and replaced by a
        // larger one otherwise.
        if (this.chars == null
            || value.length() > this.chars.length - 1)
        {
            this.chars = new char[value.length() + 1];
        }

        this.length = value.length();
        if (this.length == 0)
        {
            return;
        }

        value.getChars(0, this.length, this.chars, 0);

        // The sentinel newline ends the last row, so the loops need no separate end-of-text case.
        this.chars[this.length] = '\n';
        int col = 0, i = 0, t, max = 0, lines = 0;

        // Column widths are cleared because tabs persists between layout calls.
        for (int x = 0; x < this.tabs.length; x++)
        {
            this.tabs[x] = 0;
        }

        for (int p = 0; p <= this.length; p++)
        {
            if (this.chars[p] == '\t'
                    || this.chars[p] == '\n')
            {
                // Each column keeps its widest cell plus 8 pixels of padding; "a\tbb\ncc" sets
                // column 0 to the wider of "a" and "cc" plus 8 and column 1 to "bb" plus 8, with
                // two lines and max 2.
                this.tabs[col] = Math.max(this.tabs[col], fm.charsWidth(
                        this.chars, i, p - i) + 8);
                i = p + 1;

                if (this.chars[p] == '\n')
                {
                    lines++;
                    // max counts the columns of the widest row, so the width sums only columns
                    // that some row uses.
                    max = Math.max(col + 1, max);
                    col = 0;
                }
                else
                {
                    col++;
                }
            }
        }

        this.height = lines * fm.getHeight();
        this.width = 0;
        for (t = 0; t < max; t++)
        {
            this.width += this.tabs[t];
        }

        // The insets come from the renderer for the style's decoration and are added to both
        // measures.
        this.borderRndr = new MxDecorationRenderer(
                this.style.popup.decoration, null);
        this.width += this.borderRndr.insets.left
                + this.borderRndr.insets.right;
        this.height += this.borderRndr.insets.top
                + this.borderRndr.insets.bottom;
    }

    public void draw(MxGraphics g, int x, int y)
    {
        if (this.length == 0)
        {
            return;
        }

        int i = 0, t = 0, p, h;
        // The previous antialiasing setting is kept here and restored at the end.
        boolean flag = g.setTextAntialiasing(this.style.popup.isAntialiased);

        g.setFont(this.style.getPopupFont());
        // Row height comes from the popup font set here, while the column widths came from the
        // FontMetrics passed to layout.
        h = g.getFontMetrics().getHeight();

        this.borderRndr.paint(g, x, y, this.width, this.height,
                this.style.popup.foreground, null, this.style.popup.background);

        // Text starts one pixel inside the left inset, on a baseline one ascent below the top
        // inset.
        int x0 = x + 1 + this.borderRndr.insets.left;
        int y0 = y + g.getFontMetrics().getAscent()
                + this.borderRndr.insets.top;

        for (p = 0; p <= this.length; p++)
        {
            // A tab draws the pending cell if it is not empty and moves x on by that column's
            // width.
            if (this.chars[p] == '\t')
            {
                if (p != i)
                {
                    g.drawChars(this.chars, i, p - i, x0, y0,
                            this.style.popup.foreground);
                }

                x0 += this.tabs[t++];
                i = p + 1;
            }
            else if (this.chars[p] == '\n')
            {
                if (p != i)
                {
                    g.drawChars(this.chars, i, p - i, x0, y0,
                            this.style.popup.foreground);
                }

                i = p + 1;
                // Every row starts one pixel right of the left inset.
                x0 = x + 1 + this.borderRndr.insets.left;
                y0 += h;
                // The column index restarts so the next row uses the widths from column 0.
                t = 0;
            }
        }

        g.setTextAntialiasing(flag);
    }

    public int getHeight()
    {
        return this.height + 6;
    }

    public int getWidth()
    {
        return this.width + 4;
    }

    public MxPopupStyle.Popup getShowOn()
    {
        return this.style.popup.showOn;
    }

    public Font getFont()
    {
        return this.style.getPopupFont();
    }

    public MxPopupStyle getPopupStyle()
    {
        return this.style.popup;
    }

    public void table(StringBuffer buff, char[] id)
    {
        int col = 0, i = 0, p;

        // The table carries the CSS from css() inline and uses id as both its name and its id.
        buff.append("<table cellpadding='0' cellspacing='1' ");

        // append the style
        buff.append("style='");
        this.css(buff);
        buff.append("'");

        buff.append(" name='").append(id).append("' id='").append(id)
                .append('\'');
        buff.append('>');

        // add the content now
        for (p = 0; p <= this.length; p++)
        {
            if (this.chars[p] == '\t')
            {
                if (col == 0)
                {
                    // A row tag opens at the first cell of each line.
                    buff.append("<tr>");
                }

                // Each cell gets the column width measured by layout, so table also needs an
                // earlier layout.
                td(buff, this.chars, i, p - i, this.tabs[col]);
                col++;
                i = p + 1;
            }
            else if (this.chars[p] == '\n')
            {
                if (col == 0)
                {
                    buff.append("<tr>");
                }

                td(buff, this.chars, i, p - i, this.tabs[col]);
                i = p + 1;
                col = 0;
                // A newline ends the last cell of the row and then the row itself.
                buff.append("</tr>");
            }
        }

        buff.append("</table>\n");
    }

    private void td(StringBuffer buff, char[] value, int off, int len,
            int width)
    {
        // A column width of zero leaves the width attribute out.
        if (width > 0)
        {
            buff.append("<td width='").append(width).append("'>");
        }
        else
        {
            buff.append("<td>");
        }

        // an empty cell still gets some content
        if (len == 0)
        {
            buff.append("&nbsp;");
        }
        else
        {
            for (int p = 0; p < len; p++)
            {
                // the cell text is plain text, escape markup characters
                char c = value[p + off];
                switch (c)
                {
                    case '<': buff.append("&lt;"); break;
                    case '>': buff.append("&gt;"); break;
                    case '&': buff.append("&amp;"); break;
                    case '\'': buff.append("&#39;"); break;
                    case '"': buff.append("&quot;"); break;
                    default: buff.append(c);
                }
            }
        }

        buff.append("</td>");
    }

    /**
     * dump the style which is needed to define the look and feel
     * 
     * @param buff
     */
    private void css(StringBuffer buff)
    {
        buff.append("visibility: hidden;display: none; position:absolute;");

        // the font family
        buff.append("font-family: ");
        // The family is looked up once and reused until setStyle clears it.
        if (this.popupFontFamily == null)
        {
            this.popupFontFamily = this.style.getPopupFont().getFamily();
        }
        buff.append(this.popupFontFamily);
        buff.append(';');

        // the font size
        buff.append("font-size: ").append(
                this.style.getPopupFont().getSize()).append("px;");

        // the font style and weight
        if (this.style.getPopupFont().isBold())
        {
            buff.append(" font-weight:700;");
        }

        if (this.style.getPopupFont().isItalic())
        {
            buff.append(" font-style:italic;");
        }

        // the background
        buff.append("background:");
        color(buff, this.style.popup.background);
        buff.append(';');

        // the foreground
        buff.append("foreground:");
        color(buff, this.style.popup.foreground);
        buff.append(';');

        // the color
        buff.append("color:");
        color(buff, this.style.popup.foreground);
        buff.append(';');

        // the transparency
        if (this.style.popup.background.getAlpha() < 255)
        {
            // Opacity is the background alpha as a rounded percentage, written after a decimal
            // point; alpha 128 gives 50 and so ".50".
            int trans = Math.round(this.style.popup.background.getAlpha() * 100
                    / 255f);

            buff.append("-moz-opacity:.").append(trans).append(';');
            buff.append("-opacity:.").append(trans).append(';');
            buff.append("filter:alpha(opacity=").append(trans).append(");");
        }

        // the border and drop shadow
        switch (this.style.popup.decoration.value())
        {
            // Decoration values 0 to 3 give no border, a 1px solid border in the foreground
            // colour, a 2px ridge, or that solid border with a shadow filter; any other value adds
            // no border.
            case 0:
            {
                buff.append("border: none");
                break;
            }

            case 1:
            {
                buff.append("border:1px solid ");
                color(buff, this.style.popup.foreground);
                break;
            }

            case 2:
            {
                buff.append("border:2px ridge");
                break;
            }

            case 3:
            {
                buff.append("border:1px solid ");
                color(buff, this.style.popup.foreground);
                buff
                        .append(";filter: progid:DXImageTransform.Microsoft.Shadow(color=gray,direction=135)");
                break;
            }
        }

        // The closing semicolon is appended for every decoration, including values that match no
        // case.
        buff.append(';');
    }

    /**
     * The colour is written as # followed by two uppercase hex digits per channel, with alpha left
     * out; red 200, green 0 and blue 255 give #C800FF.
     */
    private static final void color(StringBuffer buff, Color c)
    {
        buff.append('#');
        hex(buff, c.getRed());
        hex(buff, c.getGreen());
        hex(buff, c.getBlue());
    }

    private static final void hex(StringBuffer buff, int color)
    {
        // The high nibble comes first, then the low one; 200 gives C and then 8.
        buff.append(hex1(color >> 4 & 0xf));
        buff.append(hex1(color & 0xf));
    }

    private static final char hex1(int v)
    {
        // 0 to 9 map to digits and 10 to 15 map to uppercase A to F.
        return (char) (v >= 10 ? 'A' + v - 10 : '0' + v);
    }

}
