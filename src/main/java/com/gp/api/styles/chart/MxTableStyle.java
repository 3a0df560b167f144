/*
 * Holds the look of a data table: border kind, spacing and padding, number format, zebra and
 * negative colours, transposition, heatmap settings, and separate decorations for column labels,
 * row labels and body cells. The lookup methods resolve a font, foreground or background for the
 * label at index i in three steps. They check the per-index LabelTextStyle in the decoration's
 * elements map, then the decoration's own value, then the caller's default; for backgrounds the
 * last step is the cell background. HeatmapPalette supplies fixed colour arrays that Heatmap can
 * select. The constructor builds every nested object, so no decoration starts null.
 */
package com.gp.api.styles.chart;

import com.gp.api.styles.MxDecoratedTextStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.client.text.MxDecoratedTextRenderer;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Font;

public class MxTableStyle extends MxStructure {
    
    /* Table constants */
    
    public static class TableBorder extends MxConstants {
        
        /**
         * The int codes match each TableBorder instance's value, from None at 0 to Grid at 4.
         */
        public static final int None = 0;
        
        public static final int Financial = 1;
        
        public static final int Outer = 2;
        
        public static final int Inner = 3;
        
        public static final int Grid = 4;
        
        public static final TableBorder NONE =   new TableBorder(None, "None");
        
        public static final TableBorder FINANCIAL = new TableBorder(Financial, "Financial");
        
        public static final TableBorder OUTER =  new TableBorder(Outer, "Outer");
        
        public static final TableBorder INNER =  new TableBorder(Inner, "Inner");

        public static final TableBorder GRID =   new TableBorder(Grid, "Grid");

        private TableBorder(int value, String s) { 
            
            super(value, s); 
            
        } 
        
    };
    
    /* Cell decoration overrides. */
    
    public static class CellDecoration extends MxDecoratedTextStyle {
        
        public MxStandardConstants.HAlignment hAlign;
        
        public MxStandardConstants.VAlignment vAlign;
        
        public boolean isVisible;
        
        /**
         * Cells default to left and middle alignment, visible and multiline. isMultiline is
         * inherited from MxDecoratedTextStyle.
         */
        public CellDecoration() {
            
            this.hAlign = MxStandardConstants.HAlignment.LEFT;
            this.vAlign = MxStandardConstants.VAlignment.MIDDLE;
            this.isVisible = true;
            this.isMultiline = true;
            
        }
        
        /**
         * Builds a fresh renderer on each call from this decoration and then applies the
         * alignments. A later change to hAlign or vAlign affects renderers made afterwards, not
         * ones already returned.
         */
        public MxTextRenderer newTextRenderer() {
            
            MxDecoratedTextRenderer renderer = new MxDecoratedTextRenderer(this);
            
            renderer.setAlignH(hAlign);
            
            renderer.setAlignV(vAlign);
            
            return renderer;
            
        }
        
    }
    
    public static class LabelDecoration extends CellDecoration {
        
        public MxIndexedMap elements;
        
        public LabelDecoration() {
            
            // super() applies the CellDecoration defaults first, so labels also start left and
            // middle aligned, visible and multiline.
            super();
            
            // Per-label overrides are held as LabelTextStyle entries.
            elements = new MxIndexedMap(LabelTextStyle.class);
            
        }
        
    }
    
    public static class LabelTextStyle extends MxTextStyle { 
        
        public Color background; 
        
        /**
         * A null background means this entry gives no background override, and the lookup methods
         * fall back to the decoration level.
         */
        public LabelTextStyle() { 
            
            super(); 
            
            this.background = null; 
            
        } 
        
    };
    
    /* Instance properties */
    
    public LabelDecoration colLabels;
    
    public LabelDecoration rowLabels;
    
    public CellDecoration cells;
    
    /* Table attributes */
    
    public boolean isTransposed;
    
    public TableBorder border;
    
    public int cellSpacing;
    
    public int cellPadding;
    
    public MxFormatStyle format;
    
    public Color rowZebraBackground;
    
    public Color colZebraBackground;
    
    public Color negativeForeground;
    
    /* Public methods */
    
	public Font getCellFont(Font defaultFont) { 
        
        // A null cell font means the caller's default is used. The same null-means-fall-back rule
        // runs through every getter below.
        return (cells.font == null) ? defaultFont : cells.font; 
        
    }
    
    public Color getCellForeground(Color defaultColor) { 
        
        return (cells.foreground == null) ? defaultColor : cells.foreground; 
        
    }
    
    /**
     * For column i, the order is: the entry at i in colLabels.elements if it has a font, then
     * colLabels.font, then defaultFont. For example, with no entry at 2 and colLabels.font null,
     * getColFont(2, f) returns f.
     */
    public Font getColFont(int i, Font defaultFont) { 
        
        // The cast holds for the entries LabelDecoration sets up, because LabelTextStyle extends
        // MxTextStyle.
        MxTextStyle s = (MxTextStyle) colLabels.elements.get(i);
        
        if(s != null && s.font != null) return s.font; 
        
        return (colLabels.font == null) ? defaultFont : colLabels.font;
        
    }
    
    public Font getRowFont(int i, Font defaultFont) { 
        
        MxTextStyle s = (MxTextStyle) rowLabels.elements.get(i);
        
        if(s != null && s.font != null) return s.font;
        
        return (rowLabels.font == null) ? defaultFont : rowLabels.font;
        
    }
    
    public Color getColForeground(int i, Color defaultColor) { 
        
        MxTextStyle s = (MxTextStyle) colLabels.elements.get(i);
        if(s != null && s.foreground != null) return s.foreground;
        
        return (colLabels.foreground == null) ? defaultColor : colLabels.foreground;
        
    }
    
    /**
     * There is no default argument here. After the per-column entry and colLabels.background, the
     * fallback is cells.background, which may itself be null. The cast relies on entries being
     * LabelTextStyle, the class the map in LabelDecoration is built with.
     */
    public Color getColBackground(int i) { 
        
        LabelTextStyle s = (LabelTextStyle) colLabels.elements.get(i);
        if(s != null && s.background != null) { return s.background; }
        
        return (colLabels.background == null) ? cells.background : colLabels.background;
        
    }
    
    public Color getRowForeground(int i, Color defaultColor) { 
        
        MxTextStyle s_ = (MxTextStyle) rowLabels.elements.get(i);
        
        if(s_ != null && s_.foreground != null) return s_.foreground;
        
        return (rowLabels.foreground == null) ? defaultColor : rowLabels.foreground;
        
    }
    
    /**
     * Same three-step order as getColBackground, applied to rowLabels.
     */
    public Color getRowBackground(int i) { 
        
        LabelTextStyle s = (LabelTextStyle) rowLabels.elements.get(i);
        if(s != null && s.background != null) return s.background;
        
        return (rowLabels.background == null) ? cells.background : rowLabels.background;
        
    }
    
    /* Heatmap palette attributes and cosntants. */

    public static final class HeatmapPalette extends MxConstants {
        
        // Red to blue
        
        private final static Color rb[] = new Color[] { 
            new Color(0x516469), new Color(0x69766D), new Color(0x808870), new Color(0x989A74),
            new Color(0xAFAC77), new Color(0xC7BE7B), new Color(0xDED07E), new Color(0xF6E282),
            new Color(0xF1D372), new Color(0xECC362), new Color(0xE6B451), new Color(0xE1A441),
            new Color(0xDC9531), new Color(0xD78521), new Color(0xD17610), new Color(0xCC6600)  
        };
        
        // Purple Red
        
        private final static Color pr[] = new Color[] {
            new Color(0x51608E),new Color(0x575D88),new Color(0x5E5983),new Color(0x64567D),
            new Color(0x6A5378),new Color(0x705072),new Color(0x774C6D),new Color(0x7D4967),
            new Color(0x834662),new Color(0x89435C),new Color(0x903F57),new Color(0x963C51),
            new Color(0xA53444),new Color(0xB52C37),new Color(0xC42429),new Color(0xD31C1C)
        };
        
        // Orange red:
        
        private final static Color or[] = new Color[] {

            new Color(0x51608E),new Color(0x657086), new Color(0x7A7F7F),new Color(0x8E8F77),new Color(0xA39E70),
            new Color(0xB7AE68),new Color(0xCBBD60),new Color(0xE0CD59),new Color(0xF4DC51),new Color(0xEEC145),
            new Color(0xE9A73A),new Color(0xE38C2E),new Color(0xDD7223),new Color(0xD75717),new Color(0xD23D0C),
            new Color(0xCC2200)
                
           };
        
        /**
         * Static fields initialise in textual order, so the three arrays above must stay declared
         * before these constants; otherwise reversed would receive null and throw
         * NullPointerException. USEMINMAX carries no colour array, so getColors returns null for
         * it. Each of the other six wraps a 16-colour array or its reverse.
         */
        public static final HeatmapPalette USEMINMAX = new HeatmapPalette(0, "UseMinMax", null);
        
        public static final HeatmapPalette REDBLUE =   new HeatmapPalette(1, "RedBlue", rb);
        
        /**
         * BLUERED holds a new reversed copy of rb rather than sharing rb. RedOrange and BlueWhite
         * are built the same way from or and pr.
         */
        public static final HeatmapPalette BLUERED =
            new HeatmapPalette(2, "BlueRed", reversed(rb));
        
        public static final HeatmapPalette OrangeRed =   new HeatmapPalette(3, "RedBlue2", or);
        
        public static final HeatmapPalette RedOrange =
            new HeatmapPalette(4, "BlueRed2", reversed(or));
        
        public static final HeatmapPalette WhiteBlue =   new HeatmapPalette(5, "PurpleRed", pr);
        
        public static final HeatmapPalette BlueWhite =
            new HeatmapPalette(6, "RedPurple", reversed(pr));

        /* Instance variable */
        
        private final Color colors[];
        
        private HeatmapPalette(int i, String s, Color[] colors) { 
            
            super(i, s);
            
            this.colors = colors;
            
        } 
        
        /**
         * Returns the palette's own array, not a copy.
         */
        public Color[] getColors() { return colors; }
        
        /**
         * Builds a new array of the same length in which index i takes original[length-1-i]. For
         * the 16-colour arrays, index 0 gets entry 15 and index 15 gets entry 0.
         */
        private static Color[] reversed(Color[] original) {
            
            Color reversed[] = new Color[original.length];
            
            for(int i=0; i<original.length; i++)
                reversed[i] = original[original.length-1 - i];
            
            return reversed;
            
        }
        
    }
    
    /* Heatmap settings */
    
    public static final class Heatmap extends MxStructure {
        
        public boolean isEnabled;
        
        public boolean isAbsolute;
        
        public Color minColor;
        
        public Color maxColor;
        
        public float minLevel;
        
        public float maxLevel;
        
        public int bucketCount;
        
        public HeatmapPalette palette;
        
        /**
         * Starts disabled, with isAbsolute true, red as minColor and green as maxColor, both
         * levels and bucketCount at 0, and the USEMINMAX palette, which has no colour array of its
         * own.
         */
        public Heatmap() {
            
            isEnabled = false;
            
            isAbsolute = true;
            
            minColor = Color.red;
            
            maxColor = Color.green;
            
            minLevel = 0;
            
            maxLevel = 0;
            
            bucketCount = 0;
            
            palette = HeatmapPalette.USEMINMAX;
            
        }
        
    };
    
    public Heatmap heatmap;
    
    /* Constructor */
    
    public MxTableStyle() {
        
        super();
        
        isTransposed = false;
        
        border = TableBorder.NONE;
        
        cellSpacing = 0;
        
        cellPadding = 4;
        
        // Column labels are switched to CENTER after construction. Row labels and cells keep the
        // LEFT default from CellDecoration.
        this.colLabels = new LabelDecoration();
        this.colLabels.hAlign = MxStandardConstants.HAlignment.CENTER;
        
        this.rowLabels = new LabelDecoration();
        
        this.cells = new CellDecoration();
        
        // format and heatmap are also created here, so both are non-null on every new
        // MxTableStyle.
        this.format = new MxFormatStyle();
        
        this.heatmap = new Heatmap();
        
    }
    
    /* Private properties and methods */
    
}
