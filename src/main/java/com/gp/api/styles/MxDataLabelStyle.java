/*
 * Describes how data labels are drawn: which content each label shows (DataLabels), a text pattern
 * with $(...) placeholders, and whether the label sits inside or outside its element. It builds on
 * text styling inherited from MxDecoratedTextStyle. The constructor overrides three inherited
 * fields, and field initializers set the rest. DataLabels.DEFAULT is a marker that MxElementStyle
 * replaces with a style supplied by the caller.
 */
package com.gp.api.styles;

import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxText;

import java.awt.Font;

public class MxDataLabelStyle extends MxDecoratedTextStyle {
	
    /**
     * Sets labels to a 12-point plain Arial font, no foreground color and single-line text.
     */
    public MxDataLabelStyle() {
        font = new Font("Arial", Font.PLAIN, 12);
        foreground = null;
		isMultiline = false;
    }
    
    /**
     * Label content codes 0 to 5. DEFAULT carries no choice of its own, so
     * MxElementStyle.getDataLabelStyle skips a column or series entry that holds it.
     */
    public static final class DataLabels extends MxConstants {
        public static final int None = 0;
        public static final int Value = 1;
        public static final int RowLabel = 2;

        public static final int ColumnLabel = 3;

        public static final int Pattern = 4;

        public static final int Default = 5;

		public static final DataLabels NONE = new DataLabels(None, "None");
		public static final DataLabels VALUE = new DataLabels(Value, "Value");
		public static final DataLabels ROWLABEL = new DataLabels(RowLabel, "RowLabel");
		public static final DataLabels COLUMNLABEL = new DataLabels(ColumnLabel, "ColumnLabel");
		public static final DataLabels PATTERN = new DataLabels(Pattern, "Pattern");
		public static final DataLabels DEFAULT = new DataLabels(Default, "Default");
        
        private DataLabels(int value, String name) {
            super(value, name);
        }
    }

	public static class Placement extends MxConstants {
		public static final int Inside = 0;
		public static final int Outside = 1;
		
		public static final Placement INSIDE = new Placement(Inside, "Inside");
		public static final Placement OUTSIDE = new Placement(Outside, "Outside");

		/**
		 * Compares only the int code, so either instance with code 0 counts as inside.
		 */
		public boolean isInside() {
			return value == Inside;
		}

		private Placement(int value, String name) {
			super(value, name);
		}
	}
	
    public DataLabels style = DataLabels.NONE;
    /**
     * The \\n in the source is a backslash followed by n, so the stored pattern holds those two
     * characters rather than a line break.
     */
    public MxText.CData pattern = new MxText.CData("$(colLabel) $(value)\\n$(colPercent) of $(colTotal)");
    public Placement placement = Placement.OUTSIDE;
    public int extraLines = 0;
    public boolean autoControl = false;
    
    /**
     * Reports the localized name of the content choice, whereas the background and decoration
     * styles use the plain name in toString.
     */
    public String toString() {
    	return style.toLocalizedString();
    }
    
}
