/*
 * Holds the settings for axis group labels as public fields on top of MxTextStyle: parallel
 * orientation, no format, an empty separator, no even background, centered and middle alignment,
 * and no skipped labels.
 */
package com.gp.api.styles.axis;

import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.format.MxFormatStyle;

import java.awt.Color;

public class MxAxisGroupStyle extends MxTextStyle {

    public MxStandardConstants.TextOrientation orientation = MxStandardConstants.TextOrientation.PARALLEL;
    public MxFormatStyle format = new MxFormatStyle(MxFormatStyle.Style.NONE);
    public String separator = "";
    public Color evenBackground = null;
    public MxStandardConstants.HAlignment hAlign = MxStandardConstants.HAlignment.CENTER;
    public MxStandardConstants.VAlignment vAlign = MxStandardConstants.VAlignment.MIDDLE;
    public int skipLabels = 0;
    
}
