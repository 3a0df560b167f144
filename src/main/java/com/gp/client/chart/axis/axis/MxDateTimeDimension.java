/*
 * Builds a date/time axis dimension. The range ends are aligned to the minor unit, then a calendar
 * steps from min to max to produce tick instants, and only instants aligned to the major unit get
 * label text. The instants are kept in valueArray so a time value maps to the tick at or before
 * it. The inherited getTickPosition turns tick indices into pixels, so map must have been called
 * first.
 */
package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.format.MxFormatStyle;
import com.gp.client.chart.axis.axis.util.MxLongOrderedCollection;
import com.gp.client.text.MxAxisRenderer;

import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class MxDateTimeDimension extends MxFormatDimension {

	private final char[] EMPTYSTRING = new char[0];

	// labels
	private char labelArray[][];
	// group labels
	private char groupArray[][];
	private final MxDateTimeRange range;
	private final MxLongOrderedCollection valueArray;



    public MxDateTimeDimension( MxAxisStyle labelRep, String[] sa ){
        super(labelRep);
    	this.valueArray = new MxLongOrderedCollection();
    	this.range = new MxDateTimeRange( labelRep, sa );
        this.init(labelRep);
    }

    public MxDateTimeDimension( MxAxisStyle labelRep, long min, long max ){
    	super(labelRep);
    	this.valueArray = new MxLongOrderedCollection();
    	this.range = new MxDateTimeRange( labelRep, min, max );
        this.init(labelRep);
    }


    private void init( final MxAxisStyle styles ){

		final Calendar min = styles.labelFormat.getToday();
		min.setTime( new Date( range.min ) );

		final Calendar max = styles.labelFormat.getToday();
        max.setTime( new Date( range.max ) );

        // let's align hours & co
        styles.dateTimeStyle.minorUnit.align( min, styles.dateTimeStyle.minorStep );
        styles.dateTimeStyle.minorUnit.align( max, styles.dateTimeStyle.minorStep );

        // The range is overwritten with the aligned instants so that its bounds match the first
        // and last ticks.
        this.range.min = min.getTime().getTime();
        this.range.max = max.getTime().getTime();

        final int t = styles.dateTimeStyle.minorUnit.value();

        int m = styles.dateTimeStyle.minorStep;

		long unit=1;

		// this calculates the approximate length in milliseconds of one minor unit
		switch(t){
			// The cases fall through, multiplying down to milliseconds: a day gives 24*60*60*1000
			// = 86,400,000, a month counts as 4 weeks and a year as 12 such months. Any other unit
			// keeps unit at 1.
			case Calendar.YEAR:
				unit *= 12;
			case Calendar.MONTH:
				unit *= 4;
			case Calendar.WEEK_OF_YEAR:
			case Calendar.WEEK_OF_MONTH:
				unit *= 7;
			case Calendar.DAY_OF_MONTH:
			case Calendar.DAY_OF_YEAR:
				unit *= 24;
			case Calendar.HOUR_OF_DAY:
				unit *= 60;
			case Calendar.MINUTE:
				unit *= 60;
			case Calendar.SECOND:
				unit *= 1000;
				break;
			default:
			break;
		}
		// avoid generating more than 1024 positions
		if( (this.range.max-this.range.min)/m/unit > 1024 ){
			// The step is raised to span/1024 units, using integer division; with daily units, m=1
			// and a 3000-day span give m = 3000/1024 = 2.
			m=(int)((this.range.max-this.range.min)/1024/unit);
		}

		final ArrayList<char[]> labels =  new ArrayList<char[]>();
		final ArrayList<char[]> groups = this.groupFormat==null ? null: new ArrayList<char[]>();

		// An empty range skips the loop and leaves only the max instant. Otherwise the last
		// stepped instant before max is followed by max itself, even when that gap is shorter than
		// a step.
		if( !range.isEmpty() ){
			while( min.before( max ) ){
				this.addLabelGroup( labels, groups, min, styles );
				min.add( t, m );
			}
		}
		this.addLabelGroup( labels, groups, max, styles );

		// Each addLabelGroup call adds one entry to valueArray and one label, so the array sizes
		// match.
		this.labelArray = labels.toArray( new char[this.valueArray.size()][] );

		if( groups != null )
		  this.groupArray = groups.toArray( new char[this.valueArray.size()][] );


    }

	private void addLabelGroup( final ArrayList<char[]> labels, final ArrayList<char[]> groups, final Calendar c, final MxAxisStyle styles ){
		final Date d = c.getTime();

		// Instants not aligned to the major unit get an empty label, so they keep a tick position
		// but show no text.
		final char[] label = styles.dateTimeStyle.majorUnit.isAligned( c, styles.dateTimeStyle.majorStep ) ? this.labelFormat.format(d).toCharArray() : EMPTYSTRING;
		labels.add( label );
		if( groups != null )
            groups.add(this.groupFormat.format(d).toCharArray());
		this.valueArray.append( d.getTime() );
	}

	public char[][] getGroupArray(MxAxisRenderer rndr) {
		return this.groupArray;
	}

	public char[][] getLabelArray(MxAxisRenderer rndr){
		return this.labelArray;
	}

	protected int getPosition(Object v){
		return this.getPosition(((Date)v).getTime());
	}

	public int getPositionY(final double value){
		return this.getPosition(Math.round(value));
	}

	protected int getPosition( long n ){
		int i=0;
		// Scans for the first stored instant greater than n, then steps back one. With instants
		// 0,100,200, n=150 gives tick 1, n=500 gives tick 2, and any n below the first instant
		// gives tick 0.
		for( i=0;i<this.valueArray.size() && n >= this.valueArray.get(i);i++ );
		if( i > 0 ) --i;
		return getTickPosition(i);
	}

	public int getLabelCount(){
		return this.valueArray.size();
	}

	public char[] getLabel(final int n){
		throw new RuntimeException("Should not implement");
	}

	public int getLabelPosition(int n){
		return getTickPosition(n);
	}

	/**
	 * When the range kept the raw input values, index i picks that value and maps it through
	 * getPosition; otherwise i is used directly as a tick index.
	 */
	public int getPositionX( int i ){
		  // use the real range values when present
		  return this.range.valueArray != null ? this.getPosition(this.range.valueArray[i]) :  this.getTickPosition(i);
	}

	public boolean isDateTimeDimension(){
		return true;
	}


	public MxAxisRange getRange() {
		return this.range;
	}

	public double range() {
		return this.range.max-this.range.min;
	}

	public double ratio(double v) {
		return (v-this.range.min)/(this.range.max-this.range.min);

	}

	protected final Format buildLabelFormat(MxAxisStyle styles){
		return (styles.labelFormat.getDateFormat());
	}

	protected final Format buildGroupFormat(MxAxisStyle s){
		return (s.groupStyle.format.style==MxFormatStyle.Style.NONE ?
			null :
				s.groupStyle.format.getDateFormat());
	}

}
