/*
 * Holds the numeric bounds of a value axis. The bounds may be seeded by absolute style limits and
 * are widened by every label that parses as a number. Parsed label values are kept in valueArray,
 * with NaN for unparseable text, and getRatio maps a value into 0..1 within the bounds.
 */
package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.format.MxFormatStyle;

import java.text.ParseException;

public final class MxScaleAxisRange extends MxAxisRange {

	/**
	 * Starts inverted so the first parsed value sets both bounds; check repairs a range that never
	 * received one.
	 */
	public double min = Double.MAX_VALUE;
	
	public double max = -Double.MAX_VALUE;
	
	public final double[] valueArray;

	public MxScaleAxisRange(MxAxisStyle axisStyle, String[] labelArray) {

		this(	axisStyle.labelFormat,
				axisStyle.parseFormat,
				labelArray,
				axisStyle.isAbsolute,
				axisStyle.scaleMin,
				axisStyle.scaleMax);
	}

	public MxScaleAxisRange(
			MxFormatStyle labelFormat, MxFormatStyle parseFormat, String[] labelArray,
			boolean isAbsolute, String rangeMinStr, String rangeMaxStr) {

		if(parseFormat.style == MxFormatStyle.Style.NONE) {

			this.parseFormat = labelFormat.getNumberFormat();
		}
		else {

			this.parseFormat = parseFormat.getNumberFormat();
		}

			// Absolute limits only seed the bounds; parsed labels can still push them outward.
			if(isAbsolute) {

				double scaleMin = parse(rangeMinStr);

				double scaleMax = parse(rangeMaxStr);

				if(!Double.isNaN(scaleMin)) {

					min = scaleMin;
				}

				if(!Double.isNaN(scaleMax)) {

					max = scaleMax;
				}
			}

		if(labelArray != null) {

			valueArray = new double[labelArray.length];

			for(int a = 0; a < labelArray.length; a++) {

				double value = (valueArray[a] = parse(labelArray[a]));

				if(!Double.isNaN(value)) {

					min = Math.min(min, value);
					max = Math.max(max, value);
				}
			}			
		}
		else {

			valueArray = null;
		}
	}

	/**
	 * Tries the configured format first, then plain Double parsing, and returns NaN for null,
	 * empty or unparseable text.
	 */
	private double parse(String str) {

		if(str != null && str.length() != 0) {

			try {

				return ((Number)parseFormat.parseObject(str)).doubleValue();
			}
			catch(ParseException e) {

				try {

					return Double.parseDouble(str);
				}
				catch(NumberFormatException e2) {

					// fall through
				}
			}
		}

		return Double.NaN;
	}

	public boolean isEmpty() {

		return (max - min) < 5e-323;
	}

	/**
	 * Only ever widens the bounds, and ignores NaN arguments.
	 */
	public void init(double min, double max) {

		if(!Double.isNaN(min))
			this.min = Math.min(min, this.min);

		if(!Double.isNaN(max))
			this.max = Math.max(max, this.max);
	}

	public double max() {

		return max;
	}

	public double min() {

		return min;
	}
	
	/**
	 * Clamps the result: with bounds 0..200, a value of 50 gives 0.25, -10 gives 0.0 and 300 gives
	 * 1.0.
	 */
	public double getRatio(double value) {

		if(value <= min) {

			return 0.0;
		}
		else if(value >= max) {

			return 1.0;
		}
		else {

			return (value - min) / (max - min);
		}
	}

	public double getRatio(Number value) {

		return getRatio(value.doubleValue());
	}
	
	public String toString() {

		StringBuffer strBuff = new StringBuffer();

		strBuff.append("(");

		strBuff.append(min);

		strBuff.append(":");

		strBuff.append(max);

		strBuff.append(")");

		return strBuff.toString();
	}
	
	public void check() {

		// min above max means no value was ever seen, so a default range of 1..10 is used.
		if(min > max) {

			min = 1.0;

			max = 0.0 + 10;
		}
	}
}
