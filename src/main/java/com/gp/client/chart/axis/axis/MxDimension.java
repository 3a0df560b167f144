/*
 * Base for an axis dimension that turns labels or values into pixel offsets within an extent set
 * by map. The static factories pick the concrete dimension from the style's scale type. By default
 * a dimension reports itself as unbucketed, ungrouped, non-scale and not date/time.
 */
package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.text.MxAxisRenderer;

public abstract class MxDimension{

    /**
     * Pixel length of the axis; it stays 0 until map is called.
     */
    private int extent;


    /** This method is always called before using the dimension */
    public void map(int px){
        this.extent = px;
    }

    public abstract int getLabelCount();

    public abstract char [] getLabel(int n);
    public abstract int getPositionX(int n);
    public abstract int getLabelPosition(int n);
    public abstract int getLabelPosition(String s);

    public abstract char[][] getLabelArray(MxAxisRenderer rndr);
    public abstract char[][] getGroupArray(MxAxisRenderer rndr);
    // number of pixels
    public final int extent(){ return this.extent; }

    public abstract int sizeAt(int n);


    public boolean isBucketed(){
    	return false;
    }

    public boolean isGroupDimension(){
    	return false;
    }

    public boolean isScaleDimension(){
    	return false;
    }

    public boolean isDateTimeDimension(){
    	return false;
    }

    public static MxDimension getInstance(MxAxisStyle labelRep, String s[]){
        // For text values, CATEGORY becomes a group dimension, LOGARITHMIC and DATETIME get their
        // own types, and any other type becomes a normal scale.
        if( labelRep.type == MxAxisStyle.ScaleType.CATEGORY )
            return new MxGroupDimension( s, labelRep.isBucketed, labelRep.groupStyle.separator );

        if( labelRep.type == MxAxisStyle.ScaleType.LOGARITHMIC ){
            return new MxLogarithmScaleDimension( labelRep, s );
        }

        if( labelRep.type == MxAxisStyle.ScaleType.DATETIME ){
            return new MxDateTimeDimension( labelRep, s );
        }

        return new MxNormalScaleDimension( labelRep, s );
    }


    public static MxFormatDimension getInstance(MxAxisStyle styles, double min, double max, MxFormatDimension otherAxis){

		if( styles.type == MxAxisStyle.ScaleType.DATETIME ){
			// Numeric bounds for DATETIME are rounded to whole milliseconds; only the normal scale
			// receives otherAxis.
			return new MxDateTimeDimension( styles, Math.round(min), Math.round(max) );
		}

        if( styles.type == MxAxisStyle.ScaleType.LOGARITHMIC ){
            return new MxLogarithmScaleDimension(styles, min, max );
        }

        return new MxNormalScaleDimension(styles, min, max, otherAxis );

    }

    public MxAxisRange getRange(){
    	// Unless a subclass overrides it, the range is empty with min and max both 0, so its
    	// range() is 0.
    	return new MxAxisRange(){
            public boolean isEmpty() {
                return true;
            }
            public double max() {
                return 0;
            }
            public double min() {
                return 0;
            }
        };
    }


}
