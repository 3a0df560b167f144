/*
 * Holds per-column overrides for paint, annotation, user action, target and data label. Null or
 * undefined entries make the lookups in MxElementStyle fall back to a series entry or a chart
 * default.
 */
package com.gp.api.styles;

import com.gp.api.styles.elements.MxTextureStyle;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.api.styles.primitives.MxText;

import java.awt.Color;

public class MxColumnStyle extends MxStructure {

    public static final class PaintStyle extends MxStructure {
        public Color color;
        public MxTextureStyle texture;
        public MxResourceRef image;

        /**
         * color and texture start null, so MxElementStyle.getFillStyle substitutes the series'
         * unique color and texture. image is a non-null empty reference that is tested with
         * isDefined.
         */
        public PaintStyle() {
            color = null;
            texture = null;
            image = new MxResourceRef();
        }
    }

    public static final class DataLabelStyle extends MxStructure {
    	

		public MxDataLabelStyle.DataLabels style;
        public MxText.CData pattern;

        /**
         * A DEFAULT style makes MxElementStyle.getDataLabelStyle return the caller's default.
         */
        public DataLabelStyle() {
        	style = MxDataLabelStyle.DataLabels.DEFAULT;
        	pattern = new MxText.CData();
        }
    }

  
    public PaintStyle paint;
    public MxText.CData annotation;
    public String action;
    public String target;
    public DataLabelStyle dataLabel;

    public MxColumnStyle() {
        paint = new PaintStyle();
        annotation = new MxText.CData();
        dataLabel = new DataLabelStyle();
    }
    
}
