/*
 * Holds axis title settings on MxTextStyle: bold 14-point Arial, multiline, visible, zero margin
 * and a CData text value.
 */
package com.gp.api.styles.axis;

import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.primitives.MxText;

import java.awt.Font;

public class MxAxisTitleStyle extends MxTextStyle {

    public MxAxisTitleStyle() {
        super(new Font("Arial", Font.BOLD, 14), null);
        isMultiline = true;
    }
    public MxText.CData text = new MxText.CData();
    public boolean isVisible = true;
    public int margin = 0;
}
