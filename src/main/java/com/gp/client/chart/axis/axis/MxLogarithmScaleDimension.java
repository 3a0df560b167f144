package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.axis.MxLogScaleStyle;
import com.gp.client.text.MxAxisRenderer;

/**
 * Dimension for a logarithmic value axis: the range is widened to whole powers of the base, one
 * tick sits on each power, and values are placed by their logarithm.
 */
public class MxLogarithmScaleDimension extends MxScaleDimension {

	private double base;

	private double logBase;

	// labels written as powers of the base (10^3) instead of values (1000)
	private boolean isExponent;

	// exponents of the range ends, range.min == base^minExp
	private int minExp;

	private int maxExp;

	// used for labels dimension
	public MxLogarithmScaleDimension(MxAxisStyle axisStyle, String[] labelArray) {

		super(axisStyle, labelArray);

		init(axisStyle);
	}

	// used for datapoints in primary or secondary scaleDimension
	public MxLogarithmScaleDimension(MxAxisStyle axisStyle, double min, double max) {

		super(axisStyle);

		range.init(min, max);

		init(axisStyle);
	}

	/**
	 * A base below 2 falls back to 10. Only positive values have a logarithm: a range reaching
	 * zero or below starts one decade under its top (or at 1 when the top is above 1), and a
	 * range without any positive value becomes 1..base.
	 */
	private void init(MxAxisStyle axisStyle) {

		base = (axisStyle.logStyle.base >= 2) ? axisStyle.logStyle.base : 10;

		logBase = Math.log(base);

		isExponent = axisStyle.logStyle.type == MxLogScaleStyle.LogScaleType.EXPONENT;

		double max = range.max;

		double min = range.min;

		// Written as !(max > 0) so a NaN top also falls back to 1..base.
		if(!(max > 0) || min > max) {

			max = base;

			min = 1;
		}
		else if(!(min > 0)) {

			// Example with base 10: top 0.5 gives min 0.05, exponents -2..0, range 0.01..1.
			min = (max > 1) ? 1 : max / base;
		}

		minExp = floor(log(min));

		maxExp = ceil(log(max));

		// A range inside one power, e.g. 100..100, gives 2..2; widening to 100..1000 keeps ratio
		// from dividing by zero.
		if(maxExp <= minExp) {

			maxExp = minExp + 1;
		}

		range.min = Math.pow(base, minExp);

		range.max = Math.pow(base, maxExp);

		// All powers at first; getLabelArray may thin them out once the pixel extent is known.
		produce(1);
	}

	/**
	 * One tick every step exponents, from the lowest power up; the top power is always kept.
	 */
	private void produce(int step) {

		valueArray.clear();

		for(int e = minExp; e < maxExp; e += step) {

			valueArray.append(Math.pow(base, e));
		}

		// Example: exponents 0..5 with step 2 give 1, 100, 10^4 and the top 10^5.
		valueArray.append(range.max);
	}

	public char[][] getLabelArray(MxAxisRenderer renderer) {

		if(getLabelCount() == 0) {

			return EMPTY;
		}

		if(renderer.maxExtent() != 0) {

			// Fit as many labels as the pixel extent allows, by skipping whole powers.
			int recommendedLabels = Math.max(2, extent() / renderer.maxExtent() + 1);

			int intervals = maxExp - minExp;

			int step = 1;

			// Example: extent 300, label extent 50 gives 7 labels; 12 intervals need step 2 (7
			// labels).
			while(intervals / step + 1 > recommendedLabels && step < intervals) {

				step++;
			}

			produce(step);
		}

		if(!isExponent) {

			return super.getLabelArray(renderer);
		}

		// The base is an integer, so it is written without a fraction.
		String prefix = (long)base + "^";

		char[][] labelArray = new char[getLabelCount()][];

		for(int a = 0; a < getLabelCount(); a++) {

			// Rounded because the log of an exact power can come out a hair off the whole number.
			labelArray[a] = (prefix + Math.round(log(valueArray.get(a)))).toCharArray();
		}

		return labelArray;
	}

	private double log(double value) {

		return Math.log(value) / logBase;
	}

	// The tolerance stops rounding noise like 2.9999999 from moving a whole power.
	private static int ceil(double value) {

		return (int)Math.ceil(value - 1e-9);
	}

	private static int floor(double value) {

		return (int)Math.floor(value + 1e-9);
	}

	/**
	 * Values at or below the low power (zero and negatives included) sit at the start, values at
	 * or above the top power at the end.
	 */
	public double ratio(double value) {

		if(value <= range.min) {

			return 0.0;
		}

		if(value >= range.max) {

			return 1.0;
		}

		return (log(value) - minExp) / (maxExp - minExp);
	}

	public int getPositionY(double value) {

		return (int)(extent() * ratio(value));
	}
}
