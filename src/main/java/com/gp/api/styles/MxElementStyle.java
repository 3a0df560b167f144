/*
 * Holds the chart-wide element style (shape, stacking place, morph and movie effects, outline and
 * sizes) plus two index-keyed override maps, series and column, and resolves each per-element
 * property through them. Most getters read the series entry for an index. They fall back to this
 * object's field, or to a generated unique value, when the entry or its field is null. Label,
 * fill, action, target and annotation lookups check the column entry before the series entry.
 * Several lookups read fields by name through reflection on whatever object sits in a map, so
 * renaming such a public field breaks them at run time with MxRuntimeException.
 */
package com.gp.api.styles;

import com.gp.api.model.MxChartModel;
import com.gp.api.styles.elements.MxTextureStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.graphics.MxFillStyle;
import com.gp.client.graphics.MxGraphics;

import java.awt.Color;

public class MxElementStyle extends MxStructure {

    public MxText.CData annotation;
    public String action;
    public String target;
    /**
     * Chart-wide stacking mode; getPlaceAt uses a series entry's non-null place instead.
     */
    public Place place;

    /**
     * Chart-wide shape; getShapeAt uses a series entry's non-null shape instead.
     */
    public Shape shape;

    /**
     * Movie effect that applyMorphTo applies to every series; there is no per-series override for
     * it.
     */
    public MxMovieStyle movie;

    /**
     * Chart-wide morph. applyMorphTo takes its morph and its stage separately wherever a series
     * entry leaves them null.
     */
    public MxMorphStyle morph;

    public Color outline;

    public int markerSize;

    public int shapeSize;

    public int lineWidth;
    public boolean drawOutline;

    public boolean drawShadow;

    public boolean showMarkers;

    public int fixedWidth;
    
    /**
     * Series overrides keyed by index. The getters cast entries to MxSeriesStyle or read them by
     * field name, and every getter treats a null entry as no override.
     */
    public MxIndexedMap series;
    /**
     * Column overrides keyed by index, read by field name in getDataLabelStyle,
     * getDataLabelPattern, getFillStyle and getValueAt.
     */
    public MxIndexedMap column;


    public MxElementStyle() {
        annotation = new MxText.CData();
        place = Place.CLUSTERED;
        shape = Shape.BAR;
        movie = new MxMovieStyle();
        morph = new MxMorphStyle(MxMorphStyle.MorphStyle.BLUR, MxMorphStyle.MorphStage.ROWS);
        outline = null;
        markerSize = 0;
        shapeSize = 80;
        lineWidth = 4;
        drawOutline = true;
        drawShadow = false;
        showMarkers = true;
        fixedWidth = 5;
        
        series = new MxIndexedMap(MxSeriesStyle.class);
        column = new MxIndexedMap(MxColumnStyle.class);
    }

    
    /**
     * An index without a series entry reports false; isForceBreak below behaves the same way.
     */
    public boolean isSecondAxis(int index) {
        MxSeriesStyle style = (MxSeriesStyle)series.get(index);
        return style == null ? false : style.isSecondAxis;
    }
    
    public boolean isForceBreak(int index) {
        MxSeriesStyle style = (MxSeriesStyle)series.get(index);
        return style == null ? false : style.forceBreak;
    }
    
    /**
     * Two-step fallback: a missing series entry and an entry whose place is null both yield the
     * chart-wide place.
     */
    public Place getPlaceAt(int index) {
        MxSeriesStyle style = (MxSeriesStyle)series.get(index);
        Place place = style == null ? null : style.place;
        return place == null ? this.place : place;
    }

    public Shape getShapeAt(int index) {
        MxSeriesStyle style = (MxSeriesStyle)series.get(index);
        Shape shape = style == null ? null : style.shape;
        return shape == null ? this.shape : shape;
    }

    /**
     * Morph and stage are resolved independently, so a series entry that sets only its stage still
     * gets the chart-wide morph. The movie style is always the chart-wide one.
     */
    public void applyMorphTo(MxGraphics g, int index) {

        MxSeriesStyle style = (MxSeriesStyle)series.get(index);
        MxMorphStyle morph = style == null ? null : style.morph;
        
        g.setMorphStyle(morph == null || morph.morph == null ? this.morph.morph : morph.morph);
        g.setMorphStage(morph == null || morph.stage == null ? this.morph.stage : morph.stage);
        g.setMovieStyle(this.movie);
    }

    /**
     * Without a series entry the stroke is SOLID. An entry's lineStroke is returned as stored,
     * including null.
     */
    public Stroke getLineStroke(int index) {
        MxSeriesStyle style = (MxSeriesStyle)series.get(index);
        return style == null ? Stroke.SOLID : style.lineStroke;
    }

    /**
     * Only the series entry's paint is consulted, not the column map. With no paint or a null
     * color, the default style's unique color for this index is used.
     */
    public Color getColorAt(MxPaintStyle defaultStyle, int index) {
        MxColumnStyle.PaintStyle style = (MxColumnStyle.PaintStyle)getValue(series.get(index), "paint");
        if (style != null && style.color != null) {
            return style.color;
        }
        return defaultStyle.getUniqueColor(index);
    }

    /**
     * Reads lineWidth by name from the series entry and casts it to Integer. A null result falls
     * back to the chart-wide lineWidth, which starts at 4.
     */
    public int getLineWidthAt(int index) {
        Integer width = (Integer)getValue(series.get(index), "lineWidth");
        if (width != null) {
            return width.intValue();
        }
        return lineWidth;
    }

    /**
     * Checks the column entry first. The series entry replaces it whenever the column label's
     * pattern is null or not defined, even if the column set a style. A DEFAULT style, or no entry
     * at either level, yields defaultStyle, and -1 skips that level. Example: column 3 holds VALUE
     * with an undefined pattern and series 1 holds ROWLABEL, so getDataLabelStyle(1, 3, NONE)
     * returns ROWLABEL.
     */
    public MxDataLabelStyle.DataLabels getDataLabelStyle(int seriesIndex, int columnIndex, MxDataLabelStyle.DataLabels defaultStyle) {
		MxColumnStyle.DataLabelStyle local = null;

		if (columnIndex != -1) {
			local = (MxColumnStyle.DataLabelStyle)getValue(column.get(columnIndex), "dataLabel");
		}
		if (seriesIndex != -1 && (local == null || local.pattern == null || !local.pattern.isDefined())) {
			local = (MxColumnStyle.DataLabelStyle)getValue(series.get(seriesIndex), "dataLabel");
		}
		if (local != null && local.style != MxDataLabelStyle.DataLabels.DEFAULT) {
			return local.style;
		}    	
        return defaultStyle;
    }

    /**
     * Makes the same column-then-series choice as getDataLabelStyle. The chosen entry's pattern is
     * returned only if it is defined; otherwise defaultStyle is returned.
     */
    public MxText.CData getDataLabelPattern(int seriesIndex, int columnIndex, MxText.CData defaultStyle) {
		MxColumnStyle.DataLabelStyle local = null;

		if (columnIndex != -1) {
			local = (MxColumnStyle.DataLabelStyle)getValue(column.get(columnIndex), "dataLabel");
		}
		if (seriesIndex != -1 && (local == null || local.pattern == null || !local.pattern.isDefined())) {
			local = (MxColumnStyle.DataLabelStyle)getValue(series.get(seriesIndex), "dataLabel");
		}
		if (local != null && local.pattern != null && local.pattern.isDefined()) {
			return local.pattern;
		}    	
        return defaultStyle;
    }
    
    
    /**
     * Column paint takes precedence over series paint, and the chosen entry is applied field by
     * field. A column paint with only an image set therefore still gets the unique color and
     * texture for the series. Color and texture fallbacks are keyed by seriesIndex, never
     * columnIndex, so all columns of one series share them unless overridden.
     * defaultPaint.getFillStyle combines the three parts.
     */
    public MxFillStyle getFillStyle(MxPaintStyle defaultPaint, int seriesIndex, int columnIndex) {
        MxColumnStyle.PaintStyle style = null;
        if (style == null) {
            style = (MxColumnStyle.PaintStyle)getValue(column.get(columnIndex), "paint");
        }
        if (style == null) {
            style = (MxColumnStyle.PaintStyle)getValue(series.get(seriesIndex), "paint");
        }

        Color color;
        MxTextureStyle texture;
        String image;

        // No override at either level, so all three parts come from the defaults.
        if (style == null) {

            texture = MxTextureStyle.getUniqueTexture(seriesIndex);
            color = defaultPaint.getUniqueColor(seriesIndex);
            image = defaultPaint.image.toString();
        
        } else {
        
        	color = style.color == null ? defaultPaint.getUniqueColor(seriesIndex) : style.color;
            texture = style.texture == null ? MxTextureStyle.getUniqueTexture(seriesIndex) : style.texture;
            // An image reference that is not defined falls back to the default paint's image.
            image = !style.image.isDefined() ? defaultPaint.image.toString() : style.image.toString();        
        }

        return defaultPaint.getFillStyle(color, texture, image);
    }


	/**
	 * Returns null when markers are off, so callers must handle null. Otherwise it returns the
	 * series entry's marker, or a unique marker for the index.
	 */
	public MxMarkerStyle getMarker(int index) {
		if (showMarkers) {
			MxMarkerStyle marker = (MxMarkerStyle)getValue(series.get(index), "marker");
			return marker != null ? marker : MxMarkerStyle.getUniqueMarker(index);
		} else {
			return null;
		}
	}
    
    
    
    /**
     * The model argument is not read. row acts as the series index and col as the column index in
     * getValueAt.
     */
    public String getUserAction(MxChartModel model, int row, int col) {
		return (String)getValueAt(row, col, "action");
    }

    public String getUserTarget(MxChartModel model, int row, int col) {
		return (String)getValueAt(row, col, "target");
    }

    /**
     * Falls back to this style's own annotation, which the constructor sets to an empty CData.
     */
    public MxText.CData getAnnotation(int row, int col) {
		return (MxText.CData)getValueAt(row, col, "annotation");
    }
	

	// Looks the field up on the column style, then the series style, then this style.
	private Object getValueAt(int row, int col, String name) {
        // Each level is tried only while the value is still undefined, and -1 for row or col skips
        // that level. The last step returns this style's field even if it is undefined too, so
        // action and target can come back null.
        Object value = null;
		if (!isDefined(value) && col != -1) {
            value = getValue(column.get(col), name);
		}
		if (!isDefined(value) && row != -1) {
			value = getValue(series.get(row), name);
		}
		if (!isDefined(value)) {
		    value = getValue(this, name);
		}
		return value;
	}

	/**
	 * Treats null as undefined and judges a CData by its own isDefined. Anything else is judged by
	 * its text, so a String of length 0 counts as undefined and lets the next level win.
	 */
	private boolean isDefined(Object value) {
		return value == null ? false : value instanceof MxText.CData ? ((MxText.CData)value).isDefined() : value.toString().length() > 0;
	}
	
	/**
	 * Reads a public field, inherited ones included, by name through Class.getField. A null object
	 * gives null. A missing or inaccessible field becomes MxRuntimeException, so every name passed
	 * in must exist as a public field on the object's runtime class.
	 */
	private static Object getValue(Object object, String fieldName) {
		try	{
			return object == null ? null : object.getClass().getField(fieldName).get(object);
		} catch	(NoSuchFieldException e) {
			throw new MxRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new MxRuntimeException(e);
		}
	}
	
    /**
     * Fill kinds with codes 0 to 4.
     */
    public static class Paint extends MxConstants {
        public static final int Plain = 0;
        public static final int Shade = 1;
        public static final int Light = 2;
        public static final int Pattern = 3;
        public static final int Image = 4;

		public static final Paint PLAIN = new Paint(Plain, "Plain");
		public static final Paint SHADE = new Paint(Shade, "Shade");
		public static final Paint LIGHT = new Paint(Light, "Light");
		public static final Paint PATTERN = new Paint(Pattern, "Pattern");
		public static final Paint IMAGE = new Paint(Image, "Image");
        
		private Paint(int value, String name) {
            super(value, name);
        }
    }

    /**
     * Stacking modes with codes 0 to 3; CLUSTERED is the chart-wide default set by the
     * constructor.
     */
    public static final class Place extends MxConstants {
        public static final int Default = 0;
        public static final int Stacked = 1;
        public static final int Percent = 2;
        public static final int Clustered = 3;

        private Place(int value, String name) {
            super(value, name);
        }


        public static final Place DEFAULT = new Place(Default, "Default");
        public static final Place STACKED = new Place(Stacked, "Stacked");
        public static final Place PERCENT = new Place(Percent, "Percent");
        public static final Place CLUSTERED = new Place(Clustered, "Clustered");
    }    
    
    /**
     * Chart shapes with codes 0 to 22. Each instance also carries flag bits and the number of
     * series the shape needs.
     */
    public static final class Shape extends MxConstants {
        
        public static final int Bar = 0;
        public static final int Line = 1;
        public static final int Pyramid = 2;
        public static final int Area = 3;
        public static final int Curve = 4;

        public static final int Cone = 5;
        public static final int Cylinder = 6;
        public static final int Step = 7;
        public static final int PyramidCut = 8;
        public static final int ConeCut = 9;

        public static final int Scatter = 10;
        public static final int Prism = 11;
		public static final int Column = 12;
        
        public static final int FloatingBar = 13;
        public static final int FloatingArea = 14;
        public static final int FloatingColumn = 15;
              
        public static final int StockHiLoClose = 16;
        public static final int StockHiLoOpenClose = 17;
		public static final int StockHiLoOpenCloseExcel = 18;
			
		public static final int Bubble = 19;
		public static final int Ring = 20;
		
		public static final int BoxWhisker = 21;

		public static final int Stairs = 22;
				
		
		/**
		 * Bit values tested by isDiscrete and isSegmented. AREA and STAIRS carry neither bit, and
		 * no shape carries both.
		 */
		private static final int DISCRETE = 1;
		private static final int SEGMENTED = 2;
		
		private final int flags;
		/**
		 * Number of series the shape requires: 1 unless the constructor is given another count, as
		 * with 5 for BOXWHISKER.
		 */
		private final int rows;
		
		public boolean isDiscrete() {
			return (flags & DISCRETE) != 0;
		}
		
		public boolean isSegmented() {
			return (flags & SEGMENTED) != 0;
		}
		
		public boolean isCut() {
			return value == PyramidCut;
		}
		
		public int getRequiredRows() {
			return rows;
		}
		
		public boolean supportsMarkers() {
			return value == Line || value == Curve || value == Step || value == Scatter;
		}

		/**
		 * Box-whisker counts as a stock shape here, along with the three high-low variants.
		 */
		public boolean isStock() {
			switch (value) {
			case StockHiLoClose:
			case StockHiLoOpenClose:
			case StockHiLoOpenCloseExcel:
			case BoxWhisker:
				return true;
			default:
				return false;
			}
		}

		public boolean isBubble() {
			return value == Bubble || value == Ring;
		}

		public boolean isArea() {
			return value == Area;
		}
		
		public boolean isColumn() {
			return value == Column || value == FloatingColumn;
		}
										
		/**
		 * Example: STOCKHILOOPENCLOSE gives " - requires 4 series", with a leading space and dash.
		 */
		public String getHelpString() {
			return new StringBuffer().append(" - requires ").append(getRequiredRows()).append(" series").toString();
		}

        
		public static final Shape BAR = new Shape(Bar, "Bar", DISCRETE);
		public static final Shape LINE = new Shape(Line, "Line", SEGMENTED);
		public static final Shape PYRAMID = new Shape(Pyramid, "Pyramid", DISCRETE);
		public static final Shape AREA = new Shape(Area, "Area", 0);
		public static final Shape CURVE = new Shape(Curve, "Curve", SEGMENTED);
		public static final Shape CONE = new Shape(Cone, "Cone", DISCRETE);
		public static final Shape CYLINDER = new Shape(Cylinder, "Cylinder", DISCRETE);
		public static final Shape STEP = new Shape(Step, "Step", SEGMENTED);
		public static final Shape PYRAMIDCUT = new Shape(PyramidCut, "PyramidCut", DISCRETE);
		public static final Shape CONECUT = new Shape(ConeCut, "ConeCut", DISCRETE);
		public static final Shape SCATTER = new Shape(Scatter, "Scatter", SEGMENTED);
		public static final Shape PRISM = new Shape(Prism, "Prism", DISCRETE);
		public static final Shape COLUMN = new Shape(Column, "Column", DISCRETE, 1);
		public static final Shape FLOATINGBARS = new Shape(FloatingBar, "FloatingBars", DISCRETE, 2);
		/**
		 * Shown under the name Band, although its code is FloatingArea.
		 */
		public static final Shape FLOATINGAREA = new Shape(FloatingArea, "Band", SEGMENTED, 2);
		public static final Shape FLOATINGCOLUMN = new Shape(FloatingColumn, "FloatingColumn", DISCRETE, 2);
		public static final Shape STOCKHILOCLOSE = new Shape(StockHiLoClose, "HighLowClose", DISCRETE, 3);
		public static final Shape STOCKHILOOPENCLOSE = new Shape(StockHiLoOpenClose, "HighLowOpenClose", DISCRETE, 4);
		public static final Shape STOCKHILOOPENCLOSEEXCEL = new Shape(StockHiLoOpenCloseExcel, "HighLowOpenCloseExcel", DISCRETE, 4);
		public static final Shape BOXWHISKER = new Shape(BoxWhisker, "Box-Whisker", DISCRETE, 5);
		public static final Shape BUBBLE = new Shape(Bubble, "Bubble", DISCRETE, 2);
		public static final Shape RING = new Shape(Ring, "Ring", DISCRETE, 2);
		public static final Shape STAIRS = new Shape(Stairs, "Stairs", 0);
		
		/**
		 * The three-argument form requires a single series.
		 */
		private Shape(int value, String name, int flags) {
			this(value, name, flags, 1);
		}
		
		private Shape(int value, String name, int flags, int rows) {
            super(value, name);
            this.flags = flags;
            this.rows = rows;
        }

    }
    
    public static final class Stroke extends MxConstants {
		public static final int Solid = 0;
		public static final int Dashed = 1;
		public static final int Dotted = 2;
		public static final int DashDotted = 3;
        
        public static final Stroke SOLID = new Stroke(Solid, "Solid");
        public static final Stroke DASHED = new Stroke(Dashed, "Dashed");
        public static final Stroke DOTTED = new Stroke(Dotted, "Dotted");
        public static final Stroke DASHDOTTED = new Stroke(DashDotted, "DashDotted");
		
        private Stroke(int value, String name) {
            super(value, name);
        }

        /**
         * Joins the pattern array with single spaces, using Java's float text. Dashed at width 3
         * gives "6.0", and DashDotted gives "6.0 6.0 0.0 6.0". Solid or an unknown code gives
         * null.
         */
        public static String getStrokePatternString(int stroke, float width) {
        	float[] array = getStrokePatternArray(stroke, width);
        	if (array == null) {
        		return null;
        	} else {
        		StringBuffer buf = new StringBuffer();
        		for (int i = 0; i < array.length; i++) {
        			if (i != 0) {
        				buf.append(' ');
        			}
        			buf.append(array[i]);
        		}
        		return buf.toString();
        	}
        }
        
        /**
         * Every nonzero length is twice the width but at least 1, so width 0.25 yields 1 rather
         * than 0.5. Solid and unknown codes match no case and return null.
         */
        public static float[] getStrokePatternArray(int stroke, float width) {
        	float[] array = null;
			switch (stroke) {
			case MxElementStyle.Stroke.Dashed :
				array = new float[] {
					Math.max(1, 2 * width)
				};
				break;
			case MxElementStyle.Stroke.Dotted :
				array = new float[] {
					0, Math.max(1, 2 * width), 0, Math.max(1, 2 * width)
				};
				break;
			case MxElementStyle.Stroke.DashDotted :
				array = new float[] {
					Math.max(1, 2 * width), Math.max(1, 2 * width), 0, Math.max(1, 2 * width)
				};
				break;
			}
			return array;
        }
    }    
}
