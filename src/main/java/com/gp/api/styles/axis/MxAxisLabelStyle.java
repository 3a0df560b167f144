/*
 * Holds axis label settings as public fields: multiline on, multilevel and hiding of overlapped
 * labels off, horizontal orientation and a null color.
 */
package com.gp.api.styles.axis;

import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxStructure;

import java.awt.Color;

public class MxAxisLabelStyle extends MxStructure {
    public boolean isMultiline = true;
    public boolean isMultilevel = false;
    public boolean isHideOverlapped = false;
    public MxStandardConstants.TextOrientation orientation = MxStandardConstants.TextOrientation.HORIZONTAL;
    public Color color = null;
}
