/*
 * Base for dimensions that place evenly spaced ticks, using label and group formats built by
 * subclasses. map sets the step from the extent and label count, and tick positions, offsets and
 * sizeAt all derive from it.
 */
package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

public abstract class MxFormatDimension extends MxDimension {

    protected static char [][] EMPTY=new char[0][];
    private final static Format defaultFormat=NumberFormat.getInstance();

    private final boolean isBucketed;

    protected final Format labelFormat;
    protected final Format groupFormat;

    // step between two consecutive positions
    private int step;

    public MxFormatDimension( MxAxisStyle labelRep ){
        super();
        this.isBucketed = labelRep.isBucketed;
        // These abstract builders run inside this constructor, before subclass fields are
        // assigned, so they may only use the style argument.
        this.labelFormat = buildLabelFormat(labelRep);
        this.groupFormat = buildGroupFormat(labelRep);
    }

    public double getValueAt(int n){
        return 0.0;
    }


    protected abstract Format buildLabelFormat(MxAxisStyle styles);

    protected abstract Format buildGroupFormat(MxAxisStyle styles);

    // what's the range of this dimension ?
    public abstract double range();

    // a number between 0 and 1 representing the local (or normalized value of a data in this dimension)
    public abstract double ratio(double d);

    /**
     * Text is parsed with the range's parse format; unlike MxAxisRange.parseString, a parse
     * failure here throws a RuntimeException.
     */
    public int getLabelPosition(final String s){
        try{
            return this.getPosition(this.getRange().getParseFormat().parseObject(s));
        }catch(ParseException e){
            throw new RuntimeException("Unable to parse " + s);
        }
    }

    protected abstract int getPosition(Object value);

    // get legal range
    public abstract MxAxisRange getRange();


    public abstract int getPositionY(final double value);

    // true if it has half of sizeAt(..) pixels at both sides
    public boolean isBucketed(){ return this.isBucketed; }

    /**
     * Ticks split the extent into labelCount gaps when bucketed, or labelCount-1 gaps otherwise,
     * with at least 1 gap. With extent 300 and 4 labels, tick 2 sits at 200; when bucketed it sits
     * at 150 plus a 37 offset, which is 187.
     */
    public final int getTickPosition( final int n ){
        return( n * this.extent() / Math.max( this.isBucketed() ? this.getLabelCount() : (this.getLabelCount() - 1), 1 ) + offset());
    }

    public final void map(int extent){
        super.map(extent);
        this.step = extent / Math.max( this.isBucketed() ? this.getLabelCount() : (this.getLabelCount()-1), 1);

    }

    protected final int offset(){
        return this.isBucketed() ? this.step/2 : 0;
    }

    public final int sizeAt(int n) {
        return this.step;
    }

}
