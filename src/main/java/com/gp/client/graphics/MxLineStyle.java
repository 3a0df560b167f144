/*
 * Plain holder for a line's color, width and stroke, defaulting to black, 1 and 0.
 */
package com.gp.client.graphics;

import java.awt.Color;

public class MxLineStyle {

    public Color color = Color.black;

    public int width = 1;

    public int stroke = 0;

    public MxLineStyle(Color color) {
        this.color = color;
    }

    public MxLineStyle() {
    }
}
