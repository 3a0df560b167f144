package com.gp.client.chart.axis.axis;

import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.client.text.MxAxisRenderer;

/**
 * Dimension for the value axis of a statistical chart: ticks are placed by the distribution
 * rather than by round numbers.
 * <p>
 * A sigma axis widens the range to whole standard deviations around the average and puts one tick
 * on each of them (average - k*stdDev ... average + k*stdDev). A box axis keeps the data range and
 * puts its ticks on the five box values: min, average - stdDev, average, average + stdDev, max.
 */
public class MxStatisticalDimension extends MxScaleDimension {

	private final double average;

	private final double stdDev;

	private final boolean isBoxAxis;

	// sigma multiples of the range ends, range.min == average + minSigma * stdDev
	private int minSigma;

	private int maxSigma;

	public MxStatisticalDimension(MxAxisStyle axisStyle, double min, double max,
			double average, double stdDev, boolean isBoxAxis) {

		super(axisStyle);

		this.average = average;

		// A negative deviation is taken by its size.
		this.stdDev = Math.abs(stdDev);

		this.isBoxAxis = isBoxAxis;

		range.init(min, max);

		// A single value (or none) gets one unit, or one deviation, on both sides.
		if(range.min >= range.max) {

			double half = (this.stdDev > 0 && !Double.isNaN(this.stdDev)) ? this.stdDev : 1.0;

			// An inverted range has no data value to centre on, so the average is used; a NaN
			// centre becomes 0.
			double center = (range.min > range.max) ? average : range.min;

			if(Double.isNaN(center)) {

				center = 0;
			}

			range.min = center - half;

			range.max = center + half;
		}

		if(!isBoxAxis && hasSigma()) {

			// Example: average 10, stdDev 2, range 5..16 gives -3..3 (ceil of 2.5 and 3), range
			// 4..16.
			minSigma = -ceil((this.average - range.min) / this.stdDev);

			maxSigma = ceil((range.max - this.average) / this.stdDev);

			// At most 1000 intervals, as for round number scales.
			minSigma = Math.max(minSigma, -500);

			maxSigma = Math.min(maxSigma, 500);

			range.min = this.average + minSigma * this.stdDev;

			range.max = this.average + maxSigma * this.stdDev;
		}

		produce(1);
	}

	/**
	 * Sigma ticks need a positive deviation and an average inside the range.
	 */
	private boolean hasSigma() {

		return stdDev > 0 && !Double.isInfinite(stdDev) &&
				average >= range.min && average <= range.max;
	}

	/**
	 * Sigma axis: every step deviations, counted out from the average so it always keeps its
	 * tick. Box axis: the five box values that fall inside the range, in ascending order.
	 */
	private void produce(int step) {

		valueArray.clear();

		if(isBoxAxis) {

			// The range ends are always ticks; appendInside keeps the values strictly ascending,
			// so duplicates are dropped.
			valueArray.append(range.min);

			if(hasSigma()) {

				appendInside(average - stdDev);
			}

			// Strict bounds keep the average from repeating an end tick.
			if(average > range.min && average < range.max) {

				appendInside(average);
			}

			if(hasSigma()) {

				appendInside(average + stdDev);
			}

			valueArray.append(range.max);
		}
		else if(hasSigma()) {

			// Starts at the multiple of step nearest zero, so k == 0 (the average) is always a
			// tick: minSigma -5 with step 2 gives -4, -2, 0, 2...
			for(int k = -step * (-minSigma / step); k <= maxSigma; k += step) {

				valueArray.append(average + k * stdDev);
			}
		}
		else {

			valueArray.append(range.min);

			valueArray.append(range.max);
		}
	}

	/**
	 * Appends a value strictly above the last one and below the range top.
	 */
	private void appendInside(double value) {

		if(value > valueArray.get(valueArray.size() - 1) && value < range.max) {

			valueArray.append(value);
		}
	}

	public char[][] getLabelArray(MxAxisRenderer renderer) {

		if(getLabelCount() == 0) {

			return EMPTY;
		}

		if(!isBoxAxis && hasSigma() && renderer.maxExtent() != 0) {

			// Fit as many labels as the pixel extent allows, by skipping whole deviations.
			int recommendedLabels = Math.max(2, extent() / renderer.maxExtent() + 1);

			int step = 1;

			// Same fitting as for powers on a log axis, counted in deviations.
			while((maxSigma - minSigma) / step + 1 > recommendedLabels &&
					step < (maxSigma - minSigma)) {

				step++;
			}

			produce(step);
		}

		return super.getLabelArray(renderer);
	}

	// The tolerance stops rounding noise like 2.0000001 from adding a whole deviation.
	private static int ceil(double value) {

		return (int)Math.ceil(value - 1e-9);
	}

	public int getPositionY(double value) {

		return (int)(extent() * range.getRatio(value));
	}
}
