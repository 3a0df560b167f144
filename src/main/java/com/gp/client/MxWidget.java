/*
 * Draws a widget in three passes, in this order: an optional text line centred at the bottom, then
 * the subclass's paint(), then a faint diagonal watermark when MxResourceRepository.Watermark is
 * set and the bounds are non-empty. The shared bounds rectangle is changed in place along the way.
 * draw() takes one font height off its height, and paintDecoration() and paintBackground() inset
 * it by the border and title, so later painting sees only the remaining inner area. Because each
 * draw leaves bounds smaller, it matches the widget only for a draw that directly follows
 * setBounds.
 */
package com.gp.client;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxMorphStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.awt.MxRectangle;
import com.gp.client.chart.axis.axis.MxAxisRange;
import com.gp.client.decoration.MxDecorationRenderer;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.text.MxElementDecorationRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
  * Abstract super class for all the widgets
  */

public abstract class MxWidget {
    /**
     * Replaced in the constructor by the key's error message whenever a key is passed; while it is
     * null, draw() writes no bottom text line and leaves bounds.height unchanged.
     */
    private String message = MxResourceRepository.UnlicensedVersion();

    public MxWidgetStyle style;
    public MxRectangle bounds = new MxRectangle();

    public final void setBounds(int x, int y, int w, int h) {
        bounds.x = x;
        bounds.y = y;
        bounds.width = w;
        bounds.height = h;
    }

    abstract public MxWidgetModel getModel();
    abstract public void setModel(MxWidgetModel model);

    public final MxWidgetStyle getStyle() { return this.style; }
    public final void setStyle(MxWidgetStyle s) { this.style = s; }

    public final void draw(MxGraphics g) {
        if (message != null ) {
            // With no style font this falls back to 11-point plain Dialog; style itself has to be
            // set before draw() is called.
            g.setFont(null == style.font ? new Font("Dialog", Font.PLAIN, 11) : style.font);
            FontMetrics f = g.getFontMetrics(g.getFont());
            int fh = f.getHeight();
            // Shrinking the height before paint() keeps the subclass from drawing over the strip
            // that holds the message text.
            bounds.height -= fh;
            g.drawString(message, bounds.x + bounds.width / 2 - f.stringWidth(message) / 2, bounds.height + fh, Color.black);
        }
        paint(g);
        // The watermark comes after paint() so it lies on top of the content; the width and height
        // checks also keep the atan ratio in paintWatermark from dividing by zero.
        if (null != MxResourceRepository.Watermark && bounds.width > 0 && bounds.height > 0) paintWatermark(g);
    }


    /**
     * Paint the watermark diagonally across the widget bounds
     */
    private void paintWatermark(MxGraphics g_) {

        String watermark = MxResourceRepository.Watermark;
        MxTextRenderer renderer = new MxTextRenderer();

        renderer.setMultiline(false);
        renderer.setAlignH(2);
        renderer.setAlignV(1);
        renderer.setMaximumWidth(bounds.width);
        renderer.setText(watermark);
        g_.setFont(new Font("Arial Narrow", Font.BOLD, 24));
        renderer.setFontMetrics(g_.getFontMetrics());

        renderer.compute();

        g_.resetInteractive();

        g_.setMorphStyle(MxMorphStyle.MorphStyle.NONE);

        // Holds the squared diagonal of the bounds. For example, 300x400 gives 250000, so the
        // diagonal is 500.
        float radiusBy2sq = bounds.width * bounds.width + bounds.height * bounds.height;
        // Leaves one text height of margin at each end of the diagonal; with a required height of
        // 30, 500 becomes 440.
        float height = (float) Math.sqrt(radiusBy2sq) - renderer.requiredHeight() * 2;

        // Returns before any translate, scale or rotate, so there is nothing to undo on this path.
        if (height <= 2) return;

        // Stretches the text to the usable diagonal length; a required width of 220 against 440
        // gives a scale of 2.
        float scale = height / renderer.requiredWidth();
        g_.translate(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        g_.scale(scale, scale);
        // The negative angle tilts the text up from the lower left toward the upper right; for
        // 300x400 it is about -53 degrees.
        double angle = -Math.atan((float)bounds.height / (float)bounds.width);
        g_.rotate(angle);
        renderer.draw(g_, -renderer.requiredWidth() / 2, renderer.getLineHeight() / 2 - renderer.requiredHeight() / 2, new Color(0, 0, 0, 32));

        // The transforms are undone in the reverse order they were applied, so the graphics
        // context is left as draw() found it.
        g_.rotate(-angle);
        g_.scale(1.0f / scale, 1.0f / scale);
        g_.translate(-(bounds.x + bounds.width / 2), -(bounds.y + bounds.height / 2));
    }

    /**
      * Paint the real widget.
      */
    abstract protected void paint(MxGraphics g);

    public Rectangle getViewBounds(int view) { return null; }
    public MxAxisRange getXAxisRange(int viewIndex) { return null; }
    public MxAxisRange getYAxisRange(int viewIndex) { return null; }

    public abstract String getHtmlDescription();

    public MxWidget(MxLicenseKey key) {
        if (key != null) message = key.getErrorMessage();
    }

    public void mouseDragged(Point from, Point to, boolean isControl) {}
    public Cursor mouseMoved(Point location, boolean isControl) { return null; }
    public boolean mousePressed(int button, int clicks, boolean isControl) { return false; }

    public boolean keyPressed(boolean control, boolean shift) { return false; }
    public boolean focusEvent(boolean hasFocus) { return false; }

    /**
     * Paints the border first, then lays out the title inside what is left. Each step insets
     * bounds, so the subclass's later drawing starts below the title and inside the border.
     */
    protected void paintDecoration(MxGraphics g_) {

        paintBackground(g_);
        style.insets.inset(bounds);

        MxElementDecorationRenderer renderer = null;
        // The title font falls back to the widget font when the title has none.
        Font fm = style.title.font != null ? style.title.font : style.font;
        if (style.title.text.isDefined()) renderer = MxElementDecorationRenderer.getTitleRenderer(style);

        if (renderer != null) {
            renderer.layout(g_.getFontMetrics(fm), bounds, 0, 0);
            // A second inset takes the title's space out of bounds after it has been laid out
            // against the larger rectangle.
            renderer.getInsets().inset(bounds);
            g_.setFont(fm);
            renderer.paint(g_);
        }
    }

    /**
     * Draw the background and decoration of the widget
     */
    protected void paintBackground(MxGraphics g_) {

        MxDecorationRenderer decoration = new MxDecorationRenderer(style.decoration.style, style.decoration.width);
        // The background is filled inside the border; unset then restores the full rectangle so
        // the border is painted around the outside edge.
        decoration.insets.inset(bounds);

        g_.drawBackground(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height, bounds.width, 0, style.background, style.decoration.style, decoration.insets);
        decoration.insets.unset(bounds);
        decoration.paint(g_, bounds.x, bounds.y, bounds.width, bounds.height,
                            style.decoration.foreColor == null ? style.foreground : style.decoration.foreColor,
                            style.decoration.backColor, null);
        // Re-insets so the caller gets bounds net of the border width.
        decoration.insets.inset(bounds);
        // Leaves a solid line in the foreground colour as the current line style for whatever is
        // painted next.
        g_.getSolidLine().color = style.foreground;
        g_.setLineStyle(g_.getSolidLine());
    }
}
