package com.gp.client.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Fill that repeats an image: either a hatch pattern drawn in the fill colour, or a picture.
 */
public class MxFillStyleTexture extends MxFillStyle {

    /**
     * Number of built-in hatch patterns; texture numbers wrap around it.
     */
    public static final int PATTERNS = 8;

    /**
     * The hatch patterns repeat every 4 pixels, so an 8-pixel tile joins up seamlessly.
     */
    private static final int SIZE = 8;

    private final BufferedImage image;

    /**
     * Built on first use and kept afterwards.
     */
    private TexturePaint paint;

    /**
     * Builds hatch pattern number texture in the given colour on a white ground.
     */
    public MxFillStyleTexture(Color color, int texture) {
        setFillColor(color);
        image = newPattern(color, texture);
    }

    /**
     * Repeats the picture; its average colour stands in where a plain colour is needed.
     */
    public MxFillStyleTexture(Image picture) {
        image = toBufferedImage(picture);
        setFillColor(averageColor(image));
    }

    public final boolean isTexture() {
        return true;
    }

    public Image getImage() {
        return image;
    }

    public Paint getPaint() {
        if (paint == null)
            paint = new TexturePaint(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        return paint;
    }

    private static BufferedImage newPattern(Color color, int texture) {
        BufferedImage pattern = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        // Without a colour the hatch lines are black.
        int rgb = color == null ? 0xFF000000 : color.getRGB();
        int white = 0xFFFFFFFF;
        // Texture numbers wrap both ways: 9 gives 1 and -1 gives 7.
        texture %= PATTERNS;
        if (texture < 0) texture += PATTERNS;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean on;
                switch (texture) {
                    case 0:  on = (x + y) % 4 == 0; break;                      // rising diagonals
                    case 1:  on = (x - y + SIZE) % 4 == 0; break;               // falling diagonals
                    case 2:  on = y % 4 == 0; break;                            // horizontal lines
                    case 3:  on = x % 4 == 0; break;                            // vertical lines
                    case 4:  on = x % 4 == 0 || y % 4 == 0; break;              // grid
                    case 5:  on = (x + y) % 4 == 0 || (x - y + SIZE) % 4 == 0; break; // diagonal grid
                    case 6:  on = x % 4 == 1 && y % 4 == 1; break;              // dots
                    // After wrapping, only 7 reaches this branch.
                    default: on = (x / 4 + y / 4) % 2 == 0; break;              // checks
                }
                pattern.setRGB(x, y, on ? rgb : white);
            }
        }
        return pattern;
    }

    private static BufferedImage toBufferedImage(Image picture) {
        // A BufferedImage is used as it is, not redrawn into a new image.
        if (picture instanceof BufferedImage) return (BufferedImage) picture;
        // ImageIcon waits until a toolkit image is loaded, so its size is known.
        ImageIcon icon = new ImageIcon(picture);
        // At least one pixel each way, because the BufferedImage constructor rejects sizes below
        // one.
        int w = Math.max(1, icon.getIconWidth());
        int h = Math.max(1, icon.getIconHeight());
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        return result;
    }

    private static Color averageColor(BufferedImage picture) {
        // Long sums cannot overflow: each adds at most 255 per pixel.
        long r = 0, g = 0, b = 0, a = 0;
        int w = picture.getWidth(), h = picture.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = picture.getRGB(x, y);
                // The unsigned shift keeps alpha in 0-255; a signed shift would make alpha 128 and
                // above negative.
                a += argb >>> 24;
                r += (argb >> 16) & 0xFF;
                g += (argb >> 8) & 0xFF;
                b += argb & 0xFF;
            }
        }
        long n = Math.max(1, (long) w * h);
        // Transparent pixels count too: half opaque red and half fully transparent black average
        // to (127,0,0,127).
        return new Color((int) (r / n), (int) (g / n), (int) (b / n), (int) (a / n));
    }
}
